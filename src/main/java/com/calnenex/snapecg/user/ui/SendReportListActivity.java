/*
 * Shows where one ECG record can be sent (platforms, third parties and doctors) and sends it to
 * the item the user picks. All three lists are filled by one request keyed by the record's server
 * file id. Each list's click handler reads the item's default price string: sentinel values stop
 * the send or redirect to another screen, and other values lead through a confirm dialog or, for a
 * priced doctor, a payment dialog to a send method. Platform and doctor sends mark the record as
 * sent (status 2) in the local store, and every successful send closes the screen. Results from
 * the failure screen started here are passed back to the caller.
 */
package com.calnenex.snapecg.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallatec.public_library.basic.utils.NumUtil;
import com.dallatec.public_library.basic.view.EcgToast;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialog;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialogAction;
import com.lzy.okgo.OkGo;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.adapter.sendReportList.DoctorListAdapter;
import com.calnenex.snapecg.user.adapter.sendReportList.PlatListAdapter;
import com.calnenex.snapecg.user.adapter.sendReportList.ThirdListAdapter;
import com.calnenex.snapecg.user.config.SettingPrefs;
import com.calnenex.snapecg.user.db.EcgDataManager;
import com.calnenex.snapecg.user.domain.BaseResult;
import com.calnenex.snapecg.user.domain.OrderBean;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.domain.measure.reportActivity.sendReport.DoctorInfo;
import com.calnenex.snapecg.user.domain.measure.reportActivity.sendReport.DoctorOther;
import com.calnenex.snapecg.user.domain.measure.reportActivity.sendReport.PlatInfo;
import com.calnenex.snapecg.user.domain.measure.reportActivity.sendReport.SendReportList;
import com.calnenex.snapecg.user.domain.measure.reportActivity.sendReport.SendToDoctorOrder;
import com.calnenex.snapecg.user.domain.measure.reportActivity.sendReport.ThirdInfo;
import com.calnenex.snapecg.user.http.EcgUrl;
import com.calnenex.snapecg.user.http.rest_api.JsonCallback;
import com.calnenex.snapecg.user.ui.widget.PayDialog;
import com.calnenex.snapecg.user.util.PayUtil;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Description:发送记录列表Activity
 */
public class SendReportListActivity extends BaseActivity {

    /**
     * ButterKnife binds these in onCreate and clears them in onDestroy, so they are null before
     * binding and after destroy.
     */
    @Bind(R.id.plat_list)
    ListView platList;
    @Bind(R.id.third_list)
    ListView thirdList;
    @Bind(R.id.doctor_list)
    ListView doctorList;

    /**
     * The adapters are created in onCreate and filled by loadSendList, and the item click handlers
     * read rows back from them by position.
     */
    PlatListAdapter platAdapter;
    ThirdListAdapter thirdAdapter;
    DoctorListAdapter doctorAdapter;
    /**
     * Comes in as the "record" extra. It must be present or the screen closes at once, and every
     * request uses its serverFileId.
     */
    Record record;

    @Bind(R.id.rl_ask_doctor)
    RelativeLayout askDoctorLayout;
    /**
     * Progress dialog for a doctor send. It is replaced on each send and dismissed by either
     * payment callback.
     */
    EcgDialog sendDialog;
    /**
     * The extra service offered with the doctor in the last pay dialog. It is set only when that
     * doctor's other-price list is non-empty, and the pay dialog's callbacks read it.
     */
    DoctorOther selectedOtherDoctor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is read before setContentView, so a missing record finishes the activity
        // without inflating or binding any views.
        record = (Record) getIntent().getSerializableExtra("record");
        if (record == null) {
            EcgToast.showToast(this, "record is null!");
            finish();
            return;
        }

        setContentView(R.layout.activity_send_report_list);

        ButterKnife.bind(this);
        setTitleWithBack(R.string.send_report);

        platAdapter = new PlatListAdapter(this);
        thirdAdapter = new ThirdListAdapter(this);
        doctorAdapter = new DoctorListAdapter(this);
        platList.setAdapter(platAdapter);
        thirdList.setAdapter(thirdAdapter);
        doctorList.setAdapter(doctorAdapter);

