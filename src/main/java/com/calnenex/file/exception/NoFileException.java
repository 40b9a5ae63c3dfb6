/*
 * Checked exception whose message names the missing file in its toString form.
 */
package com.calnenex.file.exception;

import java.io.File;

/**
 * 数据文件或索引文件不存在。
 */
public class NoFileException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoFileException(File file) {
		super("no such file: " + file);
	}
}
