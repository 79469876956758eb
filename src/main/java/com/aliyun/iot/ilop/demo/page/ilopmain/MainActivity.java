/*
 * Hosts two tab fragments in one container. Each fragment is created the first time its tab is
 * shown and is then switched with show and hide, so a hidden tab keeps its views and state. The
 * selected index lives in currentTab: it is saved on recreation, restored from the saved bundle or
 * the "tab" extra, and showTab keeps the tab bar's selected flags in step with it. The static
 * mainActivity is set in onCreate and cleared in onDestroy only while it still points to this
 * instance.
 */
package com.aliyun.iot.ilop.demo.page.ilopmain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.toothmain.activity.BaseInflyActivity;
import com.aliyun.iot.ilop.demo.page.toothmain.fragment.InflyAccountTabFragment;
import com.aliyun.iot.ilop.demo.page.toothmain.fragment.InflyHomeTabFragment;

/**
 * The main screen: the home tab (the device list) and the account tab, with a tab bar below.
 * It is single in its task (see the manifest): SetLanguageActivity comes back to it with
 * "params"="reload", and it then starts again in the language just chosen, on the same tab.
 */
public class MainActivity extends BaseInflyActivity implements View.OnClickListener {

    private static final String KEY_TAB = "tab";
    /**
     * Fragment tags by tab index: 0 is home and 1 is account, the same order as tabs.
     */
    private static final String[] TAGS = {"home", "account"};

    /** The live main screen, so that logging out from the settings can close it. */
    public static MainActivity mainActivity;

    /**
     * The tab buttons are in the same index order as TAGS, and showTab indexes both with the same
     * i.
     */
    public View[] tabs;
    public int currentTab;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainActivity = this;
        tabs = new View[]{findViewById(R.id.tv_tab_home), findViewById(R.id.tv_tab_account)};
        for (View tab : tabs) {
            tab.setOnClickListener(this);
        }
        // After recreation the fragment manager has already restored the tab fragments under their
        // tags, so showTab finds them and only shows or hides them instead of adding duplicates.
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt(KEY_TAB);
        } else {
            // A fresh start defaults to tab 0; the reload path in onNewIntent passes the previous
            // tab through this extra.
            currentTab = getIntent().getIntExtra(KEY_TAB, 0);
        }
        showTab(currentTab);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if ("reload".equals(intent.getStringExtra("params"))) {
            // Finishing first and then starting anew creates a fresh instance, whose
            // attachBaseContext applies the language just chosen. Reusing this instance would keep
            // the old resources.
            finish();
            startActivity(new Intent(this, MainActivity.class).putExtra(KEY_TAB, currentTab));
            overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
        }
    }

    @Override
    public void onClick(View v) {
        // Any view other than the account tab maps to 0, the home tab.
        showTab(v.getId() == R.id.tv_tab_account ? 1 : 0);
    }

    /** Shows the tab's fragment, made on its first showing, and hides the other. */
    private void showTab(int index) {
        currentTab = index;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < TAGS.length; i++) {
            Fragment fragment = manager.findFragmentByTag(TAGS[i]);
            // For example, the first tap on account (index 1) while home is showing adds a new
            // account fragment and hides home; a later tap on home shows home and hides account.
            if (i == index && fragment == null) {
                transaction.add(R.id.fl_main_content, i == 0 ? new InflyHomeTabFragment() : new InflyAccountTabFragment(), TAGS[i]);
            } else if (i == index) {
                transaction.show(fragment);
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
            tabs[i].setSelected(i == index);
        }
        // This is a plain commit, so showTab must only run before the activity's state is saved,
        // as it does from onCreate and click handlers.
        transaction.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_TAB, currentTab);
    }

    @Override
    public void onDestroy() {
        // The identity check matters because on reload the new instance's onCreate can set
        // mainActivity before this instance's onDestroy runs. Clearing the field unconditionally
        // would then null the live screen.
        if (mainActivity == this) {
            mainActivity = null;
        }
        super.onDestroy();
    }
}
