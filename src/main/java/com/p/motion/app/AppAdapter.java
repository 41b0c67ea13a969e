/*
 * Base adapter that holds a list, which stays null until set, and a last-page flag for paging.
 * Subclasses provide holders that inflate their own layout and bind by position. setData keeps the
 * caller's list itself rather than a copy, and addData, clearData and removeItem change that same
 * list.
 */
package com.p.motion.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 适配器业务基类：持有数据列表和分页状态
 */
public abstract class AppAdapter<T> extends BaseAdapter<AppAdapter<T>.AppViewHolder> {

    /** 列表数据，setData 传入的列表本身 */
    private List<T> mDataSet;
    /** 是否最后一页 */
    private boolean mLastPage;

    public AppAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        // Reports 0 rows while no list has been set.
        return getCount();
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        // The base class binding runs first, then the holder binds its own row.
        super.onBindViewHolder(holder, position);
        holder.onBindView(position);
    }

    public int getCount() {
        return mDataSet == null ? 0 : mDataSet.size();
    }

    public void setData(List<T> data) {
        mDataSet = data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mDataSet;
    }

    public void addData(List<T> data) {
        // A list is created on the first addData if none was set. The data passed in must not be
        // null, since addAll reads it.
        if (mDataSet == null) {
            mDataSet = new ArrayList<>();
        }
        mDataSet.addAll(data);
        notifyDataSetChanged();
    }

    public void clearData() {
        // With no list set this does nothing, and there is no redraw.
        if (mDataSet != null) {
            mDataSet.clear();
            notifyDataSetChanged();
        }
    }

    public T getItem(int position) {
        // getItem and removeItem expect a list to have been set first.
        return mDataSet.get(position);
    }

    public void removeItem(int position) {
        mDataSet.remove(position);
        // Only one row is reported removed, so the rows after it move up with an animation instead
        // of the whole list redrawing.
        notifyItemRemoved(position);
    }

    public boolean isLastPage() {
        return mLastPage;
    }

    public void setLastPage(boolean lastPage) {
        mLastPage = lastPage;
    }

    public abstract class AppViewHolder extends RecyclerView.ViewHolder {

        public AppViewHolder(@LayoutRes int id) {
            // Inflates against the adapter's RecyclerView without attaching to it, so the parent's
            // layout params apply.
            super(LayoutInflater.from(getContext()).inflate(id, getRecyclerView(), false));
        }

        public abstract void onBindView(int position);

        /**
         * Looks the view up on every call; nothing is cached.
         */
        public <V extends View> V findViewById(@IdRes int id) {
            return itemView.findViewById(id);
        }
    }
}
