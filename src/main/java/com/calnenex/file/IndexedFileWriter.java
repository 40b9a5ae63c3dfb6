/*
 * Writes one data file per header and, when the header's indexExist flag is 1, keeps a separate
 * index file of frame offsets beside it. create lays down the header bytes, a two-byte frame-count
 * placeholder and, for indexed files, 3600 reserved four-byte slots. writeData and flushData add
 * payload, and each addRecord puts the main file's current position into the index file and counts
 * a frame. finish writes the count back after the header, copies the index entries into the main
 * file and deletes the index file; repair does the same for a file whose writer never finished.
 * create, addRecord, writeData, flushData, finish and deleteFile synchronize on this.
 */
package com.calnenex.file;

import com.calnenex.file.exception.NoFileException;
import com.calnenex.file.exception.UnknowFileException;
import com.calnenex.file.exception.UnsupportedVersionException;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;

/** 数据文件写入器，支持为数据文件创建一个索引文件 */
public class IndexedFileWriter {
	// 索引值的第32位，置1表示重定位点
	static final int FLAG_BIT = 0x80000000;

	private BinaryFileWriter mainFile;
	private BinaryFileWriter indexFile;
	/**
	 * Length of the header bytes, which is the offset of the count short written right after them;
	 * finish seeks back here to fill the count in.
	 */
	private long dataLength;
	private String fileName;
	/**
	 * Type ids copied from header.ids in the constructor; later changes to the header's ids are
	 * not seen by isValidByte.
	 */
	private HashSet<Byte> byteSet = new HashSet<Byte>();
	private MedHeader header;
	/**
	 * Starts at -1 and each addRecord increments it, so after N records it holds N - 1; three
	 * calls leave 2. As a short it wraps past 32767.
	 */
	private short frameCount = -1;

	public IndexedFileWriter(MedHeader header) {
		super();
		this.header = header;
		initByteSet();
	}

	private void initByteSet() {
		byte[] ids = header.ids;
		for (int i = 0; i < ids.length; i++) {
			byteSet.add(ids[i]);
		}
	}

	public boolean isValidByte(byte b) {
		return byteSet.contains(b);
	}

	public void setFileName(String name) {
		this.fileName = name;
	}

	/**
	 * 创建新的文件，写新的文件头，创建索引文件等。
	 * 
	 * @param fileName
	 *            主要数据文件的名称(全路径)。索引文件会以此文件名命名并加上.index后缀，这些文件会保存在同一个目录中。
	 * @throws IOException
	 */
	public void create(String fileName) throws IOException {
		synchronized (this) {
			System.out.println("createFile  --name=" + fileName);
			// The main file is the parameter plus ".MED" and the index file the parameter plus
			// ".index"; repair relies on this pairing. The fileName field only feeds setName.
			BinaryFileWriter memfile = new BinaryFileWriter();
			memfile.setName(this.fileName + " main ");
			boolean b = memfile.createFile(fileName + "."
					+ "MED");
			System.out.println("createFile  --createok=" + b);
			memfile.openStreams();
			// 写入头文件
			byte[] data = header.toBytes();
			memfile.writeBytes(data);
			// The header is the first thing written, so its length is the offset of the count
			// short.
			dataLength = data.length;
			// 占用两个字节，为了记录共有多少帧，关闭文件时填写上
			memfile.writeShort(0);
			// 根据头信息中的indexExist标志，判断是否需要创建索引文件
			if ((int) this.header.indexExist == 1) {
				// 设置帧索引，此刻全部为0，保留3600秒的位置
				int len = 60 * 60;
				// One zero slot per second for up to 3600 seconds; PackageFileReader reads the
				// count, then this block, and skips its unused slots, so the block size must stay
				// 3600.
				for (int i = 0; i < len; i++) {
					memfile.writeInt(0);
				}
				// 生成索引文件
				BinaryFileWriter indexout = new BinaryFileWriter();
				indexout.setName(this.fileName + " index ");
				indexout.createFile(fileName + ".index");
				indexout.openStreams();
				this.indexFile = indexout;
			}
			memfile.flushBuffer();
			this.mainFile = memfile;
		}
	}

	public String getPath() {
		if (mainFile == null) {
			return null;
		}
		return mainFile.getPath();
	}

	/**
	 * 设置索引数据
	 * 
	 * @param bReladPoint
	 *            是否为重新定位点
	 * @throws IOException
	 */
	public synchronized void addRecord(boolean bReladPoint) throws IOException {
		// 首先判断主要文件写入器和索引文件输出流是否存在
		if (mainFile != null && indexFile != null) {
			// 当前写入的位置就是当前帧的位置,每写一段长度的数据后，调用此函数更新一次
			int index = (int) mainFile.getPosition();
			// 判断是否为重定位点
			if (bReladPoint) {
				// 第32位置1，表示为重定位点
				index = index | FLAG_BIT;
			}
			// 写入索引输出流
			indexFile.writeRandomInt(index);
		}
		// Index entries are positions cast to int with bit 31 as the flag, so position 1000 marked
		// as a relocation point is stored as 0x800003E8, and offsets must stay below 2^31. The
		// frame is counted even when no index file exists.
		frameCount++;
	}

	/**
	 * 写字节到系统缓存
	 * 
	 * @param data
	 * @throws IOException
	 */
	public synchronized void writeData(byte[] data) throws IOException {
		// Before create or after finish mainFile is null and the data is dropped without error.
		if (this.mainFile != null) {
			mainFile.writeBytes(data);
		}
	}

