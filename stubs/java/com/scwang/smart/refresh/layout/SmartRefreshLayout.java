// Stand-in for SmartRefreshLayout (served only for AndroidX): pull-to-refresh on the support
// library's SwipeRefreshLayout.
package com.scwang.smart.refresh.layout;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public RefreshLayout setOnRefreshListener(final com.scwang.smart.refresh.layout.listener.OnRefreshListener listener) {
        super.setOnRefreshListener(listener == null ? null : new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(SmartRefreshLayout.this);
            }
        });
        return this;
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        // Unlike the library, which lays the header's own view above the content, this stub only
        // reads the header's colour for the spinner's disc.
        int background = header.getBackgroundColor();
        setProgressBackgroundColorSchemeColor(background);
        setColorSchemeColors(background == Color.WHITE ? Color.DKGRAY : Color.WHITE);
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        setRefreshing(false);
        return this;
    }
}
