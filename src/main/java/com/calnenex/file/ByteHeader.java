/*
 * Holds six public byte fields, byte0 to byte5, with no behavior.
 */
package com.calnenex.file;

/**
 * 固定大小，6个字节
 * */
public class ByteHeader {
	public byte byte0;
	public byte byte1;
	public byte byte2;
	public byte byte3;
	public byte byte4;
	public byte byte5;
}
