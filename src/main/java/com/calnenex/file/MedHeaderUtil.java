/*
 * Edits a MedHeader's type table in place: it adds a new type column or overwrites an existing
 * one, and attaches an extension. runDemo builds a fixed-version header with no types, adds two
 * types and prints the result.
 */
package com.calnenex.file;

public class MedHeaderUtil {

  public static void runDemo() {
    byte[] deviceId = new byte[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b' };

    // recordTime and userId are both 0, with indexExist 1 and 10 reserve bytes.
    MedHeader header = new MedHeader(MedHeader.SIGN.getBytes(), MedHeader.VERSION_FIXED, deviceId,
        0, 0, (byte) 1, (byte) 10);

    ByteHeader info = new ByteHeader();
    info.byte0 = 0;
    info.byte5 = 1;
    info.byte1 = 0;
    info.byte3 = (byte) 12;
    info.byte4 = 3;
    info.byte2 = 2;

    addTypeInfoToHeader(header, info);

    info = new ByteHeader();
    // After this second add, ids is {0, 23} and dataTypeNum is 2; adding byte0 0 again would
    // overwrite position 0 instead.
    info.byte0 = 23;
    info.byte5 = 0;
    info.byte1 = 0;
    info.byte3 = (byte) 0;
    info.byte4 = 0;
    info.byte2 = 2;
    addTypeInfoToHeader(header, info);

    System.out.println(header.toString());

  }

  /**
   * Ignores null arguments. setExtension also sets reserveByteNum to the extension length.
   */
  public static void addExtension(MedHeader header, byte[] extension) {
    if (extension == null || header == null) {
      return;
    }
    header.setExtension(extension);
  }

  public static void addTypeInfoToHeader(MedHeader header, ByteHeader type) {
    if (type == null || header == null) {
      return;
    }

    // byte0 is the key: a type already present is overwritten, and a new one is appended at
    // position dataTypeNum.
    int index = header.indexOfType(type.byte0);
    System.out.println("addTypeInfoToHeader  index=" + index + ",type.byte0=" + type.byte0);
    if (index == -1) {
      // new ids value
      byte num = header.dataTypeNum;
      // dataTypeNum is a byte, so going past 127 wraps negative and the array allocations below
      // throw.
      header.dataTypeNum++;
      // A header built without types has null arrays, and System.arraycopy from null throws even
      // for length 0. The first entry therefore builds one-element arrays without copying.
      if (num == 0) {
        byte[] temp = new byte[header.dataTypeNum];
        temp[num] = type.byte0;
        header.ids = temp;

        temp = new byte[header.dataTypeNum];
        temp[num] = type.byte1;
        header.compressions = temp;

        temp = new byte[header.dataTypeNum];
        temp[num] = type.byte2;
        header.samples = temp;

        temp = new byte[header.dataTypeNum];
        temp[num] = type.byte3;
        header.precisions = temp;

        temp = new byte[header.dataTypeNum];
        temp[num] = type.byte4;
        header.voltages = temp;

        temp = new byte[header.dataTypeNum];
        temp[num] = type.byte5;
        header.gains = temp;

      } else {
        // Each array is rebuilt one longer; the old num entries are copied into the front and the
        // new value goes in the last slot.
        byte[] temp = new byte[header.dataTypeNum];
        temp[num] = type.byte0;
        System.arraycopy(header.ids, 0, temp, 0, num);
        header.ids = temp;

        temp = new byte[header.dataTypeNum];
        temp[num] = type.byte1;
        System.arraycopy(header.compressions, 0, temp, 0, num);
        header.compressions = temp;

        temp = new byte[header.dataTypeNum];
        temp[num] = type.byte2;
        System.arraycopy(header.samples, 0, temp, 0, num);
        header.samples = temp;

        temp = new byte[header.dataTypeNum];
        temp[num] = type.byte3;
        System.arraycopy(header.precisions, 0, temp, 0, num);
        header.precisions = temp;

        temp = new byte[header.dataTypeNum];
        temp[num] = type.byte4;
        System.arraycopy(header.voltages, 0, temp, 0, num);
        header.voltages = temp;

        temp = new byte[header.dataTypeNum];
        temp[num] = type.byte5;
        System.arraycopy(header.gains, 0, temp, 0, num);
        header.gains = temp;
      }

    } else {
      // An existing type keeps its position and count; all six columns are replaced by the new
      // values.
      header.ids[index] = type.byte0;
      header.compressions[index] = type.byte1;
      header.samples[index] = type.byte2;
      header.precisions[index] = type.byte3;
      header.voltages[index] = type.byte4;
      header.gains[index] = type.byte5;
    }
  }

}
