/*
 * Drives the add-brush flow from the tips page through the search, the Wi-Fi picker and
 * provisioning, ending with the brush on the home list. Before each test the account is signed in,
 * nearby devices are cleared, any leftover BLE scan is cancelled, Bluetooth is turned on and fine
 * location is granted. The Wi-Fi manager is also given two scan results, a secured home network
 * and an open cafe one. Wi-Fi brushes appear through NearbyDevices.powerOn, and Bluetooth brushes
 * appear through the LE scan callbacks the search registered on the shadow adapter. Screens are
 * linked by handing one activity's started or result intent to the next, and the looper is run by
 * hand.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.NearbyDevices;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.iot.aep.sdk.apiclient.cloud.CloudState;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.TestAccount;
import com.aliyun.iot.ilop.demo.page.ilopmain.MainActivity;
import com.aliyun.iot.ilop.demo.utils.SharedPreferencesUtils;
import com.aliyun.iot.ilop.demo.view.RoundCheckBox;
import com.clj.fastble.BleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a brush: the search, the Wi-Fi page, provisioning and binding, the Bluetooth brush, the tips page. */
@RunWith(RobolectricTestRunner.class)
public class AddBrushTest {

    private final Context app = RuntimeEnvironment.getApplication();

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only SSID and capabilities are set; capabilities carries the security flags in the form the
     * platform reports them, bracketed for the secured network and plain [ESS] for the open one.
     */
    static ScanResult network(String ssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.capabilities = capabilities;
        return result;
    }

    /**
     * Every brush shares productKey and id; only productId, mac and the deviceName derived from
     * mac differ, so tests tell brushes apart by mac.
     */
    static DeviceInfo brush(String productId, String mac) {
        DeviceInfo brush = new DeviceInfo();
        brush.productKey = "a1brush";
        brush.deviceName = "brush-" + mac;
        brush.productId = productId;
        brush.mac = mac;
        brush.id = "7";
        return brush;
    }

    @Before
    public void signedInWithBluetoothAndWiFi() {
        TestAccount.signIn();
        NearbyDevices.clear();
        BleManager.getInstance().cancelScan(); // a scan that an earlier test's screen left running
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Fine location is granted because the platform requires it for Wi-Fi scan results and BLE
        // scanning.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(network("home", "[WPA2-PSK-CCMP][ESS]"), network("cafe", "[ESS]")));
    }

