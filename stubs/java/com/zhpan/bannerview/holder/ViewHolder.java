// Stand-in for zhpan BannerViewPager's holder.ViewHolder (not served for the support library).
package com.zhpan.bannerview.holder;

import android.view.View;

/**
 * One banner page: the layout it inflates and how it binds one item.
 */
public interface ViewHolder<T> {
    int getLayoutId();

    void onBind(View itemView, T data, int position, int pageSize);
}
