/*
 * Renders an ECG record as a grid of images, one per 60-second segment, and opens the full-screen
 * pager when an image is tapped. ReportMaker renders one segment at a time. Each onReportCreated
 * appends the image path to the adapter and requests the next segment, so images appear in order
 * until segmentCount is reached or a failure ends the chain.
 */
package com.calnenex.snapecg.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.calnenex.paper.ReportInfo;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.adapter.RecordPicAdapter;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.util.EcgUtil;
import com.calnenex.snapecg.user.util.report.ReportMaker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 检测记录 图形界面，查看检测时所记录的所有心电图
 */
public class RecordPicActivity extends BaseActivity implements AdapterView.OnItemClickListener, ReportMaker.ReportCallback {
    Record record = null;

    GridView gridView;
    TextView waitText;
    RecordPicAdapter adapter;

    ReportInfo paperWriter;
    /**
     * Segment length in seconds; both the segment count and each segment's start offset are
     * derived from it.
     */
    int segmentSeconds = 60;
    int segmentIndex = 0;
    int segmentCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_pic);

        setTopTitle(R.string.picture_mode, true);
        MobclickAgent.onEvent(this, "preview");
        record = (Record) getIntent().getSerializableExtra("record");

        gridView = (GridView) findViewById(R.id.record_pic_grid);
        gridView.setOnItemClickListener(this);
        waitText = (TextView) findViewById(R.id.wait_text);

        adapter = new RecordPicAdapter(this);
        gridView.setAdapter(adapter);

        paperWriter = ReportMaker.buildReportData(record);

        int duration = EcgUtil.parseIntQuietly(record.duration);
        segmentIndex = 0;
        // Rounds up so a partial final minute gets its own image. Example: a 150 s record gives
        // 150 / 60 = 2 with remainder 30, so 3 segments starting at 0, 60 and 120 s.
        segmentCount = duration % segmentSeconds != 0 ? duration / segmentSeconds + 1 : duration / segmentSeconds;
        // The first segment is requested even when the count is zero; the callback then finds no
        // further segment to request.
        ReportMaker.renderReport(record, false, paperWriter, this, (short) (segmentSeconds * segmentIndex), segmentIndex);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(new Intent(this, ImagePagerActivity.class)
                .putStringArrayListExtra("image_urls", (ArrayList<String>) adapter.getData())
                .putExtra("image_index", position));
    }

    @Override
    public void onReportCreated(String createdPath, int paperFormat) {
        // Skips results delivered after the screen was destroyed, so its views are not touched.
        if (isDestroyed())
            return;

        adapter.addLastItem(createdPath);
        segmentIndex++;
        if (segmentIndex < segmentCount) {
            // The start offset is cast to short, which stays exact while 60 × segmentIndex is at
            // most 32767.
            ReportMaker.renderReport(record, false, paperWriter, this, (short) (segmentSeconds * segmentIndex), segmentIndex);
        } else {
            waitText.setVisibility(View.GONE);
            showToastRes(R.string.creating_record_pic_over);
        }
    }

    @Override
    public void onReportFailed(String message) {
        if (isDestroyed())
            return;
        waitText.setVisibility(View.GONE);
        showToast(message);
    }
}
