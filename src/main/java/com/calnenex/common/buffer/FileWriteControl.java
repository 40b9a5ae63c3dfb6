/*
 * Turns a stream of callbacks into one recording split into segment files, each written by its own
 * PackageFileWriter. onRecord either opens a new record and creates its first segment, or, when
 * one is already open, closes the current segment and starts the next. onWrite appends bytes to
 * the current segment, onOpen flushes it and counts one block, and onClose finishes the last
 * segment and ends the record. The open flag, the current RecordInfo and the current writer are
 * shared by all these calls, and onWrite, onOpen and onDataComplete do nothing until onRecord has
 * set open. Created and finished segments are reported to the RecordListener as index entries.
 */
package com.calnenex.common.buffer;

import android.util.Log;

import com.calnenex.common.EcgConfig;
import com.calnenex.common.TypeInfoUtil;
import com.calnenex.file.ByteHeader;
import com.calnenex.file.PackageFileWriter;
import com.calnenex.file.RecordInfo;
import com.calnenex.sdk.SdkHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.UUID;

public class FileWriteControl implements Callbacks.StreamListener {

    /**
     * Record being written; its segments list and sizeKb grow as each segment closes, and it is
     * null between records.
     */
    private RecordInfo currentFile;

    /**
     * Blocks counted by onOpen in the current segment; createRecord sets it back to 0, so
     * buildIndexEntry stores a per-segment figure as durationSeconds.
     */
    private int fileIndex = 0;
    /**
     * Zero-based number of the current segment within the record; rollover increments it, and
     * createRecord uses it for the segment's start time and file name.
     */
    private int segmentIndex = 0;

    /**
     * Writer of the segment being filled; null while no segment is open and while the previous one
     * is being closed.
     */
    private PackageFileWriter currentSession = null;

    private RecordListener listener;

    private EcgConfig config;

    public PackageFileWriter getSession(){
        return currentSession;
    }

    public void setListener(RecordListener listener){
        this.listener = listener;
    }

    /**
     * The collector whose channels go into the file headers; without one the default is used.
     */
    public void setConfig(EcgConfig config){
        this.config = config;
    }

    /**
     * 关闭文件
     * @throws IOException
     */
    @Override
    public void onClose() throws IOException {
        Log.d("FileWriteControl", "close-----");
        // The writer is detached first, so currentSession no longer points at it once it is
        // finished; open and currentFile must still be set here, because endSession does nothing
        // when open is false and buildIndexEntry returns null without a current file.
        PackageFileWriter session = this.currentSession;
        this.currentSession = null;
        // When no record is open, closeSession writes nothing and the listener receives a null
        // index entry.
        this.closeSession(session);
        if(this.listener != null){
            this.listener.onFileEnd(this.currentFile);
        }
        this.open = false;
        this.currentFile = null;
    }

    /**
     * True from the first onRecord until onClose; it decides whether onRecord opens a record or
     * rolls over to a new segment.
     */
    private boolean open = false;

    public boolean isOpen(){
        return open;
    }

    /**
     * 开始记录
     * @param ecgInfo
     * @throws IllegalArgumentException
     * @throws IOException
     */
    @Override
    public void onRecord(RecordInfo ecgInfo) throws IllegalArgumentException, IOException {
        // A second onRecord while a record is open ignores ecgInfo and only starts the next
        // segment of the same record.
        if(this.open){
            Log.d("FileWriteControl", "start-----oneMoreFile");
            this.rollover();
        }else{
            this.open = true;
            Log.d("FileWriteControl", "start-----createFile");
            this.segmentIndex = 0;
            this.fileIndex = 0;
            // One clock reading goes to the RecordInfo constructor for a generated record and is
            // also used as the start time when none is set.
            long count = System.currentTimeMillis();
            if(ecgInfo == null)
            {
                currentFile = new RecordInfo(count, getDeviceId());
            }
            else
            {
                currentFile = ecgInfo;
            }
            // The duration restarts at 0 for each record; onOpen adds one per block.
            currentFile.durationSeconds = 0;
            // A record that brings its own start time (a .dat import, from the .dat clock) keeps it.
            if (currentFile.startTime == 0)
                currentFile.startTime = count;

            // onFileStart fires before the first segment is created, so the listener sees the
            // record before createFileName is asked for the first name.
            if (this.listener != null)
                this.listener.onFileStart(currentFile);

            PackageFileWriter session = new PackageFileWriter();
            this.createRecord(session);
        }
    }

    public void onError(Exception ex){
        if(this.listener != null){
            this.listener.onError(ex);
        }
    }

