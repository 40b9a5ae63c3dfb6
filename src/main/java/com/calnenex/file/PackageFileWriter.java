/*
 * Records a session into a main file and, unless trend is disabled, a trend file, each through its
 * own IndexedFileWriter. write builds a MedHeader from the type descriptions, creates the files
 * under outputDir and records the first index entry. Callers then route payload with writeBytes
 * and call markFlushPending before a relocation point. flushAll flushes and adds one index record
 * per writer. finish flushes and completes the files, while discard deletes them instead.
 */
package com.calnenex.file;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

/** 
 * 数据保存处理类
 */
public class PackageFileWriter {
	
    private byte[] data;
    private long startTime;
    private long durationSec;
    private String filePrefix;
    private String outputDir;
	private IndexedFileWriter mainWriter;
	private IndexedFileWriter trendWriter;
	/**
	 * Set by markFlushPending and consumed by the next commitRecords, which marks that record as a
	 * relocation point and clears the flag.
	 */
	private boolean flushPending = false;
	/**
	 * When false, the trend writer is never created and every trend branch is skipped.
	 */
	private boolean trendEnabled = true;
	public PackageFileWriter() {
	}

	public PackageFileWriter(boolean trendEnable) {
		setTrendEnabled(trendEnable);
	}

	private void setTrendEnabled(boolean trendEnable) {
		trendEnabled = trendEnable;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getDurationSec() {
		return durationSec;
	}

	public void setDurationSec(long durationSec) {
		this.durationSec = durationSec;
	}

	public String getFilePrefix() {
		return filePrefix;
	}
	
	public String getMainPath() {
		return (mainWriter == null) ? null : mainWriter.getPath();
	}

	public String getTrendPath() {
		return (trendWriter == null) ? null : trendWriter.getPath();
	}

	public void setFilePrefix(String filePrefix) {
		this.filePrefix = filePrefix;
	}

	public String getOutputDir() {
		return outputDir;
	}

	public void setOutputDir(String outputDir) {
		this.outputDir = outputDir;
	}

	/**
	 * Passes the types on in the order ECG, resp, upper breath, temperature, which differs from
	 * the parameter order.
	 */
	public void write(long time, String outputDir, String filePrefix, long durationSec, byte[] data, byte otherByte,
			ByteHeader ecgHeader, ByteHeader temperatureHeader, ByteHeader upperBreathHeader, ByteHeader respHeader,
			byte[] extension) throws IOException, IllegalArgumentException {
		LinkedList<ByteHeader> typeInfos = new LinkedList<ByteHeader>();
		typeInfos.add(ecgHeader);
		typeInfos.add(respHeader);
		typeInfos.add(upperBreathHeader);
		typeInfos.add(temperatureHeader);
		write(time, outputDir, filePrefix, durationSec, data, otherByte, typeInfos, extension);
	}

	/**
	 * Creates missing parent directories too; the result of mkdirs is not checked.
	 */
	public static void ensureDir(String path){
		File file = new File(path);
		if(!file.exists()){
			file.mkdirs();
		}
	}
	public void write(long time, String outputDir, String filePrefix, long durationSec, byte[] data, byte otherByte,
			LinkedList<ByteHeader> typeInfos, byte[] extension) throws IOException {
		// 首先将所有的数据信息保存到成员变量中
		this.data = data;
		this.startTime = time;
		this.durationSec = durationSec;
		this.filePrefix = filePrefix;
		this.outputDir = outputDir;
		ensureDir(outputDir);

		// Version byte 1 is one of the two versions that PackageFileReader accepts.
		MedHeader header = new MedHeader("MED".getBytes(), (byte) 1, data, time,
				durationSec, otherByte, (byte) 10);
		for (ByteHeader typeInfo : typeInfos) {
			MedHeaderUtil.addTypeInfoToHeader(header, typeInfo);
			Log.d("PackageFileWriter", "---createRecord--- type.id:" + typeInfo.byte0 + ",type.sample:" + typeInfo.byte2 );
		}
		ByteHeader mainTypeInfo = new ByteHeader();
		// A type with id 26 is added to the main header only.
		mainTypeInfo.byte0 = 26;
		MedHeaderUtil.addTypeInfoToHeader(header, mainTypeInfo);
		Log.d("PackageFileWriter","---createRecord--- mainheader:"+header.toString());
		// 将扩展数据追加到文件头的类型信息后
		MedHeaderUtil.addExtension(header, extension);
		//创建主要数据文件写入器
		IndexedFileWriter mainfile = new IndexedFileWriter(header);
		mainfile.setFileName("main");
		// outputDir is joined without a separator, so it must end with one: "/data/rec/" and "p1"
		// give "/data/rec/p1_main", to which create adds ".MED".
		mainfile.create(outputDir + filePrefix + "_" + "main");
		mainWriter = mainfile;
		if (trendEnabled) {
			//生成趋势数据
			MedHeader trendHeader = new MedHeader("MED".getBytes(), (byte) 1, data, time,
					durationSec, otherByte, (byte) 10);
			for (ByteHeader typeInfo : typeInfos) {
				// Only types whose byte0 is above 20 go into the trend header.
				if(typeInfo.byte0>20){
					MedHeaderUtil.addTypeInfoToHeader(trendHeader, typeInfo);
				}
			}
			MedHeaderUtil.addTypeInfoToHeader(header, mainTypeInfo);
			// 将扩展数据追加到文件头的类型信息后
			MedHeaderUtil.addExtension(trendHeader, extension);
			new IndexedFileWriter(trendHeader);
			
			IndexedFileWriter trendfile = new IndexedFileWriter(trendHeader);
			trendfile.setFileName("trend");
			trendfile.create(outputDir + filePrefix + "_" + "trend");
			trendWriter = trendfile;
		}

		// Flushing and committing at once records the first index entry, the position where frame
		// data begins.
		flushAll();
	}

	/**
	 * Flushes pending payload before each writer writes its count and index and closes.
	 */
	public void finish() throws IOException {
		flushFiles();
		if (mainWriter != null) {
			mainWriter.finish();
		}
		if (trendEnabled && trendWriter != null) {
			trendWriter.finish();
		}
	}

	/**
	 * Deletes the files without finishing them, after flushing.
	 */
	public void discard() throws IOException {
		flushFiles();
		if (mainWriter != null) {
			mainWriter.deleteFile();
		}
		if (trendEnabled && trendWriter != null) {
			trendWriter.deleteFile();
		}
	}

	/**
	 * The trend file's size is added only when trend is enabled.
	 */
	public long getSize() {
		IndexedFileWriter mfile = mainWriter;
		long total = 0;
		if (trendEnabled) {
			if (mfile != null) {
				total += mfile.getSize();
			}
			mfile = trendWriter;
			if (mfile != null) {
				total += mfile.getSize();
			}
		} else {
			if (mfile != null) {
				total = mfile.getSize();
			}
		}
		return total;
	}

	/**
	 * Each call adds one index entry per writer holding the position after the data written so
	 * far, which is where the next frame starts.
	 */
	public void flushAll() throws IOException {
		flushFiles();
		commitRecords();
	}

	private void flushFiles() throws IOException {
		IndexedFileWriter mfile = mainWriter;
		if (mfile != null)
			mfile.flushData();
		if (trendEnabled) {
			mfile = trendWriter;
			if (mfile != null)
				mfile.flushData();
		}
	}

	private void commitRecords() throws IOException {
		IndexedFileWriter mfile = mainWriter;
		if (mfile != null)
			mfile.addRecord(flushPending);
		if (trendEnabled) {
			mfile = trendWriter;
			if (mfile != null)
				mfile.addRecord(flushPending);
		}
		flushPending = false;
	}

	/**
	 * The id is cast to byte, so only its low 8 bits select writers; data goes to every writer
	 * whose header listed that id, and it is dropped if none did.
	 */
	public void writeBytes(int id, byte[] data) throws IOException {
		IndexedFileWriter mfile = mainWriter;
		if (mfile != null && mfile.isValidByte((byte) id)) {
			mfile.writeData(data);
		}
		mfile = trendWriter;
		if (trendEnabled && mfile != null && mfile.isValidByte((byte) id)) {
			mfile.writeData(data);
		}
	}
	
	public void markFlushPending() {
		this.flushPending = true;
	}
}
