/*
 * Runs a child's toothbrush screen in two pages: the first lets the user pick one of four cartoon
 * avatars and a nickname, saved to the device's database record, and the second is inflated from a
 * ViewStub once that record has a nickname. On the second page the activity connects to the brush
 * over BLE through BleManager and subscribes to one notify characteristic. Incoming frames update
 * battery and mode, drive brushing progress through EventBus messages, and are scored into
 * BrushItem rows for live and offline sessions. A second subscription, opened a few seconds after
 * connecting, reads the firmware version so the OTA button can be shown. A static MediaPlayer
 * plays background music that follows the activity's lifecycle and the "musicSwitch" preference.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activitycb;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.page.toothmain.activity.BaseInflyActivity;
import com.aliyun.iot.ilop.demo.page.toothmain.bean.AliBindingDevice;
import com.aliyun.iot.ilop.demo.page.toothmain.ota.AISUtil;
import com.aliyun.iot.ilop.demo.page.toothmain.other.ChildSetCallback;
import com.aliyun.iot.ilop.demo.page.toothmain.other.KidBrushDataDialog;
import com.aliyun.iot.ilop.demo.page.toothmain.other.KidOTADialog;
import com.aliyun.iot.ilop.demo.page.toothmain.other.KidUserSetDialog;
import com.aliyun.iot.ilop.demo.page.toothmain.other.NoDoubleClickUtils;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.BrushItem;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.InflyDevices;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.MessageEvent;
import com.aliyun.iot.ilop.demo.page.toothmain.utils.LocalManageUtil;
import com.aliyun.iot.ilop.demo.page.toothmain.utils.LocalThreadPools;
import com.aliyun.iot.ilop.demo.page.toothmain.view.BubbleView;
import com.aliyun.iot.ilop.demo.utils.SharedPreferencesUtils;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.hjq.toast.ToastUtils;
import com.infly.electrictoothbrush.sql.InflyDevicesDao;
import com.kongzue.dialog.v2.CustomDialog;
import com.orhanobut.logger.Logger;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ChildBluetoothBrushActivity extends BaseInflyActivity implements View.OnClickListener {
    public static final String TAG = "ChildBluetooth";
    /**
     * Index 0 is the service used for both notify and write, index 1 is the characteristic
     * subscribed to in openNotify, and index 2 is the one writeCommand writes to.
     */
    public UUID[] serviceUUID = {
            UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"),//主服务
            UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),//指令Notify
            UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb")//指令Write
    };
    public static final long SCAN_TIME = 60000;
    public List<BluetoothDevice> bluetoothDeviceList = new ArrayList<>();
    public static final int REQUEST_ENABLE_BT = 1;
    public BluetoothAdapter mBluetoothAdapter;
    public BluetoothLeScanner mBluetoothLeScanner;
    public boolean isEnableBlue;
    //第一页面
    public ImageView ivKidBack;
    public ImageView ivTitle;
    public TextView tvTitleTip;
    public ImageView mIvKidCartoon;
    public ImageView mIvKidLeft;
    public ImageView mIvKidRight;
    public ConstraintLayout mRlSetNickname;
    public EditText mEtInputNickname;
    public TextView mTvSetNickname;
    public ImageView mIvInputNicknameOk;
    public ConstraintLayout mClFirstMain;
    public ImageView mIvKidSet;
    public TextView tvKidNicknameConfirm;
    public InflyDevices inflyDevices;
    //头像
    public int cartoonImageId;
    //第二页面
    public View secondView;
    public ViewStub stubView;
    public ImageView ivStartBrush;
    public ImageView ivKidSecondBack;
    public ImageView ivKidSetSecond;
    public ImageView ivKidCartoonSelected;
    public ImageView ivKidDataBook;
    public ImageView ivKidOta;
    public ImageView ivKidUserSet;
    public BubbleView bubbleView;
    public ImageView ivKidClickHand;
    public long score = 0;
    /**
     * Service and characteristics for the firmware-version exchange: write sends packets to
     * uuid_cmd_tx, and openOTANotify listens on uuid_cmd_rx.
     */
    public static final UUID uuid_service = UUID.fromString("0000feb3-0000-1000-8000-00805f9b34fb");
    public static final UUID uuid_cmd_tx = UUID.fromString("0000fed7-0000-1000-8000-00805f9b34fb");
    public static final UUID uuid_cmd_rx = UUID.fromString("0000fed8-0000-1000-8000-00805f9b34fb");
    public static final UUID uuid_indicate = UUID.fromString("0000fed6-0000-1000-8000-00805f9b34fb");
    public BluetoothGattCharacteristic characteristic_cmd_tx;
    public BluetoothGattCharacteristic characteristic_cmd_rx;
    public BluetoothGattCharacteristic characteristic_indicate;
    /**
     * Read from the "device" extra in onCreate; its product key is used as the MAC address for
     * database lookups, scanning and connecting.
     */
    public AliBindingDevice.DataBean myDeviceInfo;
    /**
     * Set once a connection succeeds; writeCommand, verifyVersion and onDestroy use it, so
     * commands sent before any connection go to a null device.
     */
    public BleDevice mBleDevice;
    public ChildHandler childHandler;

    /**
     * Holds the activity only through a WeakReference, so the delayed runnable it posts does not
     * keep a finished activity reachable.
     */
    public static class ChildHandler extends Handler {
        public WeakReference<ChildBluetoothBrushActivity> weakReference;

        public ChildHandler(ChildBluetoothBrushActivity activity) {
            weakReference = new WeakReference<>(activity);
        }
    }

    //刷牙结果信息
    public List<Integer> listFaceData = new ArrayList<>();
    /**
     * Rebuilt for every notification in both notify callbacks, so it only ever holds the bytes of
     * the latest frame as unsigned ints.
     */
    public List<Integer> listData;
    public String resultData;
    /**
     * Epoch seconds of the session start, set by the first-lap frame; when the end frame finds it
     * still zero, the end time is used instead.
     */
    public long insertDataTimeStamp;
    public String formatDate;
    public SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Reset to false by connection failures, disconnects and empty scans in the scan-based connect
     * path.
     */
    public boolean blConnecting = true;
    public Intent musicIntent;
    public CustomDialog customDialog;
    public CustomDialog customDataDialog;
    /**
     * Set by writeCommand once a command containing "D1D204" is acknowledged; after that,
     * real-time frames no longer send the clock to the brush.
     */
    public boolean isWriteTimeSuccess;
    //通知OTA成功
    public boolean isNotifyOTASuccess;
    //是否获取到当前版本
    public boolean isGetCurrentVersion;
    /**
     * Counts version requests sent by the bubble runnable; the check is done before incrementing,
     * so counts 0 through 5 each pass and at most six requests are sent.
     */
    public int OTAWriteCount;
    /**
     * Four avatars, so cartoonImageId must stay between 0 and 3; the left and right buttons
     * enforce that range.
     */
    public static int[] cartoon = new int[]{
            R.drawable.ic_kid_cartoon0,
            R.drawable.ic_kid_cartoon1,
            R.drawable.ic_kid_cartoon2,
            R.drawable.ic_kid_cartoon3,
    };
    /**
     * Static and created by MusicPlayRunnable, so it is null until that pool task runs; onStop,
     * onRestart, onDestroy and the music switch all act on this one shared player.
     */
    public static MediaPlayer mediaPlayer;


    /**
     * Repeats every 2000 ms once visitSecondView posts it the first time, adding one bubble per
     * tick; onDestroy removes it.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The activity is read back through the handler's weak reference, while the rest of
            // the body still touches this instance's fields directly.
            ChildBluetoothBrushActivity activity = childHandler.weakReference.get();
            activity.bubbleView.addLove();
            childHandler.postDelayed(this, 2000);
            //验证版本
            if (BleManager.getInstance().isConnected(activity.mBleDevice) && !activity.isGetCurrentVersion && isTopActivity("KidVideoTeachActivity") && OTAWriteCount <= 5) {
                OTAWriteCount++;
                verifyVersion();
            }
        }
    };


    /**
     * Builds and prepares the shared player on a pool thread, then loops playback after the first
     * completion.
     */
    public static class MusicPlayRunnable implements Runnable {

        private MusicPlayRunnable() {
        }

        @Override
        public void run() {
            // Read before preparing, so the stored switch decides whether playback starts; when it
            // is "0" the player is still prepared but not started.
            String musicSwitch = (String) SharedPreferencesUtils.getParam(DemoApplication.getContext(), "musicSwitch", "1");
            // mediaPlayer is static and shared by every instance of this activity. prepare() loads
            // the stream synchronously, which is why this runs on a pool thread. The player starts
            // only when the stream is prepared and musicSwitch is "1".
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource("http://music.example/kid-music-first.mp3");
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            if (musicSwitch.equals("1")) {
                mediaPlayer.start();
            }
            // On the first completion the track restarts and looping is switched on, so it repeats
            // from then on without further callbacks.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer.start();
                    mediaPlayer.setLooping(true);
                }
            });
        }
    }

    /**
     * Sets up the first page, loads the device record, fetches the Bluetooth adapter and starts
     * music on the pool; the order matters because initView may already open the second page,
     * which needs childHandler and cartoonImageId.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "开始时间 秒: " + System.currentTimeMillis() / 1000);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_bluetooth_brush);
        childHandler = new ChildHandler(this);
        // getExtras() is assumed non-null and to carry a serializable "device"; without them
        // onCreate throws.
        myDeviceInfo = (AliBindingDevice.DataBean) getIntent().getExtras().getSerializable("device");
        Log.e(TAG, "onCreate: " + myDeviceInfo.getProductKey());
        // The device table is keyed by MAC address, and the product key is used as that MAC;
        // unique() returns null when no row exists.
        inflyDevices = DemoApplication.getContext().getDaoSession().getInflyDevicesDao().queryBuilder().where(InflyDevicesDao.Properties.MacAddress.eq(myDeviceInfo.getProductKey())).unique();
        if (inflyDevices != null) {
            // A stored null avatar falls back to index 0; when no record exists the field keeps
            // its default of 0.
            cartoonImageId = (inflyDevices.getCartonImageId() != null ? inflyDevices.getCartonImageId() : 0);
        }
        initView();
        mBluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        // Music setup is handed to the pool because prepare() blocks until the stream is loaded.
        LocalThreadPools.getInstance(this).execute(new MusicPlayRunnable());
    }


    /**
     * Finds the first-page views and wires their clicks to onClick; a record that already has a
     * nickname skips straight to the second page.
     */
    private void initView() {
        ivKidBack = findViewById(R.id.iv_kid_back);
        ivKidBack.setOnClickListener(this);
        ivTitle = findViewById(R.id.iv_title);
        ivTitle.setOnClickListener(this);
        tvTitleTip = findViewById(R.id.tv_title_tip);
        mIvKidCartoon = findViewById(R.id.iv_kid_cartoon);
        mIvKidCartoon.setOnClickListener(this);
        mIvKidLeft = findViewById(R.id.iv_kid_left);
        mIvKidRight = findViewById(R.id.iv_kid_right);
        mIvKidLeft.setOnClickListener(this);
        mIvKidRight.setOnClickListener(this);
        mRlSetNickname = findViewById(R.id.rl_set_nickname);
        mEtInputNickname = findViewById(R.id.et_input_nickname);
        mEtInputNickname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Any focus change hides the hint text, whether focus is gained or lost.
                mTvSetNickname.setVisibility(View.GONE);
            }
        });
        mTvSetNickname = findViewById(R.id.tv_set_nickname);
        mIvInputNicknameOk = findViewById(R.id.iv_input_nickname_ok);
        mIvInputNicknameOk.setOnClickListener(this);
        mClFirstMain = findViewById(R.id.cl_first_main);
        mIvKidSet = findViewById(R.id.iv_kid_set);
        mIvKidSet.setOnClickListener(this);
        tvKidNicknameConfirm = findViewById(R.id.tv_kid_nickname_confirm);
        tvKidNicknameConfirm.setOnClickListener(this);
        //判断之前是否设置过昵称，如果设置过即直接跳过昵称
        if (inflyDevices != null && !TextUtils.isEmpty(inflyDevices.getNickName())) {
            mClFirstMain.setVisibility(View.GONE);
            visitSecondView();
        }
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Arial Rounded MT Bold.ttf");
        tvTitleTip.setTypeface(typeface);
    }

    /**
     * Checks whether the class name of the top activity of the most recent task contains key, for
     * example "KidBrushConnectActivity" matches any class whose name includes that text.
     */
    private boolean isTopActivity(String key) {
        ActivityManager manager = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        return (manager.getRunningTasks(1).get(0).topActivity)
                .getClassName().contains(key);
    }

    /**
     * Routes every click on both pages and in their dialogs; NoDoubleClickUtils drops rapid repeat
     * taps before any branch runs.
     */
    @Override
    public void onClick(View view) {
        if (NoDoubleClickUtils.isDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_kid_back:
            case R.id.iv_kid_second_back:
                finish();
                break;
            case R.id.iv_kid_cartoon:
                tvTitleTip.setText(R.string.set_cartoon_name);
                mIvKidLeft.setVisibility(View.GONE);
                mIvKidRight.setVisibility(View.GONE);
                mRlSetNickname.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_kid_left:
                // At index 0 the left button does nothing; otherwise it steps down one, for
                // example 2 becomes 1 and the avatar image is swapped.
                if (cartoonImageId == 0) {
                    return;
                }
                cartoonImageId--;
                mIvKidCartoon.setImageDrawable(getResources().getDrawable(cartoon[cartoonImageId]));
                break;
            case R.id.iv_kid_right:
                // The right button stops at index 3, the last of the four avatars.
                if (cartoonImageId >= 3) {
                    return;
                }
                cartoonImageId++;
                mIvKidCartoon.setImageDrawable(getResources().getDrawable(cartoon[cartoonImageId]));
                break;
            case R.id.iv_input_nickname_ok:
            case R.id.tv_kid_nickname_confirm:
                // Blank or whitespace-only input is ignored; otherwise the avatar index and name
                // are written to the record before the second page opens.
                String nickName = mEtInputNickname.getText().toString().trim();
                if (TextUtils.isEmpty(nickName)) {
                    return;
                }
                // Without a database record the name is not saved, so on the next launch the first
                // page shows again.
                if (inflyDevices != null) {
                    inflyDevices.setCartonImageId(cartoonImageId);
                    inflyDevices.setNickName(nickName);
                    DemoApplication.getContext().getDaoSession().getInflyDevicesDao().update(inflyDevices);
                }
                visitSecondView();
                break;
            // Clearing isEnableBlue lets connectDevice(String) ask the user to turn Bluetooth on
            // again the next time it runs.
            case R.id.iv_start_brush:
                isEnableBlue = false;
                Intent intent = new Intent(this, KidBrushConnectActivity.class);
                intent.putExtra("mac", myDeviceInfo.getProductKey());
                startActivity(intent);
                break;
            // Both settings buttons open the same dialog; binding it also starts a connection so
            // the lock switch below can send commands.
            case R.id.iv_kid_set:
            case R.id.iv_kid_set_second:
                LayoutInflater inflaters = LayoutInflater.from(this);
                final View dialogView = inflaters.inflate(R.layout.layout_open_music_dialog, null);
                customDialog = CustomDialog.show(this, R.layout.layout_open_music_dialog, new CustomDialog.BindView() {
                    @Override
                    public void onBind(View view) {
                        connectDevice(myDeviceInfo.getProductKey());
                        ImageView ivKidMusicClose = view.findViewById(R.id.iv_kid_music_close);
                        ImageView ivKidMusic = view.findViewById(R.id.iv_music_switch);
                        ImageView ivKidSound = view.findViewById(R.id.iv_sound_switch);
                        // Switches are stored as strings, "0" for off and anything else for on,
                        // with "1" when no value has been saved.
                        String musicSwitch = (String) SharedPreferencesUtils.getParam(ChildBluetoothBrushActivity.this, "musicSwitch", "1");
                        String soundSwitch = (String) SharedPreferencesUtils.getParam(ChildBluetoothBrushActivity.this, "soundSwitch", "1");
                        if (musicSwitch.equals("0")) {
                            ivKidMusic.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_close));
                        } else {
                            ivKidMusic.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_open));
                        }
                        if (soundSwitch.equals("0")) {
                            ivKidSound.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_close));
                        } else {
                            ivKidSound.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_open));
                        }
                        ivKidMusic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String musicSwitch = (String) SharedPreferencesUtils.getParam(ChildBluetoothBrushActivity.this, "musicSwitch", "1");
                                if (musicSwitch.equals("0")) {
                                    SharedPreferencesUtils.setParam(ChildBluetoothBrushActivity.this, "musicSwitch", "1");
                                    // The player has to be prepared again before it starts because
                                    // the off branch and onStop leave it stopped, and a stopped
                                    // MediaPlayer cannot start without being prepared. One that was
                                    // prepared and never started is stopped first, as prepareAsync
                                    // takes only a stopped player. The stream is prepared off the
                                    // main thread and starts once ready.
                                    mediaPlayer.stop();
                                    mediaPlayer.setOnPreparedListener(mp -> mp.start());
                                    mediaPlayer.prepareAsync();
                                    ivKidMusic.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_open));
                                } else {
                                    SharedPreferencesUtils.setParam(ChildBluetoothBrushActivity.this, "musicSwitch", "0");
                                    // Turning music off stops the shared player; the on branch
                                    // above prepares it again before playback.
                                    mediaPlayer.stop();
                                    ivKidMusic.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_close));
                                }
                            }
                        });
                        ivKidSound.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The sound switch only flips its preference and icon here;
                                // nothing in this class reads "soundSwitch" apart from this
                                // dialog.
                                String soundSwitch = (String) SharedPreferencesUtils.getParam(ChildBluetoothBrushActivity.this, "soundSwitch", "1");
                                if (soundSwitch.equals("0")) {
                                    SharedPreferencesUtils.setParam(ChildBluetoothBrushActivity.this, "soundSwitch", "1");
                                    ivKidSound.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_open));
                                } else {
                                    SharedPreferencesUtils.setParam(ChildBluetoothBrushActivity.this, "soundSwitch", "0");
                                    ivKidSound.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_close));
                                }
                            }
                        });
                        ivKidMusicClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                customDialog.doDismiss();
                            }
                        });
                        // The adapter is attached first and filled afterwards, so spinner
                        // positions 0, 1 and 2 are the three mode names in the order added.
                        Spinner spLockMode = view.findViewById(R.id.sp_lock_mode);
                        ArrayAdapter adapter = new ArrayAdapter<String>(ChildBluetoothBrushActivity.this, R.layout.support_simple_spinner_dropdown_item_my);
                        spLockMode.setAdapter(adapter);
                        adapter.add(getString(R.string.deciduous_teeth_mode));
                        adapter.add(getString(R.string.change_teeth_mode));
                        adapter.add(getString(R.string.permanent_tooth_mode));
                        // The lock counts as on only when "brushLock" is "4", "5" or "6"; the
                        // default "1" shows it as off.
                        String brushLock = (String) SharedPreferencesUtils.getParam(ChildBluetoothBrushActivity.this, "brushLock", "1");
                        ImageView ivModeLock = view.findViewById(R.id.iv_mode_lock);
                        if (!brushLock.equals("4") && !brushLock.equals("5") && !brushLock.equals("6")) {
                            ivModeLock.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_close));
                        } else {
                            ivModeLock.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_open));
                        }
                        ivModeLock.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String brushLock = (String) SharedPreferencesUtils.getParam(ChildBluetoothBrushActivity.this, "brushLock", "1");
                                // Commands are only sent while connected; otherwise a toast
                                // appears and neither the preference nor the icon changes.
                                if (BleManager.getInstance().isConnected(myDeviceInfo.getProductKey())) {
                                    if (brushLock.equals("4") || brushLock.equals("5") || brushLock.equals("6")) {
                                        writeCommand("D1D2010155");
                                        ivModeLock.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_close));
                                        SharedPreferencesUtils.setParam(ChildBluetoothBrushActivity.this, "brushLock", "1");
                                    } else {
                                        // ArrayAdapter item ids equal positions, so the selection
                                        // maps to 4, 5 or 6; for position 1 the command is
                                        // "D1D2010" + "5" + "55" = "D1D2010555" and "5" is saved
                                        // as the lock value.
                                        long spinnerId = spLockMode.getSelectedItemId() + 4;
                                        writeCommand("D1D2010" + spinnerId + "55");
                                        ivModeLock.setImageDrawable(getResources().getDrawable(R.drawable.ic_music_open));
                                        SharedPreferencesUtils.setParam(ChildBluetoothBrushActivity.this, "brushLock", spinnerId + "");
                                    }
                                } else {
                                    ToastUtils.show(R.string.device_not_connect);
                                }
                            }
                        });
                    }
                });
                break;
            case R.id.iv_kid_data_book:
                new KidBrushDataDialog(this, myDeviceInfo.getProductKey()).show();
                break;
            // The BLE link is dropped before the OTA dialog opens; the dialog's callback hides the
            // OTA button.
            case R.id.iv_kid_ota:
                //断开蓝牙
                if (mBleDevice != null) {
                    BleManager.getInstance().disconnect(mBleDevice);
                }
                KidOTADialog otaDialog = new KidOTADialog(this, myDeviceInfo.getProductKey());
                otaDialog.show();
                otaDialog.setChildSetCallback(new ChildSetCallback() {
                    @Override
                    public void closeOTAButton() {
                        ivKidOta.setVisibility(View.GONE);
                    }
                });
                break;
            // The dialog gets the current avatar index; its callback updates the second-page image
            // and cartoonImageId, which must stay a valid index into cartoon.
            case R.id.iv_kid_user_set:
                KidUserSetDialog userSetDialog = new KidUserSetDialog(this, myDeviceInfo.getProductKey(), cartoonImageId);
                userSetDialog.show();
                userSetDialog.setChildSetCallback(new ChildSetCallback() {
                    @Override
                    public void setUserInfo(Context context, int userImageId) {
                        ivKidCartoonSelected.setImageDrawable(context.getResources().getDrawable(cartoon[userImageId]));
                        cartoonImageId = userImageId;


                    }
                });
                break;
        }
    }

    /**
     * Only resumes music when the switch is on; after onStop the player is stopped, so it is
     * prepared again as described below.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        String musicSwitch = (String) SharedPreferencesUtils.getParam(this, "musicSwitch", "1");
        if (musicSwitch.equals("1")) {
            // onStop stopped the player, so it has to be prepared again before restarting, and
            // only when the music switch is "1". It is prepared off the main thread and starts
            // once ready.
            mediaPlayer.setOnPreparedListener(mp -> mp.start());
            mediaPlayer.prepareAsync();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Stops the shared player whenever the activity leaves the screen; onRestart or the music
     * switch prepares it again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.e(TAG, "秒: " + System.currentTimeMillis() / 1000);
    }

    /**
     * 设置第二视图
     */
    private void visitSecondView() {
        // The stub is looked up each call, but the second page is built only once, guarded by
        // secondView, because this method runs from initView and again from the nickname confirm
        // button.
        stubView = findViewById(R.id.vs_kid_second);
        if (secondView == null) {
            secondView = stubView.inflate();
            secondView.setVisibility(View.VISIBLE);
            mClFirstMain.setVisibility(View.GONE);
            ivStartBrush = findViewById(R.id.iv_start_brush);
            ivStartBrush.setOnClickListener(this);
            ivKidSecondBack = findViewById(R.id.iv_kid_second_back);
            ivKidSecondBack.setOnClickListener(this);
            ivKidSetSecond = findViewById(R.id.iv_kid_set_second);
            ivKidSetSecond.setOnClickListener(this);
            ivKidCartoonSelected = findViewById(R.id.iv_kid_cartoon_selected);
            ivKidCartoonSelected.setOnClickListener(this);
            // cartoonImageId must be 0 to 3 here or this indexing throws.
            ivKidCartoonSelected.setImageDrawable(getResources().getDrawable(cartoon[cartoonImageId]));
            ivKidDataBook = findViewById(R.id.iv_kid_data_book);
            ivKidDataBook.setOnClickListener(this);
            ivKidOta = findViewById(R.id.iv_kid_ota);
            ivKidOta.setOnClickListener(this);
            ivKidUserSet = findViewById(R.id.iv_kid_user_set);
            ivKidUserSet.setOnClickListener(this);
            bubbleView = findViewById(R.id.bv_kid_bubble);
            // Starts the repeating bubble and version-check runnable one second after the page
            // appears.
            childHandler.postDelayed(runnable, 1000);
            //判断OTA版本号是否更新
            InflyDevices inflyDevices = DemoApplication.getContext().getDaoSession().getInflyDevicesDao().queryBuilder().where(InflyDevicesDao.Properties.MacAddress.eq(myDeviceInfo.getProductKey())).unique();
            String currentOTAVersion = inflyDevices != null ? inflyDevices.getCurrentOTAVersion() : null;
            String firmwareVersion = (String) SharedPreferencesUtils.getParam(this, "firmware_version", "0");
            // The OTA button shows only when both versions are known, neither is "0", and the
            // stored device version sorts before the firmware version as a string; the compare is
            // lexicographic, for example "512" against "513" gives a negative result.
            if (currentOTAVersion != null && !currentOTAVersion.equals("0") && !firmwareVersion.equals("0") && currentOTAVersion.compareTo(firmwareVersion) < 0) {
                ivKidOta.setVisibility(View.VISIBLE);
            }
            // Any language other than Chinese gets the English images for the data report and
            // start buttons.
            if (!"zh".equals(LocalManageUtil.getSetLanguageLocale(this).getLanguage())) {
                ivKidDataBook.setImageDrawable(getResources().getDrawable(R.drawable.ic_kid_data_report_en));
                ivStartBrush.setImageDrawable(getResources().getDrawable(R.drawable.ic_kid_brush_start_en));
            }
            // Each pulse scales from 1 to 1.2 and back over one second, forever, with the pivot at
            // the left edge and 300 px down.
            ObjectAnimator animatorStartBrush = ObjectAnimator.ofFloat(ivStartBrush, "scaleY", 1f, 1.2f, 1f);
            ivStartBrush.setPivotY(300f);
            ivStartBrush.setPivotX(0f);
            animatorStartBrush.setRepeatCount(ObjectAnimator.INFINITE);
            animatorStartBrush.setDuration(1000);
            animatorStartBrush.start();
            ObjectAnimator animatorKidDataBook = ObjectAnimator.ofFloat(ivKidDataBook, "scaleY", 1f, 1.2f, 1f);
            ivKidDataBook.setPivotY(300f);
            ivKidDataBook.setPivotX(0f);
            animatorKidDataBook.setRepeatCount(ObjectAnimator.INFINITE);
            animatorKidDataBook.setDuration(1000);
            animatorKidDataBook.start();
            //刷牙提示动画
            ivKidClickHand = findViewById(R.id.iv_kid_click_hand);
            // The hand moves on X from 80 to 0 to 80 and on Y from 50 to 0 to 50, both linear, so
            // it traces a diagonal back and forth; the set's 1500 ms duration applies to both.
            ObjectAnimator animatorHandX = ObjectAnimator.ofFloat(ivKidClickHand, "translationX", 80f, 0f, 80f);
            animatorHandX.setRepeatCount(ObjectAnimator.INFINITE);
            animatorHandX.setInterpolator(new LinearInterpolator());
            ObjectAnimator animatorHandY = ObjectAnimator.ofFloat(ivKidClickHand, "translationY", 50f, 0f, 50f);
            animatorHandY.setRepeatCount(ObjectAnimator.INFINITE);
            animatorHandY.setInterpolator(new LinearInterpolator());
            AnimatorSet animatorSet = new AnimatorSet();
            //合并多个动画
            animatorSet.playTogether(animatorHandX, animatorHandY);
            animatorSet.setDuration(1500);
            animatorSet.start();
            // The post runs after the views queued so far have been handled, so the log marks when
            // the page has finished laying out.
            mRlSetNickname.post(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "结束时间：秒 " + System.currentTimeMillis() / 1000);
                }
            });
        }
    }

    /**
     * Maps each byte to two uppercase hex digits, high nibble first; for example 0x3C gives v =
     * 60, v >>> 4 = 3 and v & 0x0F = 12, which yields "3C". A null array returns null and an empty
     * array returns "".
     */
    public static String byteArrayToHexStr(byte[] byteArray) {
        if (byteArray == null) {
            return null;
        }
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[byteArray.length * 2];
        for (int j = 0; j < byteArray.length; j++) {
            int v = byteArray[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }


    /**
     * Tears down in order: the settings dialog, the shared player, this device's link, any running
     * scan, all remaining links, BleManager itself, and finally the repeating runnable.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (customDialog != null) {
            customDialog.doDismiss();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        if (mBleDevice != null) {
            BleManager.getInstance().disconnect(mBleDevice);
            Log.e(TAG, "onDestroy: 关闭蓝牙连接");
        }
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
        }
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
        childHandler.removeCallbacks(runnable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult: " + requestCode + " dd: " + resultCode);
        if (requestCode == REQUEST_ENABLE_BT) {
            Logger.e("蓝牙是否开启了");
            if (mBluetoothAdapter.isEnabled()) {
                Logger.e("开启了");
                connectDevice(myDeviceInfo.getProductKey());
            }
        }
    }

    /**
     * 扫描并连接设备
     */
    private void connectDevice() {
        // Scans for the brush by name and by the product key as MAC, stops the scan at the first
        // result whose address matches exactly, and connects to it; a scan already running returns
        // early.
        blConnecting = false;
        Log.e(TAG, "connectDevice: 连接设备？");
        if (mBleDevice != null) {
            Log.e(TAG, "connectDevice: mac" + mBleDevice.getMac());
        }
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            return;
        }
        if (blConnecting) {
            return;
        }
        blConnecting = true;
        // The scan times out after 100000 ms unless a match cancels it first.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setDeviceName(true, "infly")
                .setDeviceMac(myDeviceInfo.getProductKey())
                .setScanTimeOut(100000)
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                Log.e(TAG, "onScanStarted: 开始扫描2");
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                bleDevice.getScanRecord();
                if (bleDevice.getDevice().getAddress().equals(myDeviceInfo.getProductKey())) {
                    BleManager.getInstance().cancelScan();
                    connectDevice(bleDevice);
                    mBleDevice = bleDevice;
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                Log.e(TAG, "onScanFinished: 扫描结束");
                // An empty result list is reported to listeners as "onDisConnected" and lets a
                // later call scan again.
                if (scanResultList.size() == 0) {
                    EventBus.getDefault().post(new MessageEvent("onDisConnected"));
                    blConnecting = false;
                }
            }
        });
    }

    /**
     * 与扫描到的设备进行连接
     */
    private void connectDevice(BleDevice device) {
        // Connects to a device found by scanning and reports each stage on EventBus; on success
        // the notify subscription is opened before mBleDevice is stored.
        BleManager.getInstance().connect(device, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                Log.e(TAG, "onStartConnect: mac 开始连接3");
                EventBus.getDefault().post(new MessageEvent("onStartConnect"));
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Log.e(TAG, "onConnectFail: mac 连接失败");
                EventBus.getDefault().post(new MessageEvent("onConnectFail"));
                blConnecting = false;
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Log.e(TAG, "onConnectSuccess: mac   连接成功");
                openNotify(bleDevice);
                mBleDevice = bleDevice;
                EventBus.getDefault().post(new MessageEvent("onConnectSuccess"));
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Log.e(TAG, "onDisConnected: mac  断开连接");
                EventBus.getDefault().post(new MessageEvent("onDisConnected"));
                blConnecting = false;
            }
        });
    }

    /**
     * 与设备进行连接
     */
    private void connectDevice(String key) {
        // Connects by MAC without scanning; if Bluetooth is off, the system enable dialog is shown
        // once and the connection waits for onActivityResult, with isEnableBlue blocking repeat
        // prompts until it is cleared.
        if (mBluetoothAdapter == null) {
            finish();
        } else if (!isEnableBlue && !mBluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, REQUEST_ENABLE_BT);
            isEnableBlue = true;
            return;
        }
        BleManager.getInstance().connect(key, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                Log.e(TAG, "onStartConnect: mac 开始连接2");
                EventBus.getDefault().post(new MessageEvent("onStartConnect"));
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Log.e(TAG, "onConnectFail: mac 连接失败");
                // Each connect failure starts another connect to the same MAC straight away, with
                // no delay or limit.
                connectDevice(myDeviceInfo.getProductKey());
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Log.e(TAG, "onConnectSuccess: mac   连接成功");
                Random random = new Random();
                // nextInt(6) gives 0 to 5, and % 4 folds that to 0, 1, 2, 3, 0, 1, so the OTA
                // subscription starts 3 to 6 seconds after connecting; for example a draw of 5
                // gives 1 + 3 = 4 seconds.
                int delayed = (random.nextInt(6) % 4) + 3;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openOTANotify(bleDevice);
                    }
                }, delayed * 1000);
                // The brushing notify is opened at once, while the version channel waits for the
                // delayed task above.
                openNotify(bleDevice);
                mBleDevice = bleDevice;
                EventBus.getDefault().post(new MessageEvent("onConnectSuccess"));
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Log.e(TAG, "onDisConnected: mac  断开连接 mac");
                // After a disconnect, reconnection is attempted only while the connect screen is
                // in front.
                if (isTopActivity("KidBrushConnectActivity")) {
                    connectDevice(myDeviceInfo.getProductKey());
                }
            }
        });
    }

    /**
     * Turns the hex string into bytes and writes them to the command characteristic of the main
     * service; a successful write of a "D1D204" command marks the time sync as done.
     */
    private void writeCommand(String str) {
        BleManager.getInstance().write(
                mBleDevice,
                serviceUUID[0].toString(),
                serviceUUID[2].toString(),
                toByteArray(str),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Log.e(TAG, "onWriteSuccess: 写入成功 string");
                        if (str.contains("D1D204")) {
                            isWriteTimeSuccess = true;
                        }
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Log.e(TAG, "onWriteFailure: 写入出错" + exception.toString());
                    }
                });
    }

    /**
     * Writes raw packets to the version-exchange characteristic; used only for the version request
     * built in verifyVersion.
     */
    private void write(BleDevice device, byte[] bytes) {
        BleManager.getInstance().write(
                device,
                uuid_service.toString(),
                uuid_cmd_tx.toString(),
                bytes,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Log.e(TAG, "onWriteSuccess: 写入成功 byte");
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Log.e(TAG, "onWriteFailure: 写入出错" + exception.toString());
                    }
                });
    }

    /**
     * 通知
     */
    private void openNotify(final BleDevice device) {
        Calendar calendar = Calendar.getInstance();
        DecimalFormat decimalFormat = new DecimalFormat("00");
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // Every frame on the notify characteristic arrives here; byte 0 is 193 and the last byte
        // 85 for every frame type handled, and bytes 1 to 3 select which of the independent
        // branches below apply.
        BleManager.getInstance().notify(
                device,
                serviceUUID[0].toString(), serviceUUID[1].toString(),
                new BleNotifyCallback() {
                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        // Status frame, with byte 1 equal to 194 and byte 2 equal to 1: byte 3 is
                        // stored as the remaining power and byte 4 as the "brushMode" preference,
                        // for example 193,194,1,80,2,85 saves power 80 and mode "2".
                        if (data.length > 5 && (data[0] & 0xFF) == 193 && (data[1] & 0xFF) == 194 && (data[2] & 0xFF) == 1 && (data[data.length - 1] & 0xFF) == 85) {
                            //获取剩余电量
                            int restPower = data[3] & 0xFF;
                            InflyDevices unique = DemoApplication.getContext().getDaoSession().getInflyDevicesDao().queryBuilder().where(InflyDevicesDao.Properties.MacAddress.eq(myDeviceInfo.getProductKey())).unique();
                            if (unique != null) {
                                unique.setPower(restPower);
                                DemoApplication.getContext().getDaoSession().getInflyDevicesDao().update(unique);
                            }
                            int mode = data[4] & 0xFF;
                            String modeString = mode + "";
                            SharedPreferencesUtils.setParam(ChildBluetoothBrushActivity.this, "brushMode", modeString);
                        }
                        listData = new ArrayList<>();
                        //如果当前数据是刷牙的第一圈
                        if (data.length == 5 && (data[0] & 0xFF) == 193 && (data[1] & 0xFF) == 194 && (data[2] & 0xFF) == 2 && (data[3] & 0xFF) == 1 && (data[data.length - 1] & 0xFF) == 85) {
                            insertDataTimeStamp = System.currentTimeMillis() / 1000;
                            formatDate = simpleDateFormat.format(new Date());
                        }
                        //获取蓝牙通知的向量信息
                        if (data.length > 10 && (data[0] & 0xFF) == 193 && (data[1] & 0xFF) == 160 && (data[data.length - 1] & 0xFF) == 85 && (data[2] & 0xFF) == 1 && (data[4] & 0xFF) >= 30) {
                            Log.e(TAG, "onCharacteristicChanged: 保存到集合" + data.length + " / " + listFaceData.size());
                            listFaceData.clear();
                            for (int i = 0; i < data.length; i++) {
                                listFaceData.add(data[i] & 0xFF);
                            }
                        }

                        //如果是最后发包的数据3
                        if (data.length > 5 && (data[0] & 0xFF) == 193
                                && ((data[1] & 0xFF) == 194) && ((data[2] & 0xFF) == 2)
                                && ((data[3] & 0xFF) == 2 || (data[3] & 0xFF) == 4)) {
                            Log.e(TAG, "onCharacteristicChanged: 分析保存到数据库的数据" + listFaceData.size());
                            // With no real-time frame stored yet nothing is scored or saved,
                            // although the stop or finish event is still posted below.
                            if (listFaceData.size() > 0) {
                                // Adding 256 before toBinaryString forces nine digits, and
                                // dropping the first leaves eight; for 5 that gives "100000101"
                                // and then "00000101", which parseInt turns back into 5, so each
                                // okFace equals its byte.
                                String word1 = Integer.toBinaryString(listFaceData.get(6).intValue() + 256).substring(1);//第一圈
                                String word2 = Integer.toBinaryString(listFaceData.get(7).intValue() + 256).substring(1);//第二圈
                                String word3 = Integer.toBinaryString(listFaceData.get(8).intValue() + 256).substring(1);//第三圈
                                String word4 = Integer.toBinaryString(listFaceData.get(9).intValue() + 256).substring(1);//第四圈
                                String word5 = Integer.toBinaryString(listFaceData.get(10).intValue() + 256).substring(1);//第五圈
                                String word6 = Integer.toBinaryString(listFaceData.get(11).intValue() + 256).substring(1);//第六圈
                                String word7 = Integer.toBinaryString(listFaceData.get(12).intValue() + 256).substring(1);//第七圈
                                String word8 = Integer.toBinaryString(listFaceData.get(13).intValue() + 256).substring(1);//第八圈

                                // Duration comes from this end frame, while duration below is byte
                                // 3 of the stored real-time frame.
                                long mSeconds = (data[4] & 0xFF);
                                String duration = listFaceData.get(3) + "";//成功刷牙的时间
                                int overPressureCount = listFaceData.get(14).intValue();//过压次数
                                long noBrush = 0;
                                long tooLong = 0;
                                long over = 0;
                                int okFace1 = Integer.parseInt(word1, 2);
                                int okFace2 = Integer.parseInt(word2, 2);
                                int okFace3 = Integer.parseInt(word3, 2);
                                int okFace4 = Integer.parseInt(word4, 2);
                                int okFace5 = Integer.parseInt(word5, 2);
                                int okFace6 = Integer.parseInt(word6, 2);
                                int okFace7 = Integer.parseInt(word7, 2);
                                int okFace8 = Integer.parseInt(word8, 2);

                                // Comma list of duration, the real-time byte 3, eight zeros, then
                                // the eight face values from bytes 6 to 13.
                                resultData = mSeconds + "," + duration + ",0,0,0,0,0,0,0,0,"
                                        + okFace1 + "," + okFace2 + ","
                                        + okFace3 + "," + okFace4 + "," + okFace5 + "," + okFace6 + ","
                                        + okFace7 + "," + okFace8;
                                // A face counts as clean when its value is above 3.
                                String[] words = {word1, word2, word3, word4, word5, word6, word7, word8};
                                float count = 0;
                                for (int i = 0; i < words.length; i++) {
                                    if (Integer.parseInt(words[i], 2) > 3) {
                                        count = count + 1;
                                    }
                                }
                                // Share of the eight faces that are clean, truncated; for example
                                // 6 clean faces give 6 / 8 * 100 = 75.
                                int cleanPercent = (int) ((count / 8) * 100);
                                score = 0;
                                // If no first-lap frame was seen in this activity, the session is
                                // stamped with the end time.
                                if (insertDataTimeStamp == 0) {
                                    insertDataTimeStamp = System.currentTimeMillis() / 1000;
                                    formatDate = simpleDateFormat.format(new Date());
                                }
                                // Score is time-of-day points plus duration points minus
                                // penalties; for example 08:00 gives 10, 100 seconds gives 80, two
                                // faces under 3 give -8, three over-pressures give -6, for a total
                                // of 76.
                                score = score + goodTime(insertDataTimeStamp * 1000);
                                score = score + durationScore(mSeconds);
                                int ok1 = 0;
                                // Each of the eight face bytes below 3 costs 4 points; with eight
                                // faces the loop can reach at most -32, which the clamp below
                                // keeps as the floor.
                                for (int i = 6; i < 14; i++) {
                                    if (listFaceData.get(i).intValue() < 3) {
                                        ok1 = -4 + ok1;
                                    }
                                }
                                ok1 = Math.max(ok1, -32);
                                score = score + ok1;
                                int ok2 = 0;
                                // 过压每次扣2分，最多扣10分
                                ok2 = -2 * overPressureCount;
                                // For example seven over-pressures give -14, which is clamped to
                                // -10.
                                ok2 = Math.max(ok2, -10);
                                score = score + ok2;
                                BrushItem brushItem = new BrushItem();
                                brushItem.setIotid(myDeviceInfo.getProductKey());
                                brushItem.setIntBrushResult(resultData);
                                brushItem.setBrushTime(insertDataTimeStamp);
                                brushItem.setBrushScore(score);
                                brushItem.setBrushDuration(mSeconds);
                                brushItem.setBrushDate(formatDate);
                                brushItem.setSurfaceNoCleanNum(noBrush);
                                brushItem.setSurfaceTooLongNum(tooLong);
                                brushItem.setSurfaceOverloadNum(over);
                                brushItem.setOverPressureCount((long)overPressureCount);
                                brushItem.setCleanPercent(cleanPercent);
                                brushItem.setDeviceType("kid-T04X");
                                //持久化
                                if (brushItem.getBrushDuration() >= 30) {
                                    DemoApplication.getContext().getDaoSession().getBrushItemDao().insertOrReplace(brushItem);
                                }
                                Log.e(TAG, "onCharacteristicChanged:  通知...第1面：" + Integer.toBinaryString(listFaceData.get(6).intValue() + 256).substring(1) + " /第2面： " +
                                        Integer.toBinaryString(listFaceData.get(7).intValue() + 256).substring(1) + " /第3面： " +
                                        Integer.toBinaryString(listFaceData.get(8).intValue() + 256).substring(1) + " /第4面： " +
                                        Integer.toBinaryString(listFaceData.get(9).intValue() + 256).substring(1) + " /第5面： " +
                                        Integer.toBinaryString(listFaceData.get(10).intValue() + 256).substring(1) + " /第6面： " +
                                        Integer.toBinaryString(listFaceData.get(11).intValue() + 256).substring(1) + " /第7面： " +
                                        Integer.toBinaryString(listFaceData.get(12).intValue() + 256).substring(1) + " /第8面： " +
                                        Integer.toBinaryString(listFaceData.get(13).intValue() + 256).substring(1));
                                Log.e(TAG, "onCharacteristicChanged: 总时间：" + (data[4] & 0xFF)
                                        + " 通知...第1面时间：" + Integer.parseInt(word1, 2) + " /第2面时间： " +
                                        Integer.parseInt(word2, 2) + " /第3面时间： " +
                                        Integer.parseInt(word3, 2) + " /第4面时间： " +
                                        Integer.parseInt(word4, 2) + " /第5面时间： " +
                                        Integer.parseInt(word5, 2) + " /第6面时间： " +
                                        Integer.parseInt(word6, 2) + " /第7面时间： " +
                                        Integer.parseInt(word7, 2) + " /第8面时间： " +
                                        Integer.parseInt(word8, 2));
                            }
                        }
                        // Copies the frame into listData byte by byte; the stop, continue and
                        // finish checks also require the last index, so each of them posts at most
                        // once per frame, after all bytes are copied.
                        for (int i = 0; i < data.length; i++) {
                            listData.add(data[i] & 0xFF);
                            //刷牙结束
                            if (data.length > 5 && i == data.length - 1 && listData.get(0).intValue() == 193 &&
                                    listData.get(2).intValue() == 2 && listData.get(3).intValue() == 2) {
                                EventBus.getDefault().post(new MessageEvent("stopBrush"));
                            }
                            //继续刷牙
                            if (data.length == 5 && i == data.length - 1 && listData.get(0).intValue() == 193 &&
                                    listData.get(2).intValue() == 2 && listData.get(3).intValue() == 3) {
                                EventBus.getDefault().post(new MessageEvent("continueBrush"));
                            }
                            //刷牙完成
                            if (data.length > 5 && i == data.length - 1 && listData.get(0).intValue() == 193 &&
                                    listData.get(2).intValue() == 2 && listData.get(3).intValue() == 4) {
                                // The finish event carries the score computed just above for this
                                // frame, or the last stored score when no real-time frame was
                                // kept.
                                EventBus.getDefault().post(new MessageEvent(score + "", "finishBrush"));
                            }
                            //实时数据
                            if (listData.size() > 10 && listData.get(0).intValue() == 193 &&
                                    listData.get(1).intValue() == 160 && listData.get(listData.size() - 1).intValue() == 85
                                    && listData.get(2).intValue() == 1) {
                                // Running time is little-endian in bytes 4 and 5; for example 44
                                // and 1 give 256 + 44 = 300.
                                int runningTime = ((data[5] & 0xFF) << 8) + (data[4] & 0xFF);
                                EventBus.getDefault().post(new MessageEvent(runningTime + "", "startBrush"));
                                Date date = new Date();
                                long time = date.getTime() / 1000;
                                // Packs the current epoch seconds big-endian into four bytes, so
                                // the hex string below is eight digits.
                                byte[] result = new byte[4];
                                result[0] = (byte) ((time >> 24) & 0xFF);
                                result[1] = (byte) ((time >> 16) & 0xFF);
                                result[2] = (byte) ((time >> 8) & 0xFF);
                                result[3] = (byte) (time & 0xFF);
                                // The clock is sent with each real-time frame until one write is
                                // acknowledged; the command is "D1D204", eight time digits and
                                // "000055", 20 hex digits or 10 bytes.
                                if (!isWriteTimeSuccess) {
                                    String endTimeString = byteArrayToHexStr(result);
                                    String s = "D1D204" + endTimeString + "000055";//写给设备的数据
                                    Log.e(TAG, "onCharacteristicChanged: 写入时间" + s + " / result[0]:" + (result[0] & 0xFF) + " / result[1]:" + (result[1] & 0xFF) + " / result[2]:" + (result[2] & 0xFF) + " / result[3]:" + (result[3] & 0xFF));
                                    writeCommand(s);
                                }
                            }
                        }
                        Log.e(TAG, "onCharacteristicChanged: 通知内容5：" + listData.toString());
                        //离线数据
                        if (data.length > 10 && ((data[0] & 0xFF) == 193) && ((data[1] & 0xFF) == 161)) {
                            // The year is stored as an offset from 2000, for example 25 gives
                            // 2025.
                            int year = (data[2] & 0xFF) + 2000;
                            int month = (data[3] & 0xFF) - 1;
                            int day = (data[4] & 0xFF);
                            // The stored hour is shifted by 8 before use, for example 1 becomes 9;
                            // values of 16 and above roll into the next day, because Calendar is
                            // lenient by default.
                            int hours = (data[5] & 0xFF) + 8;
                            int minutes = (data[6] & 0xFF);
                            int seconds = data[7] & 0xFF;
                            Calendar calendars = Calendar.getInstance();
                            calendars.set(Calendar.YEAR, year);
                            calendars.set(Calendar.MONTH, month);//这里month是要-1的,比如，现在是7月，我就填6
                            calendars.set(Calendar.DAY_OF_MONTH, day);
                            calendars.set(Calendar.HOUR_OF_DAY, hours);
                            calendars.set(Calendar.MINUTE, minutes);
                            calendars.set(Calendar.SECOND, seconds);
                            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String brushTime = s.format(calendars.getTime());
                            Log.e(TAG, "onCharacteristicChanged: 离线数据的日期" + brushTime
                                    + " /年： " + year + " /月： " + month + " /日： " + day
                                    + " /时： " + hours + " /分： " + minutes + " /秒： " + seconds);
                            String mode = (data[8] & 0xFF) + "";
                            String duration = (data[9] & 0xFF) + "";//成功刷牙的时间
                            // Bytes 10 to 17 are the eight face values and byte 18 the
                            // over-pressure count, the same layout the live path reads from
                            // indices 6 to 14.
                            String overPressureCount = (data[18] & 0xFF) + "";
                            long noBrush = 0;
                            long tooLong = 0;
                            long over = 0;
                            String word1 = Integer.toBinaryString((data[10] & 0xFF) + 256).substring(1);//第一圈
                            String word2 = Integer.toBinaryString((data[11] & 0xFF) + 256).substring(1);//第二圈
                            String word3 = Integer.toBinaryString((data[12] & 0xFF) + 256).substring(1);//第三圈
                            String word4 = Integer.toBinaryString((data[13] & 0xFF) + 256).substring(1);//第四圈
                            String word5 = Integer.toBinaryString((data[14] & 0xFF) + 256).substring(1);//第五圈
                            String word6 = Integer.toBinaryString((data[15] & 0xFF) + 256).substring(1);//第六圈
                            String word7 = Integer.toBinaryString((data[16] & 0xFF) + 256).substring(1);//第七圈
                            String word8 = Integer.toBinaryString((data[17] & 0xFF) + 256).substring(1);//第八圈
                            int okFace1 = Integer.parseInt(word1, 2);
                            int okFace2 = Integer.parseInt(word2, 2);
                            int okFace3 = Integer.parseInt(word3, 2);
                            int okFace4 = Integer.parseInt(word4, 2);
                            int okFace5 = Integer.parseInt(word5, 2);
                            int okFace6 = Integer.parseInt(word6, 2);
                            int okFace7 = Integer.parseInt(word7, 2);
                            int okFace8 = Integer.parseInt(word8, 2);
                            // The list starts with duration then mode, the opposite order to the
                            // live record built above.
                            String brushResult = duration + "," + mode + ",0,0,0,0,0,0,0,0,"
                                    + okFace1 + "," + okFace2 + ","
                                    + okFace3 + "," + okFace4 + "," + okFace5 + "," + okFace6 + ","
                                    + okFace7 + "," + okFace8;
                            String[] words = {word1, word2, word3, word4, word5, word6, word7, word8};
                            float count = 0;
                            for (int i = 0; i < words.length; i++) {
                                if (Integer.parseInt(words[i], 2) > 3) {
                                    count = count + 1;
                                }
                            }
                            int cleanPercent = (int) ((count / 8) * 100);
                            long offlineScore = 0;
                            // Scored like a live session, but the time-of-day points come from the
                            // record's own timestamp instead of the moment it arrives.
                            offlineScore = offlineScore + goodTime(calendars.getTimeInMillis());
                            offlineScore = offlineScore + durationScore(Long.parseLong(duration));
                            int ok1 = 0;
                            for (int i = 10; i < 18; i++) {
                                if ((data[i] & 0xFF) < 3) {
                                    ok1 = -4 + ok1;
                                }
                            }
                            ok1 = Math.max(ok1, -32);
                            offlineScore = offlineScore + ok1;
                            int ok2 = 0;
                            // 过压每次扣2分，最多扣10分
                            ok2 = -2 * (Integer.parseInt(overPressureCount));
                            ok2 = Math.max(ok2, -10);
                            offlineScore = offlineScore + ok2;
                            BrushItem brushItem = new BrushItem();
                            brushItem.setIotid(myDeviceInfo.getProductKey());
                            brushItem.setIntBrushResult(brushResult);
                            brushItem.setBrushTime(calendars.getTimeInMillis() / 1000);
                            brushItem.setBrushScore(offlineScore);
                            brushItem.setBrushDuration(Long.parseLong(duration));
                            brushItem.setBrushDate(simpleDateFormat.format(calendars.getTime()));
                            brushItem.setSurfaceNoCleanNum(noBrush);
                            brushItem.setSurfaceTooLongNum(tooLong);
                            brushItem.setSurfaceOverloadNum(over);
                            brushItem.setOverPressureCount(Long.parseLong(overPressureCount));
                            brushItem.setCleanPercent(cleanPercent);
                            brushItem.setDeviceType("kid-T04X");
                            // Offline sessions under 30 are dropped without being saved.
                            if (brushItem.getBrushDuration() >= 30) {
                                DemoApplication.getContext().getDaoSession().getBrushItemDao().insertOrReplace(brushItem);
                            }
                        }
                    }

                    @Override
                    public void onNotifySuccess() {
                        Logger.e(TAG, "onNotifySuccess: 通知成功");
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        Logger.e(TAG, "onNotifyFailure: 通知失败" + exception.toString());
                    }
                });
    }

    /**
     * 通知OTA信息
     */
    private void openOTANotify(final BleDevice device) {
        // Subscribes to the version-exchange channel; once the subscription succeeds the first
        // version request goes out, and the reply stores the version in the device record.
        BleManager.getInstance().notify(
                device,
                uuid_service.toString(),
                uuid_cmd_rx.toString(),
                new BleNotifyCallback() {
                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        listData = new ArrayList<>();
                        for (int i = 0; i < data.length; i++) {
                            listData.add(data[i] & 0xFF);
                        }
                        Log.e(TAG, "onCharacteristicChanged: OTA通知内容：" + listData.toString());
                        if (data == null) {
                            return;
                        }
                        // The reply is recognised by byte 1 equal to 0x21 and byte 3 equal to
                        // 0x05, and the version sits in bytes 5 to 7.
                        if (data[1] == 0x21 && data[3] == 0x05) {
                            byte temp1 = data[5];
                            byte temp2 = data[6];
                            byte temp3 = data[7];
                            // Version bytes are little-endian; for example 1, 2, 0 give (0 << 16)
                            // + (2 << 8) + 1 = 513, stored as "513".
                            int verNum = ((temp3 & 0xFF) << 16) + ((temp2 & 0xFF) << 8) + (temp1 & 0xFF);
                            Log.e(TAG, "verifyVersion:获取的版本号： " + verNum);
                            InflyDevices inflyDevices = DemoApplication.getContext().getDaoSession().getInflyDevicesDao().queryBuilder().where(InflyDevicesDao.Properties.MacAddress.eq(myDeviceInfo.getProductKey())).unique();
                            if (inflyDevices != null) {
                                inflyDevices.setCurrentOTAVersion(verNum + "");
                                DemoApplication.getContext().getDaoSession().getInflyDevicesDao().update(inflyDevices);
                            }
                            //存入到数据库中
                            isGetCurrentVersion = true;
                        }
                    }

                    @Override
                    public void onNotifySuccess() {
                        Log.e(TAG, "onNotifySuccess: 通知成功OTA");
                        isNotifyOTASuccess = true;
                        // The first request is sent as soon as the channel is ready; the bubble
                        // runnable sends more only while no reply has arrived.
                        verifyVersion();
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        Log.e(TAG, "onNotifyFailure: 通知失败" + exception.toString());
                    }
                });

    }


    /**
     * Incremented before each version packet; as a byte it wraps from 127 to -128.
     */
    public byte msg_id = 0;

    /**
     * 获取版本号
     */
    private void verifyVersion() {
        // Nothing is sent until the OTA subscription has succeeded, so early calls from the bubble
        // runnable are dropped but still counted in OTAWriteCount.
        if (isNotifyOTASuccess) {
            msg_id++;
            byte operCode = (byte) 0x20;
            byte mode = 0x00;
            byte[] data = new byte[1];
            data[0] = 0x00;
            byte[] sendBytes = AISUtil.packet(operCode, 0x00, mode, null, data, msg_id);
            for (int i = 0; i < sendBytes.length; i++) {
                Log.e(TAG, "verifyVersion: " + sendBytes[i]);
            }
            write(mBleDevice, sendBytes);
        }
    }

    //清晨 05:30-09:00(10分)
    //中午 11:30-13:00(5分)
    //晚上 18:00-21:30(10分)
    private int goodTime(long time) {
        // Formats the time as HHmm and compares it as a number, for example 07:45 gives 745, which
        // falls in the morning band and scores 10; 11:30 and 18:00 themselves score 0 because
        // those bands use strict lower bounds.
        Date d_update = new Date(time);
        SimpleDateFormat s = new SimpleDateFormat("HHmm");
        String s2 = s.format(d_update);
        int s3 = Integer.parseInt(s2);
        if (s3 >= 530 && s3 <= 900) {
            return 10;
        } else if (s3 > 1130 && s3 <= 1300) {
            return 5;
        } else if (s3 > 1800 && s3 <= 2130) {
            return 10;
        } else {
            return 0;
        }
    }

    //25-30(50分)
    //31-59(60分)
    //60-90(70分)
    //91-119(80分)
    //120以上(90分)
    private int durationScore(long durationScore) {
        // Maps duration to points with no gap between bands from 25 upward; for example 45 gives
        // 60, 120 or more gives 90, and anything below 25 gives 0.
        if (durationScore >= 25 && durationScore <= 30) {
            return 50;
        } else if (durationScore >= 31 && durationScore <= 59) {
            return 60;
        } else if (durationScore >= 60 && durationScore <= 90) {
            return 70;
        } else if (durationScore >= 91 && durationScore <= 119) {
            return 80;
        } else if (durationScore >= 120) {
            return 90;
        } else {
            return 0;
        }
    }

    //将常用的五个事件项通知订阅
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent message) {
        // Receives events posted on the main thread; "UnConnected" and "ota" reconnect, a failed
        // retry closes the screen when not connected, "onPauseToStop" sends a fixed command, and
        // "mode" embeds the event's id in a command.
        if (message.getMessage().equals("UnConnected")) {
            connectDevice(myDeviceInfo.getProductKey());
        } else if (message.getMessage().equals("bluetoothConnectFailToRetry")) {
            //蓝牙连接失败
            if (!BleManager.getInstance().isConnected(myDeviceInfo.getProductKey())) {
                finish();
            }
        } else if (message.getMessage().equals("onPauseToStop")) {
            writeCommand("D1D2020155");
        } else if (message.getMessage().equals("ota")) {
            connectDevice(myDeviceInfo.getProductKey());
        } else if (message.getMessage().equals("mode")) {
            // The id is placed as text between "D1D201" and "55", so it must be hex digits that
            // complete whole bytes; for example "02" gives "D1D2010255".
            writeCommand("D1D201" + message.getId() + "55");
        }
    }

    /**
     * Combines four bytes little-endian with src[0] lowest; for example 0x10, 0x02, 0, 0 give
     * 0x0210 = 528. Arrays shorter than four throw.
     */
    public int bytes2Int(byte[] src) {
        int value1 = src[0];
        int value2 = (src[1] & 0xFF) << 8;
        int value3 = (src[2] & 0xFF) << 16;
        int value4 = (src[3] & 0xFF) << 24;
        return value1 | value2 | value3 | value4;
    }

    /**
     * Spaces are removed, then every two hex digits make one byte, high digit first; for example
     * "D1 D2" becomes 0xD1, 0xD2, and with an odd length the last digit is ignored by the integer
     * division.
     */
    public static byte[] toByteArray(String hexString) {
        hexString = hexString.replaceAll(" ", "");
        final byte[] byteArray = new byte[hexString.length() / 2];
        int k = 0;
        for (int i = 0; i < byteArray.length; i++) {
            byte high = (byte) (Character.digit(hexString.charAt(k), 16) & 0xff);
            byte low = (byte) (Character.digit(hexString.charAt(k + 1), 16) & 0xff);
            byteArray[i] = (byte) (high << 4 | low);
            k += 2;
        }
        return byteArray;
    }
}
