/*
 * Checked exception whose message shows the rejected version byte as a signed decimal number.
 */
package com.calnenex.file.exception;

/**
 * 文件版本不在支持的版本之列。
 */
public class UnsupportedVersionException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnsupportedVersionException(byte version) {
		super("unsupported version: " + version);
	}
}
