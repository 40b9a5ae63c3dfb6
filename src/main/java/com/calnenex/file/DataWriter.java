/*
 * Writes binary data through DataOutput, either to a file opened for read-write or to an in-memory
 * byte buffer. openFile or openStream must be called first to set the out target. Until then every
 * write method does nothing, because each one checks out for null. state records which target is
 * active, and close closes whichever targets were opened.
 */
package com.calnenex.file;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 数据写入类
 * */
public class DataWriter implements Closeable, DataOutput {
	/**
	 * Possible values of state: nothing opened, file, or in-memory stream.
	 */
	final static int STATE_NONE = -1;
	final static int STATE_FILE = 1;
	final static int STATE_STREAM = 2;
	
	private RandomAccessFile raf = null;
	private DataOutput out;
	
	private DataOutputStream stream = null;
	
	private int state = STATE_NONE;
	
	public void openFile(String path) throws FileNotFoundException{
		File file = new File(path);
		// Mode "rw" creates the file if it is absent and writes from offset 0 over existing
		// content without truncating it.
		raf = new RandomAccessFile(file, "rw");
		out = raf;
		state = STATE_FILE;
	}
	
	public void openStream(){
		stream = new DataOutputStream(new ByteArrayOutputStream());
		out = stream;
		state = STATE_STREAM;
	}

	@Override
	public void close() throws IOException {
		// Either or both targets may have been opened, and each one present is closed. out and
		// state keep their values.
		if(stream != null)
			stream.close();
		if(raf != null)
			raf.close();
	}
	
	/**
	 * Only the low eight bits of oneByte are written, as DataOutput defines.
	 */
	@Override
	public void write(int oneByte) throws IOException {
		if(out!=null)
			out.write(oneByte);
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		if(out!=null)
			out.write(buffer);
	}

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		if(out!=null)
			out.write(buffer, offset, count);
	}

	@Override
	public void writeBoolean(boolean val) throws IOException {
		if(out!=null)
			out.writeBoolean(val);
	}

	@Override
	public void writeByte(int val) throws IOException {
		if(out!=null)
			out.writeByte(val);
	}

	@Override
	public void writeShort(int val) throws IOException {
		if(out!=null)
			out.writeShort(val);
	}

	@Override
	public void writeChar(int val) throws IOException {
		if(out!=null)
			out.writeChar(val);
	}

	@Override
	public void writeInt(int val) throws IOException {
		if(out!=null)
			out.writeInt(val);
	}

	@Override
	public void writeLong(long val) throws IOException {
		if(out!=null)
			out.writeLong(val);
	}

	@Override
	public void writeFloat(float val) throws IOException {
		if(out!=null)
			out.writeFloat(val);
	}

	@Override
	public void writeDouble(double val) throws IOException {
		if(out!=null)
			out.writeDouble(val);
	}

	/**
	 * Writes one byte per char, keeping only its low eight bits.
	 */
	@Override
	public void writeBytes(String str) throws IOException {
		if(out!=null)
			out.writeBytes(str);
	}

	/**
	 * Writes two bytes per char, high byte first.
	 */
	@Override
	public void writeChars(String str) throws IOException {
		if(out!=null)
			out.writeChars(str);
	}

	/**
	 * Writes a two-byte length followed by the string in modified UTF-8, as DataOutput defines.
	 */
	@Override
	public void writeUTF(String str) throws IOException {
		if(out!=null)
			out.writeUTF(str);
	}

}
