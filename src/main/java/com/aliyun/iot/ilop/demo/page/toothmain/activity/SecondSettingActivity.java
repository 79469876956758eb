/*
 * Settings screen built on the OpenAccount login activity. It shows the app version, the chosen
 * language and the cache size, checks for an app update, and routes taps to update, language,
 * about, password reset, cache clearing and logout. onCreate inflates the layout, then initView
 * binds the back button and each row to the one onClick switch, fills the right-hand labels and
 * runs an update check whose answer only marks the update row. Password reset goes through a
 * two-button dialog whose listener starts either the inherited phone flow or the OpenAccount email
 * flow. Logout and cache clearing each ask for confirmation first.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.callback.FailureCallback;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIService;
import com.alibaba.sdk.android.openaccount.ui.callback.EmailResetPasswordCallback;
import com.alibaba.sdk.android.openaccount.ui.ui.LoginActivity;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.dialog.ResetSelectorDialogFragment;
import com.aliyun.iot.ilop.demo.page.ilopmain.MainActivity;
import com.aliyun.iot.ilop.demo.page.main.StartActivity;
import com.aliyun.iot.ilop.demo.page.toothmain.other.UpdateAPPDialog;
import com.aliyun.iot.ilop.demo.page.toothmain.utils.AppInfoUtil;
import com.aliyun.iot.ilop.demo.page.toothmain.utils.DataCleanManagerUtils;
import com.aliyun.iot.ilop.demo.page.toothmain.utils.LocalManageUtil;
import com.aliyun.iot.ilop.demo.page.toothmain.utils.UpdateUtils;
import com.aliyun.iot.ilop.demo.page.toothmain.view.SettingBar;
import com.aliyun.iot.ilop.demo.utils.SharedPreferencesUtils;
import com.github.jokar.multilanguages.library.MultiLanguage;
import com.hjq.toast.ToastUtils;
import com.kongzue.dialog.v2.SelectDialog;

import java.util.Locale;

/**
 * Extending LoginActivity supplies forgetPassword, getLoginCallback and finishWithoutCallback,
 * which the reset flows below call; the class is also the click listener for its own rows.
 */
public class SecondSettingActivity extends LoginActivity implements View.OnClickListener{
    public ImageView ivBack;
    public TextView textViewTitle;

    public SettingBar mSbUpdate;
    public SettingBar mSbCleanCatch;

    public TextView mTvLogOut;

    public SettingBar mSbAbout;

    public SettingBar mSbLanguage;
    /**
     * Built once in initView and reused by every later tap on the update row, so its time value
     * stays the one from when the screen was created.
     */
    public String updateUrl  = "";

    public SettingBar mSbResetPassword;
    public ResetSelectorDialogFragment resetSelectorDialogFragment;

