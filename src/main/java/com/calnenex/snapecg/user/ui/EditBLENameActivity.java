/*
 * Lets the user rename the connected ECG recorder's Bluetooth name and saves the new name locally
 * once the device accepts it. Tapping the operation view checks the typed name first. If a
 * recording is running, a confirm dialog asks before going on; otherwise the rename starts at
 * once. Both paths send the same message to a main-looper handler, which does the rename only when
 * the recorder is present and ready.
 */
package com.calnenex.snapecg.user.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dallatec.public_library.basic.utils.EcgLog;
import com.calnenex.common.BaseRecorder;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.ble.EcgSdkHelper;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.ui.widget.ConfirmDialog;
import com.calnenex.snapecg.user.util.AppUtil;

public class EditBLENameActivity extends BaseActivity {

	EditText nameEdit;
	protected ConfirmDialog warnDialog;

	/**
	 * Message code shared by the click handler, the dialog listener and handleMessage. Both rename
	 * paths must send this exact value.
	 */
	protected final int setNameWhat = 1;

	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == setNameWhat) {

				// 判断仪器连接情况
				BaseRecorder mBaseRecorder = EcgSdkHelper.getEcgSdk()
						.getDeviceManager().getDevice();
				// With no recorder, or one that is not ready, the message is dropped and the user
				// sees no toast.
				if (mBaseRecorder != null && mBaseRecorder.isReady()) {

					// ECG output is stopped (isRecording) around the rename and restarted afterwards
					// (isConnected), as util/DeviceControl does; the pair must stay balanced.
					mBaseRecorder.isRecording();

					// try sleep
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					EcgLog.i("mBLENameET.getText().toString()  "
							+ nameEdit.getText().toString());
					// The name is read from the field again here, so a change made after the click
					// is the one sent.
					boolean b = EcgSdkHelper.getEcgSdk().setBleName(
							nameEdit.getText().toString());

					// The name is saved to preferences only when the device reports success, so
					// the stored name matches what the device accepted.
					if (b) {
						showToastRes(R.string.operation_success);
						SettingPrefs.setDeviceBleName(nameEdit.getText()
								.toString());
					} else {
						showToastRes(R.string.operation_failed);
					}
					EcgLog.i("修改蓝牙设备名称：" + b);

					// try sleep
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					mBaseRecorder.isConnected();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_ble);

		setTopTitle(R.string.tv_edit_ble, true);

		View operation = findViewById(R.id.operation);
		operation.setVisibility(View.VISIBLE);
		operation.setOnClickListener(this);

		((TextView) findViewById(R.id.top_title_right))
				.setText(R.string.add_remiad_save_date);

		nameEdit = (EditText) findViewById(R.id.et_ble_name);
		nameEdit.setText(SettingPrefs.getDeviceBleName());

		// Button index 1 confirms and sends the rename message; index 0 just closes.
		warnDialog = new ConfirmDialog(this, R.string.edit_ble_warn);
		warnDialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					break;
				case 1:
					handler.sendEmptyMessage(setNameWhat);
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.operation:
			// 验证用户名格式
			if (AppUtil.isValidUsername(nameEdit.getText().toString())) {
				// When a recording is in progress, the rename waits for the user to confirm in the
				// dialog.
				if (EcgSdkHelper.isRecording()) {
					warnDialog.show();
				} else {
					handler.sendEmptyMessage(setNameWhat);
				}
			} else {
				showToastRes(R.string.ble_name_warn);
			}
			break;
		}
	}

}
