/*
 * Imports a dat file on a background thread: BlockReader decodes it block by block, and
 * BufferedEcgFileWriter writes the records of each block into sample files. importFile sets both
 * up, starts the thread and returns at once. The thread reports progress from 0 to 100 through the
 * ImportListener and then calls onFinished with the elapsed seconds. cancel clears running and the
 * listener, so the loop stops before its next block and later progress and finish callbacks are
 * skipped, while the writer is still closed.
 */
package com.calnenex.file.dat;

import android.util.Log;

import com.calnenex.common.buffer.RecordListener;
import com.calnenex.file.exception.UnknowFileException;
import com.calnenex.file.exception.UnsupportedVersionException;

import java.io.File;
import java.io.IOException;

/**
 * dat数据导入工具，可以取消。
 * */
public class DatDataImporter {
	/** 默认数据块大小，阅读时进行分块*/
	public static final int BLOCK_SIZE = 1024*1024;
	
	/**
	 * Volatile because cancel runs on a different thread from the import loop. The loop copies it
	 * to a local before each use, so a concurrent null never leads to a call on null.
	 */
	volatile ImportListener listener;
	BlockReader reader;
	BufferedEcgFileWriter writer;
	volatile boolean running = false;
	
	public boolean importFile(String fileName,String recordRootPath,ImportListener importListener) throws UnknowFileException, UnsupportedVersionException, IOException{
		// Passing -1 as the start time lets the writer take the first file's time as the record
		// start.
		return this.importFile(fileName, -1,recordRootPath, importListener);
	}
	
	
	public boolean importFile(String fileName,long recordStartTime,String recordRootPath,ImportListener importListener) throws UnknowFileException, UnsupportedVersionException, IOException{
		File file = new File(fileName);
		Log.d("DatDataImportManager", "---startImportFile---fileName:"+fileName);
		Log.d("DatDataImportManager", "---startImportFile---recordRootPath:"+recordRootPath);
		
		// A missing file returns false without starting a thread; a file that cannot be opened
		// throws from the BlockReader constructor.
		if(!file.exists())
			return false;
		
		this.listener = importListener;
		
		reader = new BlockReader(fileName, BLOCK_SIZE);
		
		writer = new BufferedEcgFileWriter(importListener);
		writer.setStartTime(recordStartTime);
		writer.setRecordRoot(recordRootPath);
		
		running = true;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				
				Log.d("DatDataImportManager", "---start---reader.blockNum:"+reader.blockCount);
				ImportListener startListener = listener;
				if(startListener != null)
					startListener.onProgress(0);
				
				int progress = -1;
				// With blockCount 0 the loop is skipped, but the writer is still closed and 100 is
				// still reported.
				for (int i = 0; i < reader.blockCount; i++) {
					if(!running)
						break;
					try {
						Log.d("DatDataImportManager", "---readBlock---start:"+running);
						RecordBlock block = reader.readBlock(i);
						
						if(block != null){
							writer.writeBlock(block);
							writer.flush();
						}
						
						ImportListener progressListener = listener;
						if(progressListener != null){
							// Percentage after block i: with 3 blocks this gives 33, 66 and 100.
							// The listener hears only increases.
							int current = (i+1) * 100 / reader.blockCount;
							if(progress < current){
								progress = current;
								progressListener.onProgress(progress);
							}
						}
					} catch (UnknowFileException e) {
						// A failing block is logged and skipped, and the loop goes on with the
						// next one.
						e.printStackTrace();
					} catch (UnsupportedVersionException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				try {
					// Also runs after cancel or after failed blocks, so the last open file is
					// closed.
					writer.closeFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				float use = (System.currentTimeMillis() - start)/1000f;
				
				ImportListener finishListener = listener;
				if(finishListener != null){
					// Reported even if some blocks failed, as long as the import was not
					// cancelled.
					finishListener.onProgress(100);
					finishListener.onFinished(use);
				}
				
				Log.d("DatDataImportManager", "---finished--- " + use + "/s");
			}
		},"importFile");
		
		thread.start();
		
		return true;
	}
	
	/**
	 * 导入进度监听
	 * */
	public static interface ImportListener extends RecordListener{
		/**
		 * 进度监听，100为导入完成
		 * */
		public void onProgress(int progress);
		/**
		 * 导入完成回调
		 * @param usedSecond 用时，s
		 * */
		public void onFinished(float usedSecond);
	}
	
	/**
	 * 取消当前导入
	 * */
	public void cancel(){
		running = false;
		Log.d("DatDataImportManager", "---cancel---:"+running);
		listener = null;
	}
}
