/*
 * Drives the account tab: it shows the signed-in user's name and avatar, a two-image product
 * banner and a list of setting rows that open other screens or web pages. onCreateView wires the
 * views in initView, then fills them in initData, and registers with EventBus so an avatar upload
 * event can swap the picture. Every row shares this fragment as its click listener, and onClick
 * routes by view id. Where a page exists in two languages, the choice follows the stored app
 * language from LocalManageUtil, not the system locale. onResume refreshes only the nickname, and
 * onDestroyView drops the EventBus registration made in onCreateView.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.login.data.UserInfo;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.dialog.ASlideDialog;
import com.aliyun.iot.ilop.demo.page.toothmain.activity.InflyAboutActivity;
import com.aliyun.iot.ilop.demo.page.toothmain.activity.InflyHelpActivity;
import com.aliyun.iot.ilop.demo.page.toothmain.activity.InflySignInActivity;
import com.aliyun.iot.ilop.demo.page.toothmain.activity.PersonalDataActivity;
import com.aliyun.iot.ilop.demo.page.toothmain.activity.SecondSettingActivity;
import com.aliyun.iot.ilop.demo.page.toothmain.activity.SetLanguageActivity;
import com.aliyun.iot.ilop.demo.page.toothmain.activity.ShareMessageActivity;
import com.aliyun.iot.ilop.demo.page.toothmain.activitycb.BrushModeActivity;
import com.aliyun.iot.ilop.demo.page.toothmain.adapter.GlideImageLoader;
import com.aliyun.iot.ilop.demo.page.toothmain.http.GlideApp;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.MessageEvent;
import com.aliyun.iot.ilop.demo.page.toothmain.utils.LocalManageUtil;
import com.aliyun.iot.ilop.demo.page.toothmain.view.SettingBar;
import com.aliyun.iot.ilop.demo.utils.SharedPreferencesUtils;
import com.aliyun.iot.ilop.page.mine.tripartite_platform.activity.H5Activity;
import com.orhanobut.logger.Logger;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InflyAccountTabFragment extends Fragment implements View.OnClickListener {
    public TextView tvUserNickName;
    public TextView tvUserToLogin;
    public ASlideDialog slideDialog;
    public LinearLayout llUserLogin;
    public SettingBar sbAbout;
    public SettingBar sbHelp;
    public SettingBar sbUpdate;
    public SettingBar sbLanguage;
    public SettingBar sbSetting;
    public ImageView ivAvatar;
    public SettingBar sbShare;
    public Button btnSignIn;
    public SettingBar sbServiceAgreement;
    public SettingBar sbPrivacy;
    /**
     * The current time is appended once, when the fragment is created, so each new instance asks
     * for a fresh copy rather than a cached one.
     */
    public String mUpdateUrl = "http://cdn-open.toothbrush.example/App%20Life.json?v=" + System.currentTimeMillis();
    public UserInfo userInfo;
    public String qiniuAvatarUrl;
    public Banner banner;
    /**
     * Raw list of drawable resource ids, handed to the banner as its images.
     */
    public List imagesList;
    public SettingBar sbSettingModeInfo;

    private void accountHideMenuDialog() {
        if (slideDialog != null) {
            slideDialog.hide();
        }
    }

    /**
     * Relies on initView having run, because every widget it writes to is looked up there.
     */
    private void initData() {
        if (LoginBusiness.isLogin()) {
            tvUserNickName.setText(getUserNick());
            tvUserToLogin.setText(getString(R.string.acount_see_info));
            // The sign-in button stays hidden in both branches, so login starts from the user row
            // instead.
            btnSignIn.setVisibility(View.GONE);
            userInfo = LoginBusiness.getUserInfo();
            // The stored "avatar" value is a timestamp used as a version query; "0" is the default
            // and means none has been saved yet.
            String avatar = (String) SharedPreferencesUtils.getParam(getActivity(), "avatar", "0");
            long curTime = System.currentTimeMillis();
            // On the first run the current time is saved and used. Later runs reuse the saved
            // value, so the URL stays the same until that value changes. For example, a saved 1700
            // gives "...userId?v=1700" on every launch.
            if ("0".equals(avatar)) {
                SharedPreferencesUtils.setParam(getActivity(), "avatar", curTime + "");
                qiniuAvatarUrl = "http://cdn-open.toothbrush.example/" + userInfo.userId + "?v=" + curTime;
            } else {
                qiniuAvatarUrl = "http://cdn-open.toothbrush.example/" + userInfo.userId + "?v=" + avatar;
            }
            // The picture comes from the login profile's avatar URL, with the placeholder shown
            // while it loads; qiniuAvatarUrl is only computed here.
            GlideApp.with(getActivity())
                    .load(userInfo.userAvatarUrl)
                    .circleCrop()
                    .placeholder(R.drawable.user_logo)
                    .into(ivAvatar);
            Log.e("TAG", "initData: " + "http://cdn-open.toothbrush.example/");
            Logger.d("http://cdn-open.toothbrush.example/");
            Logger.e("sd", 1);
        } else {
            tvUserNickName.setText(getString(R.string.acount_not_login));
            tvUserToLogin.setText(getString(R.string.account_to_login));
            btnSignIn.setVisibility(View.GONE);
        }
        //语言设置
        Object language = SharedPreferencesUtils.getParam(getActivity(), "language", 0);
        if (language.toString().equals("0")) {
            sbLanguage.setRightText(getString(R.string.setting_follow_system_langure));
        } else if (language.toString().equals("1")) {
            sbLanguage.setRightText(getString(R.string.mine_language_simplified_chinese));
        } else if (language.toString().equals("2")) {
            sbLanguage.setRightText(getString(R.string.mine_language_english));
        } else {
            sbLanguage.setRightText(getString(R.string.setting_follow_system_langure));
        }
    }

    private void initView(View view) {
        tvUserNickName = view.findViewById(R.id.tv_user_nick_name);
        tvUserToLogin = view.findViewById(R.id.tv_click_to_login);
        llUserLogin = view.findViewById(R.id.ll_user_login);
        // Every clickable row registers this fragment, so onClick must list each id it handles.
        llUserLogin.setOnClickListener(this);
        sbAbout = view.findViewById(R.id.sb_about);
        sbHelp = view.findViewById(R.id.sb_help);
        sbUpdate = view.findViewById(R.id.sb_update);
        sbLanguage = view.findViewById(R.id.sb_language);
        sbSetting = view.findViewById(R.id.sb_setting);
        sbSettingModeInfo = view.findViewById(R.id.sb_mode_info);
        sbSettingModeInfo.setOnClickListener(this);

        sbAbout.setOnClickListener(this);
        sbHelp.setOnClickListener(this);
        sbUpdate.setOnClickListener(this);
        sbLanguage.setOnClickListener(this);
        sbSetting.setOnClickListener(this);


        ivAvatar = view.findViewById(R.id.iv_avatar);
        sbShare = view.findViewById(R.id.sb_share);
        sbShare.setOnClickListener(this);
        btnSignIn = view.findViewById(R.id.btn_sign_in);
        btnSignIn.setOnClickListener(this);
        sbServiceAgreement = view.findViewById(R.id.sb_service_agreement);
        sbServiceAgreement.setOnClickListener(this);
        sbPrivacy = view.findViewById(R.id.sb_privacy);
        sbPrivacy.setOnClickListener(this);
        banner = (Banner) view.findViewById(R.id.banner);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置图片集合
        imagesList = new ArrayList();
        // Order matters: index 0 is the P50 image and index 1 the P60 image, which matches the
        // positions handled in OnBannerClick.
        imagesList.add(R.drawable.p50);
        imagesList.add(R.drawable.p60);
        banner.setImages(imagesList);
        //banner设置方法全部调用完毕时最后调用
        banner.start();
        // Read once when the view is built and captured by the listener, so a later language
        // change only applies once the view is rebuilt.
        Locale locale = LocalManageUtil.getSetLanguageLocale(getActivity());
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                String url = "https://www.toothbrush.example/productDetail/detailP50-app.html";
                // Pages are chosen by comparing language codes with Locale.CHINA's. Position 0
                // keeps the Chinese default unless the language differs. Position 1 picks the
                // Chinese or the English P60 page. Any other position keeps the default URL and
                // gets no title.
                switch (position) {
                    case 0:
                        if (!locale.getLanguage().equals(Locale.CHINA.getLanguage())) {
                            url = "https://www.toothbrush.example/en/productDetail/detailP50-app.html";
                        }
                        break;
                    case 1:
                        url = locale.getLanguage().equals(Locale.CHINA.getLanguage()) ? "https://www.toothbrush.example/productDetail/detailP60-app.html" : "https://www.toothbrush.example/en/productDetail/detailP60-app.html";
                        break;
                }
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                if (position == 0) {
                    bundle.putString("title", "P50");
                } else if (position == 1) {
                    bundle.putString("title", "P60");
                }
                Intent mIntent = new Intent(getContext(), H5Activity.class);
                mIntent.putExtras(bundle);
                ((Activity) getContext()).startActivityForResult(mIntent, 0x101);                 //请求码
            }
        });
    }

    /**
     * Shared launcher for the two legal pages. It passes the url and title to H5Activity the same
     * way the banner does.
     */
    private void serviceAndPrivacy(String url1, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url1);
        bundle.putString("title", title);
        Intent mIntent = new Intent(getContext(), H5Activity.class);
        mIntent.putExtras(bundle);
        ((Activity) getContext()).startActivityForResult(mIntent, 0x101);                 //请求码
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent o) {
        // Only the "upSuccess" message is handled. Its id is loaded as the new avatar source, with
        // a circle crop and no placeholder.
        if (o.getMessage().equals("upSuccess")) {
            GlideApp.with(getActivity())
                    .load(o.getId())
                    .circleCrop()
                    .into(ivAvatar);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.inflyaccounttab_fragment_layout, null);
        initView(view);
        initData();
        // EventBus throws if the same subscriber is registered twice, so the check guards against
        // a repeated onCreateView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    /** The name may have changed on the profile page, which the user comes back from. */
    @Override
    public void onResume() {
        super.onResume();
        if (LoginBusiness.isLogin()) {
            tvUserNickName.setText(getUserNick());
        }
    }

    @Override
    public void onClick(View view) {
        // Looked up on each click, so the legal and help pages follow the language currently
        // saved.
        Locale locale = LocalManageUtil.getSetLanguageLocale(getActivity());
        switch (view.getId()) {
            case R.id.sb_service_agreement:
                if (locale.getLanguage().equals(Locale.CHINA.getLanguage())) {
                    serviceAndPrivacy("https://www.toothbrush.example/app/service-agreement.html", getString(R.string.set_service));
                } else {
                    serviceAndPrivacy("https://www.toothbrush.example/app/service-agreement-en.html", getString(R.string.set_service));

                }
                break;
            case R.id.sb_privacy:
                if (locale.getLanguage().equals(Locale.CHINA.getLanguage())) {
                    serviceAndPrivacy("https://www.toothbrush.example/app/privacy-right-pol-upgrade.html", getString(R.string.set_privacy));
                } else {
                    serviceAndPrivacy("https://www.toothbrush.example/app/privacy-right-pol-en-upgrade.html", getString(R.string.set_privacy));
                }
                break;
            case R.id.btn_sign_in:
                startActivity(new Intent(getActivity(), InflySignInActivity.class));
                break;

            case R.id.sb_about:
                startActivity(new Intent(getActivity(), InflyAboutActivity.class));
                break;
            case R.id.sb_help:
                Bundle bundle = new Bundle();
                if (locale.getLanguage().equals(Locale.CHINA.getLanguage())) {
                    bundle.putString("url", "https://www.toothbrush.example/app/help.html");

                } else {
                    bundle.putString("url", "https://www.toothbrush.example/app/help-en.html");

                }
                // Unlike the other pages, this title is a fixed string and not a localized
                // resource.
                bundle.putString("title", "帮助与反馈");

                Intent mIntent = new Intent(getContext(), InflyHelpActivity.class);
                mIntent.putExtras(bundle);
                ((Activity) getContext()).startActivityForResult(mIntent, 0x101);                 //请求码

                break;
            case R.id.sb_language:
                startActivity(new Intent(getActivity(), SetLanguageActivity.class));
                break;
            case R.id.sb_setting:
                startActivity(new Intent(getActivity(), SecondSettingActivity.class));
                break;
            case R.id.ll_user_login:
                // A signed-in user goes to the profile page. Otherwise the SDK login flow starts,
                // and its callback updates both labels on success or shows a toast on failure.
                if (LoginBusiness.isLogin()) {
                    //跳转到个人信息界面
                    startActivity(new Intent(getActivity(), PersonalDataActivity.class));
                } else {
                    LoginBusiness.login(new ILoginCallback() {
                        @Override
                        public void onLoginSuccess() {
                            tvUserNickName.setText(getUserNick());
                            tvUserToLogin.setText(R.string.view_edit_profil);
                        }

                        @Override
                        public void onLoginFailed(int i, String s) {
                            Toast.makeText(getActivity(), getString(R.string.account_login_failed), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            case R.id.sb_share:
                startActivity(new Intent(getActivity(), ShareMessageActivity.class));
                break;
            case R.id.sb_mode_info:
                startActivity(new Intent(getActivity(), BrushModeActivity.class));
                break;
            // Opens the page with a url but no title extra, unlike the other web pages.
            case R.id.sb_oral_health://口腔健康问答
                Bundle bundle1 = new Bundle();
                bundle1.putString("url", "https://www.toothbrush.example/productDetail/detailP50.html");

                Intent mIntent1 = new Intent(getContext(), H5Activity.class);
                mIntent1.putExtras(bundle1);
                ((Activity) getContext()).startActivityForResult(mIntent1, 0x101);                 //请求码
                break;
        }
    }

    /**
     * Picks the first usable label in this order: nickname (ignoring the literal text "null" in
     * any case), phone, email, openId, and finally the "not logged in" string. For example, a nick
     * of "NULL" with an empty phone and a set email returns the email. It returns "" when no user
     * info is available and null when not signed in.
     */
    private String getUserNick() {
        if (LoginBusiness.isLogin()) {
            UserInfo userInfo = LoginBusiness.getUserInfo();
            if (userInfo != null) {
                if (!TextUtils.isEmpty(userInfo.userNick) && !"null".equalsIgnoreCase(userInfo.userNick)) {
                    return userInfo.userNick;
                }
                if (!TextUtils.isEmpty(userInfo.userPhone)) {
                    return userInfo.userPhone;
                }
                if (!TextUtils.isEmpty(userInfo.userEmail)) {
                    return userInfo.userEmail;
                }
                if (!TextUtils.isEmpty(userInfo.openId)) {
                    return userInfo.openId;
                } else {
                    return getString(R.string.account_not_login);
                }
            }
            return "";
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so a rebuilt view can register again
        // cleanly.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
