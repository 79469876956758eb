/*
 * Shows a full-screen dialog that prepares and tracks a firmware update for one device MAC.
 * onCreate reads the firmware URL and MD5 from preferences and hands OTARunnable to a thread pool.
 * That task fetches a device-tuple CSV, imported into the DeviceTuple table, and a firmware file,
 * accepted only when its MD5 matches. After 3 seconds the dialog binds AisUpdateService, and a
 * broadcast receiver turns status updates into progress. On completion it updates the InflyDevices
 * row, calls closeOTAButton and dismisses itself. The static download helpers share mContext,
 * root, otaDownLoadUrl and otaMd5, so these must be set before OTARunnable runs.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.other;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.page.toothmain.ota.AisDeviceStatus;
import com.aliyun.iot.ilop.demo.page.toothmain.ota.AisUpdateService;
import com.aliyun.iot.ilop.demo.page.toothmain.ota.DeviceTuple;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.InflyDevices;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.MessageEvent;
import com.aliyun.iot.ilop.demo.page.toothmain.utils.LocalThreadPools;
import com.aliyun.iot.ilop.demo.utils.SharedPreferencesUtils;
import com.hjq.toast.ToastUtils;
import com.infly.electrictoothbrush.sql.InflyDevicesDao;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.apache.commons.codec.digest.DigestUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * OTA升级对话框：下载设备表与固件，绑定AisUpdateService并显示升级进度
 */
public class KidOTADialog extends Dialog implements View.OnClickListener {
    public final static String TAG = KidOTADialog.class.getSimpleName();

    public TextView tvOtaStatus;
    public ImageView ivKidOtaClose;
    public String deviceMac;
    public TextView tvOtaStartTip;
    public ProgressBar pbOtaProgress;
    public String currentVersion;
    public static String serverVersion;
    public ChildSetCallback childSetCallback;
    /**
     * Static so the static helpers and OTARunnable can reach a Context; each new KidOTADialog
     * overwrites it with its own context.
     */
    public static Context mContext;
    /**
     * otaDownLoadUrl and otaMd5 are loaded from preferences in onCreate; downLoad checks every
     * firmware file against otaMd5.
     */
    public static String otaDownLoadUrl;
    public static String otaMd5;
    /**
     * Download directory, set by OTARunnable before any download; downLoad builds every target
     * path from it.
     */
    public static File root;
    /**
     * isBound and isRegistered let dismiss and onServiceDisconnected release only what was
     * actually acquired.
     */
    public boolean isBound = false;
    public boolean isRegistered = false;
    public int otaStage = 0;

    public KidOTADialog(Context context,String deviceMac) {
        super(context);
        this.deviceMac = deviceMac;
        mContext = context;
    }

