/*
 * Handles callbacks from the Getui push SDK: it stores the client id and turns transmitted
 * messages into actions. A payload is decoded to text and parsed into a GeTui object. It is acted
 * on only when parsing yields info and the user is logged in; its status then selects a log
 * upload, a forced-logout dialog or a system notification. The context and notificationId fields
 * are shared state: onReceiveMessageData sets context, and showNotification sets notificationId
 * before buildPendingIntent reads both, so buildPendingIntent depends on that order.
 */
package com.calnenex.snapecg.user.getui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dallatec.public_library.basic.utils.AppManager;
import com.dallatec.public_library.basic.utils.EcgLog;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.config.EcgApplication;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.domain.GeTui;
import com.calnenex.snapecg.user.event.RefreshEvent;
import com.calnenex.snapecg.user.http.ResponseAnalysisHelper;
import com.calnenex.snapecg.user.ui.FriendRequestsActivity;
import com.calnenex.snapecg.user.ui.LoginActivity;
import com.calnenex.snapecg.user.ui.MainActivity;
import com.calnenex.snapecg.user.ui.ReportDetailsActivity;
import com.calnenex.snapecg.user.ui.WelcomeActivity;
import com.calnenex.snapecg.user.ui.X5WebViewActivity;
import com.calnenex.snapecg.user.util.FeedbackLogUploader;
import com.calnenex.snapecg.user.util.FragmentProvider;

import org.greenrobot.eventbus.EventBus;

public class GeTuiIntentService extends GTIntentService {

    private static final String TAG = "GeTuiIntentService";
    /**
     * Set on each transmitted message and read by showNotification and buildPendingIntent.
     */
    private Context context;
    /**
     * Random id of the latest notification, reused as its PendingIntent request code.
     */
    private int notificationId;

    @Override
    public void onReceiveServicePid(Context context, int i) {
        EcgLog.e(TAG, "onReceiveServicePid -> " + i);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        this.context = context;

        String appid = gtTransmitMessage.getAppid();
        String taskid = gtTransmitMessage.getTaskId();
        String messageid = gtTransmitMessage.getMessageId();
        String pkg = gtTransmitMessage.getPkgName();
        String cid = gtTransmitMessage.getClientId();

        byte[] payload = gtTransmitMessage.getPayload();

        EcgLog.e(TAG, "\nonReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " + pkg + "\ncid = " + cid);

        if (payload == null) {
            EcgLog.e(TAG, "receiver payload = null");
        } else {
            // Decodes with the platform default charset, which is UTF-8 on Android.
            String data = new String(payload);
            EcgLog.e(TAG, "receiver payload = " + data);
            //  解析、处理消息
            GeTui mGeTui = ResponseAnalysisHelper.getGeTuiInfo(data);
            // Messages that fail to parse, carry no info block or arrive while logged out are
            // dropped.
            if (mGeTui == null || mGeTui.getInfo() == null || !SettingPrefs.isLoggedIn())
            {
                return;
            }
            // Negative statuses are commands, statuses 4 to 8 become notifications, and any other
            // status is ignored.
            switch (mGeTui.getStatus()) {
                case -2:
                    //  上传Log
                    FeedbackLogUploader logUploader = new FeedbackLogUploader();
                    logUploader.uploadLogs(null, null);
                    break;
                case -1:
                    //  踢下线
                    if (EcgApplication.loginOut()) {
                        showLogoffDialog();
                    }
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    showNotification(mGeTui);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        EcgLog.e(TAG, "个推 clientId=" + clientId);
        // Stored in SettingPrefs each time the SDK reports it, replacing any earlier id.
        SettingPrefs.setGeTuiUid(clientId);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {
        EcgLog.e(TAG, "onReceiveOnlineState -> " + (b ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
        EcgLog.e(TAG, "onReceiveCommandResult -> " + gtCmdMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    /**
     * 通知栏显示
     */
    private void showNotification(final GeTui content) {

        // Math.random() lies in [0,1), so multiplying by Integer.MAX_VALUE gives an id from 0 to
        // just under 2147483647; for example, 0.5 gives 1073741823. A fresh id for each message
        // keeps notifications from replacing one another, barring a rare collision.
        notificationId = (int) (Math.random() * Integer.MAX_VALUE);
        NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(content.getInfo().getContentTitle())
                .setContentText(content.getInfo().getContentText())
                .setContentIntent(buildPendingIntent(PendingIntent.FLAG_UPDATE_CURRENT, content))
                .setTicker(content.getInfo().getContentText())
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_launcher);
        manager.notify(notificationId, builder.build());
    }

    /**
     * The code argument is passed on as the PendingIntent flags, not as a request code.
     */
    public PendingIntent buildPendingIntent(int code, GeTui mGeTui) {
        // Default target for statuses 4 and 5 and any status without its own case: WelcomeActivity
        // in a new task, with the whole GeTui message as an extra.
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("getui", mGeTui);
        switch (mGeTui.getStatus()) {
            case 6:
                // Replaces the intent entirely, dropping the default flag and extra. The user
                // token is appended with '&', so the pushed URL is expected to contain a query
                // string already.
                intent = X5WebViewActivity.createIntent(context, mGeTui.getInfo().getURL() + "&token=" + SettingPrefs.getUserInfo().user_token, 0, null);
                break;
            case 7:  // 检测报告
                // setClass keeps the new-task flag and the getui extra while changing the target.
                intent.setClass(context, ReportDetailsActivity.class);
                intent.putExtra("recordId", mGeTui.getInfo().getRecordId());
                try {
                    // These side effects run when the notification is built, not when it is
                    // tapped. Any exception is printed, so the notification is still posted.
                    if (MainActivity.getInstance() != null)
                    {
                        MainActivity.getInstance().setRecordHintVisible(true);
                        EventBus.getDefault().post(new RefreshEvent());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 8:
                intent.setClass(context, FriendRequestsActivity.class);
                try {
                    // The message hint is shown only while MainActivity has an instance.
                    if (MainActivity.getInstance() != null)
                    {
                        FragmentProvider.getMineFragment().showMessageHint();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        // Using notificationId as the request code gives each notification its own PendingIntent,
        // so FLAG_UPDATE_CURRENT does not overwrite the extras of another pending notification.
        return PendingIntent.getActivity(context, notificationId, intent, code);
    }

    protected void showLogoffDialog() {
        try {
            // Uses whichever activity AppManager reports on top; with none, no dialog appears.
            Activity top = AppManager.getAppManager().getTopActivity();

            if (top != null) {
                final Activity activity = top;
                // Dialogs must be built on the UI thread, so the work is posted to the activity.
                top.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String Logoff_notification = activity.getResources().getString(R.string.Logoff_notification);
                        AlertDialog.Builder conflictBuilder = new AlertDialog.Builder(activity);
                        conflictBuilder.setTitle(Logoff_notification);
                        conflictBuilder.setMessage(R.string.connect_conflict);
                        conflictBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                activity.startActivity(new Intent(activity, LoginActivity.class));
                            }
                        });
                        // The dialog cannot be cancelled, so the user must press OK, which opens
                        // LoginActivity.
                        conflictBuilder.setCancelable(false);
                        conflictBuilder.create().show();
                    }
                });

            }


        } catch (Exception e) {
            // Any failure while locating the activity or posting the dialog is logged and
            // swallowed.
            EcgLog.e("color conflictBuilder error", e);
        }

    }

}
