package com.calnenex.file;

/**
 * Helpers that edit a MedHeader's data-type table in place.
 */
public class MedHeaderUtil {

  /**
   * Builds a fixed-version header, adds two data types and prints it.
   */
  public static void runDemo() {
    byte[] deviceId = new byte[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b' };

    MedHeader header = new MedHeader(MedHeader.SIGN.getBytes(), MedHeader.VERSION_FIXED, deviceId,
        0, 0, (byte) 1, (byte) 10);

    ByteHeader info = new ByteHeader();
    info.id = 0;
    info.gain = 1;
    info.compression = 0;
    info.precision = (byte) 12;
    info.voltage = 3;
    info.sample = 2;

    addTypeInfoToHeader(header, info);

    info = new ByteHeader();
    info.id = 23;
    info.gain = 0;
    info.compression = 0;
    info.precision = (byte) 0;
    info.voltage = 0;
    info.sample = 2;
    addTypeInfoToHeader(header, info);

    System.out.println(header.toString());

  }

  public static void addExtension(MedHeader header, byte[] extension) {
    if (extension == null || header == null) {
      return;
    }
    header.setExtension(extension);
  }

  /**
   * Adds a new data type or overwrites the entry with the same id; each parallel array is replaced
   * by one that is one element longer.
   */
  public static void addTypeInfoToHeader(MedHeader header, ByteHeader type) {
    if (type == null || header == null) {
      return;
    }

    int index = header.indexOfType(type.id);
    System.out.println("addTypeInfoToHeader  index=" + index + ",type.id=" + type.id);
    if (index == -1) {
      // new ids value
      byte num = header.dataTypeNum;
      header.dataTypeNum++;
      // With no earlier entries the arrays may be null, so nothing is copied.
      if (num == 0) {
        byte[] temp = new byte[header.dataTypeNum];
        temp[num] = type.id;
        header.ids = temp;

        temp = new byte[header.dataTypeNum];
        temp[num] = type.compression;
        header.compressions = temp;

        temp = new byte[header.dataTypeNum];
        temp[num] = type.sample;
        header.samples = temp;

        temp = new byte[header.dataTypeNum];
        temp[num] = type.precision;
        header.precisions = temp;

        temp = new byte[header.dataTypeNum];
        temp[num] = type.voltage;
        header.voltages = temp;

        temp = new byte[header.dataTypeNum];
        temp[num] = type.gain;
        header.gains = temp;

      } else {
        byte[] temp = new byte[header.dataTypeNum];
        temp[num] = type.id;
        // Copies the old entries in front of the new one, so existing indices keep their meaning.
        System.arraycopy(header.ids, 0, temp, 0, num);
        header.ids = temp;

        temp = new byte[header.dataTypeNum];
        temp[num] = type.compression;
        System.arraycopy(header.compressions, 0, temp, 0, num);
        header.compressions = temp;

        temp = new byte[header.dataTypeNum];
        temp[num] = type.sample;
        System.arraycopy(header.samples, 0, temp, 0, num);
        header.samples = temp;

        temp = new byte[header.dataTypeNum];
        temp[num] = type.precision;
        System.arraycopy(header.precisions, 0, temp, 0, num);
        header.precisions = temp;

        temp = new byte[header.dataTypeNum];
        temp[num] = type.voltage;
        System.arraycopy(header.voltages, 0, temp, 0, num);
        header.voltages = temp;

        temp = new byte[header.dataTypeNum];
        temp[num] = type.gain;
        System.arraycopy(header.gains, 0, temp, 0, num);
        header.gains = temp;
      }

    } else {
      // An existing id overwrites its values without changing the count.
      header.ids[index] = type.id;
      header.compressions[index] = type.compression;
      header.samples[index] = type.sample;
      header.precisions[index] = type.precision;
      header.voltages[index] = type.voltage;
      header.gains[index] = type.gain;
    }
  }

}
