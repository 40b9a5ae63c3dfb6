/*
 * Splits a data file into fixed-size byte blocks and decodes them one at a time into lists of
 * Record2. The constructor opens the file through EcgDecoder and derives blockCount from the
 * reader's length. readBlock asks EcgDecoder to decode the bytes starting at index * blockSize. It
 * collects each data packet, plus a type 9 marker when decoding reports completion.
 */
package com.calnenex.file.dat;

import com.calnenex.file.exception.UnknowFileException;
import com.calnenex.file.exception.UnsupportedVersionException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 数据块读取器
 * */
public class BlockReader {
	
	int blockSize = 0;
	long fileLength = 0;
	String path = null;
	long spare = 0;
	DatReader reader = null;
	
	/** 数据块数量*/
	int blockCount = 0;
	
	/**
	 * @param path 解析的文件名称
	 * @param blockSize 数据块大小
	 * */
	public BlockReader(String path,int blockSize) throws UnknowFileException, UnsupportedVersionException, IOException {
		this.path = path;
		this.blockSize = blockSize;
		
		if(reader == null){
			reader = EcgDecoder.openFile(path,path);
		}
		final long length = reader != null?reader.getLength():-1;
		
		// A null reader or a length of 0 leaves blockCount at 0, so readBlock returns null for
		// every index.
		if(length > 0){
			this.fileLength = length;
			// Rounds up so a partial last block is kept: 2,500,000 bytes in blocks of 1,048,576
			// gives about 2.38, so 3 blocks.
			int count = (int) Math.ceil(((float)length)/blockSize);
			this.blockCount = count>0?count:1;
		}
	}
	
	/**
	 * @param index 0~blockCount
	 * */
	public RecordBlock readBlock(int index) throws UnknowFileException, UnsupportedVersionException, IOException{
		if(reader == null)
			return null;
		if(index < 0 || index >= blockCount)
			return null;
		
		// Computed in int and then widened: block 2 of 1,048,576 bytes starts at offset 2,097,152.
		final long offset = blockSize * index;
		final ArrayList<Record2> records = new ArrayList<Record2>();
		final int count = EcgDecoder.readBlock(reader,offset, blockSize, new EcgDecoder.DecodeCallback() {
			// Lead-off, pace and end events are ignored; only data and completion produce records.
			@Override
			public void onLeadOff(boolean off) {
				
			}
			
			@Override
			public void onPaceDetected(boolean has) {
				
			}
			
			@Override
			public void onEnd() {
				
			}
			
			@Override
			public void onData(int type, short[] samples, int sampleCount) {
				records.add(new Record2(type, samples, sampleCount));
			}

			@Override
			public void onDataComplete() {
				// 类型9：数据结束标记
				records.add(new Record2(9, null, 0));
			}
		});
		
		RecordBlock block = null;
		// A block that yields no records returns null instead of an empty RecordBlock.
		if(!records.isEmpty()){
			block = new RecordBlock();
			block.index = index;
			block.count = count;
			block.records = records;
		}
		return block;
	}
}