    //接收服务发送的通知
    public final BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Treats each delivered broadcast whose action is not ais_device_complete as a status
            // update carrying an AisDeviceStatus under status2.
            if (!intent.getAction().equals("ais_device_complete")) {
                AisDeviceStatus device = intent.getParcelableExtra("status2");
                // Broadcasts without a status2 extra are ignored.
                if (device != null) {
                    Log.e(TAG, "onReceive: " + device.getMac() + " message:" + device.getLastMessage()
                            + " DownloadedSizeB:" + device.getDownloadedSize() + " 总包：" + device.getFirmwareSize());
                    //设备拒绝升级时提示
                    if (device.getLastMessage().equals("设备不允许固件升级")) {
                        // The tip keeps showing the rejection text until a later update reports
                        // downloaded bytes, which hides it.
                        tvOtaStartTip.setText(R.string.device_reject_ota);
                    }
                    if (device.getDownloadedSize() > 0) {
                        tvOtaStartTip.setVisibility(View.GONE);
                        // The float cast avoids integer truncation: 12000 of 100000 bytes gives
                        // 0.12 * 100 = 12, shown as 12%.
                        int downloadProgress = (int) (((float) device.getDownloadedSize() / device.getFirmwareSize()) * 100f);
                        Log.e(TAG, "onReceive: " + downloadProgress);
                        // Values of 5 or below leave the bar hidden; for example, 4000 of 100000
                        // gives 4 and nothing is drawn yet.
                        if (downloadProgress > 5) {
                            pbOtaProgress.setVisibility(View.VISIBLE);
                            pbOtaProgress.setProgress(downloadProgress);
                        }
                    }
                    // Completion is detected either when the non-zero downloaded count equals the
                    // firmware size or when the service reports its success message.
                    if ((device.getDownloadedSize() > 0 && device.getDownloadedSize() == device.getFirmwareSize()) || device.getLastMessage().equals("OTA升级成功")) {
                        ToastUtils.show(R.string.ota_upgrade_success);
                        //更新数据库信息
                        String upVersion = (String) SharedPreferencesUtils.getParam(getAppContext(), "firmware_version", "0");
                        // Loads the single InflyDevices row for deviceMac, then sets both its
                        // current and its server OTA version to upVersion.
                        InflyDevices inflyDevices = DemoApplication.getContext().getDaoSession().getInflyDevicesDao().queryBuilder().where(InflyDevicesDao.Properties.MacAddress.eq(deviceMac)).unique();
                        inflyDevices.setCurrentOTAVersion(upVersion);
                        inflyDevices.setNewOTAServerVersion(upVersion);
                        DemoApplication.getContext().getDaoSession().getInflyDevicesDao().update(inflyDevices);
                        // closeOTAButton is called only on API 21 and above, and childSetCallback
                        // must already have been set through setChildSetCallback.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            childSetCallback.closeOTAButton();
                        }
                        // Closes the dialog 5 seconds after success, leaving the success state
                        // visible meanwhile; dismiss then releases the receiver and the service.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                            }
                        },5000);
                    }
                }
            }
        }
    };

    //监听aisService连接状态，连接后注册广播并列出已发现的设备
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The receiver is registered only once the service is connected, so no status
            // broadcast is handled before binding.
            IntentFilter filter = new IntentFilter();
            filter.addAction("ais_found_device");
            filter.addAction("ais_status_changed");
            getContext().registerReceiver(serviceReceiver, filter);
            isRegistered = true;
            //获取当前连接的Ota设备
            AisUpdateService.AisBinder aisBinder = ((AisUpdateService.AisBinder) service);
            // listFoundDevices fills the supplied list; here the entries are only logged.
            List<AisDeviceStatus> aisDeviceStatusList = new ArrayList<>();
            aisBinder.listFoundDevices(aisDeviceStatusList);
            for (AisDeviceStatus s : aisDeviceStatusList) {
                Log.e(TAG, "onServiceConnected: " + s.getMac() + " message:" + s.getLastMessage() + " DownloadedSizeS:" + s.getDownloadedSize());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // This guard avoids a second unregister, which would throw IllegalArgumentException,
            // after dismiss has already unregistered the receiver.
            if (isRegistered) {
                getContext().unregisterReceiver(serviceReceiver);
                isRegistered = false;
            }
            Log.e(TAG, "onServiceDisconnected: 解绑广播" );
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, or Android throws an
        // AndroidRuntimeException. The EventBus registration below is paired with the unregister
        // in dismiss.
        super.onCreate(savedInstanceState);
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_kid_ota_dialog);

        // A transparent window background plus MATCH_PARENT size lets the layout fill the screen
        // without the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        //注册EventBus
        EventBus.getDefault().register(this);
        tvOtaStatus = findViewById(R.id.tv_ota_status);
        tvOtaStatus.setText("MAC:  " + deviceMac);
        ivKidOtaClose = findViewById(R.id.iv_kid_ota_close);
        ivKidOtaClose.setOnClickListener(this);
        tvOtaStartTip = findViewById(R.id.tv_ota_start_tip);
        pbOtaProgress = findViewById(R.id.pb_ota_progress);

        //OTA 地址&&MD5
        otaDownLoadUrl = (String) SharedPreferencesUtils.getParam(mContext, "to4x_ota_url", "");
        // The URL and MD5 must be read before OTARunnable is submitted, because that task and
        // downLoad read these static fields on the pool thread.
        otaMd5 = (String) SharedPreferencesUtils.getParam(mContext, "t04x_ota_md5", "");

        //下载文件
        LocalThreadPools.getInstance(getContext()).execute(new OTARunnable());

        //OTA 延时绑定
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the dialog was closed during the 3-second delay, the service is never bound,
                // so dismiss has nothing to unbind.
                if (!isShowing()) return;
                // The MAC reaches AisUpdateService in the intent extras under the key mac.
                Intent intent = new Intent(getContext(), AisUpdateService.class);
                Bundle bundle = new Bundle();
                bundle.putString("mac",deviceMac);
                intent.putExtras(bundle);
                // BIND_AUTO_CREATE starts the service if needed; the returned flag decides whether
                // dismiss calls unbindService.
                isBound = getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                Log.e(TAG, "run: 绑定服务" + isBound);
            }
        }, 3000);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Static nested class, so it holds no dialog reference and works only through the static
     * fields; it runs on a LocalThreadPools thread.
     */
    public static class OTARunnable implements Runnable {

        /**
         * The private constructor means only KidOTADialog can create this task.
         */
        private OTARunnable() {}

        @Override
        public void run() {
            // Uses the app-specific external directory aos_update resolved through mContext; the
            // result becomes root for every download.
            setRoot(getAppContext().getExternalFilesDir("aos_update"));
            // A missing directory is created first, and if mkdir fails nothing is downloaded. In
            // both branches the tuple CSV is fetched before the firmware.
            if (!getRoot().exists()) {
                if (getRoot().mkdir()) {
                    downloadFile("https://ota.example/T04X/BlueTooth/OTA/tuples.csv", "tuples.csv");
                    // The firmware is fetched only when a URL was found in preferences.
                    if (!TextUtils.isEmpty(getOtaDownLoadUrl()))
                        downloadFile(getOtaDownLoadUrl(), "T04T_0729_1552_OTA.bin");
                }
            } else {
                downloadFile("https://ota.example/T04X/BlueTooth/OTA/tuples.csv", "tuples.csv");
                if (!TextUtils.isEmpty(getOtaDownLoadUrl()))
                    downloadFile(getOtaDownLoadUrl(), "T04T_0729_1552_OTA.bin");
            }
        }
    }


    /**
     * 是否主线程
     *
     * @return whether is in the main thread.
     */
    public boolean isMainThread() {
        // True only when called on the main thread.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    //EventBus事件响应方法，处理自身逻辑
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        // Events without an id are ignored; an otaVersion event stores its message as
        // currentVersion.
        if (event.getId() != null) {
            if (event.getId().equals("otaVersion")) {
                currentVersion = event.getMessage();
                if (currentVersion.compareTo(serverVersion) < 0) {
                }
            }
        }
    }

    @Override
    public void dismiss() {
        // Releases, in turn, the EventBus subscription from onCreate, the receiver from
        // onServiceConnected and the service binding, before the window closes.
        EventBus.getDefault().unregister(this);
        //解绑不会回调onServiceDisconnected，在此注销广播
        if (isRegistered) {
            getContext().unregisterReceiver(serviceReceiver);
            isRegistered = false;
        }
        // isBound is false if the delayed bind never ran or bindService failed; unbinding then
        // would throw IllegalArgumentException.
        if (isBound) {
            getContext().unbindService(serviceConnection);
            isBound = false;
            Log.e(TAG, "dismiss: 解绑服务" );
        } else {
            Log.e(TAG, "dismiss: 没有解绑服务" );
        }
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_kid_ota_close) {
            dismiss();
        }
    }

    public void setChildSetCallback(ChildSetCallback childSetCallback) {
        this.childSetCallback = childSetCallback;
    }

    public static void getCurrentVersion() {
        // Posts a MessageEvent built from the string ota to the default EventBus, for whichever
        // subscriber handles it.
        EventBus.getDefault().post(new MessageEvent("ota"));
    }

    public static void downLoad(String url, final String fileName) {
        // Every target lies directly under root, for example root/tuples.csv, so root must already
        // be set by OTARunnable.
        final String path = root.getAbsoluteFile().getPath() + "/" + fileName;
        //判断文件是否存在
        final File targetFile = new File(path);
        // An existing file is checked first. A CSV is imported at once and still downloaded again
        // below, while a firmware file whose MD5 matches otaMd5 is reused and the download is
        // skipped.
        if (targetFile.exists()){
            if (targetFile.getName().contains("csv")) importCSVToDB(targetFile);
            if (targetFile.getName().contains("bin")) {
                Log.e(TAG, "downLoad: ota文件已存在");
                //This is MD5 Verification
                String md5 = "";
                try {
                    // md5Hex hashes the whole file and yields lowercase hex, and equals is
                    // case-sensitive, so otaMd5 must be stored in the same form to match.
                    md5 = DigestUtils.md5Hex(new FileInputStream(path));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (md5.equals(otaMd5)){
                    // The firmware_file preference records the path of the verified file.
                    SharedPreferencesUtils.setParam(mContext, "firmware_file",targetFile.getAbsolutePath());
                    Log.e(TAG, "downLoad: 本地文件MD5验证成功");
                    return;
                }
                // A mismatched firmware file falls through to the network download below.
                Log.e(TAG, "downLoad: 开始重新下载文件");
            }
        }

        // OkHttpUtils runs the GET asynchronously; FileCallBack saves the body as fileName inside
        // root and passes the saved File to onResponse.
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new FileCallBack(root.getAbsolutePath(), fileName) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        // The file type is chosen by name: names containing csv are imported as
                        // tuples, and names containing bin are MD5-checked.
                        if (response.getName().contains("csv")) importCsvFile(response);
                        if (response.getName().contains("bin")) {
                            //This is MD5 Verification
                            String md5 = "";
                            try {
                                md5 = DigestUtils.md5Hex(new FileInputStream(path));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Only a matching download is recorded under firmware_file; on a
                            // mismatch the error is logged and the preference keeps its previous
                            // value.
                            if (md5.equals(otaMd5)){
                                SharedPreferencesUtils.setParam(getAppContext(), "firmware_file",targetFile.getAbsolutePath());

                            }else{
                                Log.e(TAG, "onResponse: 文件MD5验证不通过");
                            }
                        }
                    }
                });
    }

    public static String getOtaDownLoadUrl() {
        return otaDownLoadUrl;
    }

    public static String getTag() {
        return TAG;
    }

    public static String getOtaMd5() {
        return otaMd5;
    }

    public static Context getAppContext() {
        return mContext;
    }

    public static File getRoot() {
        return root;
    }

    public static boolean setBound(KidOTADialog kidOTADialog, boolean bound) {
        return kidOTADialog.isBound = bound;
    }

    /**
     * Returns the file it stores, since a Java assignment yields the assigned value; setBound
     * above works the same way.
     */
    public static File setRoot(File file) {
        return root = file;
    }

    /**
     * importCsvFile and downloadFile are thin delegates used by OTARunnable and onResponse.
     */
    public static void importCsvFile(final File file) {
        importCSVToDB(file);
    }

    public static void downloadFile(String url, final String fileName) {
        downLoad(url, fileName);
    }


    /**
     * Reads the CSV line by line with the default charset; each valid line becomes one
     * DeviceTuple.
     */
    public static void importCSVToDB(File file) {
        //解析csv文件
        try (InputStream inputStream = new FileInputStream(file)) {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line;
            // 一次读入一行数据
            while ((line = reader.readLine()) != null) {
                String[] info = line.split(",");
                // Only lines with exactly three comma-separated fields, in the order pid, secret,
                // mac, are kept; a blank line splits to one field and is skipped.
                if (info == null || info.length != 3) {
                    continue;
                }
                int pid;
                try {
                    // A non-numeric first field, such as a header row, or a pid of 0 skips the
                    // line.
                    pid = Integer.parseInt(info[0]);
                    if (pid == 0) {
                        continue;
                    }
                } catch (NumberFormatException e) {
                    continue;
                }
                DeviceTuple deviceTuple = new DeviceTuple();
                deviceTuple.setMac(info[2]);
                deviceTuple.setPid(pid);
                deviceTuple.setSecret(info[1]);
                // insertOrReplace overwrites any stored DeviceTuple with the same key, so
                // importing the file again does not fail on existing rows.
                DemoApplication.getContext().getDaoSession().getDeviceTupleDao().insertOrReplace(deviceTuple);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
