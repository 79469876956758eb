/*
 * Shows brushing records for one device under Day, Week and Month tabs. The iotID intent extra is
 * kept and offered through getIotID. initView adds three fragments to one container once, tagged
 * Tab1 to Tab3. A tab switch only shows one fragment and hides the other two, so each keeps its
 * state while hidden. The FragmentManager is stored in manager, which the static
 * getTabFragmentManager returns, and onDestroy removes the three fragments.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.toothmain.fragment.DayTabFragment;
import com.aliyun.iot.ilop.demo.page.toothmain.fragment.MonthTabFragment;
import com.aliyun.iot.ilop.demo.page.toothmain.fragment.WeekTabFragment;

import java.util.ArrayList;
import java.util.List;

public class ToothBrushDataActivity extends BaseInflyActivity implements View.OnClickListener {

    public TextView textViewTitle;
    public ImageView ivBack;

    public FragmentManager manager;

    public TabLayout mTabLayout;
    // Tab Titles
    public String[] titles = new String[3];

    public List<Fragment> fragments = new ArrayList<>();

    public String iotID;
    public DayTabFragment dayFragment;
    public WeekTabFragment weekFragment;
    public MonthTabFragment monthFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tooth_brush_data);

        // getStringExtra returns null if the starting intent has no iotID extra.
        iotID = getIntent().getStringExtra("iotID");
        // Array order sets tab order: indices 0, 1 and 2 become tab positions 0, 1 and 2, which
        // onTabSelected maps to the day, week and month fragments.
        titles[0] = getString(R.string.day);
        titles[1] = getString(R.string.week);
        titles[2] = getString(R.string.month);

        initView();

    }

    private void initView() {
        textViewTitle = (TextView) findViewById(R.id.topbar_title_textview);
        textViewTitle.setText(R.string.brushing_records);
        ivBack = (ImageView) findViewById(R.id.topbar_back_imageview);
        ivBack.setOnClickListener(this);

        //Fragment切换，优化
        manager = this.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // If the FragmentManager already holds a fragment tagged Tab1, as after it restores saved
        // state, the existing three are looked up instead of adding three more to main_frag.
        if (manager.findFragmentByTag("Tab1") == null) {
            dayFragment = new DayTabFragment();
            weekFragment = new WeekTabFragment();
            monthFragment = new MonthTabFragment();
            transaction.add(R.id.main_frag, dayFragment, "Tab1");
            transaction.add(R.id.main_frag, weekFragment, "Tab2");
            transaction.add(R.id.main_frag, monthFragment, "Tab3");
        } else {
            dayFragment = (DayTabFragment) manager.findFragmentByTag("Tab1");
            weekFragment = (WeekTabFragment) manager.findFragmentByTag("Tab2");
            monthFragment = (MonthTabFragment) manager.findFragmentByTag("Tab3");
        }
        //先显示根Fragment
        transaction.show(dayFragment);
        transaction.hide(weekFragment);
        transaction.hide(monthFragment);
        transaction.commit();


        mTabLayout = (TabLayout)findViewById(R.id.tl_home_tab);
        // MODE_FIXED spreads the three tabs across the full width.
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        for (String title : titles) {
            mTabLayout.addTab(mTabLayout.newTab().setText(title));
        }

        // The listener is added after the tabs, so the automatic selection of the first tab does
        // not reach it; the show/hide transaction above sets that starting state.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int i = tab.getPosition();
                // Each selection begins a new transaction, because a FragmentTransaction can be
                // committed only once.
                FragmentTransaction transaction = getTabFragmentManager(ToothBrushDataActivity.this).beginTransaction();
                switch (i){
                    case 0:
                        transaction.show(dayFragment);
                        transaction.hide(weekFragment);
                        transaction.hide(monthFragment);
                        transaction.commit();
                        break;
                    case 1:
                        transaction.show(weekFragment);
                        transaction.hide(dayFragment);
                        transaction.hide(monthFragment);
                        transaction.commit();
                        break;
                    case 2:
                        transaction.show(monthFragment);
                        transaction.hide(weekFragment);
                        transaction.hide(dayFragment);
                        transaction.commit();
                        break;
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Returns the activity's manager field, which is null until initView has run.
     */
    public static FragmentManager getTabFragmentManager(ToothBrushDataActivity activity) {
        return activity.manager;
    }

    public String getIotID() {
        return iotID;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.topbar_back_imageview) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // commitAllowingStateLoss is used because onDestroy can run after the state is saved, when
        // a plain commit would throw.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.remove(dayFragment);
        transaction.remove(weekFragment);
        transaction.remove(monthFragment);
        transaction.commitAllowingStateLoss();
        super.onDestroy();
    }
}
