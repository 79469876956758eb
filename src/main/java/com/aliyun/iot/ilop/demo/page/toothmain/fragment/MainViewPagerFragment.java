/*
 * Shows the account's toothbrushes in a two-column grid, merging devices bound in the IoT cloud
 * with Bluetooth devices kept in the local GreenDAO database. Each resume, and each "refresh" or
 * nickname EventBus message, calls getDeviceList, which queries the cloud, appends the stored
 * Bluetooth entries, and swaps the result into the adapter on the main thread. Tapping an item
 * opens a detail screen chosen by its thing type, and a long press offers a popup that deletes the
 * stored Bluetooth record and reloads. getDeviceList relies on the adapter that initData builds
 * from onCreateView, which runs before onResume.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.page.toothmain.activity.SearchDeviceActivity;
import com.aliyun.iot.ilop.demo.page.toothmain.activity.ToothBrushActivity;
import com.aliyun.iot.ilop.demo.page.toothmain.activitycb.ChildBluetoothBrushActivity;
import com.aliyun.iot.ilop.demo.page.toothmain.adapter.DeviceListAdapter;
import com.aliyun.iot.ilop.demo.page.toothmain.bean.AliBindingDevice;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.GreendaoManager;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.InflyDevices;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.MessageEvent;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.MyDeviceInfo;
import com.aliyun.iot.ilop.demo.page.toothmain.view.MyBatterView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.infly.electrictoothbrush.sql.DeviceInfoDao;
import com.infly.electrictoothbrush.sql.InflyDevicesDao;
import com.kongzue.dialog.v2.SelectDialog;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainViewPagerFragment extends Fragment implements View.OnClickListener {
    public View view;
    public TextView tvContent;
    public static final String KEY = "title";

    public RecyclerView rvDevice;
    public MyBatterView mbvDeviceBatpt;

    /**
     * Static, so all instances share one reference, and each initData call overwrites it with its
     * own activity's support manager.
     */
    public static FragmentManager manager;
    public List<AliBindingDevice.DataBean> myDeviceInfos2;
    public DeviceListAdapter adapter;
    public String TAG = "MainViewPagerFragment";
    /**
     * Wraps the DeviceInfo DAO and is used only by the "delete" branch of Event.
     */
    public GreendaoManager<MyDeviceInfo, DeviceInfoDao> greendaoManager;


    /**
     * Backing list for the adapter and the source that click handlers index by position. Each
     * successful reload replaces it, and the same list is then passed to the adapter, so positions
     * stay aligned with what is shown.
     */
    public List<AliBindingDevice.DataBean> dBbeans = new ArrayList<>();//所有的设备


    /**
     * Requests page 1, up to 100 bindings of thing type DEVICE, with iotAuth over HTTPS. A non-200
     * code, null data or any exception while parsing leaves the list and header as they were.
     * Example: 3 cloud devices plus 2 stored Bluetooth brushes give 5 entries and a header count
     * of 5.
     */
    private void getDeviceList() {
        Map<String, Object> deviceMap = new HashMap<>();
        deviceMap.put("pageNo", 1);
        deviceMap.put("pageSize", 100);
        deviceMap.put("thingType", "DEVICE");
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/uc/listBindingByAccount")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.8")
                .setAuthType("iotAuth")
                .setParams(deviceMap)
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {

            // Empty, so a network failure changes nothing on screen.
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if (200 != ioTResponse.getCode()) {
                    return;
                }
                if (null == ioTResponse.getData()) {
                    return;
                }
                try {
                    // If the parsed object has no data list, the add below throws, and the catch
                    // logs it without touching the screen.
                    AliBindingDevice aliBindingDevice = JSON.parseObject(ioTResponse.getData().toString(), AliBindingDevice.class);
                    // A new list is built from the parsed cloud list, so Bluetooth entries from an
                    // earlier call are dropped and appended again below. They are not duplicated.
                    List<AliBindingDevice.DataBean> beans = aliBindingDevice.getData();
                    // Each stored Bluetooth device becomes a list entry. Its MAC is put in the
                    // product key, which the delete handler later matches against, and its type is
                    // "blueTooth", which the click handler uses to route.
                    List<InflyDevices> devices = DemoApplication.getContext().getDaoSession().getInflyDevicesDao().loadAll();
                    for (int i = 0; i < devices.size(); i++) {
                        AliBindingDevice.DataBean dataBean=new AliBindingDevice.DataBean();
                        // The default name from resources is kept only when the stored nickname is
                        // null or empty.
                        dataBean.setNickName(getString(R.string.t04x_name));
                        dataBean.setProductKey(devices.get(i).getMacAddress());
                        dataBean.setThingType("blueTooth");
                        // A missing stored power level shows as 0.
                        if (devices.get(i).getPower()!=null){
                            dataBean.setPower(devices.get(i).getPower());
                        }else {
                            dataBean.setPower(0);
                        }
                        if (!TextUtils.isEmpty(devices.get(i).getNickName())) {
                            dataBean.setNickName(devices.get(i).getNickName());
                        }

                        beans.add(dataBean);
                    }

                    // The list, the adapter and views are updated through runOnUiThread, so they are
                    // touched on the main thread whatever thread delivers the callback.
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The screen may have been left before the answer came.
                            if (getActivity() == null) {
                                return;
                            }
                            dBbeans = beans;
                            adapter.setNewData(dBbeans);
                            TextView tv_has_devices = getActivity().findViewById(R.id.tv_has_devices);
                            tv_has_devices.setText(getContext().getResources().getString(R.string.you_has_tooth_brsh, "" + dBbeans.size()));

                            // With zero entries the adapter gets the empty view, whose add button
                            // opens device search.
                            if (dBbeans == null || dBbeans.size() <= 0) {
                                adapter.setEmptyView(getEmptyDataView());
                            }
                        }
                    });
                } catch (Exception ex) {
                    Log.e(TAG, "onResponse: " + ex.toString());
                }
            }
        });
    }

    /**
     * Inflates against rvDevice for layout params without attaching, so the adapter can host it.
     * Each call builds a new view and listener.
     */
    @NonNull
    private View getEmptyDataView() {
        View noDataView = getLayoutInflater().inflate(R.layout.empty_view, rvDevice, false);
        View addDevice = noDataView.findViewById(R.id.iv_add_device);
        addDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchDeviceActivity.class));
            }
        });
        return noDataView;
    }

    /**
     * 假数据 里面有数字的儿童设备例对象
     **/
    private void initData() {
        //拿到fragment的管理者
        manager = getActivity().getSupportFragmentManager();
        // Must be created here because the "delete" event branch uses it.
        greendaoManager = new GreendaoManager<>(DemoApplication.getContext().getDaoSession().getDeviceInfoDao());
        List<String> list = new ArrayList<>();
        list.add("牙刷名称01");
        list.add("牙刷名称02");
        list.add("牙刷名称03");
        list.add("牙刷名称04");
        list.add("牙刷名称05");
        list.add("牙刷名称06");
        list.add("牙刷名称07");
        list.add("牙刷名称08");
        list.add("牙刷名称09");
        // Two columns, so the 5 entries of the example fill three rows, the last with one cell.
        rvDevice.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        // Starts on the initially empty dBbeans, so the grid is blank until the first reload
        // answers.
        adapter = new DeviceListAdapter(R.layout.main_viewpager_recycle_item, dBbeans);
        rvDevice.setAdapter(adapter);

//使用 RecyclerView
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position comes from the adapter, and since dBbeans is the list the adapter
                // holds, it picks the tapped entry.
                AliBindingDevice.DataBean dataBean = dBbeans.get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("device", dataBean);
                // Only entries built from local records carry "blueTooth"; any other type,
                // including null, opens the cloud brush screen. The whole entry travels as a
                // Serializable extra under "device".
                if (dataBean.getThingType()!=null&&dataBean.getThingType().equals("blueTooth")) {
                    Intent intent = new Intent(getContext(), ChildBluetoothBrushActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), ToothBrushActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {

                PopupWindow popupWindow;

                View popupView = View.inflate(getActivity(), R.layout.device_list_popuwindow, null);

                final View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.device_list_popuwindow, null);

                // Focusable popup sized to its content, so it takes key input such as Back while
                // shown.
                popupWindow = new PopupWindow(contentView,
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

                ConstraintLayout deletecl = contentView.findViewById(R.id.cl_device_delete);

                deletecl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is dismissed before the confirm dialog, so only the dialog is
                        // shown.
                        popupWindow.dismiss();
                        SelectDialog.show(getActivity(), getString(R.string.tip), getString(R.string.whether_to_delete_the_device), getString(R.string.delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int witch) {

                                // Deletes stored Bluetooth rows whose MAC equals the entry's
                                // product key. The "WithoutDetachingEntities" variant leaves
                                // GreenDAO's cached entity objects in place. An entry with no
                                // matching row deletes nothing.
                                DemoApplication.getContext().getDaoSession().getInflyDevicesDao().queryBuilder()
                                        .where(InflyDevicesDao.Properties.MacAddress.eq(dBbeans.get(position).getProductKey())).buildDelete().executeDeleteWithoutDetachingEntities();
                                // Uses the position captured at long press. The entry is removed
                                // at once so the grid updates before the reload returns.
                                dBbeans.remove(dBbeans.get(position));
                                adapter.notifyDataSetChanged();
                                // The reload sets the header count, and the empty view when none is left.
                                getDeviceList();
                            }

                        }, getString(R.string.fou), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int witch) {

                            }

                        });
                    }
                });

                //寬度
                int width = view.getWidth();
                int height = view.getHeight();

                popupWindow.setTouchable(true);
                // 在指定view的坐标位置显示popuwindow
                popupWindow.showAsDropDown(view,0,-height);
                // Returning true consumes the long press so the item click listener does not also
                // fire.
                return true;
            }
        });
    }

    /**
     * Keeps the title in the arguments under KEY.
     */
    public static MainViewPagerFragment newInstance(String title) {
        Bundle args = new Bundle();
        args.putString(KEY, title);
        MainViewPagerFragment fragment = new MainViewPagerFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_fragment_viewpager_layout, container, false);
        Log.e(TAG, "onCreateView: ");
        rvDevice = view.findViewById(R.id.rv_device_viewpager);

        // initData needs rvDevice found first and an attached activity, which holds during
        // onCreateView.
        initData();

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "onStart: ");
        // onStart runs again after every onStop, but unregistering happens only in onDestroyView,
        // so the check stops a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment becomes visible, picking up devices added or renamed on
        // other screens.
        getDeviceList();
        Logger.e("onresume");
    }

    /**
     * Delivered on the main thread, so it can touch the adapter directly. "add" is ignored.
     * "refresh" reloads. Any other message reloads only when its id is "setNickName".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        if (!event.getMessage().equals("add")) {
            if (event.getMessage().equals("delete")) {
                // Work here runs only while dBbeans has entries, since it sits inside the loop.
                for (int i = 0; i < dBbeans.size(); i++) {
                    adapter.notifyDataSetChanged();
                    //                先删除数据库，然后为null的时候，展示数据为空的
                    int productKey = Integer.valueOf(event.getId()).intValue();
                    greendaoManager.delete(productKey);
                    if (dBbeans.size() <= 0) {
                        adapter.setEmptyView(getEmptyDataView());
                    }
                }

            }
            else if (event.getMessage().equals("refresh")) {
//            更新桌面设备列表
                getDeviceList();
            }
            else {
                if (event.getId()!=null&&event.getId().equals("setNickName")) {
//            更新桌面设备列表
                    getDeviceList();
                }
            }

        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onStart, so no events arrive after the view is gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause: ");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }


}
