/*
 * Loads an ECG recording, from a package file or from a raw sample array, into in-memory queues
 * and serves it back one entry at a time. For files, readHeader picks the ECG and accelerometer
 * channel types from the header and maps their rate codes to rates. MedFileApi.writeAll then
 * streams the decoded data through a listener whose callbacks append to the two queues. The read
 * methods walk each queue cyclically, and each load starts with reset, which clears the queues,
 * indexes and header values.
 */
package com.calnenex.ecg.playback;

import android.util.Log;

import com.calnenex.file.ByteHeader;
import com.calnenex.file.MedFileApi;
import com.calnenex.file.MedHeader;
import com.calnenex.file.ParseListener;
import com.calnenex.file.PackageFileReader;
import com.calnenex.file.exception.UnknowFileException;
import com.calnenex.file.exception.UnsupportedVersionException;
import com.calnenex.file.io.EcgRecordFields;
import com.calnenex.file.io.EventEntry;

import java.io.IOException;
import java.util.ArrayList;

public class EcgDataHolder {

    private PackageFileReader fileReader;
    private MedHeader ecgFile;
    private String filePath;
    private String headerTag;
    private boolean hasAccData =false;
    //录制文件的时长
    private long totalLength =0;
    //心电数据的帧率
    private int ecgRate =0;
    private int accRate =0;
    //心电数据的类型
    private byte ecgType=0;
    private int chunkCount=3;
    private int chunkSize =1024 * 4;
    private int defaultRate =200;
    private int ecgSampleCount =0;
    private long timestamp=0;

    /**
     * Each entry is one sample array as the parser delivered it, or a single value when loaded
     * with loadSamples; ecgReadIndex is the next entry to return.
     */
    private ArrayList<short[]> ecgQueue =new ArrayList<>();
    int ecgReadIndex=0;

    private ArrayList<short[]> accQueue =new ArrayList<>();
    int accReadIndex=0;

    /**
     * Loading the path already held does nothing; otherwise the previous state is cleared before
     * the reader opens the file.
     */
    public void loadFile(String filePath) throws UnknowFileException, UnsupportedVersionException, IOException {
        if(this.filePath!=null){
            if(this.filePath.equals(filePath))
                return;
        }
        reset();
        fileReader =new PackageFileReader();
        fileReader.open(filePath);
        this.filePath =filePath;
        parseFile();
    }

    /**
     * The same-path check applies here too, so new bytes under an unchanged name are not read.
     */
    public void loadFile(String filePath,byte[] bytes) throws UnknowFileException, UnsupportedVersionException, IOException {
        if(this.filePath!=null){
            if(this.filePath.equals(filePath))
                return;
        }
        reset();
        fileReader =new PackageFileReader();
        fileReader.open(bytes);
        this.filePath =filePath;
        parseFile();
    }

    /**
     * Each value becomes its own one-element array. ecgSampleCount is in whole seconds, so 1000
     * samples at 200 gives 5, and a rate of 0 throws ArithmeticException.
     */
    public void loadSamples(int sampleRate, short[] samples){
        reset();
        ecgRate =sampleRate;
        ecgSampleCount =samples.length/sampleRate;
        for (int i = 0; i < samples.length; i++) {
            short [] sample=new short[1];
            int ecgValue= samples[i] ;
            sample[0]=(short) ecgValue;
            appendEcg(sample);
        }
    }

    private void parseFile() throws UnknowFileException, UnsupportedVersionException, IOException {
        ecgFile = fileReader.getHeader();
        readHeader(ecgFile);
        timestamp = fileReader.getTotalLength();
        ecgSampleCount =fileReader.getSecondCount();
        // Only the sample and triple callbacks keep data: ECG blocks go to the ECG queue, and each
        // x, y, z triple becomes a three-element accelerometer entry.
        MedFileApi.writeAll(fileReader,new ParseListener(){
            @Override
            public void onMeasure(int sampleCount,
                                   int eventCount,
                                   int qrsCount,
                                   int refHr,
                                   int refRr) {
            }
            @Override
            public void onSamples(short[] samples) {
               appendEcg(samples);
            }

            @Override
            public void onTriple(short x, short y, short z) {
                appendAcc(new short[]{x,y,z});
            }

            @Override
            public void onEvent(EventEntry event) {
            }

            @Override
            public void onParams(EcgRecordFields fields) {
            }

            @Override
            public void accept(short value) {

            }
        });

    }


