/*
 * Writes a .MED file. create writes the header bytes and a short record count at headerOffset,
 * plus a table of 3600 zero ints when header.indexExist is 1. Data is then added through the
 * writer's buffer. addRecord raises the count and stores the current file position, with the top
 * bit set for real-time records, in the next table slot, then returns to the data end. finish
 * rewrites the count field from lastIndex and closes. repair copies a sibling .index file's bytes
 * in after the count field and deletes the .index file.
 */
package com.calnenex.file;

import com.calnenex.file.exception.NoFileException;
import com.calnenex.file.exception.UnknowFileException;
import com.calnenex.file.exception.UnsupportedVersionException;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;

/**
 * MED文件写入类
 * 
 */
public class DataFile {

	/** 文件头 */
	private MedHeader header;
	/**
	 * Null until create completes; each instance method that uses it checks for null first.
	 */
	private BinaryFileWriter writer;
	/** 偏移量：文件头所占字节数 */
	private long headerOffset;
	/** 当前记录个数 */
	private short recordCount;

	/**
	 * Built once from header.ids in the constructor, for constant-time lookups in isValidByte.
	 */
	private HashSet<Byte> validBytes = new HashSet<Byte>();

	/**
	 * Top bit of a table entry, used to mark a real-time record; for example, offset 0x1000
	 * becomes 0x80001000.
	 */
	static final int FLAG_MASK = 0x80000000;
	/**
	 * Starts at -1 and rises with each addRecord, so after n records it holds n-1, and finish
	 * writes that value.
	 */
	private short lastIndex = -1;

	private String prefix;

	public DataFile(MedHeader head) {
		this.header = head;
		// header and header.ids must be non-null, or this throws NullPointerException.
		initValidBytes();
	}

	private void initValidBytes() {
		byte[] ids = header.ids;
		for (int i = 0; i < ids.length; i++) {
			validBytes.add(ids[i]);
		}
	}

