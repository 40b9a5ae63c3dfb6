/*
 * Developer screen with three rows, each opening a dialog that setupViews builds once. One dialog
 * opens a report by record id, one switches the server environment and one switches logging. The
 * two switch dialogs write the choice to SettingPrefs, dismiss themselves and notify
 * MobclickAgent. They then end the process through AppManager's killProcessDelayed. onClick only
 * shows the prebuilt dialog for the tapped row.
 */
package com.calnenex.snapecg.user.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dallatec.public_library.basic.utils.AppManager;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.umeng.analytics.MobclickAgent;

public class DeveloperActivity extends BaseActivity {

	@Bind(R.id.view_record_id)
	RelativeLayout recordIdView;
	@Bind(R.id.view_server)
	RelativeLayout serverView;
	@Bind(R.id.view_log)
	RelativeLayout logView;

	AlertDialog recordIdDialog;
	AlertDialog serverDialog;
	AlertDialog logDialog;

	/**
	 * Option order must match the index handling in serverDialog: 0 is debug, 1 gray, 2 release,
	 * and 3 also release.
	 */
	public final String[] environments = new String[] { "测试环境", "灰度环境" , "生产环境","恢复默认环境"};

	public final String[] logSwitchOptions = new String[] { "开启", "关闭" ,"恢复默认状态"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_developer);
		ButterKnife.bind(this);
		setupViews();
	}

	protected void setupViews() {
		setTopTitle("开发者模式", true);
		recordIdView.setOnClickListener(this);
		serverView.setOnClickListener(this);
		logView.setOnClickListener(this);

		// Numeric-only input. An empty entry closes the dialog without opening anything; otherwise
		// the text is passed as the "recordId" extra to ReportDetailsActivity.
		final EditText recordIdInput = new EditText(this);
		recordIdInput.setHint("请输入RecordId");
		recordIdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		recordIdDialog = new AlertDialog.Builder(this).setTitle("设置RecordId").setView(recordIdInput)
				.setPositiveButton("打开报告", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						String recordId = recordIdInput.getText().toString();
						if (!TextUtils.isEmpty(recordId)) {
							startActivity(new Intent(DeveloperActivity.this, ReportDetailsActivity.class)
									.putExtra("recordId", recordId));
						}
					}
				}).setNegativeButton("取消", null).create();

		// Preselects the saved server type: gray gives 1 and release gives 2, while debug and any
		// other value, including null, give 0. Index 3 is never preselected.
		int serverSelectedIndex = 0;
		String serverType = SettingPrefs.getServerType();
		if (!"debug".equals(serverType)) {
			if ("gray".equals(serverType)) {
				serverSelectedIndex = 1;
			}else if ("release".equals(serverType)){
				serverSelectedIndex = 2;
			}
		}
		serverDialog = new AlertDialog.Builder(this).setTitle("设置服务器环境")
				.setSingleChoiceItems(environments, serverSelectedIndex, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						switch (i) {
							case 0:
								SettingPrefs.setServerType("debug");
								break;
							case 1:
								SettingPrefs.setServerType("gray");
								break;
							case 2:
								SettingPrefs.setServerType("release");
								break;
							// Restoring the default writes the same value as the production option
							// at index 2.
							case 3:
								SettingPrefs.setServerType("release");
								break;
						}

						serverDialog.dismiss();

						// 先关闭再杀进程
						MobclickAgent.onKillProcess(context);
						AppManager.getAppManager().killProcessDelayed(activity);
					}
				}).create();

		// Preselects 0 when logging is enabled and 1 otherwise; the restore option at index 2 also
		// disables logging and is never preselected.
		int isAlow = SettingPrefs.isLogEnabled()?0:1;
		logDialog = new AlertDialog.Builder(this).setTitle("设置日志开关").setSingleChoiceItems(logSwitchOptions, isAlow , new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						SettingPrefs.setLogEnabled(true);
						break;
					case 1:
						SettingPrefs.setLogEnabled(false);
						break;
					case 2:
						SettingPrefs.setLogEnabled(false);
						break;
				}
				logDialog.dismiss();
				// 先关闭再杀进程
				MobclickAgent.onKillProcess(context);
				AppManager.getAppManager().killProcessDelayed(activity);
			}
		}).create();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.view_record_id:
			recordIdDialog.show();
			break;
		case R.id.view_server:
			serverDialog.show();
			break;
		case R.id.view_log:
			logDialog.show();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ButterKnife.unbind(this);
	}

}
