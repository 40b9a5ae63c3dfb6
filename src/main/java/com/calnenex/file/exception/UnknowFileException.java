/*
 * Checked exception whose message shows the unrecognised source in its toString form.
 */
package com.calnenex.file.exception;

/**
 * 不是可识别的数据文件（文件标识或文件头不对）。
 */
public class UnknowFileException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnknowFileException(Object source) {
		super("unknown file: " + source);
	}
}