	public boolean isValidByte(byte b) {
		return this.validBytes.contains(b);
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * 创建主数据PackageFile
	 * 
	 */
	public void create(String name) throws IOException {
		synchronized (this) {

			System.out.println("createFile  --name=" + name);

			BinaryFileWriter writer = new BinaryFileWriter();
			writer.setName(prefix + " main ");
			boolean createOk = false;
			// For example, name "rec1" becomes "rec1.MED"; createFile throws if the file already
			// exists.
			String fileName = name + "." + "MED";
			createOk = writer.createFile(fileName);
			System.out.println("createFile  --createok=" + createOk);
			writer.openStreams();

			byte[] bytes = header.toBytes();
			writer.writeBytes(bytes);
			// The count sits right after the header, so headerOffset is also the count field's
			// file position.
			headerOffset = bytes.length;
			recordCount = 0;
			writer.writeShort(recordCount);
			// The 3600 zero ints reserve a 14400-byte table right after the 2-byte count.
			if (header.indexExist == 1) {
				final long indexLength = 3600;
				for (long i = 0; i < indexLength; i++) {
					writer.writeInt(0);
				}
			}
			// The streams opened at position 0, so this flush writes header, count and table from
			// the start and leaves the pointer at the first data byte.
			writer.flushBuffer();

			// The field is set only after the header is written, so other methods see a writer
			// only when it is ready.
			this.writer = writer;
		}
	}

	public String getPath() {
		if (writer == null) {
			return null;
		}
		return writer.getPath();

	}

	/**
	 * 记录数加1
	 * 
	 * @param isRealTime
	 * @throws IOException
	 */
	public synchronized void addRecord(boolean isRealTime) throws IOException {
		if (writer == null) {
			return;
		}
		// The start is the file pointer, which excludes bytes still buffered, so it matches the
		// data end only after a flush.
		long startOffset = writer.getPosition();
		// The cast keeps the low 32 bits of the position.
		int startIndex = (int) startOffset;
		if (isRealTime) {
			startIndex = startIndex | FLAG_MASK;
		}
		this.writer.seek(headerOffset);
		recordCount++;
		this.writer.writeRandomShort(recordCount);
		// Slot k (counting from 1) is at headerOffset + 2 + (k-1)*4; for example, the third record
		// goes to headerOffset + 10. Past 3600 records, only the count is updated.
		if (header.indexExist == 1 && recordCount <= 3600) {
			this.writer.skip((recordCount - 1) * 4);
			this.writer.writeRandomInt(startIndex);
		}
		// Restores the pointer so later buffered flushes continue at the data end.
		this.writer.seek(startOffset);
		lastIndex++;
	}

	public synchronized void writeData(byte[] data) throws IOException {
		if (writer == null) {
			return;
		}
		writer.writeBytes(data);
	}

	public synchronized void flushData() throws IOException {
		if (writer == null) {
			return;
		}
		writer.flushBuffer();
	}

	public synchronized void finish() throws IOException {
		if (this.writer != null) {
			// Closing flushes pending data, and reopening resets the pointer to 0, so the seek
			// then overwrites the count field with lastIndex.
			this.writer.closeStreams();
			writer.openStreams();
			this.writer.seek(headerOffset);
			this.writer.writeRandomShort(lastIndex);
			this.writer.closeStreams();
		} else {
			if (writer != null)
				writer.closeStreams();
		}

	}

	/**
	 * Size on disk; unflushed bytes are not counted.
	 */
	public long getSize() {
		if (writer == null) {
			return 0L;
		}
		return writer.getLength();
	}

	public synchronized void deleteFile() throws IOException {
		if (this.writer != null) {

			this.writer.deleteFile();
		}
	}

	public static void repair(String filepath) throws UnknowFileException,
			UnsupportedVersionException, IOException, NoFileException {
		File dataFile = new File(filepath);
		if (!dataFile.exists()) {
			throw new NoFileException(dataFile);
		}
		// The extension is replaced with ".index"; for example, a/b.MED pairs with a/b.index. If
		// either file is missing, NoFileException is thrown.
		String name = filepath.subSequence(0, filepath.lastIndexOf('.'))
				+ ".index";
		File indexFile = new File(name);
		if (!indexFile.exists()) {
			throw new NoFileException(indexFile);
		}

		PackageFileReader packFileReader = new PackageFileReader();
		packFileReader.open(filepath);
		// The count field's position comes from PackageFileReader rather than from a header kept
		// here.
		int countOffset = packFileReader.getIndexOffset();
		packFileReader.release();

		long indexLength = indexFile.length();
		// Each index entry is 4 bytes, so a 40-byte index gives 10 records; the short cast wraps
		// above 32767.
		short recordCount = (short) (indexLength / 4);

		BinaryFileWriter dataWriter = new BinaryFileWriter();
		dataWriter.openFile(dataFile);
		dataWriter.seek(countOffset);
		// After this 2-byte write the pointer sits at countOffset + 2, and the copied index bytes
		// are written from there.
		dataWriter.writeRandomShort(recordCount);

		BinaryFileWriter indexWriter = new BinaryFileWriter();
		indexWriter.openFile(indexFile);

		byte[] buffer = new byte[1024];
		long outSum = 0;
		long fileLength = indexWriter.getFileLength();
		// Copies in 1024-byte chunks and flushes each one, so each lands at the advancing pointer.
		// The loop stops early if a read returns -1.
		while (outSum < fileLength) {
			int readLegth = indexWriter.readBytes(buffer);
			if (readLegth == -1) {
				break;
			}
			outSum += readLegth;
			dataWriter.writeBytesLength(buffer, readLegth);
			dataWriter.flushBuffer();
		}

		// The index file is deleted only after its contents are copied; the data file is closed
		// last.
		indexWriter.closeStreams();
		indexWriter.deleteFile();

		dataWriter.closeStreams();
	}

}