    /**
     * 创建文件记录
     * @throws IllegalArgumentException
     * @throws IOException
     */
    public void createRecord(PackageFileWriter session) throws IllegalArgumentException, IOException {
        fileIndex = 0;

        // Segment start times are spaced one hour apart from the record start: segment 2 of a
        // record starting at t gets t + 7,200,000 ms.
        long startTime = this.currentFile.startTime + this.segmentIndex * 3600 * 1000;
        // All segments of a record go into one directory named after the record, created here if
        // it is missing.
        String headerName = currentFile.name + File.separator;
        ensureDirectory(headerName);
        String fileName = null;

        if (this.listener != null){
            fileName = this.listener.createFileName(this.currentFile.id, this.segmentIndex);
        }

        // A null or empty name from the listener falls back to the start time as
        // hours-minutes-seconds plus a random UUID, so generated names of segments starting in the
        // same second still differ.
        if (fileName == null || fileName.equals("")) {
            // 时间+UUID拼接文件名
            fileName = TypeInfoUtil.formatTime(startTime, "%H-%M-%S") + "-" + UUID.randomUUID().toString();
        }

        // Headers are rebuilt from the config for every segment, so a setConfig call takes effect
        // at the next segment.
        EcgConfig ecgConfig = config != null ? config : EcgConfig.getDefault();
        HashMap<String, ByteHeader> typeInfoMap = TypeInfoUtil.buildTypeInfoFromCollector(ecgConfig);
        ByteHeader accelerateHeader = typeInfoMap.get("KEY_TYPE_INFO_ACCELERATE");
        ByteHeader accelerateAnalysisHeader = typeInfoMap.get("KEY_TYPE_INFO_ACCELERATE_ANALYSIS");
        ByteHeader ecgHeader = typeInfoMap.get("KEY_TYPE_INFO_ECG");
        ByteHeader ecgAnalysisHeader = typeInfoMap.get("KEY_TYPE_INFO_ECG_ANALYSIS");
        ByteHeader temperatureHeader = typeInfoMap.get("KEY_TYPE_INFO_TEMPERATURE");
        // Header order in the file is ECG, ECG analysis, temperature, acceleration, acceleration
        // analysis; types missing from the map are left out, and raw acceleration is included only
        // in debug mode.
        LinkedList<ByteHeader> typeIDList = new LinkedList<ByteHeader>();
        if (ecgHeader != null)
            typeIDList.add(ecgHeader);
        if (ecgAnalysisHeader != null)
            typeIDList.add(ecgAnalysisHeader);
        if (temperatureHeader != null)
            typeIDList.add(temperatureHeader);
        if (accelerateHeader != null && SdkHelper.debugMode)
            typeIDList.add(accelerateHeader);
        if (accelerateAnalysisHeader != null)
            typeIDList.add(accelerateAnalysisHeader);

        this.currentSession = session;

        Log.d("FileWriteControl", "createRecord-----");

        currentSession.write(startTime,
                headerName,
                fileName,
                getBaseTime(),
                getFactoryId(),
                (byte) 1,
                typeIDList,
                getSecretKey());

        Log.d("FileWriteControl", "createRecord=====");

        // The new segment is reported right after its header is written, before any block is
        // counted, so the entry's durationSeconds is 0 here; final figures come later through
        // onSegmentSaved.
        EcgFileInfo indexEntry = buildIndexEntry(session);
        if(this.listener != null)
            this.listener.onFileSaved(indexEntry);
    }

    /**
     * 关闭当前文件并创建下一个分段文件
     * @throws IOException
     */
    void rollover() throws IOException {
        // The old segment is detached and finished before segmentIndex advances, so writeHeader
        // and onSegmentSaved still describe it with its own block count.
        PackageFileWriter session = this.currentSession;
        this.currentSession = null;
        this.closeSession(session);
        segmentIndex++;
        session = new PackageFileWriter();
        createRecord(session);
    }

    /**
     * 获得设备的ID
     * @return
     */
    public String getDeviceId(){
        return SdkHelper.getInstance().getLabel();
    }

    /**
     * 获得当前序列号
     * 固定12位
     * @return
     */
    byte[] getFactoryId() throws IllegalArgumentException {
        // Fixed 12-byte field: each character keeps only its low 8 bits, and a shorter id leaves
        // trailing zero bytes, e.g. a 10-character name fills bytes 0 to 9.
        byte[] factoryId = new byte[12];
        String idStr = SdkHelper.getInstance().getDeviceName();
        // An empty device name is replaced by a built-in id.
        if (idStr.equals("")) {
            idStr = "A07130601001";
        }
        if (idStr == null || idStr.equals("")) {
            throw new IllegalArgumentException("no factoryid!");
        }
        char[] ids = idStr.toCharArray();
        for (int i = 0; i < ids.length; i++) {
            factoryId[i] = (byte) ids[i];
        }

        return factoryId;
    }

    /**
     * 开始记录时的开始时间
     * @return
     */
    long getBaseTime(){
        return SdkHelper.getInstance().getTimestamp();
    }

    byte[] getSecretKey(){
        return SdkHelper.getInstance().getRawData();
    }

