// Stand-in for zhpan BannerViewPager's holder.HolderCreator (not served for the support library).
package com.zhpan.bannerview.holder;

/**
 * Makes a new ViewHolder for each banner page.
 */
public interface HolderCreator<VH extends ViewHolder> {
    VH createViewHolder();
}