    private void initView() {
        textViewTitle = findViewById(R.id.topbar_title_textview);
        textViewTitle.setText(getString(R.string.setting));
        ivBack = findViewById(R.id.topbar_back_imageview);
        ivBack.setOnClickListener(this);

        mSbUpdate = findViewById(R.id.sb_update);
        mSbUpdate.setOnClickListener(this);
        mSbLanguage = findViewById(R.id.sb_language);
        mSbLanguage.setOnClickListener(this);


        mSbAbout = findViewById(R.id.sb_about);
        mSbAbout.setOnClickListener(this);

        mTvLogOut = findViewById(R.id.tv_log_out);
        mTvLogOut.setOnClickListener(this);


        // The version label is the localized "version" text followed directly by the installed
        // version name, drawn in the light grey used for every right-hand label.
        mSbUpdate.setRightText(getString(R.string.version) +AppInfoUtil.getVersionName(this));
        mSbUpdate.setRightColor(getResources().getColor(R.color.color_CCCCCC));


        // The "language" preference defaults to 0 when absent and is compared as a string. Stored
        // 0, 1 and 2 pick the auto, Chinese and English labels, and any other value falls back to
        // auto, the same mapping SetLanguageActivity uses for its radios.
        String language =SharedPreferencesUtils.getParam(this,"language",0).toString();
        if (language.equals("0")){

            mSbLanguage.setRightText(getResources().getString(R.string.language_auto));
        }else if (language.equals("1")){
            mSbLanguage.setRightText(getResources().getString(R.string.language_cn));
        }else if (language.equals("2")){
            mSbLanguage.setRightText(getResources().getString(R.string.language_en));
        }else {
            mSbLanguage.setRightText(getResources().getString(R.string.language_auto));
        }
        mSbLanguage.setRightColor(getResources().getColor(R.color.color_CCCCCC));


        mSbResetPassword = findViewById(R.id.sb_reset_password);
        mSbResetPassword.setOnClickListener(this);
        // A single dialog instance is created per screen and shown again on each tap of the reset
        // row. Its buttons are routed to resetListener.
        resetSelectorDialogFragment = new ResetSelectorDialogFragment();
        resetSelectorDialogFragment.setOnClickListener(resetListener);

        mSbCleanCatch = findViewById(R.id.sb_clean_catch);
        mSbCleanCatch.setOnClickListener(this);
        String totalCacheSize = DataCleanManagerUtils.getTotalCacheSize(this);//显示数据缓存的大小
        mSbCleanCatch.setRightText(totalCacheSize);
        mSbCleanCatch.setRightColor(getResources().getColor(R.color.color_CCCCCC));



        // A locale whose language is "zh" fetches the Chinese update file and every other language
        // the English one. The current time in milliseconds is appended as a query value, so each
        // screen creation builds a different URL.
        Locale locale = LocalManageUtil.getSetLanguageLocale(this);
        if ("zh".equals(locale.getLanguage())){
            updateUrl = "https://update.example/app.json?v=" + System.currentTimeMillis();
        }else {
            updateUrl = "https://update.example/app_en.json?v=" + System.currentTimeMillis();
        }
        // This first check only adds a dot icon to the update row when a newer apk exists;
        // version, notes and the must-update flag are ignored here.
        UpdateUtils.getInstance().hasNewVersion(new UpdateUtils.UpdateCallBack() {
            @Override
            public void hasNewVersion(boolean hasApk, String version, String content, String isMustUpdate) {
                if (hasApk){
                    mSbUpdate.setRightIcon(R.mipmap.point);
                }
            }
        },updateUrl);
    }

