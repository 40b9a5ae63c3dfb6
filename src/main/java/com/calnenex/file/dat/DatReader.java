/*
 * Wraps a DataSource built from a path or a byte array, checks the first 512 bytes of each
 * distinct source once, and then serves offset reads and whole-content reads from it. openPath,
 * openBytes and reload all go through the synchronized load. load replaces the source only when
 * the new one is not equal to the current one, and then resets loaded and the reference count.
 * Each load adds one to refCount and release takes one off. Reads return -1 until a load has
 * accepted the header.
 */
package com.calnenex.file.dat;

import android.util.Log;

import com.calnenex.ecg.protocol.ByteStreamDecoder;
import com.calnenex.ecg.protocol.EcgPacketParser;
import com.calnenex.ecg.protocol.PacketCodec;
import com.calnenex.file.DataReader;
import com.calnenex.file.DataSource;
import com.calnenex.file.exception.UnknowFileException;
import com.calnenex.file.exception.UnsupportedVersionException;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class DatReader {

    /** The parser and decoder that EcgDecoder.readBlock carries from one block to the next. */
    EcgPacketParser parser;
    ByteStreamDecoder decoder;

    long length = 0;
    int position = 0;
    String path;
    boolean loaded = false;
    DataSource source;

    /**
     * Counts load calls on the current source minus release calls. It is reset to 0 whenever load
     * switches to a different source.
     */
    AtomicInteger refCount = new AtomicInteger(0);
    /**
     * Set on every load, including a load that skips the header check because the source is
     * already loaded.
     */
    long loadTime = 0;

    public long getLength() {
        return length;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public synchronized boolean isLoaded() {
        return loaded;
    }

    public DataSource getSource() {
        return source;
    }

    public AtomicInteger getRefCount() {
        return refCount;
    }

    public long getLoadTime() {
        return loadTime;
    }

    /**
     * A null path does not clear the reader. It reloads the current source instead, and does
     * nothing if no source has been set yet.
     */
    public void openPath(String path) throws IOException, UnknowFileException, UnsupportedVersionException {
        if(path != null){
            DataSource dataSource = new DataSource(path);
            load(dataSource);
        }else{
            load(source);
        }
    }

    public void openBytes(byte[] source) throws IOException, UnknowFileException, UnsupportedVersionException {
        if(source != null){
            DataSource dataSource = new DataSource(source);
            load(dataSource);
        }else{
            load(this.source);
        }
    }

    public void reload() throws IOException, UnknowFileException, UnsupportedVersionException {
        load(this.source);
    }


    /**
     * Example: openPath("a") gives refCount 1 and loaded true. A reload() of the same source gives
     * refCount 2 and keeps loaded, so the header is not read again. Opening a source that is not
     * equal to the current one sets refCount back to 0 and then to 1, and forces a new header
     * check.
     */
    private synchronized void load(DataSource src) throws IOException, UnknowFileException {
        if (src == null) return;
        if (source != null) {
            if (!source.equals(src)) {
                loaded = false;
                source = src;
                refCount.set(0);
            }
        } else {
            source = src;
            loaded = false;
            refCount.set(0);
        }
        refCount.getAndIncrement();
        loadTime = System.currentTimeMillis();

        DataReader in = src.open();
        // isLoaded takes the same monitor that load already holds; Java monitors are reentrant, so
        // this call does not block.
        if (!isLoaded()) {
            length = in.getSize();


            byte[] header = new byte[512];
            in.readInto(header);
            in.close();

            // loaded becomes true only after isValidHeader accepts the header. On failure
            // UnknowFileException propagates, and the new source stays stored with loaded false.
            if (isValidHeader(header)) {
                loaded = true;
            } else {
                throw new UnknowFileException(in);
            }
        }
    }


    /**
     * A header passes only if three checks succeed in order: the first byte is 0xff,
     * PacketCodec.checkSum accepts it with argument 0x01, and the byte at index 2 equals 0x13. A
     * null array fails the first check and logs "no head".
     */
    public static boolean isValidHeader(byte[] header) {
        //如果第一个字节不是 0xff，则认为不是硬件记录文件
        if(header != null && header[0] == (byte) 0xff){
            if(!(PacketCodec.checkSum(header, 0x01))){//校验头checksum，如果校验错误，则认为不是硬件记录文件
                Log.e("DatReader", "isMagicSign--- checkSum false");
                return false;
            }else if(header[2] != (byte) 0x13){
                Log.e("DatReader", "isMagicSign--- type!=Command.ID_DEVICE_INFO");
                return false;
            }
            return true;
        }
        Log.e("DatReader", "isMagicSign--- no head");
        return false;
    }

    public synchronized void release() throws IOException {
        refCount.getAndDecrement();
    }


    /**
     * Returns -1 when nothing is loaded or the buffer is null, and 0 for an empty buffer without
     * opening the source. Otherwise it opens the source when no reader is passed, seeks to offset,
     * fills the buffer, closes the reader and returns the count that readInto reports.
     */
    private int readAt(long offset, byte[] buffer, DataReader in) throws IOException {
        if (!isLoaded() || buffer == null) {
            return -1;
        }
        if (buffer.length == 0) {
            return 0;
        }
        if (in == null) {
            in = source.open();
        }
        in.seek(offset);
        int len = in.readInto(buffer);
        in.close();
        return len;
    }



    public int read(long offset, byte[] buffer) throws IOException {
        return readAt(offset, buffer, null);
    }

    /**
     * Allocates length bytes and reads them from offset 0. Example: length is 1000 and the read
     * returns 600, so the result is a 600-byte copy. It returns null when the reader is not
     * loaded.
     */
    public byte[] readAll() throws IOException {
        long size = getLength();
        byte[] data = new byte[(int)size];
        int len = readAt(0, data, null);
        if(len == -1){
            return null;
        }else if(len != size){
            byte[] data2 = new byte[len];
            System.arraycopy(data,0,data2,0,len);
            return data2;
        }
        return data;
    }



}
