// Stand-in for zhpan BannerViewPager's indicator.IIndicator (not served for the support library).
package com.zhpan.bannerview.indicator;

/**
 * A view that BannerViewPager lays over its pages and tells the page count and the page shown.
 */
public interface IIndicator {
    void setPageSize(int pageSize);

    void onPageSelected(int position);
}
