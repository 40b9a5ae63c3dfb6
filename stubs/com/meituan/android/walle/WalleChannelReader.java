/*
 * Stand-in for Walle's channel reader (com.meituan.android.walle): reads the channel that Walle
 * writes into the APK signing block (ID 0x71777777, a JSON object with "channel"). Answers null
 * when the app's APK has no such block or cannot be read.
 */
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

public final class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final long SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        String apk = context.getApplicationInfo().sourceDir;
        if (apk == null) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            String json = readChannelBlock(file.getChannel());
            return json == null ? null : new JSONObject(json).optString("channel", null);
        } catch (Exception e) {
            return null;
        }
    }

    private static String readChannelBlock(FileChannel channel) throws IOException {
        long size = channel.size();
        if (size < 22) {
            return null;
        }
        // The end of central directory record sits in the last 22 bytes plus a comment of up to 64 KB.
        int tailSize = (int) Math.min(size, 22 + 0xffff);
        ByteBuffer tail = read(channel, size - tailSize, tailSize);
        int eocd = -1;
        for (int i = tailSize - 22; i >= 0; i--) {
            if (tail.getInt(i) == EOCD_SIGNATURE) {
                eocd = i;
                break;
            }
        }
        if (eocd < 0) {
            return null;
        }
        long centralDirOffset = tail.getInt(eocd + 16) & 0xffffffffL;
        if (centralDirOffset < 32) {
            return null;
        }
        // The signing block ends just before the central directory: its size, then the magic.
        ByteBuffer footer = read(channel, centralDirOffset - 24, 24);
        if (footer.getLong(8) != SIG_BLOCK_MAGIC_LO || footer.getLong(16) != SIG_BLOCK_MAGIC_HI) {
            return null;
        }
        long blockSize = footer.getLong(0);
        long pairsStart = centralDirOffset - blockSize;
        if (blockSize < 24 || blockSize > Integer.MAX_VALUE || pairsStart < 8) {
            return null;
        }
        ByteBuffer pairs = read(channel, pairsStart, (int) (blockSize - 24));
        int pos = 0;
        while (pos + 12 <= pairs.capacity()) {
            long length = pairs.getLong(pos);
            if (length < 4 || pos + 8 + length > pairs.capacity()) {
                return null;
            }
            if (pairs.getInt(pos + 8) == CHANNEL_BLOCK_ID) {
                return new String(pairs.array(), pos + 12, (int) length - 4, StandardCharsets.UTF_8);
            }
            pos += 8 + (int) length;
        }
        return null;
    }

    private static ByteBuffer read(FileChannel channel, long position, int length) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.hasRemaining()) {
            if (channel.read(buffer, position + buffer.position()) < 0) {
                throw new IOException("unexpected end of APK");
            }
        }
        return buffer;
    }
}
