/*
 * Base class for row holders: it stores its row view and runs ButterKnife.bind on it, filling the
 * subclass's @Bind fields once setConvertView is called.
 */
package com.calnenex.snapecg.user.adapter;

import android.view.View;

import butterknife.ButterKnife;

public class EcgViewHoler {
    private View convertView;

    public void setConvertView(View convertView) {
        this.convertView = convertView;
        ButterKnife.bind(this, convertView);
    }

    public View getConvertView() {
        return convertView;
    }
}
