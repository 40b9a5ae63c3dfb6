/*
 * Shows server-side search results for ECG records matching the filter values passed in the
 * intent, in a list that pages with pull down and pull up. Each load posts the filters with a page
 * number. A background thread then inserts or updates every returned record in the local database.
 * After that, the main thread either replaces the list (page 1) or appends to it. Tapping a row
 * reloads that record from the database and opens its report.
 */
package com.calnenex.snapecg.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dallatec.public_library.common.pullrefresh.PullToRefreshBase;
import com.dallatec.public_library.common.pullrefresh.PullToRefreshListView;
import com.lzy.okgo.OkGo;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.adapter.HistoryAdapter;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.db.EcgDataManager;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.ResponseAnalysisHelper;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.util.DateUtil;
import com.calnenex.snapecg.user.util.EcgUtil;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class FilterHistoryActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private PullToRefreshListView pullListView;
	private HistoryAdapter adapter;
	private ArrayList<Record> records = new ArrayList<>();
	private Record selectedRecord = null;
	/**
	 * Page numbers start at 1. Pull down resets to 1 and pull up adds one before each request.
	 */
	private int page = 1;

	private View noDataLayout;

	/**
	 * The four filters come from intent extras under the keys periodTime, hates, rhythms and
	 * labers, and are sent unchanged.
	 */
	private String periodTime = "";
	private String averageHeartRate = "";
	private String normalRange = "";
	private String labels = "";

	private Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_screen_history);

		initViews();
	}

	protected void initViews() {

		setTopTitle(R.string.screen_result, true);

		periodTime = getIntent().getStringExtra("periodTime");
		averageHeartRate = getIntent().getStringExtra("hates");
		normalRange = getIntent().getStringExtra("rhythms");
		labels = getIntent().getStringExtra("labers");

		noDataLayout = findViewById(R.id.no_data_layout);

		pullListView = (PullToRefreshListView) findViewById(R.id.listview);

		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(this);
		pullListView.setOnItemClickListener(this);

		adapter = new HistoryAdapter(this);
		pullListView.setAdapter(adapter);

		// Posting waits until the list is attached, then puts it in the refreshing state.
		pullListView.post(new Runnable() {

			@Override
			public void run() {

				pullListView.setRefreshing();

			}

		});
	}

	private void updateList() {

		adapter.setData(records);
		if (records.size() > 0) {
			noDataLayout.setVisibility(View.GONE);
		} else {
			noDataLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicked positions run one ahead of the records index, so position 1 maps to records[0].
		selectedRecord = records.get(position - 1);
		// The row's record is swapped for the database copy that loadRecords stored, matched by
		// fileUniqueId.
		selectedRecord = EcgDataManager.getInstance().findRecordByUniqueId(
				selectedRecord.fileUniqueId);
		startActivity(new Intent(FilterHistoryActivity.this,
				ReportDetailsActivity.class).putExtra("record", selectedRecord));
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		page = 1;

		loadRecords();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		page += 1;

		loadRecords();
	}

	private void loadRecords() {

		String userId = SettingPrefs.getUserId();
		// The page is captured now, so the callback decides between replace and append based on
		// the page this request asked for, even if page has changed since.
		final int requestPage = page;

		String time_begin = null;
		String time_end = null;

		if (!isEmptyText(userId)) {

			if (!isEmptyText(periodTime)) {
				// periodTime is expected as two comma-separated parts. "A,B" becomes "A000000" and
				// "B235959", the start and end of their days, before being converted to unix
				// seconds. An empty periodTime sends null for both bounds.
				String[] period = periodTime.split(",");
				time_begin = period[0] + "000000";
				time_end = period[1] + "235959";
			} else {
				time_begin = null;
				time_end = null;
			}

			OkGo.<BaseResult>post(EcgUrl.FILTER_QUERY_RECORDS)
					.tag(this)
					.params("start_time_from", DateUtil.parseToFormat(time_begin, "unix_second"))
					.params("start_time_to",
							DateUtil.parseToFormat(time_end, "unix_second"))
					.params("average_heart_rate", averageHeartRate)
					.params("normal_range", normalRange).params("labels", labels)
					.params("page", page).params("max", 15)
					.execute(new JsonCallback<BaseResult>() {

				@Override
				public void onSuccess(BaseResult baseResult, Call call, Response response) {
					handleResult(baseResult, call, response);
				}

				@Override
				public void onAfter(BaseResult baseResult, Exception e) {
					handleFinished(baseResult, e);
				}

				public void handleResult(BaseResult baseResult, Call call, Response response) {
					if (isCode200()) {

						final ArrayList<Record> recordList = ResponseAnalysisHelper
								.getRecordFiles(EcgUtil.optJsonString(getResponseData(), "list"));

						if (recordList != null) {
							// Database writes run off the main thread. The list is updated only
							// after every record has been processed.
							Thread sqliteThread = new Thread() {
								@Override
								public void run() {

									// 逐个将记录入库或者更新数据库
									for (Record record : recordList) {
										Record dbRecord = database
												.findRecordByUniqueId(record.fileUniqueId);
										// A lookup whose fileUniqueId is empty counts as not
										// stored, so the record is inserted; otherwise only the
										// differences are updated.
										if (isEmptyText(dbRecord.fileUniqueId)) {
											// record 插入sqlite
											database.insertRecord(record, true);
										} else {
											// dbRecord 和 record 对比更新
											database.updateRecordDiff(
													dbRecord,
													record);
										}
									}
									// 通知主线程完成 dbRecord 与 record 的更新

									mainHandler.post(new Runnable() {

										@Override
										public void run() {
											if (requestPage == 1) {
												records = recordList;
											} else {
												records.addAll(recordList);
											}
											updateList();
										}
									});
								}
							};
							sqliteThread.start();

						} else {
							// A null list, rather than an empty one, produces the no-more-data
							// toast; page still keeps its incremented value.
							showToastRes2(R.string.no_more_data);
						}
					}
				}

				// Runs after both success and error, so the refresh indicator always stops.
				public void handleFinished(BaseResult baseResult, Exception e) {
					super.onAfter(baseResult, e);
					pullListView.onRefreshComplete();
				}
			});
		}
	}
}