	/**
	 * 将系统缓存写入文件.
	 * 
	 * @throws IOException
	 */
	public synchronized void flushData() throws IOException {
		if (this.mainFile != null) {
			mainFile.flushBuffer();
		}
	}

	/**
	 * 将索引文件追加到主文件之后,填写采集的帧数，然后关闭所有的输出流，并删除索引文件。
	 * 
	 * @throws IOException
	 */
	public void finish() throws IOException {
		synchronized (this) {
			// The count and the index are written only when an index file exists; otherwise the
			// else branch just closes, and the count short keeps the 0 written by create.
			if (mainFile != null && indexFile != null) {
				// 关闭主文件的流，重新打开读写,确保索引信息写入完整
				mainFile.closeStreams();
				mainFile.openStreams();
				// 定位到指定的位置
				mainFile.seek(dataLength);
				// 写入总帧数
				mainFile.writeRandomShort(frameCount);
				if (indexFile != null) {
					// 关闭索引文件的输出流，重新打开读写
					indexFile.closeStreams();
					indexFile.openStreams();
					long writeLength = 0;
					// 定位到文件的起始位置
					indexFile.seek(writeLength);
					// 获取整个索引文件的长度
					long indexLength = indexFile.getFileLength();
					// 循环追加索引文件，不一次读入是为了内存优化
					while (writeLength < indexLength) {
						// 每次读取长度1024，可以根据机器内存灵活调整
						byte[] datas = new byte[1024];
						// readBytes returning -1 ends the copy early, and only readLength bytes of
						// each 1024-byte buffer are written.
						int readLength = indexFile.readBytes(datas);
						if (readLength == -1) {
							break;
						}
						// 当前已经写入了writeLength 个字节
						writeLength += readLength;
						// 将数据写入主要文件中
						mainFile.writeBytesLength(datas, readLength);
						// 将缓存写入文件
						mainFile.flushBuffer();
					}
					indexFile.closeStreams();
					// 文件追加完成后，删除独立索引文件
					indexFile.deleteFile();
				}
				// 关闭主要数据文件的输出流
				mainFile.closeStreams();
				// 确保流对象为null
				mainFile = null;
				indexFile = null;
			} else {
				// 如果主文件流对象存在，关闭它
				if (mainFile != null) {
					mainFile.closeStreams();
					// 主要确保mainFile指向为null
					mainFile = null;
				}
				// 如果独立索引文件的输出流存在，关闭它
				if (indexFile != null) {
					indexFile.closeStreams();
					// 主要确保indexFile指向为null
					indexFile = null;
				}
			}
		}
	}

	/**
	 * 获取主要文件的大小
	 * 
	 * @return
	 */
	public long getSize() {
		// -1 means there is no open main file, that is, before create or after finish.
		if (null != mainFile) {
			return mainFile.getLength();
		}
		return -1L;
	}

	/**
	 * 删除相应的文件
	 * 
	 * @throws IOException
	 */
	public synchronized void deleteFile() throws IOException {
		// Deletes whichever files are still referenced; after finish both fields are null, so
		// nothing is deleted.
		if (mainFile != null) {
			mainFile.deleteFile();
		}
		if (indexFile != null) {
			indexFile.deleteFile();
		}
	}

	/**
	 * Completes a main file whose writer never reached finish, given its full path with extension;
	 * it throws NoFileException when either the main file or its index file is missing.
	 */
	public static void repair(String file) throws UnknowFileException,
			UnsupportedVersionException, IOException, NoFileException {
		File f = new File(file);
		if (!f.exists()) {
			throw new NoFileException(f);
		}
		// Everything after the last dot is replaced, so "rec_main.MED" gives "rec_main.index", the
		// same pair of names that create uses.
		String indexFileName = file.subSequence(0, file.lastIndexOf('.'))
				+ ".index";
		File idxFile = new File(indexFileName);
		if (!idxFile.exists()) {
			throw new NoFileException(idxFile);
		}

		// The reader is opened only to learn indexOffset, the position of the count short just
		// after the header, and is released straight away.
		PackageFileReader reader = new PackageFileReader();
		reader.open(file);
		int index = reader.getIndexOffset();
		reader.release();
		// One four-byte entry per addRecord call; like finish(), which counts from -1, the count is
		// one less. The short cast keeps only the low 16 bits, so an index file holding more than
		// 32767 entries gives a wrong count.
		short stopPos = (short) (idxFile.length() / 4 - 1);

		BinaryFileWriter main = new BinaryFileWriter();
		main.openFile(f);
		main.seek(index);
		// The count goes to indexOffset, then the index entries are copied in 1024-byte pieces in
		// the same way as in finish.
		main.writeRandomShort(stopPos);
		BinaryFileWriter index_in = new BinaryFileWriter();
		index_in.openFile(idxFile);
		// 获取整个索引文件的长度
		long indexLength = index_in.getFileLength();
		long writeLength = 0;
		// 循环追加索引文件，不一次读入是为了内存优化
		while (writeLength < indexLength) {
			// 每次读取长度1024，可以根据机器内存灵活调整
			byte[] datas = new byte[1024];
			int readLength = index_in.readBytes(datas);
			if (readLength == -1) {
				break;
			}
			// 当前已经写入了writeLength 个字节
			writeLength += readLength;
			// 将数据写入主要文件中
			main.writeBytesLength(datas, readLength);
			// 将缓存写入文件
			main.flushBuffer();
		}
		index_in.closeStreams();
		// 文件追加完成后，删除独立索引文件
		index_in.deleteFile();
		main.closeStreams();
	}
}
