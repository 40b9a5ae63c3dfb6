/*
 * Turns decoded Record2 blocks into sample files written through SampleFileWriter. writeBlock
 * walks the records in order. A type 19 record starts a new file, built from the collector
 * configuration in its samples and timed by the next type 7 timestamp. Other records go to
 * writeRecord: types 0, 2 and 12 are shifted by 2048 and appended to the current file, type 9
 * finishes it, and type 7 updates lastValue. Sample records that arrive while no file is open are
 * dropped, and closeFile ends the last file.
 */
package com.calnenex.file.dat;

import android.text.format.Time;
import android.util.Log;

import com.calnenex.common.CollectorFactory;
import com.calnenex.common.EcgConfig;
import com.calnenex.common.buffer.RecordListener;
import com.calnenex.ecg.protocol.EcgPacketUtil;
import com.calnenex.file.RecordInfo;
import com.calnenex.file.SampleFileWriter;
import com.calnenex.sdk.SdkHelper;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 心电文件写入器。
 * */
public class BufferedEcgFileWriter {

	String label;
	String recordRoot;
	SampleFileWriter fileWriter;
	long lastTime;
	/** 最近一次解析出的时间戳*/
	long lastValue;
	/**
	 * Guards the replacement of fileWriter in createFile.
	 */
	Object lock = new Object();
	
	/** 导联通道*/
	int channel = 0;
	/**
	 * Receives a copy of the first six values passed to storeSamples, which needs an array of at
	 * least six.
	 */
	public short[] lastSamples = new short[6];
	
	RecordListener callback;

	/** 开始记录的时间点*/
	long startTime;
	
	public BufferedEcgFileWriter(RecordListener callback) {
		this.callback = callback;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}
	
	/**
	 * A negative value makes createFile take the first file's time as the record start;
	 * DatDataImporter passes -1 by default.
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	public void setRecordRoot(String recordRoot) {
		this.recordRoot = recordRoot;
	}
	
	/**
	 * 写入数据块
	 * */
	public void writeBlock(RecordBlock block) throws IOException{
		if(block == null)
			return;
		
		final ArrayList<Record2> records = block.records;
		final int len = records.size();
		
		for (int i = 0; i < len; i++) {
			Record2 record = records.get(i);
			if(record == null)
				continue;
			
			if(record.type == 19){
				// 类型19携带采集器配置，开始新文件；文件时间取其后的第一个时间戳(类型7)
				int k = findMarker(records, i);
				Record2 r = null;
				if(k >= 0){
					r = records.get(k);
				}
				
				createFile(record,r);
			}
			else {
				writeRecord(record);
			}
		}
	}
	
	/**
	 * 查找第一个时间戳记录，如果不存在，则返回-1，否则返回该record的index。
	 * */
	public int findMarker(ArrayList<Record2> records,int from){
		// Returns -1 for a null list, and also when no type 7 record is found at or after from.
		if(records == null)
			return -1;
		
		for (int i = from; i < records.size(); i++) {
			Record2 record = records.get(i);
			if(record != null && record.type == 7)
				return i;
		}
		return -1;
	}
	
	private void writeRecord(Record2 record) throws IOException{
		if(record == null)
			return;
		int type = record.type;
		short[] samples = record.samples;
		int count = record.sampleCount;
		switch (type) {
		case 0:
		case 2:
		case 12:
			// 心电数据
			if(fileWriter != null){
				// 数据加上2048偏移量
				short[] shifted = new short[samples.length];
				// Each sample is shifted and narrowed back to short: -100 becomes 1948, and 0
				// becomes 2048.
				for (int i = 0; i < shifted.length; i++) {
					shifted[i] = (short) (samples[i]+2048);
				}
				fileWriter.writeSamples(shifted);
			}
			break;
			
		case 9:
			// 数据结束
			if(fileWriter != null)
				fileWriter.finish();
			break;
			
		case 7:
			// 时间戳
			long  startTime = EcgPacketUtil.decodeTimestamp(samples);
			if(this.lastValue != startTime){
				this.lastValue = startTime;
			}
			break;
			
		case 14:
		case 19:
			break;
			
		default:
			break;
		}
	}
	
	private void createFile(Record2 collector, Record2 timestampRecord) throws IOException{
		// timestampRecord is null when no type 7 record follows in this block; the most recently
		// parsed timestamp is used then.
		long fileTime = timestampRecord != null ? EcgPacketUtil.decodeTimestamp(timestampRecord.samples) : lastValue;
		
		Time timeTmp = new Time();
		timeTmp.set(fileTime);
		Log.i("BufferedEcgFileWriter", "createFile---fileTime:" + timeTmp.format2445());
		
		final EcgConfig config = CollectorFactory.createCollector(collector.samples);
		Log.i("BufferedEcgFileWriter", "createFile---" + config.toString());
		String record = recordRoot;
		if(record == null)
			record = SdkHelper.getInstance().getLabel();

		// startTime is fixed by the first file when it is negative; the RecordInfo's startTime
		// field is then overwritten with this file's own time.
		if(startTime < 0)
			startTime = fileTime;
		RecordInfo info = new RecordInfo(startTime, record);
		
		info.startTime = fileTime;

		// Any open file is closed before the new writer replaces it, so each type 19 record ends
		// the previous file.
		synchronized (lock) {
			if(fileWriter != null)
				closeFile();
			fileWriter = new SampleFileWriter(info, config, callback);
		}
	}
	
	/**
	 * Flushes, closes and sets fileWriter to null, so sample records are dropped until the next
	 * type 19 record.
	 */
	public void closeFile() throws IOException{
		
		flush();
		
		if(fileWriter != null)
			fileWriter.close();
		fileWriter = null;
		lastTime = 0;
	}
	
	public void storeSamples(short[] samples){
		for (int i = 0; i < this.lastSamples.length; i++) {
			this.lastSamples[i] = samples[i];
		}
	}
	
	/**
	 * Compares element by element from the end; a null array or a difference in length counts as
	 * different.
	 */
	private boolean sameSamples(short[] samples1, short[] samples2){
		if((samples1 == null)||(samples2 == null))
			return false;
		if(samples1.length != samples2.length)
			return false;
		for (int i = samples2.length-1; i >= 0; i--) {
			if(samples2[i] != samples1[i])
				return false;
		}
		return true;
	}
	
	/**
	 * Empty; it is called after each block and before each close.
	 */
	public void flush() throws IOException{
	}
	
	
}
