/*
 * Splash screen that fades in its layout and then routes the user by login state. A logged-in user
 * goes straight to the main page. Otherwise a service and privacy agreement dialog appears until
 * the user has agreed once; after that, each launch goes directly to login. Agreeing stores a
 * flag, initializes the SDK and starts login, while the dialog's two links open a web page
 * activity with a language-specific address. The shared customDialog field keeps the dialog from
 * being stacked, and after login starts the activity finishes itself two seconds later.
 */
package com.aliyun.iot.ilop.demo.page.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.IRefreshSessionCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.page.ilopmain.MainActivity;
import com.aliyun.iot.ilop.demo.page.toothmain.activity.BaseInflyActivity;
import com.aliyun.iot.ilop.demo.page.toothmain.utils.LocalManageUtil;
import com.aliyun.iot.ilop.demo.utils.SharedPreferencesUtils;
import com.aliyun.iot.ilop.page.mine.tripartite_platform.activity.H5Activity;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.kongzue.dialog.v2.CustomDialog;

import java.util.Locale;

public class StartActivity extends BaseInflyActivity {
    public static final String TAG = "StartActivity";

    /**
     * Root layout faded in by onResume, so it must be found in onCreate before the first resume.
     */
    public ConstraintLayout clStart;

    /**
     * Stays non-null once the dialog has been shown, even after doDismiss, so openDialog shows it
     * at most once per activity instance; cleared in onDestroy.
     */
    public CustomDialog customDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity);
        clStart = findViewById(R.id.cl_start);
    }

    @Override
    public void onDestroy() {
        customDialog = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a fresh 3000 ms fade from alpha 0 to 1 and reruns the routing in
        // isLogin when it ends, so coming back from an agreement page repeats the fade and the
        // check.
        ObjectAnimator animator = ObjectAnimator.ofFloat(clStart, "alpha", 0f, 1.0f);
        animator.setDuration(3000);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isLogin();
            }
        });
        animator.start();
    }

    private void finishLater() {
        // Posts finish to the main thread after 2000 ms instead of finishing immediately.
        ThreadPool.MainThreadHandler.getInstance().post(() -> finish(), 2000);
    }

    private void isLogin() {
        // An existing session skips both the agreement dialog and the login flow.
        if (LoginBusiness.isLogin()) {
            startActivity(new Intent(StartActivity.this, MainActivity.class));
            finish();
        } else {
            // Show the service/privacy dialog until the user has agreed once
            Object o = SharedPreferencesUtils.getParam(StartActivity.this, "agree", "");
            // The default empty string means the key was never written; any non-empty stored
            // value, such as the "1" saved on agreement, counts as agreed.
            if (TextUtils.isEmpty(o.toString())) {
                openDialog();
            } else {
                startLogin();
            }
        }
    }

    private void killProcess() {
        LinkToast.makeText(this, R.string.region_restart_confirm).show();
        ThreadPool.MainThreadHandler.getInstance().post(() -> android.os.Process.killProcess(android.os.Process.myPid()), 2000);
    }


    private void openDialog() {
        // onResume runs again on coming back from a linked page, while the dialog still shows.
        if (customDialog != null) {
            return;
        }
        customDialog = CustomDialog.show(this, R.layout.dialog_service_privacy, new CustomDialog.BindView() {
            @Override
            public void onBind(View v) {
                Button btnFinish = v.findViewById(R.id.btn_finish);
                TextView tvService = v.findViewById(R.id.tv_service);
                TextView tvPrivacy = v.findViewById(R.id.tv_privacy);
                Button btnAgree = v.findViewById(R.id.btn_agree);
                btnFinish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the activity finishes, and no agreement
                        // flag is stored, so the next launch asks again.
                        customDialog.doDismiss();
                        finish();
                    }
                });
                btnAgree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is saved before the SDK is initialized and login starts, so the
                        // next launch skips the dialog.
                        SharedPreferencesUtils.setParam(StartActivity.this, "agree", "1");
                        DemoApplication.initSDK();
                        startLogin();
                        customDialog.doDismiss();
                    }
                });
                // The locale is read once when the dialog binds; both link handlers compare only
                // its language code with Chinese, and any other language picks the English page.
                Locale locale = LocalManageUtil.getSetLanguageLocale(StartActivity.this);
                tvService.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (locale.getLanguage().equals(Locale.CHINA.getLanguage())) {
                            serviceAndPrivacy("https://www.vendor.example/app/service-agreement.html", getString(R.string.set_service));
                        } else {
                            serviceAndPrivacy("https://www.vendor.example/app/service-agreement-en.html", getString(R.string.set_service));
                        }

                    }
                });
                tvPrivacy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (locale.getLanguage().equals(Locale.CHINA.getLanguage())) {
                            serviceAndPrivacy("https://www.vendor.example/app/privacy-right-pol-upgrade.html", getString(R.string.set_privacy));
                        } else {
                            serviceAndPrivacy("https://www.vendor.example/app/privacy-right-pol-en-upgrade.html", getString(R.string.set_privacy));
                        }

                    }
                });
            }

        });
    }

    private void serviceAndPrivacy(String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        Intent intent = new Intent(this, H5Activity.class);
        intent.putExtras(bundle);
        // Opens H5Activity with the address and title passed as "url" and "title" extras.
        startActivityForResult(intent, 257);
    }

    private void startLogin() {
        LoginBusiness.login(new ILoginCallback() {
            @Override
            public void onLoginSuccess() {
                // On success the main page opens with no transition animation, then the session is
                // refreshed; its outcome is only logged.
                MainActivity.start(StartActivity.this);
                overridePendingTransition(0, 0);
                LoginBusiness.refreshSession(true, new IRefreshSessionCallback() {
                    @Override
                    public void onRefreshSuccess() {
                        Log.i("TAG", "刷新Session成功");
                    }

                    @Override
                    public void onRefreshFailed() {
                        Log.i("TAG", "刷新Session失败");
                    }
                });
            }

            @Override
            public void onLoginFailed(int i, String s) {

            }
        });
        // Login reports back asynchronously, so this finish is scheduled whatever the outcome,
        // 2000 ms after login is started.
        finishLater();
    }


}