    /**
     * 关闭已经被替换的那个文件
     * @param stream
     * @throws IOException
     */
    void closeSession(PackageFileWriter stream) throws IOException {
        // The writer is finished before its index entry is built and sent to the listener together
        // with the record.
        this.endSession(stream, false);
        EcgFileInfo indexEntry = buildIndexEntry(stream);
        if (this.listener != null)
            this.listener.onSegmentSaved(indexEntry, this.currentFile);
    }

    /**
     * 结束session，session为空或未开始记录时不处理
     * @param session,write到文件中去的信号源集合
     * @param discard
     * @throws IOException
     */
    void endSession(PackageFileWriter session, boolean discard) throws IOException {
        // A null writer or a closed record makes this a no-op, so onClose can run when nothing is
        // open.
        if (session == null) {
            return;
        }
        if (this.open == false)
            return;
        if (discard) {
            session.discard();
        } else {
            this.writeHeader(session);
            session.finish();
        }
    }

    /**
     * 将ecgInfo写入文件头中
     * @param session,要导入到文件中的ecg数据流集合
     */
    void writeHeader(PackageFileWriter session) {
        // 设置工作信息
        EcgConfig ecgConfig = config != null ? config : EcgConfig.getDefault();

        session.getStartTime();

        RecordInfo ecgInfo = this.currentFile;

        // The record's header fields are refreshed from SdkHelper and the config each time a
        // segment closes.
        ecgInfo.count = this.getBaseTime();
        ecgInfo.trendPresent = ecgConfig.getEcgType() != null;
        ecgInfo.rrPresent = ecgConfig.isAccelerometerEnabled();
        ecgInfo.mainPresent = ecgConfig.isTemperatureEnabled();
        ecgInfo.eventPresent = ecgConfig.isAccelerometerEnabled();

        EcgFileInfo entry = buildIndexEntry(session);
        // Each closed segment adds one entry to the record's segments list.
        ecgInfo.segments.add(entry);

        long size = 0;
        for (EcgFileInfo e : ecgInfo.segments) {
            size += e.sizeBytes;
        }
        // Total size over all closed segments, truncated to whole kilobytes: 1,560,000 bytes is
        // 1523.4375 KB, kept as 1523.43 by the inner step and stored as 1523.
        ecgInfo.sizeKb = (int) ((int) ((size / 1024.0f) * 100) / 100.0f);

        // Progress is reported with the record's running duration each time a segment closes.
        if (this.listener != null)
            this.listener.onProgress(ecgInfo.id, ecgInfo.durationSeconds);
    }

    /**
     *
     * @param stream,要导入到文件中的ecg数据流集合
     * @return
     */
    public EcgFileInfo buildIndexEntry(PackageFileWriter stream) {
        // Returns null without a writer or a current record, and callers pass that null on to the
        // listener.
        if (stream == null || this.currentFile == null)
            return null;
        EcgFileInfo entry = new EcgFileInfo();
        entry.label = stream.getFilePrefix();
        entry.recordId = this.currentFile.id;
        // Segment length is the number of onOpen blocks since this segment was created.
        entry.durationSeconds = fileIndex;
        entry.startMillis = stream.getStartTime();
        entry.sizeBytes = stream.getSize();
        // tags holds the segment's main path followed by its trend path.
        entry.tags.add(stream.getMainPath());
        entry.tags.add(stream.getTrendPath());
        return entry;
    }

    /**
     * 将某一数据流集合写入到文件中
     * @param index,此项为头文件的具体标注位置
     * @param data,要写入到文件中的数据内容
     * @throws IOException
     */
    @Override
    public void onWrite(int index, byte[] data) throws IOException {
        // Data arriving before onRecord or after onClose is dropped.
        if (this.open == false)
            return;
        PackageFileWriter session = this.currentSession;
        if(session != null) {
            session.writeBytes(index, data);
        }
    }

    @Override
    public void onOpen() throws IOException {
        if(this.open == false)
            return;
        PackageFileWriter session = this.currentSession;
        if (session != null) {
            // Each block is flushed as a whole and then counted; progress is reported with the
            // duration before this block is added, e.g. the third block reports 2.
            session.flushAll();
        }
        RecordInfo ecgInfo = this.currentFile;
        if (ecgInfo != null) {
            if (this.listener != null)
                this.listener.onProgress(ecgInfo.id, ecgInfo.durationSeconds);

            fileIndex++;
            ecgInfo.durationSeconds++;
        }
    }

    @Override
    public void onDataComplete(){
        if(this.open == false)
            return;
        PackageFileWriter session = this.currentSession;
        if(session != null){
            session.markFlushPending();
        }
    }

    /**
     * 判断并创建目录
     * @param outFileName
     */
    public static void ensureDirectory(String outFileName) {
        // Missing parent directories are created too; an existing path is left as it is.
        File path = new File(outFileName);
        if (!path.exists()) {
            path.mkdirs();
        }
    }
}
