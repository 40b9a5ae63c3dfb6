/*
 * Binds the image and submit views of UploadMedicalRecordsActivity to its fields and routes clicks
 * on both to its onClick; unbind clears the fields so the activity holds no views after
 * destruction.
 */
package com.calnenex.snapecg.user.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.calnenex.snapecg.user.R;

public class UploadMedicalRecordsActivity$$ViewBinder<T extends UploadMedicalRecordsActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {

        View view;
        // findRequiredView fails if the layout lacks this id; the description string names the
        // field and method in that error.
        view = finder.findRequiredView(source, R.id.upload_medical_records_img, "field 'uploadMedicalRecordsImg' and method 'onClick'");
        target.uploadImageView = finder.castView(view, R.id.upload_medical_records_img, "field 'uploadMedicalRecordsImg'");
        // The debouncing listener drops rapid repeat clicks before forwarding to onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = finder.findRequiredView(source, R.id.submit, "field 'submit' and method 'onClick'");
        target.submitView = finder.castView(view, R.id.submit, "field 'submit'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }


    @Override
    public void unbind(T target) {
        target.uploadImageView = null;
        target.submitView = null;
    }
}
