/*
 * Shows OtherPatient records as rows of list_other_people_info through EcgBaseAdapter, which this
 * class supplies with the layout id, a fresh holder and a per-row bindData. The constructor loads
 * the male, female and arrow drawables once and sizes them, so every row shares the same three
 * objects. bindData places them around the name text and fills in age, phone and note.
 */
package com.calnenex.snapecg.user.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.OtherPatient;

public class OtherPeopleInfoListAdapter extends EcgBaseAdapter<OtherPatient, OtherPeopleInfoListAdapter.ViewHolder> {
    private Drawable drawableMan, drawableWoman, drawableRight;
    private Context context;

    public OtherPeopleInfoListAdapter(Context context) {
        super(context);
        this.context = context;
        drawableMan = context.getResources().getDrawable(R.drawable.ic_sex_male);
        // setCompoundDrawables only draws drawables that have bounds, so each one is given its
        // minimum width and height here.
        drawableMan.setBounds(0, 0, drawableMan.getMinimumWidth(), drawableMan.getMinimumHeight());
        drawableWoman = context.getResources().getDrawable(R.drawable.ic_sex_female);
        drawableWoman.setBounds(0, 0, drawableWoman.getMinimumWidth(), drawableWoman.getMinimumHeight());
        drawableRight = context.getResources().getDrawable(R.drawable.ecg_arrow);
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
    }

    @Override
    public int getLayoutResId() {
        return R.layout.list_other_people_info;
    }

    @Override
    public ViewHolder bindHoler() {
        return new ViewHolder();
    }

    @Override
    public void bindData(View convertView, ViewHolder holder, int position, OtherPatient item) {
        // A sex other than "1" or "2" shows no sex icon, only the arrow.
        if ("1".equals(item.getSex()))
            holder.name.setCompoundDrawables(drawableMan, null, drawableRight, null);
        else if ("2".equals(item.getSex()))
            holder.name.setCompoundDrawables(drawableWoman, null, drawableRight, null);
        else
            holder.name.setCompoundDrawables(null, null, drawableRight, null);

        holder.name.setText(item.getName());
        // getString with an argument formats patient_age with the age value.
        holder.age.setText(context.getResources().getString(R.string.patient_age, item.getAge()));
        holder.phone.setText(item.getPhone());
        holder.describe.setText(item.getNote());
    }

    static class ViewHolder extends EcgViewHoler {
        @Bind(R.id.name)
        TextView name;
        @Bind(R.id.split_line)
        View splitLine;
        @Bind(R.id.age)
        TextView age;
        @Bind(R.id.phone)
        TextView phone;
        @Bind(R.id.describe)
        TextView describe;
    }
}
