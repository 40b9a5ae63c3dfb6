/*
 * Runs the ECG collection screen: it builds the views, shows a hint picture and texts chosen from
 * the stored collection device type, and starts a connection on its own for one device type when
 * no USB device is attached. Base-class callbacks for connection success or failure and for
 * recording start, ticks and finish switch the screen between an idle layout and a timing layout.
 * Clicks lead to the start/stop dialogs, the record-mode chooser or the other-patient list, whose
 * results return through onActivityResult under request codes 20046 and 10001. The selected
 * patient's phone is kept in the static EcgCollectHelper.otherPatientPhone and cleared when
 * recording ends, when the connection fails, or through showLowBatteryWarning.
 */
package com.calnenex.snapecg.user.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.ble.EcgCollectHelper;
import com.calnenex.snapecg.user.ble.EcgSdkHelper;
import com.calnenex.snapecg.user.config.AppConstants;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.OtherPatient;
import com.calnenex.snapecg.user.domain.event.ConnectTimeOut;
import com.calnenex.snapecg.user.domain.event.MessageEvent;
import com.calnenex.snapecg.user.event.connect_event.ConnectionFailed;
import com.calnenex.snapecg.user.event.connect_event.ConnectionSuccess;
import com.calnenex.snapecg.user.event.record_event.RecordFinished;
import com.calnenex.snapecg.user.event.record_event.RecordStart;
import com.calnenex.snapecg.user.event.record_event.UpdateSeconds;
import com.calnenex.snapecg.user.ui.BleDeviceListActivity;
import com.calnenex.snapecg.user.ui.ChooseRecordModeActivity;
import com.calnenex.snapecg.user.ui.EcgRecordActivity;
import com.calnenex.snapecg.user.ui.LoginActivity;
import com.calnenex.snapecg.user.ui.OtherPatientListActivity;
import com.calnenex.snapecg.user.ui.X5WebViewActivity;
import com.calnenex.snapecg.user.ui.view.CustomIndicator;
import com.calnenex.snapecg.user.ui.view.ProgressWheel;
import com.calnenex.snapecg.user.util.AnimationUtil;
import com.calnenex.snapecg.user.util.DateUtil;
import com.calnenex.snapecg.user.util.GlideUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollectECGFragment extends CollectBaseFragment {

	/**
	 * Receives every status flag passed to onStatusUpdate.
	 */
	protected CustomIndicator customIndicator;
	protected ImageView heartWarnPic;
	/**
	 * Fills only in timed modes; it is reset when a recording starts and when the idle layout is
	 * restored.
	 */
	protected ProgressWheel progressWheel;
	// 开始采集view
	protected View startLayout;
	protected View startButton;
	// 采集中的view
	protected View timeLayout;
	protected TextView timeText;
	protected TextView residueText;
	protected TextView stopCollectText;
	protected TextView acquisitionModeText;
	protected LinearLayout collectForOthersLayout;
	//疑似房颤
	protected LinearLayout suspectedFibrillationLayout;
	
	protected TextView otherPatientText;
	/**
	 * Last patient returned by the other-patient list; it is replaced on each OK result.
	 */
	protected OtherPatient otherPatient;
	

	private TextView warnTitleTop; // top_hint

	private ImageView deviceSrc; // 设备示意图
	private TextView warnTitleBottom; // bottom_hint

	private TextView cannotConnectText;
	
	private View disconnectDeviceLayout;
	private View batteryLayout;
	
	// 提示点击心脏动画
	private FrameLayout tipHeartBgLayout;
	/**
	 * Moved by tipAnimator toward the centre of ecgBrowser and hidden once that animation ends or
	 * is cancelled.
	 */
	private ImageView tipHeartClickImage;
	// 心脏动画
	private AnimatorSet tipAnimator;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		View view = inflater.inflate(R.layout.fragment_collect_ecg, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancelling runs onAnimationCancel, which also stores the tip as shown, so pausing during
		// the tip keeps it from appearing again.
		if (tipAnimator != null && tipAnimator.isRunning()) {
			tipAnimator.cancel();
		}
	}
	
	@Override
	protected void initViews(View rootView) {
		// Inherited views such as ecgBrowser, deviceListText and progressBar are used right after
		// this call, so it has to stay first.
		super.initViews(rootView);
		customIndicator = (CustomIndicator) rootView.findViewById(R.id.indicator);
		heartWarnPic = (ImageView) rootView.findViewById(R.id.heart_warn_pic);
		
		rootView.findViewById(R.id.ecgBrowser_layout).setOnClickListener(this);
		ecgBrowser.setOnClickListener(this);
		collectForOthersLayout = (LinearLayout) rootView.findViewById(R.id.ll_collect_for_others);
		collectForOthersLayout.setOnClickListener(this);
		otherPatientText = (TextView) rootView.findViewById(R.id.tv_other_patient);
		progressWheel = (ProgressWheel) rootView.findViewById(R.id.progressBarCollect);
		startButton = rootView.findViewById(R.id.start);
		startLayout = rootView.findViewById(R.id.start_layout);
		startLayout.setOnClickListener(this);
		timeLayout = rootView.findViewById(R.id.time_layout);
		timeLayout.setOnClickListener(this);
		timeText = (TextView) rootView.findViewById(R.id.time);
		stopCollectText = (TextView) rootView.findViewById(R.id.ecg_stop_collect_progresswheel);
		residueText = (TextView) rootView.findViewById(R.id.ecg_collect_residue);
		acquisitionModeText = (TextView) rootView.findViewById(R.id.acquisition_mode);
		acquisitionModeText.setOnClickListener(this);
		
		tipHeartBgLayout = (FrameLayout) rootView.findViewById(R.id.fl_tip_heart_bg);
		tipHeartClickImage = (ImageView) rootView.findViewById(R.id.iv_tip_heart_click);
		// 疑似房颤
		suspectedFibrillationLayout = (LinearLayout) rootView.findViewById(R.id.ll_suspected_fibrillation);
		warnTitleTop = (TextView) rootView.findViewById(R.id.warn_title_top);
		warnTitleBottom = (TextView) rootView.findViewById(R.id.warn_title_bottom);

		cannotConnectText = (TextView) rootView.findViewById(R.id.can_not_connect);
		cannotConnectText.setOnClickListener(this);
		
		disconnectDeviceLayout = rootView.findViewById(R.id.ll_disconnect_device);
		batteryLayout = rootView.findViewById(R.id.ll_battery);
		
		deviceSrc = (ImageView) rootView.findViewById(R.id.device_src);
		progressBar = (ProgressBar) rootView.findViewById(R.id.connect_progress_bar);
		// These three are visible by default; only TYPE_TWO and TYPE_FOUR hide them below. A type
		// that matches none of the branches keeps the layout's own hint texts and picture.
		deviceListText.setVisibility(View.VISIBLE);
		disconnectDeviceLayout.setVisibility(View.VISIBLE);
		batteryLayout.setVisibility(View.VISIBLE);

		// 根据设备类型显示提示
		int deviceType = SettingPrefs.getCollectionDeviceType();
		if (deviceType == SettingPrefs.CollectionDeviceType.TYPE_SIX) { // 标准
			warnTitleTop.setText(R.string.device_h19_af_top_hint);
			GlideUtil.loadImage(activity, R.drawable.device_h19_af, deviceSrc);
			warnTitleBottom.setText(R.string.device_h19_af_bottom_hint);
		} else if (deviceType == SettingPrefs.CollectionDeviceType.TYPE_ZERO) { // 标准h19
			warnTitleTop.setText(R.string.device_h19_top_hint);
			GlideUtil.loadImage(activity, R.drawable.device_h19, deviceSrc);
			warnTitleBottom.setText(R.string.device_h19_bottom_hint);
		} else if (deviceType == SettingPrefs.CollectionDeviceType.TYPE_ONE) { // b10
			warnTitleTop.setText(R.string.device_b10_top_hint);
			GlideUtil.loadImage(activity, R.drawable.device_b10, deviceSrc);
			warnTitleBottom.setText(R.string.device_b10_bottom_hint);
			
		} else if (deviceType == SettingPrefs.CollectionDeviceType.TYPE_THREE) { // h09
			warnTitleTop.setText(R.string.device_h09_top_hint);
			GlideUtil.loadImage(activity, R.drawable.device_h09, deviceSrc);
			warnTitleBottom.setText(R.string.device_h09_bottom_hint);
			
		} else if (deviceType == SettingPrefs.CollectionDeviceType.TYPE_TWO) { // u08
			deviceListText.setVisibility(View.GONE);
			disconnectDeviceLayout.setVisibility(View.GONE);
			batteryLayout.setVisibility(View.GONE);
			warnTitleTop.setText(R.string.device_u08_top_hint);
			GlideUtil.loadImage(activity, R.drawable.device_u08, deviceSrc);
			warnTitleBottom.setText(R.string.device_u08_bottom_hint);
			
		} else if (deviceType == SettingPrefs.CollectionDeviceType.TYPE_FOUR) { // h08
			deviceListText.setVisibility(View.GONE);
			disconnectDeviceLayout.setVisibility(View.GONE);
			batteryLayout.setVisibility(View.GONE);
			warnTitleTop.setText(R.string.device_h08_top_hint);
			GlideUtil.loadImage(activity, R.drawable.device_h08, deviceSrc);
			warnTitleBottom.setText(R.string.device_h08_bottom_hint);
		}
		
		// 有USB设备时设置设备模式, 否则h19自动连接
		if (EcgSdkHelper.hasEcgUsbDevice(activity)) {
			// When a USB device is attached, the device mode is set and the auto-connect below is
			// skipped, even for the TYPE_ZERO device type. A link the USB screen is still opening is
			// kept: a second USB device would replace it while it reads the device.
			if (!EcgSdkHelper.isConnecting()) {
				EcgSdkHelper.setDeviceMode(400000);
			}
			
		} else if (deviceType == SettingPrefs.CollectionDeviceType.TYPE_ZERO) {
			// The automatic connection happens only for TYPE_ZERO and only when no USB device is
			// attached.
			autoConnectDevice();
		}
	}

	// h19自动连接设备
	private void autoConnectDevice () {
		// Posting the click delays it to a later main-thread pass, so it runs after initViews has
		// returned.
		deviceListText.post(new Runnable() {
			
			@Override
			public void run() {
				deviceListText.performClick();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// The base class handles its shared view ids first; ids not listed here fall to default
		// and do nothing more.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ecgBrowser_layout:
		case R.id.ecgRealTimeBrowser: // 进入大图模式
			MobclickAgent.onEvent(getActivity(), "checkEcgBigPicture");
			startActivity(new Intent(getActivity(), EcgRecordActivity.class));
			break;
		case R.id.ll_collect_for_others: // 点击是否为他人采集
			// The login check comes before the recording check, so a logged-out user is sent to
			// login even while a recording runs.
			if (!SettingPrefs.isLoggedIn()) {
				startActivity(new Intent(activity, LoginActivity.class));
				showToast(R.string.login_first);
				return;
			}
			if (EcgSdkHelper.isRecording()) {
				showToast(R.string.is_collecting);
				return;
			}
			MobclickAgent.onEvent(getActivity(), "otherStartRecording");
			// Request code 10001 is matched in onActivityResult, which reads the chosen patient.
			startActivityForResult(new Intent(getActivity(), OtherPatientListActivity.class), 10001);
			break;
		case R.id.start_layout: // 点击开始采集
		case R.id.time_layout: // 点击停止采集
			// Both layouts share one handler: with no recording running it shows the storage
			// warning, otherwise the stop dialog.
			if (!EcgSdkHelper.isRecording()) {
				// 开始录制
				EcgCollectHelper.showStorageWarning(getActivity());
			} else {
				// 停止录制
				EcgCollectHelper.showStopDialog(getActivity());
			}
			break;
		case R.id.acquisition_mode:
			// 当前是否在采集
			if (EcgSdkHelper.isRecording()) {
				showToast(R.string.cannot_change_record_mode);
				return;
			}
			// 是否在恢复测量
			if (SettingPrefs.isCheckMode()) {
				showToast(R.string.recovery_cannot_change_record_mode);
				return;
			}
			Intent intent = new Intent(getActivity(), ChooseRecordModeActivity.class);
			// Any result for 20046, whatever its result code, refreshes the mode label through
			// startBatteryBlink.
			startActivityForResult(intent, 20046);
			break;
		case R.id.can_not_connect: // 打开无法连接设备页面
			startActivity(X5WebViewActivity.createIntent(activity, "http://m.help-center.example/problem/index.php?p=connect", R.string.can_not_connect_title, null));
			break;
			
		default:
			break;
		}
	}



	@Override
	protected void onAfStateChanged(int afState, String info) {
		super.onAfStateChanged(afState, info);
		// States 1 and 2 show the suspected-fibrillation layout; any other state, 0 included,
		// hides it.
		if (afState == 1 || afState == 2) {
			suspectedFibrillationLayout.setVisibility(View.VISIBLE);
		} else {
			suspectedFibrillationLayout.setVisibility(View.GONE);
		}
	}
	
	public void showLowBatteryWarning() {
		// Only clears the chosen other patient's name and the shared phone; the null and isAdded
		// checks let it be called before the view exists or after the fragment is detached.
		if (otherPatientText != null && isAdded()) {
			otherPatientText.setText("");
			EcgCollectHelper.otherPatientPhone = "";
		}
	}

	@Override
	public void onStatusUpdate(int status) {
		super.onStatusUpdate(status);
		customIndicator.onFlag(status);
	}

	@Override
	protected void updateHeartRate(int heartRate) {
		super.updateHeartRate(heartRate);
		// Limits come from settings with defaults of 60 and 100. Example: with the alarm enabled
		// and a recording running, 110 is above 100 and starts the alarm, while 80 stops it. When
		// either condition is false the alarm is always stopped.
		int minHeartRate = SettingPrefs.getIntWithDefault("heart_rate_min", 60);
		int maxHeartRate = SettingPrefs.getIntWithDefault("heart_rate_Max", 100);
		if (EcgSdkHelper.isRecording() && SettingPrefs.getBooleanWithDefault("is_heart_rate", false)) { // 开启心率报警
			if (heartRate < minHeartRate || heartRate > maxHeartRate) {
				startAlarm();
			} else {
				stopAlarm();
			}
		} else {
			stopAlarm();
		}
		// The icon uses the fixed 60 to 100 range, not the user limits: 0 hides it, 75 shows the
		// good picture, and 55 or 120 shows the bad one.
		if (heartRate == 0) {
			heartWarnPic.setVisibility(View.INVISIBLE);
		} else if (heartRate >= 60 && heartRate <= 100) {
			heartWarnPic.setVisibility(View.VISIBLE);
			heartWarnPic.setBackgroundResource(R.drawable.ecg_diagnose_good);
		} else {
			heartWarnPic.setVisibility(View.VISIBLE);
			heartWarnPic.setBackgroundResource(R.drawable.ecg_diagnose_bad);
		}
	}

	// 点击连接按钮事件
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(MessageEvent message) {
		// 页面移除中不处理
		if (isRemoving()) {
			// Events arriving while the fragment is being removed are dropped, so its views are
			// not touched.
			return;
		}

		// Message 1 marks a connection as starting: the button is disabled and the bar is reset to
		// 0 out of 100. Message 2 restores the button and hides the bar, message 3 sets the bar's
		// progress, and any other value is ignored.
		switch (message.getMessage()) {
		case 1:
			deviceListText.setEnabled(false);
			deviceListText.setText(R.string.connecting);
			progressBar.setProgress(0);
			progressBar.setMax(100);
			progressBar.setVisibility(View.VISIBLE);
			break;
		case 2:
			deviceListText.setEnabled(true);
			deviceListText.setText(R.string.connect);
			progressBar.setVisibility(View.GONE);
			break;
		case 3:
			progressBar.setProgress(message.getProgress());
			break;

		default:
			break;
		}
	}

	// 连接超时
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onConnectTimeOutEvent(ConnectTimeOut event) {
		// The list is opened on the host activity, so the result for 10018 goes to the activity's
		// onActivityResult rather than this fragment's.
		if (isActive()) {
			if (!isHidden()) { // 此页面可见 才弹出
				activity.startActivityForResult(new Intent(activity, BleDeviceListActivity.class), 10018);
			}
		}
	}

	@Override
	public void onConnectionSuccess(ConnectionSuccess event) {
		// When the fragment is not active, all of this is skipped, including the base handling.
		if (isActive()) {
			super.onConnectionSuccess(event);
			suspectedFibrillationLayout.setVisibility(View.GONE);
			showTipAnimation();
			startBatteryBlink();
			deviceSrc.setVisibility(View.GONE);
			// The second argument is true here; the device picture is hidden because the live
			// waveform replaces it.
			EcgSdkHelper.configureBrowser(ecgBrowser, true);
		}
	}

	@Override
	public void onRecordStart(RecordStart event) {
		super.onRecordStart(event);
		timeText.setText("");
		progressWheel.resetProgress();
		startButton.setVisibility(View.GONE);
		acquisitionModeText.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the space of this row, so the layout does not shift
		// during recording.
		collectForOthersLayout.setVisibility(View.INVISIBLE);
		timeLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onUpdateSeconds(UpdateSeconds event) {
		super.onUpdateSeconds(event);
		// A mode of 0 counts elapsed time upward. Otherwise the mode is a length in seconds
		// counted down: with a mode of 60 and 15 seconds elapsed, the text shows the remaining 45
		// and the wheel shows 15 of 60.
		if (recordingMode == 0) {
			timeText.setText(DateUtil.formatDuration(event.seconds, 3));
		} else {
			timeText.setText(DateUtil.formatDuration(recordingMode - event.seconds, 2));
			progressWheel.setProgress(event.seconds, recordingMode);
		}
	}

	@Override
	public void onRecordFinished(RecordFinished event) {
		super.onRecordFinished(event);
		showToast(R.string.collect_over);
		// Puts the screen back into its idle layout after the toast.
		stopBatteryBlink();
	}

	@Override
	public void onConnectionFailed(ConnectionFailed event) {
		// As with success, the base handling is skipped unless the fragment is active.
		if (isActive()) {
			super.onConnectionFailed(event);
			suspectedFibrillationLayout.setVisibility(View.GONE);
			deviceSrc.setVisibility(View.VISIBLE);
			stopBatteryBlink();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The device picture follows the fragment's visibility; showing the fragment again shows
		// the picture even after a successful connection had hidden it.
		if (hidden) {
			deviceSrc.setVisibility(View.GONE);
		} else {
			deviceSrc.setVisibility(View.VISIBLE);
		}
	}

	// 恢复未采集状态
	private void stopBatteryBlink() {
		// Restores the idle layout: the timer is hidden and the start, mode and other-patient
		// controls come back.
		timeLayout.setVisibility(View.GONE);
		startButton.setVisibility(View.VISIBLE);
		acquisitionModeText.setVisibility(View.VISIBLE);
		collectForOthersLayout.setVisibility(View.VISIBLE);

		progressWheel.resetProgress(); // 清空
		
		// The chosen patient is dropped, so the shared phone is empty for the next recording until
		// a patient is chosen again.
		otherPatientText.setText("");
		EcgCollectHelper.otherPatientPhone = "";
	}

	// 显示当前采集模式
	protected void startBatteryBlink() {
		// Returns without change when views have not been set up.
		if (acquisitionModeText == null) {
			return;
		}
		
		int time = SettingPrefs.getAcquisitionMethods();
		residueText.setVisibility(View.VISIBLE);
		stopCollectText.setVisibility(View.INVISIBLE);

		// Only 30, 60, 180 and 300 have their own labels, each with the remaining-time text. Any
		// other value, 120 for example, gets the hand label and shows the stop text in place of
		// the remaining time.
		if (time == 30) {
			acquisitionModeText.setText(R.string.ecg_collect_30);
		} else if (time == 60) {
			acquisitionModeText.setText(R.string.ecg_collect_60);
		} else if (time == 180) {
			acquisitionModeText.setText(R.string.ecg_collect_180);
		} else if (time == 300) {
			acquisitionModeText.setText(R.string.ecg_collect_300);
		} else {
			acquisitionModeText.setText(R.string.ecg_collect_hand);
			residueText.setVisibility(View.INVISIBLE);
			stopCollectText.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result that carries data changes the patient; a missing extra clears both the
		// name and the shared phone.
		if (requestCode == 10001 && resultCode == Activity.RESULT_OK && data != null) {
			otherPatient = (OtherPatient) data.getSerializableExtra("other_patient");
			if (otherPatient != null) {
				EcgCollectHelper.otherPatientPhone = otherPatient.getPhone();
				otherPatientText.setText(otherPatient.getName());
			} else {
				EcgCollectHelper.otherPatientPhone = "";
				otherPatientText.setText("");
			}
		} else if (requestCode == 20046) {
			// The mode may have changed in the chooser, so the label is refreshed.
			startBatteryBlink();
		}
	}

	
	private void showTipAnimation() {
		// The flag defaults to true, so the tip runs only until it first ends or is cancelled.
		if (SettingPrefs.getBooleanWithDefault(AppConstants.isFirstTipHeart, true)) {
			// Two nested posts let both views be laid out first; before layout getWidth and
			// getHeight return 0.
			ecgBrowser.post(new Runnable() {
				
				@Override
				public void run() {
					final int width = ecgBrowser.getWidth();
					final int height = ecgBrowser.getHeight();
					tipHeartClickImage.post(new Runnable() {
						
						@Override
						public void run() {
							int viewWidth = tipHeartClickImage.getWidth();
							int viewHeight = tipHeartClickImage.getHeight();
							// Integer division is used: a browser 1080 wide with a 100-wide image
							// gives 540 - 50 - 10 = 480.
							float centerX = width / 2 - viewWidth / 2 - 10;
							float centerY = height / 2 - viewHeight / 2 - 10;
							tipAnimator = AnimationUtil.createTipAnimator(getActivity(), tipHeartClickImage, 1500, centerX, centerY);
							tipAnimator.addListener(new AnimatorListenerAdapter() {
								
								@Override
								public void onAnimationCancel(Animator animator) {
									super.onAnimationCancel(animator);
									// Ending and cancelling both clear the overlay, hide the image
									// and commit the flag as false, so both paths count the tip as
									// shown.
									tipHeartBgLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
									tipHeartClickImage.setVisibility(View.GONE);
									SettingPrefs.putBooleanCommit(AppConstants.isFirstTipHeart, false);
								}
								
								@Override
								public void onAnimationEnd(Animator animator) {
									super.onAnimationEnd(animator);
									tipHeartBgLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
									tipHeartClickImage.setVisibility(View.GONE);
									SettingPrefs.putBooleanCommit(AppConstants.isFirstTipHeart, false);
								}
							});
						}
					});
				}
			});
		} else {
			// Once the tip has been shown, the overlay and image are cleared right away without
			// any animation.
			tipHeartBgLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
			tipHeartClickImage.setVisibility(View.GONE);
		}
	}
}
