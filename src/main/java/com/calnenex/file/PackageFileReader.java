/*
 * Reads "MED" record files from a path or a byte array. It checks the magic and version, parses
 * the header and the per-second index, and then serves byte ranges of frame data. open and reload
 * go through openSource, which swaps sources and counts opens, and then through load, which parses
 * once and sets open. Parsing fills header, indexOffset, secondCount, firstFrameOffset,
 * frameOffsets and indexPoints. read, readAll and readSecond turn seconds into offsets through
 * these fields before readAt opens a fresh DataReader for each read.
 */
package com.calnenex.file;

import com.calnenex.file.exception.UnknowFileException;
import com.calnenex.file.exception.UnsupportedVersionException;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

 public class PackageFileReader { 
	private String fileName;
	/**
	 * Bytes per int, 4, used to skip unused index slots.
	 */
	static final int INT_SIZE = Integer.SIZE / Byte.SIZE;
	// 支持的文件版本
	static final byte[] VERSIONS = { 0, 1 };
	private MedHeader header;
	private DataSource source;
	/**
	 * Set true only at the end of a successful load; cleared when a different source is installed,
	 * which forces the next load to parse again.
	 */
	private boolean open;  
	/**
	 * Seconds whose index entry had bit 31 set; null when no flagged entry was found.
	 */
	private short[] indexPoints;
	/**
	 * Frame offset of each second with the flag bit cleared; filled only when the header has an
	 * index.
	 */
	private int[] frameOffsets;
	/**
	 * Position of the count short, just after the header.
	 */
	private int indexOffset;
	/**
	 * Incremented by every openSource call, reset to 0 when the source changes, and decremented by
	 * release.
	 */
	private AtomicInteger openCount = new AtomicInteger(0);
	private long openedAt = 0;
	private int readCount = 0;
	/**
	 * Number of seconds read from the file, clamped to [0, 3600].
	 */
	private short secondCount = 0;
	/**
	 * Position just after the count short: the reserved index block in indexed files, otherwise
	 * the first frame.
	 */
	private long firstFrameOffset = -1;
	private long totalLength = 0;

  
	public PackageFileReader() {
		indexOffset = 0;
		open = false;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public synchronized boolean isOpen() {
		return open;
	}

	public synchronized MedHeader getHeader() {
		return header;
	}

	public DataSource getSource() {
		return source;
	}

	public AtomicInteger getOpenCount() {
		return openCount;
	}

	public long getOpenedAt() {
		return openedAt;
	}

	/**
	 * A null path reopens the current source; if there is none, openSource returns without
	 * loading.
	 */
	public void open(String file) throws IOException,UnknowFileException, UnsupportedVersionException {
		if(file!=null){
			openSource(new DataSource(file));
		}
		else{
			openSource(source); 
		}
	}

	public void open(byte[] data) throws IOException, UnknowFileException, UnsupportedVersionException {
		if(data!=null){
			openSource(new DataSource(data));
		}
		else{
			openSource(source);
		}
	}

	public void reload() throws IOException, UnknowFileException, UnsupportedVersionException {
		openSource(source);
	}
	
	
	private synchronized void openSource(DataSource newSource) throws IOException, UnknowFileException, UnsupportedVersionException {
		if (newSource == null) {
			return;
		}
		// A source that is not equal to the current one resets open and the count, so load parses
		// it. The same source keeps open true, load then returns at once, and only openCount
		// rises.
		if (source != null && !source.equals(newSource)) { 
				open = false;
				source = newSource;
				openCount.set(0);
		} 
		else if(source==null){
			source = newSource;
			open = false ;
			openCount.set(0);
		}
		openCount.getAndIncrement();
		openedAt = System.currentTimeMillis();
		load();
	}

	private synchronized void load() throws UnknowFileException, IOException, UnsupportedVersionException {
		 if(isOpen()){
        	   return;
         }
		// The file is read in this order: magic, version byte, the version's header, the count
		// short, then the index block when indexExist is 1.
		DataReader reader = source.open();
		totalLength = reader.length;
		byte[] signBytes = new byte[MedHeader.SIGN_LENGTH];
		reader.readInto(signBytes);
		// isMagic accepts exactly the bytes of "MED", so MedHeader.SIGN_LENGTH must equal that
		// length.
		if (!isMagic(signBytes)) {
			throw new UnknowFileException(reader);
		}
		byte versionByte = reader.readByte();
		if (!isSupportedVersion(versionByte)) {
			throw new UnsupportedVersionException(versionByte);
		}
		header = readHeader(reader,versionByte); 
		// read seconds
		indexOffset = (int) reader.getPosition();
		secondCount = reader.readShort();
		// A stored -5 becomes 0 and 5000 becomes 3600, which keeps the arrays in readIndex within
		// the 3600 reserved slots.
		secondCount = (short) Math.max(0, Math.min(3600, secondCount));
		firstFrameOffset = reader.getPosition();
		// read index
		if (hasIndex()) {
			readIndex(reader);
		} 
		reader.close();
		// Set last, so an exception while parsing leaves the reader closed and a later call parses
		// again.
		open = true;
	}
	
	public static boolean isMagic(byte[] data){
		byte[] magicBytes = "MED".getBytes();
		if(data==null){
			return false;
		}
		if(data.length!=magicBytes.length){
			return false;
		}
		for(int i=0;i<data.length;i++){
			if(magicBytes[i]!=data[i]){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Linear scan of VERSIONS; the byte is accepted if it equals any entry.
	 */
	public static boolean isSupportedVersion(byte version){
		boolean versionOk = false;
		for(int i=0;i<VERSIONS.length;i++){
			if(version==VERSIONS[i]){
				versionOk = true;
			}
		}
		return versionOk;
	}
	public byte[] getMagicVersions() {
		return VERSIONS;
	}
	 
	/**
	 * Only decrements openCount; load has already closed its reader and readAt closes its own.
	 */
	public synchronized void release()
            throws IOException {
		openCount.getAndDecrement();
	}

	public short getSecondCount() {
		return secondCount;
	}

	public int getIndexOffset() {
		return indexOffset;
	}

	public boolean hasIndex() {
		return header != null && header.indexExist == 1;
	}

	/**
	 * Returns null for versions other than 0 and 1; load never reaches that case because it checks
	 * isSupportedVersion first.
	 */
	public MedHeader readHeader(DataReader reader,byte version) throws IOException{
		switch (version) {
		case 1:
			return readHeaderV1(reader,version);
		case 0:
			return readHeaderV0(reader,version);
		}
		return null;
	}
	/**
	 * Version 0 layout after the magic and version byte: 12 sign bytes, an 8-byte time, a type
	 * count, six arrays of that many bytes, an 8-byte user id, the index flag, a one-byte
	 * extension length and the extension, which is read past but not kept.
	 */
	MedHeader readHeaderV0(DataReader reader,byte version)
			throws IOException {
		byte[] signBytes = new byte[12];
		byte[] typeIDs,compresses, sampleRates, precisions, voltages, gains;
		byte typeNumber, indexEnable, nextOffset;

		reader.readInto(signBytes);
		long time = reader.readLong();
		MedHeader header = new MedHeader();

		typeNumber = reader.readByte();
		// The mask reads the count as unsigned, so 0xFF means 255 types rather than -1.
		int typeCount = typeNumber & 0xff;

		 typeIDs = new byte[typeCount];
		reader.readInto(typeIDs);

		 compresses = new byte[typeCount];
		reader.readInto(compresses);

		 sampleRates = new byte[typeCount];
		reader.readInto(sampleRates);

		 precisions = new byte[typeCount];
		reader.readInto(precisions);

		 voltages = new byte[typeCount];
		reader.readInto(voltages);

		 gains = new byte[typeCount];
		reader.readInto(gains);

		long userId = reader.readLong();
		indexEnable = reader.readByte();

		nextOffset = reader.readByte();
		byte[] nextBytes = new byte[nextOffset & 0xff];
		reader.readInto(nextBytes);
		// set values.
		header.init("MED".getBytes(), version, signBytes, time, typeNumber, typeIDs,
				compresses, sampleRates, precisions, voltages, gains, userId, indexEnable, nextOffset);
		return header;
	}

	/**
	 * Same as version 0 except that the extension length is a short read as unsigned, and the
	 * extension bytes are kept through setExtension.
	 */
	MedHeader readHeaderV1(DataReader reader,byte version)
            throws IOException {
		byte[] signBytes = new byte[12];
		byte[] typeIDs,compresses, sampleRates, precisions, voltages, gains, ext;
		byte typeNumber, indexEnable;
		short nextOffset;
		reader.readInto(signBytes);
		long time = reader.readLong();
		MedHeader header = new MedHeader();

		typeNumber = reader.readByte();
		int typeCount = typeNumber & 0xff;

		 typeIDs = new byte[typeCount];
		reader.readInto(typeIDs);

		 compresses = new byte[typeCount];
		reader.readInto(compresses);

		 sampleRates = new byte[typeCount];
		reader.readInto(sampleRates);

		 precisions = new byte[typeCount];
		reader.readInto(precisions);

		 voltages = new byte[typeCount];
		reader.readInto(voltages);

		 gains = new byte[typeCount];
		reader.readInto(gains);

		long userId = reader.readLong();
		indexEnable = reader.readByte();

		nextOffset = reader.readShort();

		 ext = new byte[(nextOffset & 0xffff)];
		reader.readInto(ext);
		// set values.
		header.init("MED".getBytes(), version, signBytes, time, typeNumber, typeIDs, compresses, sampleRates,
				precisions, voltages, gains, userId, indexEnable, nextOffset);
		header.setExtension(ext);
		return header;
	}

	/**
	 * Reads secondCount four-byte entries, recording flagged seconds and masked offsets; entries
	 * 0x800003E8 and 0x000007D0 give indexPoints {0} and frameOffsets {1000, 2000}.
	 */
	void readIndex(DataReader reader) throws IOException {
		AtomicInteger count = new AtomicInteger(0);

		short[] list = new short[secondCount];// 最多3600
		frameOffsets = new int[secondCount];
		int i = 0;
		for (i = 0; i < secondCount; i++) {
			// 读入一个四个字节的数据
			int index = reader.readInt();
			// 判断该整数的第32位是否为1，这就是下面的这个掩码位的作用
			if ((index & 0x80000000) == 0x80000000) {
				// 为重定位点
				list[count.getAndIncrement()] = (short) i;
			}
			// 由于index的第32位是标志位，表示是否为重定位点，所以在获取实际的文件偏移量之前
			// 必须和0x7fffffff做与操作，消除第32位，
			// 获取实际的文件偏移量
			int offset = index & 0x7fffffff;
			frameOffsets[i] = offset;
		}
		// Skips the unused slots of the fixed 3600-entry block; with secondCount 10 that is 3590
		// slots or 14360 bytes.
		short skipCount = (short) ((60 * 60) - i);
		reader.skipBytes(skipCount * INT_SIZE);
		int realCount = count.get();
		// indexPoints is assigned only when at least one flagged entry exists.
		if (realCount > 0) {
			indexPoints = new short[realCount];
			System.arraycopy(list, 0, indexPoints, 0, realCount);
		}
	}
	 public  short[] getIndexPoints(){
		 return indexPoints;
	 }
	 /**
	  * Linear search of indexPoints; false when none were loaded.
	  */
	 public boolean hasIndexPoint(short second){
		 if(indexPoints==null){
			 return false;
		 }
		 for(int i=0;i<indexPoints.length;i++){
			 if(indexPoints[i]==second){
				 return true;
			 }
		 }
		 return false;
	 }
	 
	 /**
	  * Despite the name, this checks only that the reader is open and that second lies in [0,
	  * secondCount); indexPoints is not consulted.
	  */
	 public synchronized boolean isExistIndexPoint(short second){
		 if(!isOpen()){
        	  System.out.println("Reader err --- isExistIndexPoint() --- isOpen=false");
        	  return false;
		 }
		 if(second<0||second>=secondCount){
			 System.out.println("Reader err --- isExistIndexPoint() --- second:"+second+",size:"+secondCount);
			 return false;
		 } 
		 return true;
	 }
	 
	 /**
	  * Returns -1 when the reader is not open or the file has no index, but throws
	  * IllegalArgumentException for a second outside [0, secondCount).
	  */
	 public int getFramePosition(short second) throws IOException{
		 if(!isOpen()){
			  System.out.println("Reader err --- getFramePosition() --- isOpen=false");
			 return -1;
		 }
         if(second<0||second>=secondCount){
        	 throw new IllegalArgumentException("second:"+second+"  not in [0,"+secondCount+")");
		 }
		if (hasIndex()) {
			return getFrameOffset(second);
		}
		System.out.println("Reader err --- getFramePosition() --- isIndexExist=false");
		return  -1;
	 }
	 
	 /**
	  * No checks here: second must be within frameOffsets, which exists only after an index was
	  * read.
	  */
	 public int getFrameOffset(int second) throws IOException{ 
		 return frameOffsets[second];
	 }
	 
	 /**
	  * Without an index, or with zero seconds, the first frame is taken to start right after the
	  * count short.
	  */
	 public int getFirstFramePosition() throws IllegalArgumentException, IOException{
		 if(hasIndex() && secondCount>0){
			 return getFramePosition((short)0);
		 }
		 return (int)firstFrameOffset;
	 }
	 
	 public long getTotalLength (){
		 if(!isOpen()){
			 return -1;
		 }
		return totalLength;
	 }
	 /**
	  * Returns the bytes from startSecond's frame up to the frame of startSecond + len, or up to
	  * the end of the file when that second is past the last one. With 10 seconds, read(2, 3)
	  * spans offsets[2] to offsets[5], and read(8, 5) runs from offsets[8] to totalLength.
	  */
	 public  byte[] read(short startSecond,short len) throws IOException{
		  
		 int start= -1;
		 if(isExistIndexPoint(startSecond)){
			 start= getFramePosition(startSecond);
		 } 
		 if(start==-1){
			 throw new IOException("Reader err --- read():startSecond="+startSecond+",len="+len+" did not get start"); 
		 }
		 int end = -1;
		 // An end second out of range only prints a message in isExistIndexPoint, and the read
		 // then falls through to the file end.
		 if(isExistIndexPoint((short)(startSecond+len))){
			 end = getFramePosition((short)(startSecond+len));
         }
		 if(end==-1){//最后一个s点，没有下一个索引点
			end = (int) getTotalLength();
		}
		 int reqLen = end-start;
		 // A zero or negative length means the offsets do not increase, and it is reported as an
		 // IOException.
		 if(reqLen<=0){
			 throw new IOException("Reader err --- read():startSecond="+startSecond+",len="+len+",start>=end  ("+start+","+end+")"); 
		 }
		 byte[] data = new byte[reqLen];
		 readAt(start,data);
		 return data;
	 }
	 /**
	  * Everything from the first frame to the end of the file, in one array of end - start bytes.
	  */
	 public byte[] readAll()throws IOException{
		 int start = getFirstFramePosition();
		  
		 if(start<=-1){
			 throw new IOException("Reader err --- readAll(): get no start");
         }
		 int end = (int) getTotalLength();
		 int reqLen = end-start;
		 if(reqLen<=0){
			 throw new IOException("Reader err --- readAll(): start>=end  ("+start+","+end+")");
         }
		 byte[] data = new byte[reqLen];
		 readAt(start,data);
		 return data;
	 }
	 public byte[] readSecond(short second) throws IOException {
		 return read(second,(short)1);
	 }
	
	 /**
	  * Opens a new DataReader from the source when none is passed, then seeks, fills data and
	  * closes it. It returns -1 if the reader is not open or data is null, and 0 for an empty
	  * array.
	  */
	 private int readAt(int offset,byte[] data,DataReader reader) throws IOException {
		 if(!isOpen()||data==null)
			 return -1; 
		 if(data.length==0)
			 return 0;
		 if(reader==null){
			 reader = source.open();
		 }
		 reader.seek(offset);
		 int readLen = reader.readInto(data); 
		 reader.close();
		 return readLen;
	 }
	 public int readAt(int offset,byte[] data) throws IOException {
		 return readAt(offset,data,null);
	 }
	 
	 /**
	  * Same bit-31 test that readIndex uses for relocation points.
	  */
	 public static boolean isIndexFlagSet(int value){
			return (value & 0x80000000) == 0x80000000;
	 }
	 
	 
}