        // The reply arrives asynchronously and fills the adapters. The click listeners below are
        // attached in this same onCreate, before any row can be tapped.
        loadSendList(record.serverFileId);

        platList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The price string chooses the branch: -2 opens the failure screen, -1 shows the
                // server's prompt text, and any other value asks for confirmation and then posts
                // the send.
                final PlatInfo platInfo = platAdapter.getItem(position);
                float defaultPrice = NumUtil.parseFloat(platInfo.plat_default_price);
                if (defaultPrice == -2f) {
                    // Compares the record's device id with the saved device serial to choose which
                    // fail_kind the next screen receives. deviceId is dereferenced here, so it
                    // must not be null.
                    boolean isCurBounded = record.deviceId.equals(SettingPrefs.getDeviceInfoSn());
                    // Started with request code 20042 so that onActivityResult can forward that
                    // screen's result.
                    startActivityForResult(new Intent(context, SendEcgReportFailActivity.class)
                                    .putExtra("fail_kind", isCurBounded ? 20045 : 20044)
                                    .putExtra("record", record),
                            20042);
                    return;
                }
                if (defaultPrice == -1f) {
                    EcgToast.showToast(context, platInfo.prompt_msg);
                    return;
                }
                EcgDialog.build(context)
                        .title(R.string.warn_prompt)
                        .content(String.format(getString(R.string.send_report_list_info1), platInfo.plat_name))
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .onPositive(new EcgDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(EcgDialog dialog, EcgDialogAction which) {
                                // Confirming posts the record id and platform id. The screen
                                // closes only when the reply passes the code check.
                                sendRecordToPlat(record.serverFileId, platInfo.plat_id);
                            }
                        })
                        .show();
            }
        });

        thirdList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ThirdInfo thirdInfo = thirdAdapter.getItem(position);
                // Third-party rows have only the -1 case. Any other price, including 0, goes
                // straight to the confirm dialog, and no payment is made.
                float defaultPrice = NumUtil.parseFloat(thirdInfo.plat_default_price);
                if (defaultPrice == -1f) {
                    EcgToast.showToast(context, thirdInfo.prompt_msg);
                    return;
                }
                EcgDialog.build(context)
                        .title(R.string.warn_prompt)
                        .content(String.format(getString(R.string.send_report_list_info1), thirdInfo.plat_name))
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .onPositive(new EcgDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(EcgDialog dialog, EcgDialogAction which) {
                                // A third-party send needs the row's doctor id in addition to the
                                // platform id.
                                sendRecordToThird(record.serverFileId, thirdInfo.plat_id, thirdInfo.doctor_id);
                            }
                        })
                        .show();
            }
        });

        doctorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final DoctorInfo doctorInfo = doctorAdapter.getItem(position);
                // There are three doctor cases. -1 shows the prompt. Exactly 0 sends for free
                // after confirmation, with pay type "2". Any other value, e.g. "30", opens the pay
                // dialog.
                final float defaultPrice = NumUtil.parseFloat(doctorInfo.doctor_default_price);
                if (defaultPrice == -1f) {
                    EcgToast.showToast(context, doctorInfo.prompt_msg);
                    return;
                } else if (defaultPrice == 0f) {
                    EcgDialog.build(context)
                            .title(R.string.warn_prompt)
                            .content(String.format(getString(R.string.send_report_list_info1), doctorInfo.doctor_name))
                            .positiveText(R.string.confirm)
                            .negativeText(R.string.cancel)
                            .onPositive(new EcgDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(EcgDialog dialog, EcgDialogAction which) {
                                    // A free send still goes through the order flow in
                                    // sendRecordToDoctor, with price 0 and the doctor's default
                                    // service type.
                                    sendRecordToDoctor(record.serverFileId, doctorInfo.doctor_id, 0, doctorInfo.service_type_id, "2");
                                }
                            })
                            .show();
                } else {
                    showDoctorPayDialog(doctorInfo);
                }
            }
        });
    }


    /**
     * Builds the pay dialog for a doctor whose price is neither 0 nor -1. Only the first entry of
     * doctor_other_price is offered as an extra service. Both buttons compute the same order: the
     * default price, plus the extra's price and service type when the extra is ticked. Example:
     * default "30" with extra "20" ticked gives 50.0 and the extra's service_type_id; unticked it
     * gives 30.0 and the doctor's own. The positive button sends pay type "3", the negative one
     * "2".
     */
    private void showDoctorPayDialog(final DoctorInfo doctorInfo) {
        final PayDialog payDialog = new PayDialog(context);
        if (doctorInfo.doctor_other_price != null && !doctorInfo.doctor_other_price.isEmpty()) {
            // Stored in a field because the button callbacks run later and read it from there.
            selectedOtherDoctor = doctorInfo.doctor_other_price.get(0);
            payDialog.addOtherService(NumUtil.parseFloat(selectedOtherDoctor.service_price), selectedOtherDoctor.service_type_desc);
        }
        payDialog.setDefaultPrice(NumUtil.parseFloat(doctorInfo.doctor_default_price), doctorInfo.currency_symbol)
                .setPositiveCallback(new PayDialog.PayDialogCallback() {
                    @Override
                    public void onClick(PayDialog dialog, EcgDialogAction which) {
                        float price = NumUtil.parseFloat(doctorInfo.doctor_default_price);
                        String serviceId = doctorInfo.service_type_id;
                        // When ticked, the extra's service type replaces the default one, and its
                        // price is added to the default rather than substituted.
                        if (dialog.isOtherServiceSelected()) {
                            serviceId = selectedOtherDoctor.service_type_id;
                            price += NumUtil.parseFloat(selectedOtherDoctor.service_price);
                        }
                        sendRecordToDoctor(record.serverFileId, doctorInfo.doctor_id, price, serviceId, "3");
                    }
                }).setNegativeCallback(new PayDialog.PayDialogCallback() {
            @Override
            public void onClick(PayDialog dialog, EcgDialogAction which) {
                float price = NumUtil.parseFloat(doctorInfo.doctor_default_price);
                String serviceId = doctorInfo.service_type_id;
                if (dialog.isOtherServiceSelected()) {
                    serviceId = selectedOtherDoctor.service_type_id;
                    price += NumUtil.parseFloat(selectedOtherDoctor.service_price);
                }
                // Same total as the positive button; only the pay type differs.
                sendRecordToDoctor(record.serverFileId, doctorInfo.doctor_id, price, serviceId, "2");
            }
        }).show();
    }

    /**
     * Posts the record id and fills the adapters from the reply. The platform and doctor lists are
     * handed over as they are. The third-party list is shown only when non-empty; when hidden, its
     * adapter keeps whatever it held before. Nothing changes when the code check fails.
     */
    public void loadSendList(String record_id) {
        OkGo.post(EcgUrl.GET_DOCTOR_SEND_LIST)
                .tag(this)
                .params("record_id", record_id)
                .execute(new JsonCallback<BaseResult<SendReportList>>(this) {
                    @Override
                    public void onSuccess(BaseResult<SendReportList> body, Call call, Response response) {
                        handleSendList((BaseResult) body, call, response);
                    }

                    public void handleSendList(BaseResult<SendReportList> result, Call call, Response response) {
                        if (isCode200()) {
                            SendReportList reportList = result.data;
                            platAdapter.setData(reportList.plat_list);
                            if (reportList.third_list != null && !reportList.third_list.isEmpty()) {
                                thirdList.setVisibility(View.VISIBLE);
                                thirdAdapter.setData(reportList.third_list);
                            } else {
                                thirdList.setVisibility(View.GONE);
                            }
                            doctorAdapter.setData(reportList.doctor_list);
                        }
                    }
                });
    }

    /**
     * Posts the record and platform ids. On a passing reply it sets sendStatus to 2, saves it
     * through EcgDataManager, logs an analytics event, shows a toast and closes without setting a
     * result.
     */
    private void sendRecordToPlat(String record_id, String plat_id) {
        OkGo.post(EcgUrl.SEND_RECORD_TO_PLAT)
                .tag(this)
                .params("record_id", record_id)
                .params("plat_id", plat_id)
                .execute(new JsonCallback(this) {
                    @Override
                    public void onSuccess(Object body, Call call, Response response) {
                        handleSendToPlat((BaseResult) body, call, response);
                    }

                    public void handleSendToPlat(BaseResult result, Call call, Response response) {
                        if (isCode200()) {
                            // The status is changed on the in-memory record first, because
                            // updateSendStatus is handed that object.
                            record.sendStatus = 2;
                            EcgDataManager.getInstance().updateSendStatus(record);
                            MobclickAgent.onEvent(context, "shareToPlatform");
                            EcgToast.showToast(context, R.string.send_report_ok);
                            SendReportListActivity.this.finish();
                        }
                    }
                });
    }

    /**
     * Sends the record to a doctor as an order of type "3" handled by PayUtil, with a progress
     * dialog shown until either callback runs. order_price is the total from the pay dialog, or 0
     * for a free send. pay_type is the string the caller chose ("2" or "3").
     */
    private void sendRecordToDoctor(String record_id, String doctor_id, float order_price, String service_type_id, String pay_type) {
        sendDialog = EcgDialog.buildProgress(context, R.string.send_report_doctor_tip);
        sendDialog.show();

        SendToDoctorOrder orderInfo = new SendToDoctorOrder();
        orderInfo.record_id = record_id;
        orderInfo.doctor_id = doctor_id;
        orderInfo.service_type_id = service_type_id;

        OrderBean<SendToDoctorOrder> orderBean = new OrderBean<>();
        orderBean.pay_type = pay_type;
        orderBean.order_type = "3";
        orderBean.order_price = order_price;
        orderBean.order_info = orderInfo;

        PayUtil payUtil = new PayUtil();
        payUtil.pay(this, orderBean, new PayUtil.PayCallback() {
            @Override
            public void onPaySuccess(String order_id) {
                // Success mirrors the platform send: dismiss the dialog, mark the record sent,
                // save it, log the event, show a toast and close.
                sendDialog.dismiss();
                record.sendStatus = 2;
                EcgDataManager.getInstance().updateSendStatus(record);
                MobclickAgent.onEvent(context, "shareToDoctor");
                EcgToast.showToast(context, R.string.send_report_ok);
                SendReportListActivity.this.finish();
            }

            @Override
            public void onPayFailed(int errorCode) {
                // On failure only the dialog is closed. The list stays open so the user can pick
                // again, and the error code is not shown.
                sendDialog.dismiss();
            }
        });
    }

    /**
     * Posts the record, platform and doctor ids. On success it shows a toast and closes, but
     * unlike the other two sends it leaves the record's local sendStatus unchanged.
     */
    private void sendRecordToThird(String record_id, final String plat_id, final String doctor_id) {
        OkGo.post(EcgUrl.SEND_RECORD_TO_THIRD)
                .tag(this)
                .params("record_id", record_id)
                .params("plat_id", plat_id)
                .params("doctor_id", doctor_id)
                .execute(new JsonCallback(this) {
                    @Override
                    public void onSuccess(Object body, Call call, Response response) {
                        handleSendToThird((BaseResult) body, call, response);
                    }

                    public void handleSendToThird(BaseResult result, Call call, Response response) {
                        if (isCode200()) {
                            // The extra analytics event is logged only for this one platform id.
                            // The toast and the close happen for every id.
                            if ("111111".equals(plat_id)) {
                                MobclickAgent.onEvent(context, "shareToXSL");
                            }
                            EcgToast.showToast(context, R.string.send_report_ok);
                            SendReportListActivity.this.finish();
                        }
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 10028 and 20041 close this screen with result 20041, whatever resultCode they
        // came back with.
        if (requestCode == 10028 || requestCode == 20041) {
            setResult(20041);
            finish();
        }
        // The failure screen (request 20042) answers 20042 "next report" or 20041 "sent": either
        // is passed back and this screen closes; backing out of it keeps this list open.
        if (requestCode == 20042 && (resultCode == 20041 || resultCode == 20042)) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding after super sets the four bound view fields to null, so they must not be used
        // after destroy.
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.rl_ask_doctor)
    public void onAskDoctorClicked() {
        String url = "https://web.medlinker.com/h5/interlocution-pay/index.html?_opentype=trans&med_channel=simceredx&sectionId=15";
        startActivity(X5WebViewActivity.createIntent(activity, url, R.string.ask_doctor, "buyByHome"));
    }
}
