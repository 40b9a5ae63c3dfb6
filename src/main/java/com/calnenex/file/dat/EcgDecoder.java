package com.calnenex.file.dat;

import com.calnenex.ecg.protocol.ByteStreamDecoder;
import com.calnenex.ecg.protocol.EcgDataListener;
import com.calnenex.ecg.protocol.EcgPacketParser;
import com.calnenex.ecg.protocol.ParserListener;
import com.calnenex.file.exception.UnknowFileException;
import com.calnenex.file.exception.UnsupportedVersionException;

import java.io.IOException;

/**
 * 心电解码工具
 * */
public class EcgDecoder {
	
	/**
	 * 打开文件
	 * */
	public static DatReader openFile(String path,String verification) throws UnknowFileException, IOException, UnsupportedVersionException{
		// The reader is released right after validation; readBlock reloads it before each read.
		DatReader reader = new DatReader();
		
		reader.openPath(verification);
		reader.setPath(path);
		reader.release();//释放文件打开流
		
		return reader;
	}
	
	public static DatReader openBytes(String path,byte[] bytes) throws UnknowFileException, IOException, UnsupportedVersionException{
		DatReader reader = new DatReader();
		
		reader.openBytes(bytes);
		reader.setPath(path);
		
		return reader;
	}
	
	public static interface DecodeCallback extends ParserListener,EcgDataListener{
	
	}
	
	/**
	 * @return 返回读取长度
	 * */
	public static int readBlock(DatReader reader,long position,int blockSize,DecodeCallback callback) throws IOException, UnknowFileException, UnsupportedVersionException{
		if(reader == null)
			return -1;
		reader.reload();
		
		byte[] b = new byte[blockSize];
		// Position is cast to int, so offsets beyond Integer.MAX_VALUE do not fit.
		int count = reader.read((int)position, b);
		
		decodeBytes(reader,position,b,count,callback);
		
		return count;
	}
	
	/**
	 * 解析整个数据
	 * @return 返回读取数据总长
	 * */
	public static int readAll(DatReader reader,DecodeCallback callback) throws IOException, UnknowFileException, UnsupportedVersionException{
		if(reader == null)
			return -1;
		reader.reload();
		
		// A null result makes decodeBytes return early but then b.length throws.
		byte[] b = reader.readAll();
		
		decodeBytes(reader,0,b,b.length,callback);
		
		return b!=null?b.length:-1;
	}
	
	/**
	 * Only the first len bytes of the buffer are fed.
	 */
	private static void decodeBytes(DatReader reader,long position,byte[] buf,int len,DecodeCallback callback){
		if(buf == null || len <= 0)
			return;
		
		// A read from the start of the file begins afresh; each later block goes on with the
		// reader's parser and decoder, so a packet split across two blocks is joined.
		if(reader.decoder == null || position == 0){
			reader.parser = new EcgPacketParser();
			reader.decoder = new ByteStreamDecoder(115200, reader.parser);
		}
		EcgPacketParser parser = reader.parser;
		ByteStreamDecoder decoder = reader.decoder;
		
		parser.setListener(callback);
		decoder.setListener(callback);
		
		decoder.feed(buf, len);
	}
}
