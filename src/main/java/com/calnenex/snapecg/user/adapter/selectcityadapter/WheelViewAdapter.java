package com.calnenex.snapecg.user.adapter.selectcityadapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface.
 * <p/>
 * ClassName: WheelViewAdapter<br/>
 */
public interface WheelViewAdapter {

    /**
     * Gets items count.
     *
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Gets a wheel item by index.
     *
     * @param index     the item index
     * @param convertView the wheel item View to be reused if possible
     * @param parent    the the parent View that this item is going to be attached to
     * @return the wheel item View
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Gets a View that displays an empty wheel item placed before the first or after
     * the last wheel item.
     *
     * @param convertView the View to be reused if possible
     * @param parent the the parent View that this item is going to be attached to
     * @return the empty item View
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     *
     * @param observer the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this adapter.
     *
     * @param observer the object to unregister.
     */
    void unregisterDataSetObserver(DataSetObserver observer);

}
