/*
 * Shows how many service uses remain and when they expire, taken from the launching intent, along
 * with the share time of the record to be sent. Its send button opens BuyServiceActivity. When
 * that screen returns with request code 20040 and a record was passed in, it forwards the record
 * and its serverFileId to SendReportListActivity and closes itself, so the user goes on to pick
 * recipients.
 */
package com.calnenex.snapecg.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.domain.Record;
import com.dallatec.public_library.basic.utils.NumUtil;
import com.dallatec.public_library.basic.utils.TimeUtil;

/**
 * 发送报告前设备没有可用服务次数时显示：剩余次数、有效期和要发送的记录时间，
 * 去购买服务卡；购买后回到这里，接着选择发送对象
 */
public class GetServiceActivity extends BaseActivity {

    private Record record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_service);
        setTitleWithBack(R.string.get_service);

        record = (Record) getIntent().getSerializableExtra("record");
        String activeAmount = getIntent().getStringExtra("active_amount");
        String expireTime = getIntent().getStringExtra("expire_time");
        // expire_time arrives as a count of seconds in a string, and multiplying by 1000 gives the
        // milliseconds that longToString formats; for example "86400" becomes 86400000. A missing
        // expiry shows "--" and a missing amount shows "0".
        if (!TextUtils.isEmpty(expireTime)) {
            expireTime = TimeUtil.longToString(NumUtil.parseLong(expireTime) * 1000, "yyyy-MM-dd");
        }
        ((TextView) findViewById(R.id.get_service_info)).setText(getString(R.string.get_service_text,
                TextUtils.isEmpty(activeAmount) ? "0" : activeAmount, TextUtils.isEmpty(expireTime) ? "--" : expireTime));
        ((TextView) findViewById(R.id.get_service_record)).setText(getString(R.string.get_service_record,
                getIntent().getStringExtra("shareTime")));
        findViewById(R.id.get_service_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.get_service_send) {
            startActivityForResult(new Intent(this, BuyServiceActivity.class), 20040);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and the record are tested, so any return from the purchase screen
        // moves on; without a record the activity simply stays open.
        if (requestCode == 20040 && record != null) {
            startActivity(new Intent(this, SendReportListActivity.class)
                    .putExtra("record", record)
                    .putExtra("serverFileId", record.serverFileId));
            finish();
        }
    }
}
