/*
 * Looks up the five feedback views by id and assigns them to UserFeedbackActivity's fields. It
 * attaches no click listeners; the activity sets those itself in initViews. Each lookup fails if
 * the id is missing from the layout, and unbind nulls all five fields so the activity holds no
 * views after destruction.
 */
package com.calnenex.snapecg.user.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calnenex.snapecg.user.R;

public class UserFeedbackActivity$$ViewBinder<T extends UserFeedbackActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T activity, Object source) {
        // Each cast must match the view type in the layout, or castView fails with the field name
        // from the description string.
        activity.phoneInput = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.user_feedback_phone, "field 'user_feedback_phone'"), R.id.user_feedback_phone, "field 'user_feedback_phone'");
        activity.messageInput = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.user_feedback_msg, "field 'user_feedback_msg'"), R.id.user_feedback_msg, "field 'user_feedback_msg'");
        activity.imageView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.user_feedback_img, "field 'user_feedback_img'"), R.id.user_feedback_img, "field 'user_feedback_img'");
        activity.commitButton = (Button) finder.castView((View) finder.findRequiredView(source, R.id.user_feedback_commit, "field 'user_feedback_commit'"), R.id.user_feedback_commit, "field 'user_feedback_commit'");
        activity.lengthLimitText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_length_limit, "field 'textLengthLimit'"), R.id.tv_length_limit, "field 'textLengthLimit'");
    }


    @Override
    public void unbind(T activity) {
        activity.phoneInput = null;
        activity.messageInput = null;
        activity.imageView = null;
        activity.commitButton = null;
        activity.lengthLimitText = null;
    }
}