    /**
     * Handles the reset dialog's buttons. The phone button starts the inherited reset flow and the
     * email button the OpenAccount email flow, each followed by dismissing the dialog. A click
     * with any other id leaves the dialog open.
     */
    public View.OnClickListener resetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() ==R.id.btn_register_phone){
                forgetPhonePassword(v);
                resetSelectorDialogFragment.dismissAllowingStateLoss();
            }else if (v.getId() ==R.id.btn_register_email){
                forgetMailPassword(v);
                resetSelectorDialogFragment.dismissAllowingStateLoss();

            }
        }
    };


    /**
     * Builds the callback handed to the email reset screen. Success passes the session to the
     * inherited login callback when one is set, then closes this screen. Failure forwards code and
     * message the same way. A sent email only shows a toast with the address in front of the
     * localized text.
     */
    private EmailResetPasswordCallback getEmailResetPasswordCallback(){
        return new EmailResetPasswordCallback() {
            @Override
            public void onSuccess(OpenAccountSession session) {
                LoginCallback callback = getLoginCallback();
                if(callback!=null){
                    callback.onSuccess(session);
                }
                // Runs after the login callback, if any, has already received the session.
                finishWithoutCallback();
            }

            @Override
            public void onFailure(int code, String msg) {
                FailureCallback callback = getLoginCallback();
                if(callback!=null){
                    callback.onFailure(code,msg);
                }
            }

            @Override
            public void onEmailSent(String email) {
                //发送邮件成功，用Toast提示
                Toast.makeText(getApplicationContext(), email+getString(R.string.already_send), Toast.LENGTH_LONG).show();
            }
        };
    }

    /**
     * 忘记邮箱密码
     * @param view
     */
    public void forgetMailPassword(View view)
    {
        // Gets the OpenAccount UI service and opens its email reset screen with the callback built
        // above.
        OpenAccountUIService openAccountUIService = OpenAccountSDK.getService(OpenAccountUIService.class);
        openAccountUIService.showEmailResetPassword(this,getEmailResetPasswordCallback());//展示，结果会回调到getLoginCallback()
    }

    /**
     * 忘记手机密码
     * @param view
     */
    public void forgetPhonePassword(View view){
        // Passes the dialog button view straight to LoginActivity.forgetPassword.
        super.forgetPassword(view);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.topbar_back_imageview:
                finish();
                break;
            case R.id.sb_update:
                // Runs the update check again with the URL from initView. A newer apk opens
                // UpdateAPPDialog with its version, notes and must-update flag; otherwise a toast
                // says the app is already current.
                UpdateUtils.getInstance().hasNewVersion(new UpdateUtils.UpdateCallBack() {
                    @Override
                    public void hasNewVersion(boolean hasApk, String version, String content, String isMustUpdate) {
                        if (hasApk){
                            UpdateAPPDialog mUpdateAPPDialog = new UpdateAPPDialog(SecondSettingActivity.this,version,content,isMustUpdate);
                            mUpdateAPPDialog.show();
                        }else {
                            ToastUtils.show(R.string.already_the_latest_version);
                        }
                    }
                },updateUrl);
                break;
            case R.id.sb_language:
                Intent setLanguageIntent = new Intent(SecondSettingActivity.this, SetLanguageActivity.class);
                startActivity(setLanguageIntent);
                break;

            case R.id.sb_about:
                Intent aboutIntent = new Intent(SecondSettingActivity.this, InflyAboutActivity.class);
                startActivity(aboutIntent);
                break;

            case R.id.sb_reset_password:

                resetSelectorDialogFragment.showAllowingStateLoss(getSupportFragmentManager(),"");
                break;

            case R.id.tv_log_out:
                // Only the confirm button calls LoginBusiness.logout; the cancel listener is
                // empty, so cancelling just closes the dialog.
                SelectDialog.show(SecondSettingActivity.this, getString(R.string.logout), getString(R.string.ask_logout), getString(R.string.sign_out), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginBusiness.logout(new ILogoutCallback() {
                            @Override
                            public void onLogoutSuccess() {
                                Toast.makeText(SecondSettingActivity.this,getString(R.string.account_logout_success),Toast.LENGTH_SHORT).show();

                                //跳转到过渡页
                                Intent intent = new Intent(getApplicationContext(), StartActivity.class);
                                // With CLEAR_TOP and SINGLE_TOP, a StartActivity already in the
                                // task is reused and the activities above it are removed instead
                                // of stacking a new copy.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                // MainActivity exposes a static instance. It is finished when set,
                                // and this screen last, so both the main page and settings close
                                // after logout.
                                if(MainActivity.mainActivity!=null){
                                    MainActivity.mainActivity.finish();
                                }
                                finish();
                            }

                            @Override
                            public void onLogoutFailed(int errCode, String errMsg) {
                                // On failure the user stays on this screen, and the SDK's error
                                // message is appended to the toast text.
                                Toast.makeText(SecondSettingActivity.this,getString(R.string.account_logout_failed)+errMsg,Toast.LENGTH_SHORT).show();


                            }
                        });
                    }
                }, getString(R.string.component_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                break;
            case R.id.sb_clean_catch:
                //清除缓存
                SelectDialog.show(SecondSettingActivity.this, getString(R.string.tip), getString(R.string.ask_clean_catche), getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After clearing, the size is measured again rather than set to zero, so
                        // the label shows whatever cache remains.
                        DataCleanManagerUtils.clearAllCache(SecondSettingActivity.this);
                        String totalCacheSize = DataCleanManagerUtils.getTotalCacheSize(SecondSettingActivity.this);//显示数据缓存的大小
                        mSbCleanCatch.setRightText(totalCacheSize);
                    }
                }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Not a BaseInflyActivity, so it takes the chosen language here, as InflyHelpActivity does.
        super.attachBaseContext(MultiLanguage.setLocal(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_setting);

        // The layout must be set before initView, since initView looks up every view with
        // findViewById.
        initView();
    }
}
