/*
 * Screen for picking a Wi-Fi network and entering its password, returned to the caller as the
 * "ssid" and "passWord" extras with RESULT_OK. onCreate requests fine location permission, binds
 * the views and starts a scan straight away. Each scan result replaces mData and the spinner's
 * name list in the same order, so a spinner position also indexes the scan entry. Choosing an item
 * copies its name into the SSID field, whose text watcher fills in a password stored under that
 * name. The connect button checks the password against the chosen entry's cipher type before
 * finishing.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.ilopmain.MainActivity;
import com.aliyun.iot.ilop.demo.utils.DensityUtil;
import com.aliyun.iot.ilop.demo.utils.SharedPreferencesUtils;
import com.pelvenia.wifitool.lib.WiFiModule;
import com.pelvenia.wifitool.lib.info.WiFiScanInfo;
import com.pelvenia.wifitool.lib.interfaces.ScanWiFiActionListener;
import com.pelvenia.wifitool.lib.type.WiFiCipherType;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SelectWiFiActivity extends BaseInflyActivity implements View.OnClickListener{


    public TextView textViewTitle;
    public ImageView ivBack;
    public ImageView ivLoadMoreWifi;
    public EditText editText;
    public EditText editPassWordText;
    public Button btn_connect;

    public Spinner spinner ;
    public List<String> spinnerlist = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    /**
     * Scan entries kept in the same order as spinnerlist; only onResult writes either list.
     */
    public List<WiFiScanInfo> mData = new ArrayList<>();

    public String ssid;
    public String passWord;

    public ImageView ivEye;
    /**
     * Index into mData of the last spinner choice; it stays 0 until an item is selected.
     */
    public int wifiPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_wi_fi);


        getPermissions();
        initView();

        // The scan starts without waiting for the permission answer, and the granted callback is
        // empty. A grant therefore does not rescan; with an empty list the more-Wi-Fi icon scans
        // again.
        WiFiModule.getInstance().startScan(createScanListener());

    }
    private void getPermissions() {
        XXPermissions.with(this)
                .permission(Permission.ACCESS_FINE_LOCATION)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {

                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // The never flag only picks between two toast messages; neither path
                        // closes the screen.
                        if (never) {
                            ToastUtils.show(getString(R.string.reject_permission));
                        } else {
                            ToastUtils.show(getString(R.string.get_permision_fail));
                        }
                    }
                });


    }

    private void initView() {
        textViewTitle = (TextView) findViewById(R.id.topbar_title_textview);
        textViewTitle.setText(R.string.connect_wifi);
        ivBack = (ImageView) findViewById(R.id.topbar_back_imageview);
        ivBack.setOnClickListener(this);

        ivLoadMoreWifi = (ImageView) findViewById(R.id.iv_load_more_wifi);
        ivLoadMoreWifi.setOnClickListener(this);

        editText = (EditText) findViewById(R.id.et_wifi);
        editPassWordText = (EditText) findViewById(R.id.et_password);
        ivEye =(ImageView) findViewById(R.id.iv_eye);

        ivEye.setOnClickListener(this);

        btn_connect = (Button)findViewById(R.id.btn_connect);
        btn_connect.setOnClickListener(this);




        spinner = (Spinner)findViewById(R.id.sp_load_more_wifi);

        // Reaches Spinner's private mPopup by reflection to cap the drop-down list at 200 dp,
        // converted to pixels with DensityUtil. Any of the caught errors leaves the default
        // height, and the rest of initView still runs.
        try {
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);

            // Get private mPopup member variable and try cast to ListPopupWindow
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinner);

            popupWindow.setHeight(DensityUtil.dip2px(SelectWiFiActivity.this,200));
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            // silently fail...
        }

        // The adapter wraps spinnerlist itself, so onResult edits that list and then only calls
        // notifyDataSetChanged.
        adapter =new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, spinnerlist);
        adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item);
        //为子项的点击事件添加监听
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Setting the SSID field fires its text watcher, which may fill the password as
                // well; focus then moves to the password field.
                editText.setText(spinnerlist.get(position));
                editPassWordText.requestFocus();
                wifiPosition = position;
                // ssid is set here by choosing an item. On connect it is taken again from the SSID
                // field, so a name typed there by hand is the one returned.
                ssid = spinnerlist.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed SSID text is used as a preference key. Only a stored non-empty value
                // replaces the password field, so for names with nothing stored the field keeps
                // what was typed.
                if (s.length()>0){
                    String passWord = SharedPreferencesUtils.getParam(SelectWiFiActivity.this,editText.getText().toString().trim(),"").toString();
                    if (passWord!=null&&!"".equals(passWord)){
                        editPassWordText.setText(passWord);
                    }
                }
            }
        });

    }
    /**
     * Toggles between hidden and visible password. Any input type other than exactly hidden text
     * password counts as visible and is switched to hidden. The cursor position is read first and
     * set back after the type change.
     */
    private void showOrHide(EditText editText) {
        int pos = editText.getSelectionStart();

        if (editText.getInputType() != (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT)) { //当前是可见的
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT); // 设置为不可见
            ivEye.setImageResource(R.mipmap.hide_wifi_password);
        } else { //当前是不可见的
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT); // 设置为可见
            ivEye.setImageResource(R.mipmap.show_wifi_password);
        }

        editText.setSelection(pos);
    }

    public ScanWiFiActionListener createScanListener() {
        return new ScanWiFiActionListener() {

            @Override
            public void onStart() {
                ToastUtils.show(getString(R.string.wifi_scan));
            }

            @Override
            public void onResult(int code, @Nullable List<WiFiScanInfo> results) {
                // A null result keeps the previous lists; the code argument is not checked.
                if (results != null ) {

                    mData.clear();
                    mData.addAll(results);
                    spinnerlist.clear();
                    for (int i = 0;i<results.size();i++){
                        // Names are added in result order, so spinner position i matches mData
                        // entry i, which the connect check relies on.
                        spinnerlist.add(results.get(i).scanResult.SSID);
                        Log.e("TAG", "onResult: ssid" +results.get(i).scanResult.SSID);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.topbar_back_imageview:
                // Back starts MainActivity and neither finishes this screen nor sets a result.
                startActivity(new Intent(SelectWiFiActivity.this, MainActivity.class));
                break;
            case R.id.iv_load_more_wifi:
                // With names already scanned the icon opens the spinner's list; with none it
                // starts another scan.
                if (spinnerlist.size()>0){
                    spinner.performClick();
                }else {
                    WiFiModule.getInstance().startScan(createScanListener());
                }
                break;
            case R.id.btn_connect:

                passWord =editPassWordText.getText().toString();
                // The cipher type comes from the scan entry that was last chosen in the spinner.
                // With no such entry (nothing scanned) the network counts as secured.
                boolean isNoPass = wifiPosition < mData.size() && WiFiCipherType.WIFI_CIPHER_NO_PASS == mData.get(wifiPosition).getCipherType();

                // An open network with a password typed shows a toast but still returns that
                // password. A secured one with an empty password stops here without a result.
                if (isNoPass) {
                    if (!TextUtils.isEmpty(passWord)) {
                        ToastUtils.show(getString(R.string.no_wifi));
                    }
                } else {
                    if (TextUtils.isEmpty(passWord)) {
                        ToastUtils.show(getString(R.string.input_wifi_password));
                        return;
                    }
                }
                Intent intent = new Intent();
                // The SSID returned is the field text, trimmed. The password is returned as typed,
                // untrimmed.
                ssid = editText.getText().toString().trim();
                intent.putExtra("ssid",ssid);
                intent.putExtra("passWord",passWord);
                setResult(RESULT_OK,intent);
                finish();


                break;
            case R.id.iv_eye:
                showOrHide(editPassWordText);
                break;


            default:
                break;
        }
    }
}
