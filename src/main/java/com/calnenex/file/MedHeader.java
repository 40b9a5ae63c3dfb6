/*
 * Holds the header of a MED record file: signature, version, device id, record start time, user
 * id, and six parallel per-type byte arrays indexed by the same position. ByteHeader carries one
 * position of those arrays. getTypeInfo, getTypeInfos and fromTypeInfos convert between that
 * per-type form and the arrays. toBytes writes the fields big-endian in a fixed order, with the
 * trailing reserve section laid out by version. setExtension and decodeExtension manage the
 * optional extension bytes and a cached decoded map.
 */
package com.calnenex.file;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MedHeader {

  /**
   * Bytes in an int: 32 / 8 = 4.
   */
  public static final int INT_SIZE = Integer.SIZE / Byte.SIZE;
  public static final int SECONDS_PER_HOUR = 3600;

  public static final String SIGN = "MED";
  // the length of MED, ASCII
  public static final byte SIGN_LENGTH = (byte) SIGN.getBytes().length;
  public static final byte DEVICE_ID_LENGTH = 12;
  public static final byte VERSION_EXTENDED = 0x01;
  public static final byte LINE_FEED = '\n';
  public static final byte VERSION_FIXED = 0x00;

  public byte[] sign;
  public byte version;
  public byte[] deviceId;
  /**
   * Read as epoch milliseconds by toString; MedFileReader adds packet offsets to it.
   */
  public long recordTime;
  /**
   * Number of type entries; getTypeInfos loops this many times, so each parallel array must hold
   * at least this many bytes.
   */
  public byte dataTypeNum;
  /**
   * ids, compressions, samples, precisions, voltages and gains are parallel: position i of each
   * describes the same type.
   */
  public byte[] ids;
  public byte[] compressions;
  public byte[] samples;
  public byte[] precisions;
  public byte[] voltages;
  public byte[] gains;
  public long userId;
  public byte indexExist;

  /**
   * Count of reserve bytes written after indexExist. toBytes writes it as one byte for
   * VERSION_FIXED and as two bytes for VERSION_EXTENDED.
   */
  short reserveByteNum;
  // if VERSION_EXTENDED
  byte[] extension;
  /**
   * Cache filled by decodeExtension on the first non-null decode.
   */
  HashMap<String, String> extensionMap;

  /**
   * Defaults: "MED" sign, fixed version, 12 zero device-id bytes, 10 reserve bytes, and null type
   * arrays until init fills them.
   */
  MedHeader() {
    sign = SIGN.getBytes();
    version = VERSION_FIXED;
    deviceId = new byte[DEVICE_ID_LENGTH];
    recordTime = 0;
    dataTypeNum = 0;
    indexExist = 0;
    reserveByteNum = 10;
    extension = null;
    extensionMap = null;
  }

  /**
   * Header with no types: dataTypeNum 0 and all six type arrays null.
   */
  public MedHeader(byte[] sign, byte version, byte[] deviceId, long recordTime, long userId, byte indexExist,
      byte reserveByteNum) {
    init(sign, version, deviceId, recordTime, (byte) 0, null, null, null, null, null, null, userId,
        indexExist, reserveByteNum);
  }

  public MedHeader(byte[] sign, byte version, byte[] deviceId, long recordTime, byte dataTypeNum,
      byte[] ids, byte[] compressions, byte[] samples, byte[] precisions, byte[] voltages,
      byte[] gains, long userId, byte indexExist, byte reserveByteNum) {
    init(sign, version, deviceId, recordTime, dataTypeNum, ids, compressions, samples, precisions,
        voltages, gains, userId, indexExist, reserveByteNum);

  }

  /**
   * ids[i] is a signed byte widened to int, so a type above 127 never matches; e.g. ids
   * {0,0x15,0x16,0x17} and type 0x16 gives 2.
   */
  public int indexOfType(int type) {
    if (ids == null) return -1;
    for (int i = 0; i < ids.length; i++) {
      if (ids[i] == type) {
        return i;
      }
    }

    return -1;

  }

  /**
   * Returns null for an unknown type. Otherwise it copies position index of each array into one
   * ByteHeader: byte0 id, byte1 compression, byte2 sample, byte3 precision, byte4 voltage, byte5
   * gain.
   */
  public ByteHeader getTypeInfo(int type) {
    int index = indexOfType(type);
    if (index == -1) return null;

    ByteHeader info = new ByteHeader();
    info.byte0 = ids[index];
    info.byte5 = gains[index];
    info.byte1 = compressions[index];
    info.byte3 = precisions[index];
    info.byte4 = voltages[index];
    info.byte2 = samples[index];

    return info;

  }

  public ArrayList<ByteHeader> getTypeInfos() {
    ArrayList<ByteHeader> infos = new ArrayList<ByteHeader>();
    for (int i = 0; i < dataTypeNum; i++) {
      ByteHeader info = new ByteHeader();
      info.byte0 = ids[i];
      info.byte5 = gains[i];
      info.byte1 = compressions[i];
      info.byte3 = precisions[i];
      info.byte4 = voltages[i];
      info.byte2 = samples[i];
      infos.add(info);
    }

    return infos;

  }

  /**
   * Stores the given arrays by reference, without copying.
   */
  void init(byte[] sign, byte version, byte[] deviceId, long recordTime, byte dataTypeNum,
      byte[] ids, byte[] compressions, byte[] samples, byte[] precisions, byte[] voltages,
      byte[] gains, long userId, byte indexExist, short reserveByteNum) {
    this.sign = sign;
    this.version = version;
    this.deviceId = deviceId;
    this.recordTime = recordTime;
    this.dataTypeNum = dataTypeNum;
    this.ids = ids;
    this.compressions = compressions;
    this.samples = samples;
    this.precisions = precisions;
    this.voltages = voltages;
    this.gains = gains;
    this.userId = userId;
    this.indexExist = indexExist;
    this.reserveByteNum = reserveByteNum;
  }

  /**
   * A null argument is ignored. Otherwise reserveByteNum becomes the extension length, so toBytes
   * writes that length before the bytes.
   */
  public void setExtension(byte[] extension) {
    if (extension == null) {
      return;
    }
    this.extension = extension;
    this.reserveByteNum = (short) this.extension.length;
  }

  public byte[] getExtension() {
    return extension;
  }

  /**
   * The first non-null decoded map is cached, and later calls return it even with a different
   * decoder. A decoder that returns null leaves the cache empty, so the next call decodes again.
   */
  public HashMap<String, String> decodeExtension(MapFormatter.MapDecoder decoder) {
    if (extensionMap != null) {
      return extensionMap;
    }

    if (this.extension != null && decoder != null) {
      extensionMap = decoder.decode(this.extension);
      return extensionMap;
    }
    return null;
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();

    sb.append("sign:" + new String(sign)).append("\r\n");
    sb.append("version:" + version).append("\r\n");
    sb.append("[deviceId:  " + new String(deviceId) + ":");
    for (int i = 0; i < deviceId.length; i++) {
      sb.append((char) deviceId[i] + ",");
    }
    sb.append("]").append("\r\n");

    // recordTime is formatted as epoch milliseconds in the default time zone.
    Date date = new Date(recordTime);
    SimpleDateFormat format = (SimpleDateFormat) SimpleDateFormat.getInstance();
    format.applyPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    sb.append("recordTime:" + Long.toHexString(recordTime) + "," + format.format(date))
    .append("\r\n");
    sb.append("dataTypeNum:" + dataTypeNum).append("\r\n");

    for (int i = 0; i < ids.length; i++) {
      sb.append("[ids:  " + i + ":" + ids[i] + "]");
    }
    sb.append("\r\n");

    for (int i = 0; i < compressions.length; i++) {
      sb.append("[commpress:  " + i + ":" + compressions[i] + "]");
    }
    sb.append("\r\n");

    for (int i = 0; i < samples.length; i++) {
      sb.append("[sample:  " + i + ":" + samples[i] + "]");
    }
    sb.append("\r\n");

    for (int i = 0; i < precisions.length; i++) {
      sb.append("[precision:  " + i + ":" + precisions[i] + "]");
    }
    sb.append("\r\n");

    for (int i = 0; i < voltages.length; i++) {
      sb.append("[voltage:  " + i + ":" + voltages[i] + "]");
    }
    sb.append("\r\n");

    for (int i = 0; i < gains.length; i++) {
      sb.append("[gain:  " + i + ":" + gains[i] + "]");
    }
    sb.append("\r\n");
    sb.append("userId:" + userId + ",0x" + Long.toHexString(userId)).append("\r\n");
    sb.append("indexExist:" + indexExist).append("\r\n");
    sb.append("reserveByteNum:" + reserveByteNum).append("\r\n");
    sb.append("readExtension:").append("\r\n");
    if (extension != null) {
      // Extension bytes are shown as UTF-8 text.
      sb.append(new String(extension, Charset.forName("utf-8")));
    } else {
      sb.append("null");
    }

    return sb.toString();
  }

  /**
   * Produces the 8 big-endian bytes of value; e.g. 1 becomes seven zero bytes followed by 0x01.
   */
  public byte[] longToBytes(long value) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DataOutputStream ds = new DataOutputStream(out);
    try {
      ds.writeLong(value);
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }

    return out.toByteArray();
  }

  /**
   * Serializes the header.
   * 
   * @return the header bytes, or null on write failure
   */
  public byte[] toBytes() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DataOutputStream ds = new DataOutputStream(out);
    try {
      // write sign
      for (int i = 0; i < (byte) 3; i++) {
        // Only the first three bytes of sign are written, so sign must hold at least three.
        ds.writeByte(sign[i]);
      }

      // write version
      ds.writeByte(version);
      // write deviceId
      ds.write(deviceId);
      // write recordTime
      ds.writeLong(recordTime);
      // write dataTypeNum
      ds.writeByte(dataTypeNum);

      // Each parallel array is written in full, one after another; for a fixed header with N types
      // and 10 reserve bytes the total is 3+1+12+8+1+6N+8+1+1+10 = 45+6N bytes.
      ds.write(ids);
      ds.write(compressions);
      ds.write(samples);
      ds.write(precisions);
      ds.write(voltages);
      ds.write(gains);

      // write userId
      ds.writeLong(userId);

      // write indexExist & reserve bytes
      ds.writeByte(indexExist);

      // Any version other than the two constants writes nothing after indexExist.
      switch (version) {
      case VERSION_FIXED:
        // writeByte keeps only the low 8 bits of reserveByteNum, while the loop writes the full
        // count of zero bytes.
        ds.writeByte(reserveByteNum);
        for (int i = 0; i < reserveByteNum; i++) {
          ds.writeByte(0);
        }
        break;
      case VERSION_EXTENDED:
        // Extended headers use a 2-byte count, followed by the extension bytes or by that many
        // zeros when no extension is set.
        ds.writeShort(reserveByteNum);

        if (extension != null) {
          ds.write(extension);
        } else {
          for (int i = 0; i < reserveByteNum; i++) {
            ds.writeByte(0);
          }
        }
        break;
      }
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    } finally {
      // Closing a ByteArrayOutputStream has no effect, so toByteArray below still returns the
      // written bytes.
      try {
        out.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      try {
        ds.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    byte[] b = out.toByteArray();

    return b;
  }

  /**
   * Extended header with four types, userId 1, indexExist 1 and 10 reserve bytes without an
   * extension. Its toBytes size is 25 + 24 + 8 + 1 + 2 + 10 = 70 bytes.
   */
  public static MedHeader createSample() {
    byte[] sign = SIGN.getBytes();
    byte[] deviceId = new byte[] { 49, 50, 51, 52, 53, 54, 55, 56, 57, 48, 49, 50 };
    // Uses the current time as the record start.
    long recordTime = System.currentTimeMillis();

    byte[] ids = new byte[4];
    ids[0] = 0x00;
    ids[1] = 0x15;
    ids[2] = 0x16;
    ids[3] = 0x17;

    byte[] compressions = new byte[] { 0x00, 0x00, 0x00, 0x00 };
    byte[] samples = new byte[] { 0x04, 0x01, 0x01, 0x04 };
    byte[] precisions = new byte[] { 0x0c, 0x00, 0x00, 0x00 };
    byte[] voltages = new byte[] { 0x03, 0x00, 0x00, 0x00 };
    byte[] gains = new byte[] { 0x01, 0x00, 0x00, 0x00 };
    long userId = 1;

    MedHeader header = new MedHeader();
    header.init(sign, VERSION_EXTENDED, deviceId, recordTime, (byte) 4, ids, compressions,
        samples, precisions, voltages, gains, userId, (byte) 1, (short) 10);

    return header;

  }

  /**
   * Splits each ByteHeader into the six parallel arrays in order (byte0 to ids through byte5 to
   * gains). It always uses the "MED" sign, and extensionLen becomes reserveByteNum.
   */
  public static MedHeader fromTypeInfos(long userId, byte[] deviceId, long recordTime,
      byte version, ByteHeader[] types, byte index, byte extensionLen) {
    // The count is cast to byte, so more than 127 types gives a negative length and the array
    // allocation throws.
    byte len = (byte) types.length;
    byte[] ids = new byte[len];
    for (int i = 0; i < len; i++) {
      ids[i] = types[i].byte0;
    }

    byte[] compress = new byte[len];
    for (int i = 0; i < len; i++) {
      compress[i] = types[i].byte1;
    }

    byte[] samples = new byte[len];
    for (int i = 0; i < len; i++) {
      samples[i] = types[i].byte2;
    }

    byte[] precisions = new byte[len];
    for (int i = 0; i < len; i++) {
      precisions[i] = types[i].byte3;
    }

    byte[] voltages = new byte[len];
    for (int i = 0; i < len; i++) {
      voltages[i] = types[i].byte4;
    }

    byte[] gain = new byte[len];
    for (int i = 0; i < len; i++) {
      gain[i] = types[i].byte5;
    }
    return new MedHeader(SIGN.getBytes(), version, deviceId, recordTime, len, ids, compress,
        samples, precisions, voltages, gain, userId, index, extensionLen);

  }
}
