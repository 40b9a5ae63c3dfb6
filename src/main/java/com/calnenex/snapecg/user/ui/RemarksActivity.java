/*
 * Edits the note and six labels of one ECG record, passed in as the record extra, and saves them
 * to the server before changing the local copy. initViews copies record.labelArr into the check
 * boxes and into six boolean fields. onCheckedChanged keeps those fields in step with the boxes
 * and makes two pairs of boxes exclusive. The operation button gathers the fields for saveRemark.
 * Only after the server reports success is the record updated, stored through EcgDataManager and
 * returned to the caller with result code 10020.
 */
package com.calnenex.snapecg.user.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dallatec.public_library.basic.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.EcgApplication;
import com.calnenex.snapecg.user.db.EcgDataManager;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.util.LabelUtil;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Call;
import okhttp3.Response;

public class RemarksActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    boolean[] labelFlags;
    private EditText etRemarks;
    private TextView tvCount;
    private CheckBox painCheck, takeMedicineCheck, notTakeMedicineCheck, sportsCheck, notEatCheck, eatCheck;
    private Record record;
    private String pendingText;
    private String pendingTitle;
    /**
     * Label state that is sent on save, in labelArr order: pain, take medicine, not take medicine,
     * sports, not eat, eat.
     */
    private boolean painChecked = false;
    private boolean takeMedicineChecked = false;
    private boolean notTakeMedicineChecked = false;
    private boolean sportsChecked = false;
    private boolean notEatChecked = false;
    private boolean eatChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remarks);
        MobclickAgent.onEvent(this, "EcgNote");
        // The record must be present, with a labelArr of at least six entries and a non-null note,
        // because initViews reads both without checks.
        record = (Record) getIntent().getSerializableExtra("record");
        initViews();
    }

    protected void initViews() {
        setTopTitle(R.string.remind_remark, true);
        View operation = findViewById(R.id.operation);
        operation.setVisibility(View.VISIBLE);
        operation.setOnClickListener(this);

        TextView titleRight = (TextView) findViewById(R.id.top_title_right);
        tvCount = (TextView) findViewById(R.id.tv_ding);

        titleRight.setText(EcgApplication.getAppContext().getString(R.string.add_remiad_save_date));
        titleRight.setTextColor(Color.parseColor("#FFFFFF"));

        etRemarks = (EditText) findViewById(R.id.et_remarks);
        // The watcher is attached before the note is filled in, so the setText below also sets the
        // counter to the starting length.
        etRemarks.addTextChangedListener(this);
        View llLabelBar = findViewById(R.id.label_bar);
        llLabelBar.setVisibility(View.VISIBLE);
        painCheck = (CheckBox) findViewById(R.id.pain);
        takeMedicineCheck = (CheckBox) findViewById(R.id.take_medicine);
        notTakeMedicineCheck = (CheckBox) findViewById(R.id.not_take_medicine);
        sportsCheck = (CheckBox) findViewById(R.id.sports);
        notEatCheck = (CheckBox) findViewById(R.id.not_eat);
        eatCheck = (CheckBox) findViewById(R.id.eat);
        // Listeners are set before setChecked, so onCheckedChanged runs for each box whose state
        // changes during this setup.
        painCheck.setOnCheckedChangeListener(this);
        takeMedicineCheck.setOnCheckedChangeListener(this);
        notTakeMedicineCheck.setOnCheckedChangeListener(this);
        sportsCheck.setOnCheckedChangeListener(this);
        notEatCheck.setOnCheckedChangeListener(this);
        eatCheck.setOnCheckedChangeListener(this);
        boolean[] flags = record.labelArr;
        painCheck.setChecked(flags[0]);
        takeMedicineCheck.setChecked(flags[1]);
        notTakeMedicineCheck.setChecked(flags[2]);
        sportsCheck.setChecked(flags[3]);
        notEatCheck.setChecked(flags[4]);
        eatCheck.setChecked(flags[5]);

        // The fields are then set straight from flags, so after setup they equal the stored labels
        // regardless of what the listeners did during the setChecked calls.
        painChecked = flags[0];
        takeMedicineChecked = flags[1];
        notTakeMedicineChecked = flags[2];
        sportsChecked = flags[3];
        notEatChecked = flags[4];
        eatChecked = flags[5];

        etRemarks.setText(record.note);
        // Puts the cursor at the end of the existing note.
        etRemarks.setSelection(record.note.length());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.pain:
                painChecked = isChecked;
                break;
            case R.id.take_medicine:
                // Take medicine and not take medicine exclude each other: checking one unchecks
                // the other. Unchecking the other box also calls this method for that box with
                // isChecked false, which clears its field a second time.
                if (isChecked) {
                    notTakeMedicineCheck.setChecked(false);
                    notTakeMedicineChecked = false;
                }
                takeMedicineChecked = isChecked;
                break;
            case R.id.not_take_medicine:
                if (isChecked) {
                    takeMedicineCheck.setChecked(false);
                    takeMedicineChecked = false;
                }
                notTakeMedicineChecked = isChecked;
                break;
            case R.id.sports:
                sportsChecked = isChecked;
                break;
            // Eat and not eat follow the same exclusive rule as the medicine pair.
            case R.id.eat:
                if (isChecked) {
                    notEatCheck.setChecked(false);
                    notEatChecked = false;
                }
                eatChecked = isChecked;
                break;
            case R.id.not_eat:
                if (isChecked) {
                    eatCheck.setChecked(false);
                    eatChecked = false;
                }
                notEatChecked = isChecked;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.operation:
                // The array order must match labelArr and the order used in initViews, since index
                // i means the same label in both.
                boolean[] labels = new boolean[]{painChecked, takeMedicineChecked, notTakeMedicineChecked,
                        sportsChecked, notEatChecked, eatChecked};
                // Surrounding spaces are trimmed from the saved note, although the counter below
                // counts them.
                String note = etRemarks.getText().toString().trim();
                saveRemark(note, labels);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows the current length against 30; for example, 12 characters gives 12/30.
        int count = s.toString().length();
        tvCount.setText(count + "/30");
    }

    /**
     * Posts the record's server id, the trimmed note and the label list converted by
     * LabelUtil.boolsToIndexes. remark and labels are final so the callback can apply them after
     * the reply.
     */
    private void saveRemark(final String remark, final boolean[] labels) {
        OkGo.post(EcgUrl.MODITY_RECORD_NOTES)
                .tag(activity)
                .params("record_id", record.serverFileId)
                .params("remark", remark)
                .params("labels", LabelUtil.boolsToIndexes(labels))
                .execute(new JsonCallback(activity) {

                    @Override
                    public void onSuccess(Object o, Call call, Response response) {
                        BaseResult resultInfo = (BaseResult) o;
                        onSaveResult(resultInfo, call, response);
                    }

                    public void onSaveResult(BaseResult resultInfo, Call call, Response response) {

                        if (isCode200()) {
                            // On success the local record takes the same values that were sent,
                            // with the labels stored both as the array and as LabelUtil's bit
                            // string. It is written through EcgDataManager before being returned.
                            // Without success the record stays unchanged.
                            record.labelArr = labels;
                            record.label = LabelUtil.boolsToBitString(labels);
                            record.note = remark;
                            EcgDataManager.getInstance().updateRecord(record);
                            ToastUtils.showToast_Short(RemarksActivity.this, "保存成功");
                            Intent i = new Intent();
                            i.putExtra("record", record);
                            // The caller receives the updated record under result code 10020.
                            setResult(10020, i);
                            finish();
                        }
                    }
                });
    }
}
