/*
 * Creates a new file at the given path and returns its writer, with the streams not yet opened.
 */
package com.calnenex.file;

import java.io.IOException;

public class FileWriterFactory {
	static public BinaryFileWriter openWriter(String path)
			throws IOException {
		BinaryFileWriter writer = new BinaryFileWriter();
		writer.createFile(path);
		return writer;
	}
}
