package com.calnenex.file;

import com.calnenex.file.exception.UnknowFileException;
import com.calnenex.file.exception.UnsupportedVersionException;
import com.calnenex.file.io.PacketDispatcher;
import com.calnenex.file.io.PacketReader;

import java.io.IOException;

/**
 * Opens one MED package file and replays its packets, seconds at a time, to the ParseListener
 * callbacks that a subclass implements.
 */
public abstract class EcgFileParser implements ParseListener {

	private PackageFileReader packageReader;

	public void open(String path) throws IOException, UnknowFileException,
			UnsupportedVersionException {
		PackageFileReader reader = new PackageFileReader();
		reader.open(path);
		// The field is set only after open() succeeds, so a failed open leaves it unchanged.
		packageReader = reader;
	}

	public PackageFileReader getPackageReader() {
		return packageReader;
	}

	/**
	 * Replays count seconds from second start.
	 */
	public void readSeconds(short start, short count) throws IOException {
		// Requires a prior successful open(); packageReader is null before that.
		parse(packageReader.read(start, count));
	}

	/**
	 * Replays the whole file and returns the number of bytes read.
	 */
	public int readData() throws IOException {
		byte[] data = packageReader.readAll();
		parse(data);
		return data.length;
	}

	public void close() throws IOException {
		if (packageReader != null) {
			// This is a no-op when open() was never called or failed.
			packageReader.release();
		}
	}

	private void parse(byte[] data) throws IOException {
		// A fresh dispatcher is used on every call, routing each packet type to this object's
		// ParseListener methods.
		PacketDispatcher dispatcher = new PacketDispatcher();
		dispatcher.dispatch(this);
		new PacketReader(dispatcher).parse(data);
	}
}
