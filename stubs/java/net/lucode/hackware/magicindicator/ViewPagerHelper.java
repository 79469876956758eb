// Stand-in for MagicIndicator's ViewPagerHelper (not served): makes the indicator follow a pager.
package net.lucode.hackware.magicindicator;

import android.support.v4.view.ViewPager;

public final class ViewPagerHelper {

    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        magicIndicator.onPageScrolled(viewPager.getCurrentItem(), 0);
        // Forwards scrolling only; the library also forwards page selection.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset);
            }
        });
    }
}
