package com.calnenex.file.manager;

import com.calnenex.file.PackageFileReader;
import com.calnenex.file.exception.UnknowFileException;
import com.calnenex.file.exception.UnsupportedVersionException;

import java.io.IOException;

/**
 * Opens package files for readers; every call gives a newly loaded PackageFileReader.
 */
public class FileManager {

	private static final FileManager INSTANCE = new FileManager();

	public static FileManager getInstance() {
		return INSTANCE;
	}

	/**
	 * @param activityName who reads the file (not used for the lookup)
	 */
	public PackageFileReader openFile(String activityName, String fileName)
			throws UnknowFileException, UnsupportedVersionException, IOException {
		// Nothing is cached. Each call opens a new reader, which the caller owns and must release.
		PackageFileReader reader = new PackageFileReader();
		reader.setFileName(fileName);
		reader.open(fileName);
		return reader;
	}

	public PackageFileReader openBytes(String location, byte[] contents)
			throws UnknowFileException, UnsupportedVersionException, IOException {
		PackageFileReader reader = new PackageFileReader();
		reader.setFileName(location);
		// The contents are parsed from memory; location only names the reader.
		reader.open(contents);
		return reader;
	}
}
