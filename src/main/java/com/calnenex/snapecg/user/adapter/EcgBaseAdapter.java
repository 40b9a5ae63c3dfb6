/*
 * Keeps its rows in a private ArrayList. Each add, remove, set or clear method changes that list
 * and then calls notifyDataSetChanged, so the attached list view redraws. getView follows the
 * view-holder pattern: a row is inflated and given a fresh holder only when no recycled view is
 * passed in; otherwise the holder is read back from the view's tag. Subclasses supply the layout,
 * the holder and the binding.
 */
package com.calnenex.snapecg.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter base: each row is inflated once from getLayoutResId(), its holder from
 * bindHoler() is bound to it (EcgViewHoler.setConvertView) and kept as tag; bindData fills it.
 */
public abstract class EcgBaseAdapter<T, H extends EcgViewHoler> extends BaseAdapter {

    protected Context mContext;
    /**
     * getData returns this very list, so changes made through it are not announced until
     * notifyDataSetChanged is called.
     */
    private final ArrayList<T> data = new ArrayList<>();

    public EcgBaseAdapter(Context context) {
        this.mContext = context;
    }

    public abstract int getLayoutResId();

    public abstract H bindHoler();

    public abstract void bindData(View convertView, H holder, int position, T item);

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        // An out-of-range position yields null instead of throwing; bindData then receives that
        // null.
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so an item's id changes when rows are inserted or removed before
        // it.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        H holder;
        if (convertView == null) {
            // attachToRoot is false because the list view attaches the row itself.
            convertView = LayoutInflater.from(mContext).inflate(getLayoutResId(), parent, false);
            holder = bindHoler();
            holder.setConvertView(convertView);
            convertView.setTag(holder);
        } else {
            // Unchecked cast: a recycled view's tag is expected to be the holder stored in the
            // branch above.
            holder = (H) convertView.getTag();
        }
        bindData(convertView, holder, position, getItem(position));
        return convertView;
    }

    public void setData(List<T> list) {
        data.clear();
        // A null list simply leaves the adapter empty.
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addLastData(List<T> list) {
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addFirstItem(T item) {
        // Inserting at index 0 shifts every existing item down by one position.
        data.add(0, item);
        notifyDataSetChanged();
    }

    public void addLastItem(T item) {
        data.add(item);
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        // Removes only the first element equal to item (by equals); nothing changes if none
        // matches.
        data.remove(item);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public ArrayList<T> getData() {
        return data;
    }
}
