// Stand-in for zhpan BannerViewPager (com.zhpan.bannerview; not served for the support library):
// a ViewPager of pages made by a HolderCreator, with an optional loop and an indicator view laid
// over the pages. Only the members the app calls.
package com.zhpan.bannerview;

import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import com.zhpan.bannerview.holder.HolderCreator;
import com.zhpan.bannerview.holder.ViewHolder;
import com.zhpan.bannerview.indicator.IIndicator;

import java.util.ArrayList;
import java.util.List;

public class BannerViewPager<T, VH extends ViewHolder<T>> extends RelativeLayout {
    /** Indicator gravities: CENTER 0, START 1 << 1, END 1 << 2. */
    private static final int GRAVITY_START = 1 << 1;
    private static final int GRAVITY_END = 1 << 2;
    /** A looping banner holds this many rounds of its pages and starts in the middle one. */
    private static final int LOOP_ROUNDS = 500;

    private final ViewPager viewPager;
    private HolderCreator<VH> holderCreator;
    private IIndicator indicator;
    private boolean canLoop;
    private int indicatorVisibility = VISIBLE;
    private int indicatorGravity;
    private List<T> data = new ArrayList<>();

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (indicator != null) {
                    indicator.onPageSelected(realPosition(position));
                }
            }
        });
    }

    private boolean loops() {
        return canLoop && data.size() > 1;
    }

    private int realPosition(int position) {
        return data.isEmpty() ? 0 : position % data.size();
    }

    public BannerViewPager<T, VH> setHolderCreator(HolderCreator<VH> holderCreator) {
        this.holderCreator = holderCreator;
        return this;
    }

    /** Auto play is not stood in: the app turns it off. */
    public BannerViewPager<T, VH> setAutoPlay(boolean autoPlay) {
        return this;
    }

    public BannerViewPager<T, VH> setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        return this;
    }

    /** Gap, colours and slide mode style the library's own dot indicator, which is not stood in:
     * the app always sets its own indicator view. */
    public BannerViewPager<T, VH> setIndicatorSliderGap(int gap) {
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorSliderColor(int normalColor, int checkedColor) {
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorSlideMode(int slideMode) {
        return this;
    }

    public BannerViewPager<T, VH> setRoundCorner(final int radius) {
        if (Build.VERSION.SDK_INT >= 21) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            setClipToOutline(true);
        }
        return this;
    }

    public BannerViewPager<T, VH> setPageMargin(int pageMargin) {
        viewPager.setPageMargin(pageMargin);
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorVisibility(int visibility) {
        indicatorVisibility = visibility;
        if (indicator instanceof View) {
            ((View) indicator).setVisibility(visibility);
        }
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorGravity(int gravity) {
        indicatorGravity = gravity;
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorView(IIndicator indicatorView) {
        if (indicator instanceof View) {
            removeView((View) indicator);
        }
        indicator = indicatorView;
        return this;
    }

    /** Shows one page per item of the list, and puts the indicator over them. */
    public void create(List<T> list) {
        data = new ArrayList<>(list);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return loops() ? data.size() * LOOP_ROUNDS : data.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                VH holder = holderCreator.createViewHolder();
                View page = LayoutInflater.from(getContext()).inflate(holder.getLayoutId(), container, false);
                int real = realPosition(position);
                holder.onBind(page, data.get(real), real, data.size());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        if (indicator instanceof View && ((View) indicator).getParent() == null) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.addRule(indicatorGravity == GRAVITY_START ? ALIGN_PARENT_START
                    : indicatorGravity == GRAVITY_END ? ALIGN_PARENT_END : CENTER_HORIZONTAL);
            ((View) indicator).setVisibility(indicatorVisibility);
            addView((View) indicator, params);
        }
        if (indicator != null) {
            indicator.setPageSize(data.size());
            indicator.onPageSelected(0);
        }
        viewPager.setCurrentItem(loops() ? data.size() * (LOOP_ROUNDS / 2) : 0, false);
    }
}
