/*
 * Paged list adapter that keeps a nullable data list alongside a page number, a last-page flag and
 * a caller-defined tag, which callers use to drive page-by-page loading. Each mutator edits the
 * list and then sends the RecyclerView notification that matches the change. A null list counts as
 * zero items. The add and set methods create the list on demand, while getItem and both removeItem
 * overloads expect a list to exist already. SimpleHolder is a holder whose rows have nothing to
 * bind.
 */
package com.aliyun.iot.ilop.demo.page.adapter;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class MyAdapter<T> extends BaseAdapter<BaseAdapter.ViewHolder> {

    /** 当数据到达最后一页时，将此值设置为 True */
    public boolean mLastPage;

    /** 当前的页数 */
    public int mPageNumber = 1;

    /** 开发者可以设置一个 Tag 给这个适配器 */
    public Object mTag;

    /** 数据集合 */
    public List<T> mDataSet;

    public MyAdapter(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        // A null list is reported as empty rather than failing.
        return mDataSet == null ? 0 : mDataSet.size();
    }

    /**
     * 获取当前页数
     */
    public int getPageNumber() {
        return mPageNumber;
    }

    /**
     * 设置当前页数
     */
    public void setPageNumber(@IntRange(from = 0) int number) {
        mPageNumber = number;
    }

    /**
     * 是否是最后一页
     */
    public boolean isLastPage() {
        return mLastPage;
    }

    /**
     * 设置最后一页
     */
    public void setLastPage(boolean lastPage) {
        mLastPage = lastPage;
    }

    /**
     * 设置 Tag
     */
    public void setTag(@NonNull Object data) {
        mTag = data;
    }

    /**
     * 获取 Tag
     */
    @Nullable
    public Object getTag() {
        return mTag;
    }

    /**
     * 设置数据
     */
    public void setData(@Nullable List<T> data) {
        // The caller's list reference is stored as is, so later changes the caller makes to it
        // show up in the adapter.
        mDataSet = data;
        notifyDataSetChanged();
    }

    /**
     * 添加数据
     */
    public void addData(List<T> data) {
        if (data == null || data.size() == 0) return;
        // When nothing is held yet, the incoming list itself becomes the data set and the whole
        // view refreshes instead of reporting an inserted range.
        if (mDataSet == null || mDataSet.size() == 0) {
            setData(data);
        } else {
            mDataSet.addAll(data);
            // The range starts where the old data ended. For example, 10 held plus 5 added gives
            // size 15, so rows 10 to 14 are inserted.
            notifyItemRangeInserted(mDataSet.size() - data.size(), data.size());
        }
    }

    /**
     * 清除数据
     */
    public void clearData() {
        // Returning early skips a needless full refresh when there is nothing to clear.
        if (mDataSet == null || mDataSet.size() == 0) return;
        mDataSet.clear();
        notifyDataSetChanged();
    }

    /**
     * 获取集合
     */
    @Nullable
    public List<T> getData() {
        return mDataSet;
    }

    /**
     * 获取某一条目标
     */
    public T getItem(@IntRange(from = 0) int position) {
        // Throws if the list is null or the position is outside it.
        return mDataSet.get(position);
    }

    /**
     * 设置某一条目标
     */
    public void setItem(@IntRange(from = 0) int position, @NonNull T data) {
        if (mDataSet == null) {
            mDataSet = new ArrayList<>();
        }
        mDataSet.set(position, data);
        notifyItemChanged(position);
    }

    /**
     * 添加某一条目标
     */
    public void addItem(@NonNull T data) {
        if (mDataSet == null) {
            mDataSet = new ArrayList<>();
        }
        // Delegates to the positional overload with index equal to the size, so the item is
        // appended.
        addItem(mDataSet.size(), data);
    }

    /**
     * 添加某一条目标
     */
    public void addItem(@IntRange(from = 0) int position, @NonNull T data) {
        if (mDataSet == null) {
            mDataSet = new ArrayList<>();
        }
        // Positions at or past the end are treated as an append, and the notified position is
        // moved to the real last index. For example, with size 3 and position 7, the item lands at
        // index 3 and row 3 is reported.
        if (position < mDataSet.size()) {
            mDataSet.add(position, data);
        } else {
            mDataSet.add(data);
            position = mDataSet.size() - 1;
        }
        notifyItemInserted(position);
    }

    /**
     * 移除某一条目标
     */
    public void removeItem(@NonNull T data) {
        // indexOf finds the first element equal to data. A result of -1 means it is absent, and
        // nothing is removed or notified.
        final int position = mDataSet.indexOf(data);
        if (position != -1) {
            removeItem(position);
        }
    }

    /**
     * 移除某一条目标
     */
    public void removeItem(@IntRange(from = 0) int position) {
        mDataSet.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Holder for rows with fixed content; binding does nothing.
     */
    public final class SimpleHolder extends ViewHolder {

        public SimpleHolder(@LayoutRes int resId) {
            super(resId);
        }

        public SimpleHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindView(int position) {

        }
    }

}
