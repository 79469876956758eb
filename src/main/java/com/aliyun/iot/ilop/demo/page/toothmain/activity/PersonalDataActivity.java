/*
 * Runs the personal-profile screen, which shows the logged-in user's nickname and avatar and lets
 * either be changed through the OpenAccount profile service. Tapping the avatar opens a
 * single-image picker under request code 257. onActivityResult passes the chosen file to
 * compressBitmap, whose Luban callback hands the compressed file to OverrideUpload. Event handles
 * the "avatar" and "avatar_fail" messages: on success it stamps a new version time into
 * SharedPreferences and calls editAvatar to save the URL and refresh the view. Tapping the name
 * opens an input dialog whose text goes to editNickName.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIService;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.login.data.UserInfo;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.toothmain.http.GlideApp;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.MessageEvent;
import com.aliyun.iot.ilop.demo.page.toothmain.utils.OverrideUpload;
import com.aliyun.iot.ilop.demo.page.toothmain.view.SettingBar;
import com.aliyun.iot.ilop.demo.utils.SharedPreferencesUtils;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.hjq.toast.ToastUtils;
import com.kongzue.dialog.listener.InputDialogOkButtonClickListener;
import com.kongzue.dialog.v2.InputDialog;
import com.shuyu.gsyvideoplayer.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class PersonalDataActivity extends BaseInflyActivity implements View.OnClickListener {
    public TextView textViewTitle;
    public ImageView ivBack;

    public ImageView mAvatarView;
    public SettingBar mNameView;
    /**
     * Read once in onCreate from LoginBusiness. Event reads userId from it directly, so it must be
     * non-null when an "avatar" message arrives.
     */
    public UserInfo userInfo;
    // 全局图片列表
    public ArrayList<String> images = new ArrayList<>();
    /**
     * Built as a base address plus userId plus "?v=" and a timestamp. The stamp changes on every
     * successful upload, so each upload yields a distinct URL.
     */
    public String qiniuAvatarUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data);
        userInfo = LoginBusiness.getUserInfo();
        initView();

    }

    private void initView() {
        textViewTitle = (TextView) findViewById(R.id.topbar_title_textview);
        textViewTitle.setText(R.string.personal_information);
        ivBack = (ImageView) findViewById(R.id.topbar_back_imageview);
        ivBack.setOnClickListener(this);
        mAvatarView = findViewById(R.id.iv_person_data_avatar);
        mNameView = findViewById(R.id.sb_person_data_name);
        mAvatarView.setOnClickListener(this);
        mNameView.setOnClickListener(this);

        if (userInfo != null) {//头像加载
            // A nickname equal to the text "null" is shown as an empty field; userNick itself must
            // not be null here.
            mNameView.setRightText(userInfo.userNick.equals("null") ? "" : userInfo.userNick);
            // The "avatar" preference holds the version stamp of the last upload, with "0" meaning
            // none yet. On the first visit the current time is saved, so later visits rebuild the
            // same URL.
            String s = (String) SharedPreferencesUtils.getParam(this, "avatar", "0");
            long time = System.currentTimeMillis();
            if ("0".equals(s)) {//第一次进入
                SharedPreferencesUtils.setParam(this, "avatar", time + "");
                qiniuAvatarUrl = "http://avatar-cdn.example/" + userInfo.userId + "?v=" + time;
            } else {
                qiniuAvatarUrl = "http://avatar-cdn.example/" + userInfo.userId + "?v=" + s;
            }
        }
        // Loads the profile's own userAvatarUrl, cropped to a circle. With no user, the model is
        // null.
        GlideApp.with(this)
                .load((userInfo == null ? null : userInfo.userAvatarUrl)).circleCrop().
                placeholder(R.drawable.user_logo)
                .into(mAvatarView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 257 matches the code onClick passes to ImageSelector. A cancelled picker gives null
        // data, and nothing happens.
        if (requestCode == 257) {
            if (data != null) {
                // 更新图片数据
                images = data.getStringArrayListExtra("select_result");
                // 是否是使用了相机作为图片选取的入口
                data.getBooleanExtra("is_camera_image", false);
                String userId = LoginBusiness.getUserInfo().userId;
                // The picker runs in single mode, so the first path is the chosen image; an empty
                // list would make get(0) throw.
                compressBitmap(images.get(0), userId);
            }
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.topbar_back_imageview:
                finish();
                break;
            case R.id.iv_person_data_avatar:

                images.clear();
                ImageSelector.builder()
                        .useCamera(true) // 设置是否使用拍照
                        .setSingle(true)  // 设置是否单选
                        .canPreview(true) //是否点击放大图片查看
                        .start(this, 257); // 打开相册
                break;
            case R.id.sb_person_data_name:
                // The confirm listener forwards the typed text and then dismisses the dialog; the
                // cancel listener does no work of its own.
                InputDialog.show(this, getString(R.string.set_nickname), "", getString(R.string.action_confirm),
                        new
                                InputDialogOkButtonClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog, String inputText) {
                                        editNickName(inputText);
                                        dialog.dismiss();
                                    }
                                }, getString(R.string.component_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                break;
        }
    }

    @Subscribe
    public void Event(MessageEvent messageEvent) {//上传头像后返回的结果
        // Only the "avatar_fail" and "avatar" messages are handled; any other message is ignored.
        if ("avatar_fail".equals(messageEvent.getMessage())) {

            ToastUtils.show(getString(R.string.upload_avatar_fail));
        } else if ("avatar".equals(messageEvent.getMessage())) {
            // A fresh timestamp becomes the new version stamp. It is saved before the URL is
            // built, so initView rebuilds the same URL on the next visit.
            String s = System.currentTimeMillis() + "";

            SharedPreferencesUtils.setParam(this, "avatar", s);
            qiniuAvatarUrl = "http://avatar-cdn.example/" + userInfo.userId + "?v=" + s;
            editAvatar(messageEvent.getId(), qiniuAvatarUrl);


        }


    }

    private void editNickName(String s) {//修改昵称

        // Empty or null input returns before any service call, so the shown name stays unchanged.
        if (TextUtils.isEmpty(s)) {
            return;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("displayName", s);
        OpenAccountUIService service = OpenAccountSDK.getService(OpenAccountUIService.class);
        // The new name is shown only after the service reports success; on failure the old name
        // remains.
        service.updateProfile(getApplicationContext(), map, new LoginCallback() {
            @Override
            public void onSuccess(OpenAccountSession session) {
                mNameView.setRightText(s);
                ToastUtils.show(getString(R.string.set_success));

            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.show(getString(R.string.set_fail));

            }
        });
    }

    private void compressBitmap(String fill, String aliyusid) {//压缩图片，输出file

        // ignoreBy(100) leaves images under 100 KB uncompressed, and compressed output is written
        // under FileUtils.getPath().
        Luban.with(this)
                .load(fill)
                .ignoreBy(100)
                .setTargetDir(FileUtils.getPath())
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Empty paths and GIFs fail this predicate, so Luban does not compress
                        // them.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // 压缩开始前调用

                    }

                    @Override
                    public void onSuccess(File file) {

                        // 压缩成功后调用，上传压缩后的图片文件
                        new OverrideUpload().overrideUpload(file.getPath(), "avatar-bucket", aliyusid);
                    }


                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用
                        ToastUtils.show(getString(R.string.upload_avatar_fail));
                        Log.e("TAG", "onError: ");
                        e.printStackTrace();
                    }
                }).launch();

    }

    /**
     * s is the id carried by the upload event and is what Glide shows on success, while
     * qiniuAvatarUrl is what gets saved as the profile's avatarUrl. The view and the "upSuccess"
     * event change only after the service reports success.
     */
    private void editAvatar(String s, String qiniuAvatarUrl) {

        Map<String, Object> map = new LinkedHashMap<>();
        map.put("avatarUrl", qiniuAvatarUrl);

        OpenAccountUIService service = OpenAccountSDK.getService(OpenAccountUIService.class);
        service.updateProfile(getApplicationContext(), map, new LoginCallback() {
            @Override
            public void onSuccess(OpenAccountSession session) {
                GlideApp.with(PersonalDataActivity.this)
                        .load(s).circleCrop().into(mAvatarView);
                ToastUtils.show(getString(R.string.upload_avatar_success));
                EventBus.getDefault().post(new MessageEvent(s, "upSuccess"));//上传头像成功，通知主页面更改头像
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.show(getString(R.string.upload_avatar_fail));
            }
        });


    }


}
