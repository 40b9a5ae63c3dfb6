/*
 * Splits a byte stream into packets that start with the sync byte 0xff, keeping an incomplete tail
 * between calls to feed. A packet is the sync byte, a length byte L and L more bytes, the last
 * being the checksum. The Decoder reads it from the length byte on, and the listener gets the byte
 * after the length, the samples and L+2. Bytes not used by a decoded packet are counted and
 * reported as type -1 when the next sync byte appears.
 */
package com.calnenex.ecg.protocol;

import com.calnenex.device3.Decoder;

/**
 * 对接收的数据进行分包，粘包的处理
 */
public class ByteStreamDecoder {

	private EcgDataListener listener;

	public final static byte SYNC_BYTE = (byte) 0xff;

	private byte[] buffer = null;

	/** 当前残缺包长度 */
	private int bufferLength = 0;

	/** 默认包长度 */
	private int bufferSize = 0;
	private Object lock = new Object();
    int skipCount = 0;

    private Decoder parser;

	public ByteStreamDecoder(int bufferSize, Decoder parser) {
		this.bufferSize = bufferSize;
        this.parser = parser;
		reset();
	}

	public void setListener(EcgDataListener listener) {
		this.listener = listener;
	}

	public EcgDataListener getListener() {
		return listener;
	}

	private void reset() {
		synchronized (lock) {
			buffer = new byte[bufferSize];
			bufferLength = 0;
		}
	}

	public void release() {
		synchronized (lock) {
			buffer = null;
			bufferLength = 0;
		}
	}

	/**
	 * Bytes kept from the previous call are joined in front of the new ones, so a packet split
	 * across two reads is decoded once the rest arrives.
	 */
	public void feed(byte[] bytes, int length) {
		byte b;
		if (bufferLength != 0) {
			int l = bufferLength + length;
			byte[] buffer = new byte[l];
			synchronized (lock) {
				System.arraycopy(this.buffer, 0, buffer, 0, bufferLength);
				System.arraycopy(bytes, 0, buffer, bufferLength, length);
				bufferLength = 0;
				length = l;
				bytes = buffer;
			}
		}
		if (length <= 2) {
			synchronized (lock) {
				System.arraycopy(bytes, 0, buffer, 0, length);
				bufferLength = length;
			}
			return;
		}
		int pos = 0;
		while (pos < length) {
			b = bytes[pos];
			if (b == SYNC_BYTE) {

                // 上报包头之前跳过的字节数
                if(skipCount>0){
                    listener.onData(-1,new short[1],skipCount);
                    skipCount = 0;
                }

                int remainingLength = length - pos;
				// Fewer than four bytes from a sync byte are kept for the next call, since the
				// length byte and body may not have arrived yet.
				if (remainingLength < 4) {
					synchronized (lock) {
						System.arraycopy(bytes, pos, this.buffer, 0, remainingLength);
						bufferLength = remainingLength;
					}
					break;
				}
				int dataLength = (bytes[pos + 1] & 0xff);
				// The packet's last byte is at pos+L+1, so the packet is complete only if that
				// index is inside the data. Example: ff 03 10 20 cs (length 5) gives 4 < 5, and
				// onData gets type 0x10 and 5.
				if ((pos + dataLength + 1) < length) {
					short[] data = null;

                    if (dataLength <= 0 || dataLength == 0xff) {//数据长度为0xff时，依然为包头

                    } else {
                        data = parser.decode(bytes, pos + 1);
                    }

					if (data != null) {
						listener.onData(bytes[pos + 2] & 0xff, data, dataLength + 2);
						pos += dataLength + 2;
						continue;
					} else {
                        // On a failed decode the sync byte counts as skipped and scanning resumes
                        // one byte later.
                        skipCount++;
					}
				} else {
					synchronized (lock) {
						System.arraycopy(bytes, pos, this.buffer, 0, remainingLength);
						bufferLength = remainingLength;
					}
					break;
				}
			} else {
                skipCount++;
            }
			pos++;
		}
	}
}