    public void readHeader(MedHeader ecgFile){
        byte[] sampleTypes = ecgFile.ids;
        byte ecgSampleType=-1;
        byte accSampleType=-1;
        int accIndex=0;
        // If several ids fall in 0..2 the last one wins; id 22 marks the accelerometer channel and
        // records its position.
        for (int i = 0; i < sampleTypes.length; i++) {
            if(isValidType(sampleTypes[i])){
                ecgSampleType = sampleTypes[i];
            }
            if(sampleTypes[i] == 22){
                accSampleType = sampleTypes[i];
                accIndex=i;
            }
        }

        // If no ECG type was found the type stays -1, and the rate falls back to 0 when the header
        // has no info for that type.
        ByteHeader ecgInfo = ecgFile.getTypeInfo(ecgSampleType);
        ecgType=ecgSampleType;
        ecgRate = ecgInfo != null ? ecgRateOf(ecgInfo.byte2) : 0;

        ByteHeader accInfo = ecgFile.getTypeInfo(accSampleType);
        // Acc data is flagged only when the header carries info for type 22; its rate code is
        // mapped through accRateOf.
        if(accInfo!=null){
            hasAccData =true;
            Log.i("EcgDataHolder", "---readEcgTypeInfo--- getAccSampleType:"+ecgFile.samples[accIndex]+",accInfo.sample:"+accInfo.byte2);
            accRate =accRateOf(accInfo.byte2);
            Log.i("EcgDataHolder", "---readEcgTypeInfo--- accSample:"+ accRate);
        }
        // The device id bytes are decoded with the platform default charset.
        headerTag =new String(ecgFile.deviceId);
        totalLength = ecgFile.recordTime;
    }

    public long getDuration(){
        return totalLength;
    }

    public int getEcgRate(){
        return ecgRate;
    }

    public int getAccRate(){
        return accRate;
    }

    public boolean hasAccData(){
        return hasAccData;
    }

    public int getDefaultRate(){
        return defaultRate;
    }

    public String getHeaderTag(){
        return headerTag;
    }

    public byte getEcgType(){
        return ecgType;
    }

    public MedHeader getEcgFile(){
        return ecgFile;
    }

    public int getEcgSampleCount(){
        return ecgSampleCount;
    }


    private void appendEcg(short[] sample){
        ecgQueue.add(sample);
    }

    /**
     * Returns null only when the queue is empty. Past the end the index wraps to 0, so playback
     * repeats the recording.
     */
    public short[] nextEcgSample(){
        if(ecgQueue.isEmpty()) {
            return null;
        }
        int size = ecgQueue.size();
        if(ecgReadIndex>=size) {
            ecgReadIndex=0;
        }
        short[] sample = ecgQueue.get(ecgReadIndex);
        ecgReadIndex++;
        return sample;
    }

    private void appendAcc(short[] sample){
        accQueue.add(sample);
    }

    /**
     * Reads cyclically, the same way as nextEcgSample; each entry holds x, y and z.
     */
    public short[] nextAccSample(){
        if(accQueue.isEmpty()) {
            return null;
        }
        int size = accQueue.size();
        if(accReadIndex>=size) {
            accReadIndex=0;
        }
        short[] sample = accQueue.get(accReadIndex);
        accReadIndex++;
        return sample;
    }

    public void reset(){
        ecgQueue.clear();
        ecgReadIndex=0;
        accQueue.clear();
        accReadIndex=0;
        fileReader=null;
        filePath=null;
        ecgRate=0;
        accRate=0;
        chunkCount=1024 * 4;
        defaultRate=200;
        ecgSampleCount=0;
        timestamp=0;
        headerTag=null;
        ecgType=0;
        hasAccData =false;
        totalLength=0;
    }

    public long getEcgQueueSize(){
        return ecgQueue.size();
    }

    public static boolean isValidType(byte type) {
        switch (type) {
            case 0:
                return true;
            case 1:
                return true;
            case 2:
                return true;
        }
        return false;
    }

    /**
     * Maps a header rate code to samples per second; for example, code 2 gives 200. Unknown codes
     * give 0, and at rate 0 the player emits no samples.
     */
    public static int ecgRateOf(byte code) {
        switch (code) {
            case 0:
                return 100;
            case 1:
                return 128;
            case 2:
                return 200;
            case 3:
                return 256;
            case 4:
                return 500;
            case 5:
                return 512;
        }
        return 0;
    }

    /**
     * Codes 1 to 3 map to 5, 25 and 50 per second; any other code gives 0.
     */
    public static int accRateOf(byte code) {
        switch (code) {
            case 1:
                return 5;
            case 2:
                return 25;
            case 3:
                return 50;
        }
        return 0;
    }
}
