/*
 * Serves array entries to a wheel widget as TextViews. A passed-in view is reused whenever it is
 * already a TextView; otherwise a new centred, padded one is built. Null entries and the empty
 * padding item both show empty text. Registered observers are kept in a plain list.
 */
package com.calnenex.snapecg.user.adapter.selectcityadapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter over an array: each item is a centred TextView showing item.toString().
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private final Context context;
    private final T[] items;
    private final List<DataSetObserver> observers = new ArrayList<>();

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        // A null array counts as zero items.
        return items == null ? 0 : items.length;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An index outside 0..count-1 returns null rather than a view.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView view = convertView instanceof TextView ? (TextView) convertView : newTextView();
        T item = items[index];
        view.setText(item == null ? "" : item.toString());
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : newTextView();
        view.setText("");
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    private TextView newTextView() {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        // setTextSize(float) takes scaled pixels (sp), so the size follows the user's font-scale
        // setting.
        view.setTextSize(18);
        // Converts 8 dp to pixels; on a screen with density 2.0 the padding is 16 px, and the cast
        // drops any fraction.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, pad, 0, pad);
        return view;
    }
}
