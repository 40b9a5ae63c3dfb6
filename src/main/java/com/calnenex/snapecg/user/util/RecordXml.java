/*
 * Writes and reads the XML files of an ECG record with Android's XmlSerializer and XmlPullParser.
 * Fibrillation events go to recordFibrillation.xml and heart-rate recovery figures go to
 * recordRecovery.xml, both inside the record's folder, which is EcgUtil.getRecordDir(record)
 * followed by createRecordTime. Record metadata and its list of data-file items go to a path the
 * caller chooses. Each save method pairs with a reader that matches the same tag names, so a tag
 * renamed on one side must be renamed on the other. Savers report failure by returning false,
 * while readers hand back the record, null or an empty list as described at each method.
 */
package com.calnenex.snapecg.user.util;

import android.os.Build;
import android.util.Xml;

import com.dallatec.public_library.basic.utils.EcgLog;
import com.dallatec.public_library.basic.utils.NumUtil;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.domain.RecordFibrillationInfo;
import com.calnenex.snapecg.user.domain.RecordFibrillations;
import com.calnenex.snapecg.user.domain.RecordItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * RecordXML 文件管理
 */
public class RecordXml {

    /**
     * 保存心律失常信息
     */
    public static boolean saveFibrillations(Record record) {
        FileOutputStream fos = null;
        try {
            XmlSerializer serializer = Xml.newSerializer();
            // The folder name is appended to getRecordDir's string with no separator added here; a
            // directory string ending in "/" and a time of 20150210000000 give
            // .../20150210000000/recordFibrillation.xml. FileOutputStream does not create parent
            // folders, so that folder must already exist.
            File file = new File(EcgUtil.getRecordDir(record) + record.createRecordTime + "/recordFibrillation.xml");
            fos = new FileOutputStream(file);
            // The stream encoding and the encoding declared by startDocument both say utf-8, so
            // the bytes match the XML declaration; true marks the document standalone.
            serializer.setOutput(fos, "utf-8");
            serializer.startDocument("utf-8", true);
            serializer.startTag(null, "record");

            // analyticalSolution is always written as 1, and loadFibrillations reads no value from
            // it into the record.
            serializer.attribute(null, "analyticalSolution", "1");
            serializer.attribute(null, "samplingRate", record.samplingRate);
            EcgLog.i("record.samplingRate:--->    " + record.samplingRate);
            serializer.attribute(null, "recordStartTime", record.createRecordTime);
            // Each RecordFibrillations becomes one fibrillation element holding one
            // fibrillationInfo per entry, in list order; an empty list still writes a record
            // element with attributes but no children.
            for (int i = 0; i < record.recordFibrillations.size(); i++) {
                serializer.startTag(null, "fibrillation");
                ArrayList<RecordFibrillationInfo> recordFibrillationInfos = record.recordFibrillations.get(i)
                        .getRecordFibrillationInfos();
                for (int j = 0; j < recordFibrillationInfos.size(); j++) {
                    serializer.startTag(null, "fibrillationInfo");
                    RecordFibrillationInfo recordFibrillationInfo = recordFibrillationInfos.get(j);
                    // A state element is written only for state 1 or 3. For any other state no
                    // state tag appears, and loadFibrillations then never calls setState for that
                    // entry.
                    if (recordFibrillationInfo.getState() == 1) {
                        serializer.startTag(null, "state");
                        serializer.text(1 + "");
                        serializer.endTag(null, "state");
                    }
                    if (recordFibrillationInfo.getState() == 3) {
                        serializer.startTag(null, "state");
                        serializer.text(3 + "");
                        serializer.endTag(null, "state");
                    }
                    serializer.startTag(null, "rPosition");
                    // Concatenating with "" gives the decimal text of rPosition, which
                    // loadFibrillations reads back with EcgUtil.parseLong.
                    serializer.text(recordFibrillationInfo.getrPosition() + "");
                    serializer.endTag(null, "rPosition");
                    serializer.startTag(null, "occurrenceTime");
                    serializer.text(recordFibrillationInfo.getOccurrenceTime());
                    serializer.endTag(null, "occurrenceTime");
                    serializer.endTag(null, "fibrillationInfo");
                }
                serializer.endTag(null, "fibrillation");
            }

            serializer.endTag(null, "record");
            serializer.endDocument();
            // The method returns true only after the whole document has been written, flushed and
            // closed.
            fos.flush();
            fos.close();
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 解析心律失常信息
     */
    public static Record loadFibrillations(Record record) {

        File file = new File(EcgUtil.getRecordDir(record) + record.createRecordTime + "/recordFibrillation.xml");
        // No file means no saved events, so the record comes back with its existing list.
        if (!file.exists()) {
            return record;
        }
        XmlPullParser pullParser = Xml.newPullParser();
        // Groups are collected here and swapped into record.recordFibrillations only after the
        // whole document parses, so a parse error leaves the record's previous list in place.
        ArrayList<RecordFibrillations> recordFibrillationss = new ArrayList<>();
        try {
            pullParser.setInput(new FileInputStream(new File(EcgUtil.getRecordDir(record) + record.createRecordTime
                    + "/recordFibrillation.xml")), "UTF-8");
            int eventType;
            // These hold the objects being built. A fibrillation start tag opens a group and its
            // info list, and a fibrillationInfo start tag opens an info. The matching end tags
            // move each finished object up one level and reset it to null.
            ArrayList<RecordFibrillationInfo> recordFibrillationInfos = null;
            RecordFibrillationInfo recordFibrillationInfo = null;
            RecordFibrillations recordFibrillations = null;
            eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:// xml解析开始处
                        if ("record".equals(pullParser.getName())) {
                            pullParser.getAttributeValue(null, "analyticalSolution");
                        }
                        if ("fibrillation".equals(pullParser.getName())) {
                            recordFibrillations = new RecordFibrillations();
                            recordFibrillationInfos = new ArrayList<>();
                        }
                        if ("fibrillationInfo".equals(pullParser.getName())) {
                            recordFibrillationInfo = new RecordFibrillationInfo();
                        }
                        if ("state".equals(pullParser.getName())) {
                            // nextText returns the element's text and leaves the parser on that
                            // element's end tag, and the next() at the bottom of the loop steps
                            // past it. Leaf end tags such as state or rPosition therefore never
                            // reach the END_TAG case.
                            int state = EcgUtil.parseInt(pullParser.nextText());
                            // Leaf tags fill the info opened by the most recent fibrillationInfo
                            // start tag.
                            recordFibrillationInfo.setState(state);
                        }
                        if ("rPosition".equals(pullParser.getName())) {
                            long rPosition = EcgUtil.parseLong(pullParser.nextText());
                            recordFibrillationInfo.setrPosition(rPosition);
                        }
                        if ("occurrenceTime".equals(pullParser.getName())) {
                            recordFibrillationInfo.setOccurrenceTime(pullParser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:// xml解析结束处
                        if ("fibrillationInfo".equals(pullParser.getName())) {
                            // An info is kept only while a fibrillation group is open to receive
                            // it.
                            if (recordFibrillationInfos != null) {
                                recordFibrillationInfos.add(recordFibrillationInfo);
                                recordFibrillationInfo = null;
                            }
                        }
                        // The group takes the info list built since its start tag and joins the
                        // result list; both references are cleared for the next group.
                        if ("fibrillation".equals(pullParser.getName())) {
                            recordFibrillations.setRecordFibrillationInfos(recordFibrillationInfos);
                            recordFibrillationss.add(recordFibrillations);
                            recordFibrillationInfos = null;
                            recordFibrillations = null;
                        }
                        break;
                    default:
                        break;
                }
                eventType = pullParser.next();
            }
            record.recordFibrillations = recordFibrillationss;
            return record;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return record;
    }

    /**
     * 创建record元数据文件
     */
    public static boolean saveRecord(Record record, String filePath) {
        // The document is a single record element: summary fields are its attributes, followed by
        // one recordItem child per data file.
        FileOutputStream fos;
        try {
            XmlSerializer serializer = Xml.newSerializer();
            File file = new File(filePath);
            fos = new FileOutputStream(file);
            serializer.setOutput(fos, "utf-8");
            serializer.startDocument("utf-8", true);
            serializer.startTag(null, "record");

            // Every attribute value is a string field of the record, copied as is; readRecord
            // reads the same names back.
            serializer.attribute(null, "createRecordTime", record.createRecordTime);
            serializer.attribute(null, "userId", record.uid);
            serializer.attribute(null, "averageHeartRate", record.averageHeartRate);
            serializer.attribute(null, "normalRange", record.normalRange);
            serializer.attribute(null, "suspectedRisk", record.suspectedRisk);
            serializer.attribute(null, "duration", record.duration);
            serializer.attribute(null, "size", record.size);
            serializer.attribute(null, "deviceId", record.deviceId);
            // termnlOs is fixed to android and phoneModel comes from Build.MODEL of the saving
            // device; readRecord does not read either of these two back.
            serializer.attribute(null, "termnlOs", "android");
            serializer.attribute(null, "fileUniqueId", record.fileUniqueId);
            serializer.attribute(null, "phoneModel", Build.MODEL);

            // Items must be written before the record end tag; writeRecordItems lets serializer
            // exceptions propagate to the catches below.
            writeRecordItems(serializer, record.recordItems);
            serializer.endTag(null, "record");
            serializer.endDocument();
            fos.flush();
            fos.close();
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes one recordItem per list entry, in order, with fileNum, fileTime and fileName
     * children. readRecord relies on fileName to add an item, while readRecordItems relies on the
     * recordItem end tag.
     */
    public static void writeRecordItems(XmlSerializer serializer, ArrayList<RecordItem> recordItems)
            throws IllegalArgumentException, IllegalStateException, IOException {
        for (int i = 0; i < recordItems.size(); i++) {
            serializer.startTag(null, "recordItem");

            serializer.startTag(null, "fileNum");
            // fileNum is turned into text by concatenation, so 3 is written as "3".
            serializer.text(recordItems.get(i).fileNum + "");
            serializer.endTag(null, "fileNum");

            serializer.startTag(null, "fileTime");
            serializer.text(recordItems.get(i).fileTime);
            serializer.endTag(null, "fileTime");

            serializer.startTag(null, "fileName");
            serializer.text(recordItems.get(i).fileName);
            serializer.endTag(null, "fileName");

            serializer.endTag(null, "recordItem");
        }
    }

    /**
     * 读取meta文件，返回record
     */
    public static Record readRecord(File file) {
        // Returns null for a missing file or any parse or I/O error, so callers must check for
        // null. On success recordItems is replaced by the list read from the file, even when that
        // list is empty.
        if (!file.exists()) {
            return null;
        }

        // A fresh record is filled, so fields not stored in the file keep the defaults of a new
        // Record.
        Record record = new Record();
        XmlPullParser pullParser = Xml.newPullParser();
        ArrayList<RecordItem> itemList = new ArrayList<>();

        try {
            pullParser.setInput(new FileInputStream(file), "UTF-8");
            int eventType;
            RecordItem item = null;
            eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:// xml解析开始处
                        if ("record".equals(pullParser.getName())) {
                            // getAttributeValue returns null for an attribute absent from the
                            // file, so that field ends up null.
                            record.createRecordTime = pullParser.getAttributeValue(null, "createRecordTime");
                            record.uid = pullParser.getAttributeValue(null, "userId");
                            record.averageHeartRate = pullParser.getAttributeValue(null, "averageHeartRate");
                            record.normalRange = pullParser.getAttributeValue(null, "normalRange");
                            record.suspectedRisk = pullParser.getAttributeValue(null, "suspectedRisk");
                            record.duration = pullParser.getAttributeValue(null, "duration");
                            record.size = pullParser.getAttributeValue(null, "size");
                            record.deviceId = pullParser.getAttributeValue(null, "deviceId");
                            record.fileUniqueId = pullParser.getAttributeValue(null, "fileUniqueId");
                        }
                        if ("recordItem".equals(pullParser.getName())) {
                            item = new RecordItem();
                        }
                        if ("fileNum".equals(pullParser.getName())) {
                            // fileNum, fileTime and fileName set fields on the item opened by the
                            // last recordItem start tag.
                            item.fileNum = EcgUtil.parseInt(pullParser.nextText());
                        }
                        if ("fileTime".equals(pullParser.getName())) {
                            item.fileTime = pullParser.nextText();
                        }
                        if ("fileName".equals(pullParser.getName())) {
                            item.fileName = pullParser.nextText();
                            // The item joins the list when its fileName is read, not at the
                            // recordItem end tag. An item with no fileName element is never added.
                            // Fields that come after fileName still land on the same object
                            // already in the list.
                            itemList.add(item);
                        }
                        break;
                    case XmlPullParser.END_TAG:// xml解析结束处
                        break;
                    default:
                        break;

                }
                eventType = pullParser.next();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        record.recordItems = itemList;
        return record;
    }

    /**
     * 读取xml元数据文件，并返回解析出来的List信息
     */
    public static ArrayList<RecordItem> readRecordItems(File file, String recordId) {
        // Unlike readRecord, each item is stamped with the caller's recordId and added at its
        // recordItem end tag. A missing file or any exception yields a new empty list, never null,
        // and items parsed before an error are dropped.
        if (!file.exists()) {
            return new ArrayList<>();
        }
        XmlPullParser pullParser = null;
        ArrayList<RecordItem> itemList = new ArrayList<>();
        // Declared outside the try so the finally block can close it on success and on failure.
        FileInputStream fileInputStream = null;
        try {
            pullParser = Xml.newPullParser();
            fileInputStream = new FileInputStream(file);
            pullParser.setInput(fileInputStream, "UTF-8");  //为Pull解析器设置要解析的xml数据
            RecordItem recordItem = null;
            // The first event is START_DOCUMENT, which the switch passes over.
            int eventType = pullParser.getEventType(); //激发初始事件

            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {

                    case XmlPullParser.START_DOCUMENT:

                        break;

                    case XmlPullParser.START_TAG:

                        if ("recordItem".equals(pullParser.getName())) {
                            recordItem = new RecordItem();
                            recordItem.recordId = recordId;
                        }
                        if ("fileNum".equals(pullParser.getName())) {
                            // Numbers here go through NumUtil.parseInt, whereas readRecord uses
                            // EcgUtil.parseInt.
                            recordItem.fileNum = NumUtil.parseInt(pullParser.nextText());
                        }
                        if ("fileTime".equals(pullParser.getName())) {
                            recordItem.fileTime = pullParser.nextText();
                        }
                        if ("fileName".equals(pullParser.getName())) {
                            recordItem.fileName = pullParser.nextText();
                        }
                        break;

                    case XmlPullParser.END_TAG:

                        if ("recordItem".equals(pullParser.getName())) {

                            // Adding at the end tag means each item carries every child it has,
                            // whatever their order.
                            itemList.add(recordItem);
                        }
                        break;
                }

                eventType = pullParser.next();

            }
            // The finally block still runs and closes the stream before this list reaches the
            // caller.
            return itemList;
        } catch (Exception e) {
            e.printStackTrace();

        } finally {

            if (fileInputStream != null) {

                try {
                    // Errors while closing are swallowed, so they never replace the result.
                    fileInputStream.close();
                } catch (Exception e) {

                }

            }
        }

        // Reached only after an exception in the try block.
        return new ArrayList<>();

    }

    /**
     * 保存心率恢复信息
     */
    public static boolean saveRecovery(Record record) {
        // Writes eight recovery figures as child elements of recordRecovery, each holding the
        // record's string field as text. The file sits in the same record folder as
        // recordFibrillation.xml.
        FileOutputStream fos = null;
        try {
            XmlSerializer serializer = Xml.newSerializer();
            File file = new File(EcgUtil.getRecordDir(record) + record.createRecordTime + "/recordRecovery.xml");
            fos = new FileOutputStream(file);
            serializer.setOutput(fos, "utf-8");
            serializer.startDocument("utf-8", true);
            serializer.startTag(null, "recordRecovery");

            //运动总步数
            serializer.startTag(null, "stepNumber");
            serializer.text(record.stepNumber);
            serializer.endTag(null, "stepNumber");

            //总热量消耗
            serializer.startTag(null, "totalHeatConsumption");
            serializer.text(record.totalHeatConsumption);
            serializer.endTag(null, "totalHeatConsumption");

            //热量消耗
            serializer.startTag(null, "heatConsumption");
            serializer.text(record.heatConsumption);
            serializer.endTag(null, "heatConsumption");

            //代谢当量
            serializer.startTag(null, "metabolicEquivalent");
            serializer.text(record.metabolicEquivalent);
            serializer.endTag(null, "metabolicEquivalent");

            //运动强度
            serializer.startTag(null, "exerciseIntensity");
            serializer.text(record.exerciseIntensity);
            serializer.endTag(null, "exerciseIntensity");

            //当前步频
            serializer.startTag(null, "presentCadence");
            serializer.text(record.presentCadence);
            serializer.endTag(null, "presentCadence");

            //最大心率
            serializer.startTag(null, "maxHeartRate");
            serializer.text(record.maxHeartRate);
            serializer.endTag(null, "maxHeartRate");

            //最小心率
            serializer.startTag(null, "minHeartRate");
            serializer.text(record.minHeartRate);
            serializer.endTag(null, "minHeartRate");

            serializer.endTag(null, "recordRecovery");
            serializer.endDocument();
            fos.flush();
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 解析心率恢复信息
     */
    public static Record loadRecovery(Record record) {

        // The path is built the same way as in saveRecovery. A missing file returns the record
        // without changing it.
        File file = new File(EcgUtil.getRecordDir(record) + record.createRecordTime + "/recordRecovery.xml");
        if (!file.exists()) {
            return record;
        }
        XmlPullParser pullParser = Xml.newPullParser();
        try {
            pullParser.setInput(new FileInputStream(new File(EcgUtil.getRecordDir(record) + record.createRecordTime
                    + "/recordRecovery.xml")), "UTF-8");
            int eventType;
            eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:// xml解析开始处
                        // Tags are matched by name wherever they appear, and the recordRecovery
                        // root itself is not checked. Each value goes straight into the passed
                        // record as it is read, so an error midway leaves the fields read so far
                        // set and the rest as they were.
                        if ("stepNumber".equals(pullParser.getName())) {
                            record.stepNumber = pullParser.nextText();
                        }
                        if ("totalHeatConsumption".equals(pullParser.getName())) {
                            record.totalHeatConsumption = pullParser.nextText();
                        }
                        if ("heatConsumption".equals(pullParser.getName())) {
                            record.heatConsumption = pullParser.nextText();
                        }
                        if ("metabolicEquivalent".equals(pullParser.getName())) {
                            record.metabolicEquivalent = pullParser.nextText();
                        }
                        if ("exerciseIntensity".equals(pullParser.getName())) {
                            record.exerciseIntensity = pullParser.nextText();
                        }
                        if ("presentCadence".equals(pullParser.getName())) {
                            record.presentCadence = pullParser.nextText();
                        }
                        if ("maxHeartRate".equals(pullParser.getName())) {
                            record.maxHeartRate = pullParser.nextText();
                        }
                        if ("minHeartRate".equals(pullParser.getName())) {
                            record.minHeartRate = pullParser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:// xml解析结束处
                        break;
                    default:
                        break;
                }
                eventType = pullParser.next();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return record;
    }

}
