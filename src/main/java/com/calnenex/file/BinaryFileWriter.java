/*
 * Writes a binary file by two paths. Buffered writes collect in an in-memory DataOutputStream
 * until flushBuffer writes them at the current file pointer. Random-access writes, seeks and reads
 * act on the RandomAccessFile directly. createFile or openFile sets the target, openStreams opens
 * the file and the buffer, and closeStreams flushes pending bytes before releasing both. While the
 * streams are closed, operations return quietly or return -1. The buffer's own monitor guards its
 * contents and a separate lock guards the file pointer. An optional ByteSink sees each flushed
 * chunk before it reaches the file.
 */
package com.calnenex.file;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BinaryFileWriter {
	/**
	 * Only the buffer's starting capacity: ByteArrayOutputStream grows past it, so it does not
	 * limit how much can be buffered between flushes.
	 */
	public final static int BUFFER_SIZE = 8192;

	private File file;
	private RandomAccessFile randomAccessFile = null;
	private ByteArrayOutputStream buffer;
	private DataOutputStream dataOut;
	/**
	 * Guards the RandomAccessFile and its pointer, apart from the buffer's monitor, so buffering
	 * does not wait on file I/O.
	 */
	private Object lock = new Object();

	private ByteSink listener;
	private String name = "Writer";

	public BinaryFileWriter() {

	}

	public void setListener(ByteSink listener) {
		this.listener = listener;
	}


	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return file.getAbsolutePath();
	}

	/**
	 * file is set before creation, so getPath works even if creation fails. The method returns
	 * true or throws. An IOException or SecurityException is rethrown as an IOException carrying
	 * the separator, the name and a checkPath report, and an existing file also throws. It does
	 * not open any streams.
	 */
	boolean createFile(String filename) throws IOException {
		boolean createOk = false;
		this.file = new File(filename);
		try {
			createOk = file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			String systemInfo = "[File.separator:(" + File.separator + ")]";
			String fileInfo = "[" + "filename:" + filename + "]";
			String pathInfo = "[" + "checkPath--" + checkPath(filename) + "]";
			throw new IOException("[createNewFile failed--IOException]" + systemInfo + fileInfo + pathInfo);
		} catch (SecurityException e) {
			e.printStackTrace();
			String systemInfo = "[File.separator:(" + File.separator + ")]";
			String fileInfo = "[" + "filename:" + filename + "]";
			String pathInfo = "[" + "checkPath--" + checkPath(filename) + "]";
			throw new IOException("[createNewFile failed--SecurityException]" + systemInfo + fileInfo + pathInfo);
		}
		if (!createOk) {
			String fileInfo = "[" + "filename:" + filename + "]";
			throw new IOException("[createNewFile failed--file exist]" + fileInfo);
		}
		return createOk;
	}

	/**
	 * Builds a diagnostic string by checking each path prefix. For example, "a/b" checks "a/" and
	 * then "a/b/", giving entries like "[a:exists,isDirectory,]". It returns null for null or
	 * empty input.
	 */
	public static String checkPath(String filename) {
		if (filename == null) {
			return null;
		}
		if (filename.equals("")) {
			return null;
		}
		String[] parts = filename.split(File.separator);
		if (parts == null) {
			return null;
		}
		if (parts.length <= 0) {
			return null;
		}

		String tparts;
		String partPath = "";
		File pathFile;
		StringBuilder outBuilder = new StringBuilder();

		for (int k = 0; k < parts.length; k++) {
			tparts = parts[k];
			partPath = "";
			// The prefix is rebuilt from the first part each time, with a trailing separator after
			// every part.
			for (int n = 0; n <= k; n++) {
				partPath += parts[n] + File.separator;
			}
			outBuilder.append("[");
			outBuilder.append(tparts);
			outBuilder.append(":");
			pathFile = new File(partPath);
			if (pathFile.exists()) {
				outBuilder.append("exists,");
				if (pathFile.isDirectory()) {
					outBuilder.append("isDirectory,");
				}
				// Write and read flags are reported only for regular files, not for directories.
				if (pathFile.isFile()) {
					outBuilder.append("isFile,");
					if (pathFile.canWrite()) {
						outBuilder.append("canWrite,");
					}
					if (pathFile.canRead()) {
						outBuilder.append("canRead,");
					}
				}
			} else {
				outBuilder.append("not exists,");
			}
			outBuilder.append("]");
		}
		return outBuilder.toString();
	}

	/**
	 * Does nothing if the streams are already open, so a repeated call keeps the existing buffer
	 * contents and file pointer. A fresh RandomAccessFile starts at position 0.
	 */
	synchronized void openStreams() throws FileNotFoundException {
		if (!isOpen()) {
			this.randomAccessFile = new RandomAccessFile(file, "rw");
			this.buffer = new ByteArrayOutputStream(BUFFER_SIZE);
			this.dataOut = new DataOutputStream(buffer);
		}
	}

	/**
	 * Opens an existing file without createFile; DataFile.repair uses this path.
	 */
	synchronized void openFile(File file2) throws FileNotFoundException {
		this.file = file2;
		openStreams();
	}

	boolean isOpen() {
		synchronized (this) {
			return ((randomAccessFile != null) && (buffer != null));
		}
	}

	/**
	 * Flushes first so pending buffered bytes reach the file, then nulls the fields so isOpen
	 * turns false and a later openStreams starts fresh.
	 */
	synchronized void closeStreams() throws IOException {
		if (isOpen()) {
			flushBuffer();

			if (randomAccessFile != null) {
				randomAccessFile.close();
				randomAccessFile = null;
			}
			if (dataOut != null) {
				dataOut.close();
				dataOut = null;
			}
			if (buffer != null) {
				buffer.close();
				buffer = null;
			}
		}
	}

	public void writeBytes(byte[] bytes) throws IOException {
		if (bytes == null) {
			return;
		}
		writeBytesLength(bytes, bytes.length);
	}

	/**
	 * Writes only into the in-memory buffer; nothing reaches the file until flushBuffer. Unlike
	 * writeBytes, this method does not check for a null array.
	 */
	public void writeBytesLength(byte[] bytes, int lenth) throws IOException {
		if (!isOpen()) {
			return;
		}
		synchronized (buffer) {
			dataOut.write(bytes, 0, lenth);
		}
	}

	/**
	 * DataOutputStream writes big-endian, so 1 becomes the bytes 00 00 00 01 in the buffer.
	 */
	public void writeInt(int i) throws IOException {
		if (!isOpen()) {
			return;
		}
		synchronized (buffer) {
			dataOut.writeInt(i);
		}
	}

	/**
	 * Keeps only the low 16 bits of i, written big-endian.
	 */
	public void writeShort(int i) throws IOException {
		if (!isOpen()) {
			return;
		}
		synchronized (buffer) {
			dataOut.writeShort(i);
		}
	}

	public void writeByte(byte i) throws IOException {
		if (!isOpen()) {
			return;
		}
		synchronized (buffer) {
			dataOut.write(i);
		}
	}

	/**
	 * Moves only the file pointer. Bytes still in the buffer are written at the new position on
	 * the next flush.
	 */
	public void seek(long pos) throws IOException {
		if (!isOpen()) {
			return;
		}
		if (randomAccessFile == null) {
			return;
		}
		synchronized (lock) {
			randomAccessFile.seek(pos);
		}
	}

	/**
	 * RandomAccessFile.skipBytes stops at end of file, so it never extends the file.
	 */
	public void skip(int length) throws IOException {
		if (!isOpen()) {
			return;
		}
		if (randomAccessFile == null) {
			return;
		}
		synchronized (lock) {
			randomAccessFile.skipBytes(length);
		}
	}

	/**
	 * Takes a snapshot and empties the buffer under its monitor, so writes that arrive during the
	 * file write go to the next flush. An empty buffer still calls the listener with a zero-length
	 * array.
	 */
	public void flushBuffer() throws IOException {
		if (!isOpen()) {
			return;
		}
		byte[] data;
		synchronized (buffer) {
			data = buffer.toByteArray();
			buffer.reset();
		}
		if (data == null) {
			return;
		}
		// 先通知listener
		if (listener != null) {
			listener.accept(data);
		}
		// 再执行写数据
		if (randomAccessFile == null) {
			return;
		}
		synchronized (lock) {
			randomAccessFile.write(data);
		}
	}

	/**
	 * Returns the file pointer, which does not include bytes still waiting in the buffer.
	 */
	public long getPosition() throws IOException {
		if (!isOpen()) {
			return -1;
		}
		if (randomAccessFile == null) {
			return -1;
		}
		synchronized (lock) {
			return randomAccessFile.getFilePointer();
		}
	}

	/**
	 * Closing first flushes pending bytes; it returns false when no file was ever set.
	 */
	public boolean deleteFile() throws IOException {
		if (isOpen()) {
			closeStreams();
		}
		if (file == null) {
			return false;
		}
		return file.delete();
	}

	/**
	 * Reads the size from disk through File, so it ignores buffered bytes and works whether the
	 * streams are open or not.
	 */
	public long getLength() {
		if (file == null) {
			return 0L;
		} else {
			return file.length();
		}
	}

	// 随机写，写数据不通过buffer
	public void writeRandomInt(int i) throws IOException {
		// Writes 4 big-endian bytes at the current pointer and moves it forward, so a later flush
		// lands after them unless seek is called.
		if (!isOpen()) {
			return;
		}
		if (randomAccessFile == null) {
			return;
		}
		synchronized (lock) {
			randomAccessFile.writeInt(i);
		}
	}

	/**
	 * Writes 2 big-endian bytes at the current pointer and moves it forward by 2.
	 */
	public void writeRandomShort(short i) throws IOException {
		if (!isOpen()) {
			return;
		}
		if (randomAccessFile == null) {
			return;
		}
		synchronized (lock) {
			randomAccessFile.writeShort(i);
		}
	}

	// 随机读，数据在存储设备，读的是存储设备的文件长度
	public long getFileLength() throws IOException {
		// Returns -1 while closed, which is distinct from a real empty file of length 0.
		if (!isOpen()) {
			return -1;
		}
		if (randomAccessFile == null) {
			return -1;
		}
		synchronized (lock) {
			return randomAccessFile.length();
		}
	}

	/**
	 * Reads up to b.length bytes from the current pointer. It returns -1 both while closed and at
	 * end of file.
	 */
	public int readBytes(byte[] b) throws IOException {
		if (!isOpen()) {
			return -1;
		}
		if (randomAccessFile == null) {
			return -1;
		}
		synchronized (lock) {
			return randomAccessFile.read(b);
		}
	}

}