    /** Opens the search, lets a Wi-Fi brush appear and taps Connect: gives the Wi-Fi page's intent. */
    private Intent findWiFiBrush(SearchDeviceActivity search, DeviceInfo brush) {
        // Another brush powers on first, so the found panel is checked with two nearby devices
        // present.
        NearbyDevices.powerOn(brush("1", "00:00"));
        NearbyDevices.powerOn(brush);
        idle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_searched).getVisibility());
        search.findViewById(R.id.btn_connect).performClick();
        idle();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(SelectWiFiActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void wifiBrushIsProvisionedBoundAndListed() {
        JSONObject product = new JSONObject();
        product.put("productKey", "a1brush");
        product.put("productName", "T04");
        CloudState.table("products").add(product);
        SearchDeviceActivity search = Robolectric.buildActivity(SearchDeviceActivity.class).setup().get();
        Intent pick = findWiFiBrush(search, brush("5432453", "AA:BB"));
        SelectWiFiActivity wifi = Robolectric.buildActivity(SelectWiFiActivity.class, pick).setup().get();
        idle();
        ((EditText) wifi.findViewById(R.id.et_password)).setText("secret");
        wifi.findViewById(R.id.btn_connect).performClick();
        // The Wi-Fi page's result is delivered to the search by hand, as the framework would do
        // when that page finishes.
        shadowOf(search).receiveResult(pick, Activity.RESULT_OK, shadowOf(wifi).getResultIntent());
        idle();
        assertTrue(search.isFinishing());
        // The password is saved under the SSID as key; this is the entry the Wi-Fi page prefills
        // from in a later test.
        assertEquals("secret", SharedPreferencesUtils.getParam(app, "home", ""));

        // A fresh home screen built after binding must count the new brush and name it T04, the
        // productName stored for its productKey.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(app.getString(R.string.you_has_tooth_brsh, "1"), ((TextView) main.findViewById(R.id.tv_has_devices)).getText().toString());
        RecyclerView list = main.findViewById(R.id.rv_device_viewpager);
        assertEquals("T04", ((TextView) list.getChildAt(0).findViewById(R.id.tv_device_name)).getText().toString());
    }

    @Test
    public void failedProvisioningShowsHintsAndAnEmptySearchTimesOut() {
        SearchDeviceActivity search = Robolectric.buildActivity(SearchDeviceActivity.class).setup().get();
        Intent pick = findWiFiBrush(search, brush("6288100", "AA:CC"));
        // Clearing nearby devices before the result leaves provisioning with nothing to find,
        // which takes the failure path.
        NearbyDevices.clear();
        shadowOf(search).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("ssid", "home").putExtra("passWord", "wrong"));
        idle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_search_fail_text).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_password_error).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_five_wifi).getVisibility());

        search.findViewById(R.id.btn_search_again).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.ll_search_fail_text).getVisibility());
        // 61 seconds with no device passes the search's time limit, so the title switches to
        // search_fail_five and the failure text shows again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(app.getString(R.string.search_fail_five), ((TextView) search.findViewById(R.id.topbar_title_textview)).getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_search_fail_text).getVisibility());
    }

    @Test
    public void aDeclinedBluetoothPromptComesOnceAndTheRestartedSearchKeepsItsFind() {
        // With Bluetooth off, the search asks to enable it during setup.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ActivityController<SearchDeviceActivity> page = Robolectric.buildActivity(SearchDeviceActivity.class).setup();
        SearchDeviceActivity search = page.get();
        Intent prompt = shadowOf(search).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());
        // The prompt is declined after 30 seconds, with the page paused and resumed around the
        // result; resuming must not ask again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        page.pause();
        shadowOf(search).receiveResult(prompt, Activity.RESULT_CANCELED, null);
        page.resume();
        assertNull(shadowOf(search).getNextStartedActivity());

        NearbyDevices.powerOn(brush("5432453", "AA:DD"));
        // 31 more seconds bring the total to 61, past the limit, yet the brush found after the
        // restart keeps the found panel up and the failure text hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_searched).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.ll_search_fail_text).getVisibility());
    }

    @Test
    public void theSearchStartsWhileWiFiIsStillTurningOn() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is left in ENABLING and cannot be switched, and the search must still find the
        // brush while it waits.
        shadowOf(wifi).setWifiModifiable(false);
        shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_ENABLING);
        SearchDeviceActivity search = Robolectric.buildActivity(SearchDeviceActivity.class).setup().get();
        NearbyDevices.powerOn(brush("5432453", "AA:EE"));
        idle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_searched).getVisibility());
    }

    @Test
    public void wifiPageListsNetworksFillsSavedPasswordsAndRefusesWrongOnes() {
        SharedPreferencesUtils.setParam(app, "cafe", "kept");
        SelectWiFiActivity wifi = Robolectric.buildActivity(SelectWiFiActivity.class).setup().get();
        idle();
        Spinner networks = wifi.findViewById(R.id.sp_load_more_wifi);
        // One spinner item for each of the two scan results.
        assertEquals(2, networks.getAdapter().getCount());
        EditText password = wifi.findViewById(R.id.et_password);
        // The first network, home, is secured and has no saved password, so the empty field is
        // refused with a toast and the page stays open.
        assertEquals("", password.getText().toString());
        wifi.findViewById(R.id.btn_connect).performClick();
        assertEquals(app.getString(R.string.input_wifi_password), ShadowToast.getTextOfLatestToast());
        assertFalse(wifi.isFinishing());

        networks.setSelection(1);
        idle();
        // Selecting cafe fills in its saved password; connecting then toasts no_wifi, yet a result
        // carrying cafe is still set.
        assertEquals("kept", password.getText().toString());
        wifi.findViewById(R.id.btn_connect).performClick();
        assertEquals(app.getString(R.string.no_wifi), ShadowToast.getTextOfLatestToast());
        assertEquals("cafe", shadowOf(wifi).getResultIntent().getStringExtra("ssid"));
    }

    @Test
    public void aNetworkNameTypedByHandIsReturnedEvenWithNothingScanned() {
        // An empty scan leaves nothing to pick, so the name typed into et_wifi is what goes back.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList());
        SelectWiFiActivity wifi = Robolectric.buildActivity(SelectWiFiActivity.class).setup().get();
        idle();
        ((EditText) wifi.findViewById(R.id.et_wifi)).setText("attic");
        ((EditText) wifi.findViewById(R.id.et_password)).setText("secret");
        wifi.findViewById(R.id.btn_connect).performClick();
        assertEquals("attic", shadowOf(wifi).getResultIntent().getStringExtra("ssid"));
        assertEquals("secret", shadowOf(wifi).getResultIntent().getStringExtra("passWord"));
    }

    @Test
    public void bluetoothBrushIsStoredAndListedOnce() {
        SearchDeviceActivity search = Robolectric.buildActivity(SearchDeviceActivity.class).setup().get();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("CC:DD:EE:FF:00:11");
        shadowOf(device).setName("infly-T04X");
        // Each LE callback the search registered receives the device, as a real scan hit would
        // arrive.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(device, -50, new byte[0]);
        }
        idle();
        assertEquals("MAC:CC:DD:EE:FF:00:11", ((TextView) search.findViewById(R.id.tv_found_device_mac)).getText().toString());
        search.findViewById(R.id.btn_connect).performClick();
        // Connecting a Bluetooth brush finishes the search at once, with no Wi-Fi page in between.
        assertTrue(search.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        RecyclerView list = main.findViewById(R.id.rv_device_viewpager);
        assertEquals(1, list.getAdapter().getItemCount());
        // Only one brush is listed, shown as t04x_name rather than the raw advertised name.
        assertEquals(app.getString(R.string.t04x_name), ((TextView) list.getChildAt(0).findViewById(R.id.tv_device_name)).getText().toString());

        SearchDeviceActivity again = Robolectric.buildActivity(SearchDeviceActivity.class).setup().get();
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(device, -50, new byte[0]);
        }
        idle();
        // A second search that sees the already stored device must not offer it, so the found
        // panel stays gone.
        assertEquals(View.GONE, again.findViewById(R.id.rl_searched).getVisibility());
    }

    @Test
    public void tipsButtonWorksOnlyWithTheBoxTickedAndOpensTheSearch() {
        TipsConnectActivity tips = Robolectric.buildActivity(TipsConnectActivity.class).setup().get();
        RoundCheckBox box = tips.findViewById(R.id.rb_ok_check);
        View start = tips.findViewById(R.id.btn_start_connect);
        assertFalse(start.isEnabled());
        // Each tap toggles the box, and the start button's enabled state follows it; the third tap
        // ticks the box again before the start tap.
        box.performClick();
        assertTrue(start.isEnabled());
        box.performClick();
        assertFalse(start.isEnabled());
        box.performClick();
        start.performClick();
        assertEquals(SearchDeviceActivity.class.getName(), shadowOf(tips).getNextStartedActivity().getComponent().getClassName());
    }
}
