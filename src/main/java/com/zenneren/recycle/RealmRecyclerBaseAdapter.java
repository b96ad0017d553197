/*
 * Base RecyclerView adapter over a list of Realm objects, leaving view creation and binding to
 * subclasses. The list must not be null, since the item count reads its size.
 */
package com.zenneren.recycle;

import android.support.v7.widget.RecyclerView;

import io.realm.RealmObject;

import java.util.List;

public abstract class RealmRecyclerBaseAdapter<VH extends RecyclerView.ViewHolder, T extends RealmObject> extends RecyclerView.Adapter<VH> {

    protected List<T> list;

    public RealmRecyclerBaseAdapter(List<T> list) {
        this.list = list;
    }

    public List<T> getItemList() {
        return list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public T getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void updateList(List<T> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    public void remove(T object) {
        list.remove(object);
        this.notifyDataSetChanged();
    }
}
