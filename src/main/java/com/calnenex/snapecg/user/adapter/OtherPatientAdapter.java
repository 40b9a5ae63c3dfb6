/*
 * Feeds a list of OtherPatient records to an Android list view, one row per patient built from the
 * item_other_patient layout. getView inflates a row and caches its child views in a ViewHolder
 * stored as the view's tag only when no recycled view is passed in; otherwise it reuses the
 * recycled view and its holder. It then fills in the name, formatted age, phone, note, a sex icon
 * and the shared row icon. setData swaps the whole list and calls notifyDataSetChanged so the list
 * view asks again for the count and the rows.
 */
package com.calnenex.snapecg.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.OtherPatient;

import java.util.ArrayList;
import java.util.List;

public class OtherPatientAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Icon drawn on every row; the arrow default holds unless a constructor taking resId replaces
     * it.
     */
    private int mIconResId = R.drawable.ecg_arrow;

    public OtherPatientAdapter(Context context) {
        mContext = context;
    }

    /**
     * getCount, getItem and getView all read this list by position; it starts empty, so an adapter
     * built with only a context shows zero rows until setData.
     */
    private List<OtherPatient> mOtherPatientList = new ArrayList<>();

    public void setData(List<OtherPatient> data) {
        // The caller's list is kept by reference, not copied.
        mOtherPatientList = data;
        notifyDataSetChanged();
    }

    public OtherPatientAdapter(Context context, int resId) {
        mContext = context;
        mIconResId = resId;
    }

    public OtherPatientAdapter(Context context, List<OtherPatient> otherPatientList, int resId) {
        mContext = context;
        mOtherPatientList = otherPatientList;
        mIconResId = resId;
    }

    @Override
    public int getCount() {
        return mOtherPatientList.size();
    }

    @Override
    public Object getItem(int i) {
        return mOtherPatientList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id names a slot in the current list rather than a
        // particular patient.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        View view;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_other_patient, null);

            viewHolder.mNameTV = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.mAgeTV = (TextView) view.findViewById(R.id.tv_age);
            viewHolder.mPhoneTV = (TextView) view.findViewById(R.id.tv_phone);
            viewHolder.mNoteTV = (TextView) view.findViewById(R.id.tv_note);
            viewHolder.mSexIV = (ImageView) view.findViewById(R.id.iv_sex);
            viewHolder.mIconIV = (ImageView) view.findViewById(R.id.iv_icon);

            // Keeping the holder as the tag lets a recycled view skip the findViewById lookups in
            // the else branch.
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        OtherPatient otherPatient = mOtherPatientList.get(i);

        viewHolder.mNameTV.setText(otherPatient.getName());

        // patient_age is a format string filled with the age value, so its placeholder must suit
        // the type getAge returns.
        String age = String.format(mContext.getString(R.string.patient_age), otherPatient.getAge());

        viewHolder.mAgeTV.setText(age);

        viewHolder.mPhoneTV.setText(otherPatient.getPhone());

        viewHolder.mNoteTV.setText(otherPatient.getNote());

        String sex = otherPatient.getSex();

        // Only the exact string "2" picks the female icon; any other value, null included, gets
        // the male icon.
        viewHolder.mSexIV.setBackgroundResource("2".equals(sex) ? R.drawable.ic_sex_female : R.drawable.ic_sex_male);

        viewHolder.mIconIV.setBackgroundResource(mIconResId);

        return view;
    }

    public class ViewHolder {
        TextView mNameTV;
        TextView mAgeTV;
        TextView mPhoneTV;
        TextView mNoteTV;
        ImageView mSexIV;
        ImageView mIconIV;
    }
}
