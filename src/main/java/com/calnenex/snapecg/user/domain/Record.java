/*
 * Holds one ECG record as a flat set of public fields. These cover identifiers, heart-rate and
 * activity figures kept as strings, status codes for collecting, uploading and sending, and two
 * child lists of RecordItem entries and RecordFibrillations groups. Every field starts with a
 * non-null default, so a record made with the default constructor can be read or printed at once.
 * Because it is Serializable, the element types of both lists must stay Serializable too.
 * getCreateRecordTime derives a millisecond number from the stored time string, and toString dumps
 * the fields line by line for logs.
 */
package com.calnenex.snapecg.user.domain;

import android.text.TextUtils;

import com.dallatec.public_library.basic.utils.NumUtil;
import com.google.gson.annotations.SerializedName;
import com.calnenex.snapecg.user.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class Record implements Serializable {

    /**
     * Kept fixed so that stored serialized records still read back after the class gains or loses
     * fields; changing it makes older serialized objects unreadable.
     */
    private static final long serialVersionUID = -6244821605106120938L;
    /**
     * Values for dataFileStatus are -1 and 1 through 4; a new record starts at FILE_STATUS_COLLECT
     * (1).
     */
    public static final int FILE_STATUS_ABNORMAL_DATA = -1;
    public static final int FILE_STATUS_COLLECT = 1;
    public static final int FILE_STATUS_COLLECT_COMPLETE = 2;
    public static final int FILE_STATUS_UPLOAD_SUCCESS = 3;
    public static final int FILE_STATUS_UPLOAD_FAIL = 4;
    /**
     * Values for sendStatus run from 1 to 5; a new record starts at SEND_STATUS_DEFAULT (1).
     */
    public static final int SEND_STATUS_DEFAULT = 1;
    public static final int SEND_STATUS_NO_REPLAY = 2;                                                                     //以发送，但没有回复的情况
    public static final int SEND_STATUS_NEW = 3;                                                                           //新建发送
    public static final int SEND_STATUS_REPLAY = 4;                                                                        //有回复
    public static final int SEND_STATUS_EXPIRED = 5;                                                                       //已过期
    /**
     * Unlike the status codes above, these type, device and mode values are static but not final,
     * so they are not compile-time constants and cannot be used as switch case labels.
     */
    public static int SEND_TYPE_ZERO = 0;
    public static int SEND_TYPE_ONE = 1;
    /**
     * fileType takes one of these six codes, 1 through 6, and defaults to DEVICE_TYPE_U08 (1).
     */
    public static int DEVICE_TYPE_U08 = 1;                                                                                 //设备类型
    public static int DEVICE_TYPE_A08 = 2;
    public static int DEVICE_TYPE_B10 = 3;
    public static int DEVICE_TYPE_H08 = 4;
    public static int DEVICE_TYPE_H09 = 5;
    public static int DEVICE_TYPE_H19 = 6;
    /**
     * collectModel takes one of these two values and defaults to COLLECT_MODEL_NOMAL.
     */
    public static int COLLECT_MODEL_NOMAL = 1;                                                                             //正常模式
    public static int COLLECT_MODEL_RECOVERY = 2;                                                                          //恢复模式

    /**
     * Text fields default to empty strings rather than null, so concatenation and
     * TextUtils.isEmpty checks on a fresh record see "".
     */
    public String id = "";
    public String uid = "";
    public String serverFileId = "";
    public String fileUniqueId = "";
    /**
     * Measured figures are kept as strings with "0" as the default, so callers must parse them
     * before doing arithmetic.
     */
    public String averageHeartRate = "0";
    public String normalRange = "0";
    public String suspectedRisk = "0";
    public String createRecordTime = "";
    public String duration = "";
    public String size = "";
    public String dataUrl = "";
    public String md5 = "";
    public String deviceId = "";
    public String sendTime = "";
    public String orgId = "";
    public String docId = "";
    /**
     * Both status fields are plain ints, and nothing in this class rejects values outside the
     * constant ranges above.
     */
    public int dataFileStatus = FILE_STATUS_COLLECT;
    public int sendStatus = SEND_STATUS_DEFAULT;
    /**
     * Both lists start empty, never null, and are exposed directly, so callers add to these same
     * instances.
     */
    public ArrayList<RecordItem> recordItems = new ArrayList<RecordItem>();
    public ArrayList<RecordFibrillations> recordFibrillations = new ArrayList<RecordFibrillations>();
    public String note = "";
    public String uploadTime = "";
    /**
     * label has six characters and labelArr has six entries. This class never converts one into
     * the other, so code that changes one must update the other itself.
     */
    public String label = "000000";
    public boolean[] labelArr = {false, false, false, false, false, false};
    /**
     * Gson maps the JSON key Reply_Content to this field when it reads or writes a Record.
     */
    @SerializedName("Reply_Content")
    public String sendRepaly = "";
    public boolean isFromServer = false;
    public boolean isThirdUpload = false;
    public int fileType = DEVICE_TYPE_U08;                                                                                 //文件来源
    public int sendType = SEND_TYPE_ZERO;                                                                                  //文件发送类型
    @Deprecated
    public String diagnoseId = "";
    @Deprecated
    public String diagnosisCost = "";
    public int collectModel = COLLECT_MODEL_NOMAL;                                                                         //记录采集模式
    public String stepNumber = "0";                                                                                        //步数
    public String totalHeatConsumption = "0";                                                                              //总消耗卡路里
    public String heatConsumption = "0";                                                                                   //消耗卡路里
    public String metabolicEquivalent = "0";                                                                               //代谢当量
    public String exerciseIntensity = "0";
    public String presentCadence = "0";                                                                                    //运动步频
    public String maxHeartRate = "0";                                                                                      //最大心率
    public String minHeartRate = "0";                                                                                      //最小心率
    public String pdfPath = "";                                                                                            //pdf路径
    public String samplingRate = "";                                                                                       //采样率
    public String otherPatientPhone = "";
    public String owner = "";

    public String getPdfPath() {
        return pdfPath;
    }

    public void setPdfPath(String pdfPath) {
        this.pdfPath = pdfPath;
    }

    /**
     * Returns 0 when createRecordTime is null or empty. Otherwise DateUtil converts the stored
     * string to the "unix_millisecond" form, and NumUtil.parseLong turns that text into a long, so
     * the result depends on how those two helpers treat odd input. The public field of the same
     * name stays a String; this getter only derives a number from it.
     */
    public long getCreateRecordTime() {
        if (!TextUtils.isEmpty(createRecordTime)) {
            return NumUtil.parseLong(DateUtil.parseToFormat(createRecordTime, "unix_millisecond"));
        }
        return 0;
    }

    /**
     * Prints each field on its own line. The lists print through RecordItem and
     * RecordFibrillations toString, labelArr prints through Arrays.toString, and owner is not
     * included.
     */
    @Override
    public String toString() {
        return "Record{" +
                "\n  serverFileId='" + serverFileId + '\'' +
                "\n, fileUniqueId='" + fileUniqueId + '\'' +
                "\n, uid='" + uid + '\'' +
                "\n, averageHeartRate='" + averageHeartRate + '\'' +
                "\n, normalRange='" + normalRange + '\'' +
                "\n, suspectedRisk='" + suspectedRisk + '\'' +
                "\n, createRecordTime='" + createRecordTime + '\'' +
                "\n, duration='" + duration + '\'' +
                "\n, size='" + size + '\'' +
                "\n, dataUrl='" + dataUrl + '\'' +
                "\n, md5='" + md5 + '\'' +
                "\n, deviceId='" + deviceId + '\'' +
                "\n, sendTime='" + sendTime + '\'' +
                "\n, orgId='" + orgId + '\'' +
                "\n, docId='" + docId + '\'' +
                "\n, sendStatus=" + sendStatus +
                "\n, dataFileStatus=" + dataFileStatus +
                "\n, id='" + id + '\'' +
                "\n, recordItems=" + recordItems +
                "\n, recordFibrillations=" + recordFibrillations +
                "\n, note='" + note + '\'' +
                "\n, uploadTime='" + uploadTime + '\'' +
                "\n, label='" + label + '\'' +
                "\n, labelArr=" + Arrays.toString(labelArr) +
                "\n, sendRepaly='" + sendRepaly + '\'' +
                "\n, isFromServer=" + isFromServer +
                "\n, isThirdUpload=" + isThirdUpload +
                "\n, fileType=" + fileType +
                "\n, collectModel=" + collectModel +
                "\n, sendType=" + sendType +
                "\n, diagnoseId='" + diagnoseId + '\'' +
                "\n, diagnosisCost='" + diagnosisCost + '\'' +
                "\n, stepNumber='" + stepNumber + '\'' +
                "\n, totalHeatConsumption='" + totalHeatConsumption + '\'' +
                "\n, heatConsumption='" + heatConsumption + '\'' +
                "\n, metabolicEquivalent='" + metabolicEquivalent + '\'' +
                "\n, exerciseIntensity='" + exerciseIntensity + '\'' +
                "\n, presentCadence='" + presentCadence + '\'' +
                "\n, maxHeartRate='" + maxHeartRate + '\'' +
                "\n, minHeartRate='" + minHeartRate + '\'' +
                "\n, pdfPath='" + pdfPath + '\'' +
                "\n, samplingRate='" + samplingRate + '\'' +
                "\n, otherPatientPhone='" + otherPatientPhone + '\'' +
                '}';
    }
}
