/*
 * Downloads one record's zip archive from its data URL on a worker thread and shows percentage
 * progress in a modal dialog. It then unpacks the archive into the record directory, builds the
 * record's items from an XML file or from the MED files found, saves them to the database and
 * reports SUCCESS, FAIL or CANCEL through the callback. The constructor shows the dialog and
 * starts the thread itself. The worker thread writes downloadSize, totalSize and cancelUpdate, and
 * mHandler reads them on the main thread, where the dialog is dismissed and the callback runs.
 */
package com.calnenex.snapecg.user.http;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dallatec.public_library.basic.utils.EcgLog;
import com.dallatec.public_library.basic.view.ecg_dialog.EcgDialog;
import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.db.EcgDataManager;
import com.calnenex.snapecg.user.domain.Record;
import com.calnenex.snapecg.user.domain.RecordItem;
import com.calnenex.snapecg.user.interf.RecordDownLoadCallback;
import com.calnenex.snapecg.user.util.DateUtil;
import com.calnenex.snapecg.user.util.EcgUtil;
import com.calnenex.snapecg.user.util.RecordXml;
import com.calnenex.snapecg.user.util.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class RecordDownloadTask extends Thread {

	private static final int DOWNLOADING = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FINISH_MANAGER = 3;
	private static final int DOWNLOAD_FINISH_FAIL = 4;
	private static final int DOWNLOAD_FINISH_CANCEL = 5;

	private RecordDownLoadCallback recordDownLoadCallback;
	private Record record;
	private Context mContext;
	/**
	 * Set from the dialog's dismiss listener on the main thread and polled by the read loop in run
	 * after each chunk, so any dismissal stops the download after the current read.
	 */
	private boolean cancelUpdate = false;

	private String recordDirPath, name,recordZipPath;
	private File file;
	int downloadSize = 0;
	int totalSize = 0;
	String dataUrlString = "";
	protected EcgDialog waitProgressDialog = null;
	private EcgDataManager dbApi;

	public RecordDownloadTask(Context context, Record record, RecordDownLoadCallback recordDownLoadCallback) {

		this.mContext = context;
		this.record = record;
		this.recordDownLoadCallback = recordDownLoadCallback;

		recordDirPath = EcgUtil.getRecordDir(record);
		name =  record.createRecordTime + ".zip";
		EcgUtil.createDirectory(recordDirPath);
		file = new File(recordDirPath, name);

		recordZipPath = recordDirPath + name;

		dbApi = EcgDataManager.getInstance();
		waitProgressDialog = EcgDialog.buildProgress(mContext, R.string.downloading);
		waitProgressDialog.setCanceledOnTouchOutside(false);
		// This also fires when the handler dismisses the dialog after a result; by then run has
		// left its loop, so setting the flag changes nothing.
		waitProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialog.dismiss();
				cancelUpdate = true;
			}
		});

		dataUrlString = record.dataUrl;
		EcgLog.i("下载地址：" + dataUrlString);
		waitProgressDialog.show();
		// The thread starts inside the constructor, so callers must not call start() again; a
		// second start() throws IllegalThreadStateException.
		start();
	}

	/**
	 * Bound to the main looper so dialog updates and callback calls happen on the UI thread while
	 * run and managerRecord post from the worker.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 正在下载
				case DOWNLOADING:
					// Integer percent from the shared counters, e.g. 512000 of 1024000 bytes gives
					// 0.5 * 100 = 50, shown as "50%".
					waitProgressDialog.content(String.format(mContext.getString(R.string.record_downloading), (int) (((float) downloadSize / (float) totalSize) * 100f) + "%"));
					break;
				// 管理数据
				case DOWNLOAD_FINISH_MANAGER:
					waitProgressDialog.dismiss();
					//下载完成
					recordDownLoadCallback.onDownloadResult(RecordDownLoadCallback.RESULT.SUCCESS, record);
					break;
				// 下载失败
				case DOWNLOAD_FINISH_FAIL:
					waitProgressDialog.dismiss();
					//下载失败
					recordDownLoadCallback.onDownloadResult(RecordDownLoadCallback.RESULT.FAIL, record);
					break;
				// 取消下载
				case DOWNLOAD_FINISH_CANCEL:
					waitProgressDialog.dismiss();
					recordDownLoadCallback.onDownloadResult(RecordDownLoadCallback.RESULT.CANCEL, record);
					break;
			}
		};
	};

	/**
	 * 解压缩 并移动 记录到指定目录
	 */
	private void managerRecord() {

		// An exception from unzipping, XML reading or the database deletes the zip and reports
		// FAIL instead of SUCCESS.
		try {
			String rootPath = EcgUtil.getRecordDir(record);

			String rootDirName = "";

			File recordZip = new File(recordZipPath);
			// An archive with a root folder keeps that folder's own name under rootPath; otherwise
			// its contents go into a folder named after createRecordTime, which is where the XML
			// lookup below looks first.
			if (ZipUtil.hasRootFolder(recordZip)) {
				rootDirName = ZipUtil.getRootFolderName(recordZip);
				ZipUtil.unzip(recordZip, rootPath);
			} else {
				ZipUtil.unzip(recordZip, rootPath + record.createRecordTime + "/");
			}

			// Lookup order: createRecordTime.xml, then the time converted with the "unix_second"
			// format, then the archive's root folder name.
			File xml = new File(rootPath + record.createRecordTime + "/" + record.createRecordTime + ".xml");
			if (!xml.exists()) {
				EcgLog.i("xml文件不存在：" + xml.getAbsolutePath());
				// 按格式转换后的时间作为xml文件名再查找
				xml = new File(rootPath + record.createRecordTime + "/" + DateUtil.parseToFormat(record.createRecordTime, "unix_second") + ".xml");
			}
			// 仍不存在时，按压缩包中的目录名称查找
			if (!xml.exists() && !TextUtils.isEmpty(rootDirName)) {
				EcgLog.i("xml文件不存在：" + xml.getAbsolutePath() +"-->压缩包中目录名称：" + rootDirName);
				xml = new File(rootPath + rootDirName + "/" + rootDirName + ".xml");

				// 找到后将xml文件和目录重命名为记录时间
				if (xml.exists() && !record.createRecordTime.startsWith("19700101")) {

					boolean flag1 = xml.renameTo(new File(rootPath + rootDirName + "/" + record.createRecordTime + ".xml"));
					File fileDir = new File(rootPath + rootDirName);
					boolean flag2 = fileDir.renameTo(new File(rootPath + record.createRecordTime));
					EcgLog.i("重命名xml:" + flag1 + "---重命名dir:" + flag2);

					// Only when both renames succeed does xml follow them; otherwise it keeps the
					// path from before the rename.
					if (flag1 && flag2) {
						xml = new File(rootPath + record.createRecordTime + "/" + record.createRecordTime + ".xml");
					}
				}
			}

			if (xml.exists()) {
				EcgLog.i("xml文件存在：" + xml.getAbsolutePath());
				record.recordItems = RecordXml.readRecordItems(xml, record.id);
			}

			//重构recordItems
			if (record.recordItems == null || record.recordItems.size() == 0) {
				EcgLog.i("recordItems.size=0,根据MED文件重构recordItems");
				RecordItem recordItem = new RecordItem();
				recordItem.recordId = record.id;
				recordItem.fileNum = 0;
				recordItem.fileTime = record.createRecordTime;

				String recordFolder = EcgUtil.getRecordFolder(record);
				String[] recordChilds = new File(recordFolder).list();

				String fileName = "";

				if (recordChilds != null) {
					// A name ending in _main.MED wins and stops the scan, e.g. "abc_main.MED"
					// gives "abc"; a plain ".MED" name is kept but the scan goes on in case a
					// _main file follows.
					for (String child : recordChilds) {
						if (child.endsWith("_main.MED")) {
							fileName = child.substring(0, child.indexOf("_main.MED"));
							break;
						} else if (child.endsWith(".MED")) {
							fileName = child.substring(0, child.indexOf(".MED"));
						}
					}
					// Stays empty when the folder holds no MED file; when the folder cannot be
					// listed, fileName is not assigned at all.
					recordItem.fileName = fileName;
				}

				ArrayList<RecordItem> recordItems = new ArrayList<>();
				recordItems.add(recordItem);
				record.recordItems = recordItems;
			}
			EcgLog.i("Record结果：" + record.toString());

			dbApi.saveRecordItems(record.recordItems);

			// Replaces the field with the database copy found by fileUniqueId; that copy is what
			// the SUCCESS callback receives.
			record = EcgDataManager.getInstance().findRecordByUniqueId(record.fileUniqueId);

			// 清除本地压缩文件 -> 100%
			EcgUtil.deleteFileByPath(recordZipPath);
			mHandler.sendEmptyMessage(DOWNLOAD_FINISH_MANAGER);
		} catch (Exception e) {
			e.printStackTrace();
			// 清除本地压缩文件 -> 出错
			EcgUtil.deleteFileByPath(recordZipPath);
			mHandler.sendEmptyMessage(DOWNLOAD_FINISH_FAIL);
		}
	}

	public void run() {
		try {
			URL url = new URL(dataUrlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.connect();

			int length = conn.getContentLength();
			// totalSize must be set before the loop because progress() divides by it.
			totalSize = length;
			//如果获得length为0,服务器压缩文件出现异常或是有脏数据;
			if (length == 0) {
				// 出错 
				mHandler.sendEmptyMessage(DOWNLOAD_FINISH_FAIL);
				return;
			}

			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			int count = 0;
			byte buf[] = new byte[1024];

			// One 1024-byte chunk per pass; cancelUpdate is checked only at the end of a pass, so
			// a cancel waits for the current read to return.
			do {
				// 下载中
				int numread = is.read(buf);
				count += numread;
				downloadSize = count;
				// Messages are posted only when the integer percent changes, so the main thread
				// gets about one update per percent instead of one per chunk.
				if (oldProgress != progress()) {
					mHandler.sendEmptyMessage(DOWNLOADING);
				}
				// 下载完成
				if (numread <= 0) {
					// read returns -1 at end of stream; the loop ends here before that count is
					// written.
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
					break;
				}
				if (oldProgress != progress()) {
					EcgLog.i("Record下载：" + progress());
				}
				fos.write(buf, 0, numread);
				oldProgress = progress();
			} while (!cancelUpdate);
			fos.close();
			is.close();

			// A completed download is unpacked on this same worker thread; a cancelled one only
			// reports CANCEL.
			if (!cancelUpdate) {
				managerRecord();
			} else {
				mHandler.sendEmptyMessage(DOWNLOAD_FINISH_CANCEL);
			}

		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(DOWNLOAD_FINISH_FAIL);
		}

	}

	/**
	 * Last percent for which progress was posted, compared against progress() to throttle
	 * messages.
	 */
	private int oldProgress = 0;

	/**
	 * Integer percent of totalSize, truncated, e.g. 300 of 1000 bytes gives 30.
	 */
	private int progress() {
		return downloadSize * 100 / totalSize;
	}

}
