/*
 * Reads binary data through the DataInput interface from either a random-access file or an input
 * stream, chosen by the constructor. Every read method forwards to the single input field, which
 * points at the RandomAccessFile or the DataInputStream. Position, size and remaining count are
 * worked out differently for each source: the file pointer for a file, and the length captured
 * when opened minus the stream's available count for a stream. close releases both underlying
 * objects and clears every field, so input is null afterwards.
 */
package com.calnenex.file;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * 数据读取类
 * */
public class DataReader implements Closeable, DataInput {
	/** 是否打开了地址文件*/
	boolean isFile = false;
	/** 是否已打开*/
	boolean open = false;
	
	File file;
	RandomAccessFile raf;
	
	DataInput input;
	long length;
	
	DataInputStream stream;
	
	/*
	 * 打开文件
	 * */
	public DataReader(File f) throws IOException{
		isFile = true;
		file = f;
		raf = new RandomAccessFile(file,"r");
		input = raf;
		length = raf.length();
		open = true;
	}
	
	/*
	 * 打开流
	 * */
	public DataReader(InputStream src) throws IOException   {
		isFile = false;
		stream = new DataInputStream(src);
		// For a ByteArrayInputStream, available() is the whole array length at this point, which
		// getPosition and remaining later subtract from.
		length = stream.available();
		input = stream;
		open = true;
	}
	
	public DataReader(String fileName) throws IOException{
		this(new File(fileName));
	}
	
	public DataReader(byte[] b) throws IOException{
		this(new ByteArrayInputStream(b));
	}
	
	public long getPosition() throws IOException{
		if(isFile){
			if(raf != null) return raf.getFilePointer();
		}else{
			// Stream position is derived: a 100-byte array with 30 bytes still unread gives 100 -
			// 30 = 70.
			if(stream != null) return length - stream.available();
		}
		// Reached only after release has cleared raf or stream.
		return -1;
	}
	public long getSize(){
		return length;
	}
	
	public void seek(long position) throws IOException{
		if(isFile){
			if(raf != null) raf.seek(position);
		}else{
			if(stream != null) {
				// A ByteArrayInputStream with no mark set resets to its start, so the skip that
				// follows lands at the absolute position.
				stream.reset();
				stream.skip(position);
			}
		}
	}

	/**
	 * Copies from the current position and returns how many bytes were read, stopping early at the
	 * end of the data. With 10 bytes remaining and a 16-byte buffer, buffer[0..9] is filled,
	 * buffer[10..15] is left untouched, and 10 is returned. A null buffer returns 0.
	 */
	public int readInto(byte[] buffer) throws IOException{
		if(buffer == null)
			return 0;
		
		int size = buffer.length;
		int remain = remaining();
		if(remain >= size){
			readFully(buffer);
			return size;
		}else{
			byte[] b = new byte[remain];
			readFully(b);
			System.arraycopy(b, 0, buffer, 0, remain);
			return remain;
		}
	}

	public int remaining() throws IOException{
		return  (int) (length - getPosition());
	}
	
	@Override
	public void readFully(byte[] buffer) throws IOException{
		input.readFully(buffer);
	}
	@Override
	public void readFully(byte[] buffer, int offset, int byteCount)throws IOException {
		input.readFully(buffer, offset, byteCount);
	}
	@Override
	public int skipBytes(int n) throws IOException {
		return input.skipBytes(n);
	}
	@Override
	public boolean readBoolean() throws IOException {
		return input.readBoolean();
	}
	@Override
	public byte readByte() throws IOException {
		return input.readByte();
	}
	@Override
	public int readUnsignedByte() throws IOException {
		return input.readUnsignedByte();
	}
	@Override
	public short readShort() throws IOException {
		return input.readShort();
	}
	@Override
	public int readUnsignedShort() throws IOException {
		return input.readUnsignedShort();
	}
	@Override
	public char readChar() throws IOException {
		return input.readChar();
	}
	@Override
	public int readInt() throws IOException {
		return input.readInt();
	}
	@Override
	public long readLong() throws IOException {
		return input.readLong();
	}
	@Override
	public float readFloat() throws IOException {
		return input.readFloat();
	}
	@Override
	public double readDouble() throws IOException {
		return input.readDouble();
	}
	@Override
	public String readLine() throws IOException {
		return input.readLine();
	}
	@Override
	public String readUTF() throws IOException {
		return input.readUTF();
	}
	
	@Override
	public void close() throws IOException {
		release();
	}
	
	/**
	 * Closes whichever source was opened and resets length to 0, so getSize returns 0 afterwards
	 * and getPosition returns -1.
	 */
	private void release() throws IOException{
		if(raf != null)
			raf.close();
		if(stream != null)
			stream.close();
		
		isFile = false;
		open = false;
		raf = null;
		file = null;
		input = null;
		length = 0;
		stream = null;
	}
}
