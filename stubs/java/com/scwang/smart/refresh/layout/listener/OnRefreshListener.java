// Stand-in for SmartRefreshLayout's OnRefreshListener (served only for AndroidX).
package com.scwang.smart.refresh.layout.listener;

import android.support.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public interface OnRefreshListener {

    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
