/*
 * Inflates the brushing-record layout with its container's layout params but without attaching it,
 * leaving the fragment manager to add the view; it holds no state and loads no data itself.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aliyun.iot.demo.R;

/**
 * 刷牙记录
 */
public class ToothBrushDataFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_fragment_data_layout, container, false);
    }
}
