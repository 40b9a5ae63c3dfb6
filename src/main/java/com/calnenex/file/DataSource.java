/*
 * Records where data comes from, either a file name or a byte array, and opens a DataReader over
 * it on demand. open dispatches on the stored type and builds a new reader on each call. equals
 * requires the same type and then compares file names ignoring case, or other values with their
 * own equals.
 */
package com.calnenex.file;

import java.io.IOException;
import java.io.InputStream;

/**
 * 数据输入源
 * */
public class DataSource {
	enum SourceType{
		fileName,
		byteArray,
		stream
	}
	SourceType type = null;
	/**
	 * Holds the String or byte[] that matches type; both constructors reject null.
	 */
	Object value;
	
	public DataSource(String fileName) {
		if(fileName == null)
			throw new NullPointerException();
		value = fileName;
		type = SourceType.fileName;
	}
	
	public DataSource(byte[] bytes){
		if(bytes == null)
			throw new NullPointerException();
		value = bytes;
		type = SourceType.byteArray;
	}
	
	public DataReader open() throws IOException{
		if(value == null ||type==null)
			return null;
		DataReader reader = null;
		switch (type) {
		case fileName:
			reader = new DataReader((String)value);
			break;
		case byteArray:
			reader =new DataReader((byte[])value);
			break;
		case stream:
			reader = new DataReader((InputStream)value);
			break;
		}
		return reader;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o == null)
			return false;
		if(o instanceof DataSource){
			if(this.type != ((DataSource)o).type)
				return false;
			switch (this.type) {
			case fileName:
				if(((String)((DataSource)o).value).equalsIgnoreCase((String)value))
					return true;
				else
					return false;
			case byteArray:
			case stream:
				// For byte arrays this is reference identity, so two arrays with the same content
				// are not equal.
				if(((DataSource)o).value.equals(value))
					return true;
				else
					return false;
			}
		}
		return false;
	}
}
