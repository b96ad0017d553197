package com.zenneren.recycle;

import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * Plain adapter over a modifiable list that the caller hands in; changes are made to that list.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {

    protected List<T> list;

    public BaseRecyclerAdapter(List<T> list) {
        this.list = list;
    }

    public List<T> getItemList() {
        return list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public T getItem(int position) {
        return list.get(position);
    }

    public void add(T item) {
        list.add(item);
        notifyItemInserted(list.size() - 1);
    }

    public void add(T item, int position) {
        list.add(position, item);
        notifyItemInserted(position);
    }

    public void addList(List<T> newList) {
        int positionStart = list.size();
        list.addAll(newList);
        notifyItemRangeInserted(positionStart, newList.size());
    }

    /**
     * Shows the given list from now on; it is used as it is, not copied.
     */
    public void updateList(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void remove(T item) {
        list.remove(item);
        notifyDataSetChanged();
    }
}
