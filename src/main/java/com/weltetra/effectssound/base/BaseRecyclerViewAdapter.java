/*
 * Holds the context, an inflater made from it and the item list that subclasses bind from.
 * setDataList swaps in a caller's list and redraws every row, and getItemCount reports that list's
 * size.
 */
package com.weltetra.effectssound.base;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter over a list of items that a screen hands it.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> mDataList = new ArrayList<>();

    public BaseRecyclerViewAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setDataList(List<T> dataList) {
        // Keeps the caller's list itself rather than a copy; a null list would throw at
        // getItemCount.
        mDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }
}
