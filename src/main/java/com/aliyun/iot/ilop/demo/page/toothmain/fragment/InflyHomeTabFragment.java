/*
 * Builds the home tab: a collapsing header with an add-device button and a dismissible ad card,
 * above a ViewPager of device-type pages with a MagicIndicator title strip. onCreateView runs
 * initView, then initTab, then initData. The tab and pager widgets must exist before initTab binds
 * them, and initTab fills the title list that initData passes to the pager adapter. Pulling to
 * refresh does no loading here; it broadcasts a "refresh" MessageEvent on EventBus for other
 * subscribers. onDestroyView clears the shared lists and unregisters, so the next onCreateView
 * starts from empty lists.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.toothmain.activity.SearchDeviceActivity;
import com.aliyun.iot.ilop.demo.page.toothmain.adapter.DeviceTypeFragmentPagerAdapter;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.MessageEvent;
import com.aliyun.iot.ilop.demo.page.toothmain.view.ScaleTransitionPagerTitleView;
import com.gyf.immersionbar.ImmersionBar;
import com.kongzue.dialog.v2.CustomDialog;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InflyHomeTabFragment extends Fragment implements View.OnClickListener {
    public Toolbar tb;
    public MagicIndicator magicIndicator;
    public ViewPager mViewPager;
    /**
     * Titles drive both the indicator's tab count and the pager adapter, so the two stay the same
     * length.
     */
    public List<String> mTitleDataList = new ArrayList<>();
    public FragmentManager manager;
    /**
     * Instance list emptied in onDestroyView; nothing in this class adds to it.
     */
    public List<Fragment> fragments = new ArrayList<>();
    public DeviceTypeFragmentPagerAdapter deviceTypeFragmentPagerAdapter;
    public RefreshLayout refreshLayout;
    public ImageView ivAddDevice;
    public AppBarLayout apl;
    public CustomDialog customDialog;
    public TextView tvHasDevices;
    public ImageView ivHeadAdRemove;
    public CardView cvHeadAd;

    private void initData() {
        // Child fragment manager, so the pager's pages are owned by this fragment rather than by
        // the activity.
        manager = getChildFragmentManager();
        deviceTypeFragmentPagerAdapter = new DeviceTypeFragmentPagerAdapter(manager, mTitleDataList);
        mViewPager.setAdapter(deviceTypeFragmentPagerAdapter);
    }


    private void initTab() {
        // Adds one title per call. Because the fragment instance outlives its view, onDestroyView
        // must clear the list or a rebuilt view would show the tab twice.
        mTitleDataList.add(getString(R.string.tab_one));
        CommonNavigator cn = new CommonNavigator(getActivity());
        // Sets the scroll pivot to 0.25, so the selected title scrolls to about a quarter of the
        // strip's width.
        cn.setScrollPivotX(0.25f);
        CommonNavigatorAdapter cna = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Returns 0 when the list is null; the indicator uses this count for both titles
                // and underline.
                return mTitleDataList == null ? 0 : mTitleDataList.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                // The underline sits 3dp above the bottom edge and matches the title width
                // exactly, because of MODE_EXACTLY.
                linePagerIndicator.setYOffset(UIUtil.dip2px(context, 3));
                linePagerIndicator.setColors(getResources().getColor(R.color.start_logo_text_color));
                return linePagerIndicator;

            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                ScaleTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(Color.GRAY);
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.start_logo_text_color));
                simplePagerTitleView.setText(mTitleDataList.get(position));
                simplePagerTitleView.setTextSize(12);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title moves the pager to that page; ViewPagerHelper.bind keeps
                        // the indicator following pager swipes.
                        mViewPager.setCurrentItem(position);
                    }
                });
                return simplePagerTitleView;
            }
        };
        cn.setAdapter(cna);
        magicIndicator.setNavigator(cn);
        //滑动效果
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    private void initView(View view) {
        tb = view.findViewById(R.id.tb);
        magicIndicator = view.findViewById(R.id.magic_indicator);
        mViewPager = view.findViewById(R.id.view_pager);
        refreshLayout = view.findViewById(R.id.smartLayout);
        ivAddDevice = view.findViewById(R.id.iv_add_device);
        ivAddDevice.setOnClickListener(this);
        apl = view.findViewById(R.id.apl);
        apl.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                Log.e("TAG", "appBarLayout= " + appBarLayout.getMeasuredHeight() + " verticalOffset= " + verticalOffset);
                // verticalOffset is 0 when expanded and grows more negative as the bar collapses.
                // For a height of 400, an offset of -150 gives 150 < 200, so the toolbar hides and
                // the status bar switches to dark icons. An offset of -250 shows the toolbar
                // again.
                if (-verticalOffset < appBarLayout.getMeasuredHeight() / 2) {
                    tb.setVisibility(View.GONE);
                    ImmersionBar.with(getActivity())
                            .statusBarDarkFont(true,0.2f)
                            .init();
                } else {
                    tb.setVisibility(View.VISIBLE);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Only signals subscribers and ends the spinner at once; the refresh does not wait
                // for any data.
                EventBus.getDefault().post(new MessageEvent("refresh"));
                refreshLayout.finishRefresh();
            }
        });
        tvHasDevices = view.findViewById(R.id.tv_has_devices);

        // Starts with the device count filled in as "0".
        tvHasDevices.setText(getContext().getResources().getString(R.string.you_has_tooth_brsh, "0"));
        ivHeadAdRemove = view.findViewById(R.id.iv_head_ad_remove);
        ivHeadAdRemove.setOnClickListener(this);
        cvHeadAd = view.findViewById(R.id.cv_head_ad);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent o) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hometab_device_list_fragment_layout, container, false);
        initView(view);
        initTab();
        initData();
        // Registers without checking first; the unregister in onDestroyView is what lets a later
        // onCreateView register again.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_device:
                startActivity(new Intent(getActivity(), SearchDeviceActivity.class));
                break;
            case R.id.iv_head_ad_remove:
                // Hides the ad card only for this view; it is not saved, so the card returns when
                // the view is rebuilt.
                cvHeadAd.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("TAG", "onDestroyView: " + "ddddfdfd");
        fragments.clear();
        mTitleDataList.clear();
        // Removes the listener and the reference, so the destroyed layout is not held past this
        // point.
        refreshLayout.setOnRefreshListener(null);
        refreshLayout = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("TAG", "onPause: " + "ddddfdfd");
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
