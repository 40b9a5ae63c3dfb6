/*
 * Lists the fibrillation episodes of a record passed in the intent. Choosing one returns its start
 * time to the caller. The record is reloaded through RecordXml to fill in its episodes before the
 * adapter is built. Tapping an item returns the first occurrence time with result code 20049,
 * while the confirm button closes with no result.
 */
package com.calnenex.snapecg.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.adapter.FibrillationAdapter;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.domain.RecordFibrillationInfo;
import com.calnenex.snapecg.user.domain.RecordFibrillations;
import com.calnenex.snapecg.user.util.RecordXml;

public class FibrillationActivity extends BaseActivity {
    private ListView listView;
    private Button confirmButton;
    private RecordFibrillations selectedFibrillations;
    private FibrillationAdapter adapter;
    private Record record;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_fibrillation);
        initViews();

        // A touch outside the window closes the screen with no result, as the confirm button does.
        setFinishOnTouchOutside(true);

        record = (Record) getIntent().getSerializableExtra("record");

        // The record from the intent is replaced by the one loadFibrillations returns, whose
        // recordFibrillations list feeds the adapter.
        record = RecordXml.loadFibrillations(record);

        adapter = new FibrillationAdapter(this, record.recordFibrillations);
        listView.setAdapter(adapter);
    }


    private void initViews() {
        listView = (ListView) findViewById(R.id.list_item_fibrillation);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedFibrillations = (RecordFibrillations) adapter.getItem(position);
                Intent intent = new Intent();
                // Only the first info's occurrence time is sent. This assumes each listed group
                // holds at least one entry.
                intent.putExtra("startTime", ((RecordFibrillationInfo) selectedFibrillations.getRecordFibrillationInfos().get(0)).getOccurrenceTime());
                setResult(20049, intent);
                finish();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without setResult, so the caller gets no start time.
                FibrillationActivity.this.finish();
            }
        });

    }
}
