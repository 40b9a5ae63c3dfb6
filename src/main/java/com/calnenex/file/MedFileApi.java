/*
 * Static entry points that open a file or byte array through the FileManager singleton as a
 * PackageFileReader, read its bytes, and parse them into caller-supplied listeners. Every write
 * method funnels into encodeTo. encodeTo builds a fresh PacketDispatcher and PacketReader, gives
 * the listener list to the dispatcher, then parses the bytes. The write methods return the number
 * of bytes parsed, or -1 when there was no reader or no bytes.
 */
package com.calnenex.file;

import com.calnenex.file.exception.UnknowFileException;
import com.calnenex.file.exception.UnsupportedVersionException;
import com.calnenex.file.io.PacketDispatcher;
import com.calnenex.file.io.PacketReader;
import com.calnenex.file.manager.FileManager;

import java.io.IOException;
import java.util.ArrayList;

public class MedFileApi {
  public static boolean enabled = true;

  public static PackageFileReader readFile(String activityName, String fileName)
      throws UnknowFileException, UnsupportedVersionException, IOException {
    return FileManager.getInstance().openFile(activityName, fileName);
  }

  public static PackageFileReader readBytes(String location, byte[] contents)
      throws UnknowFileException, UnsupportedVersionException, IOException {
    return FileManager.getInstance().openBytes(location, contents);
  }

  /**
   * Parses only the span picked by begin and count, and does not call reload first.
   */
  public static int writeRange(PackageFileReader reader, short begin, short count,
      ParseListener listener) throws IOException, UnknowFileException, UnsupportedVersionException {
    ArrayList<Object> arrayList = new ArrayList<Object>();
    arrayList.add(listener);
    byte[] bytes = reader.read(begin, count);

    encodeTo(bytes, arrayList);
    return bytes == null ? -1 : bytes.length;

  }

  /**
   * Wraps a single listener in a list so it follows the same path as writeTo.
   */
  public static int writeAll(PackageFileReader reader, ParseListener listener) throws IOException,
  UnknowFileException, UnsupportedVersionException {
    ArrayList<Object> arrayList = new ArrayList<Object>();
    arrayList.add(listener);
    return writeTo(reader, arrayList);
  }

  /**
   * Opens the in-memory contents with activityName as the location, then parses the whole file.
   */
  public static int writeFile(String activityName, byte[] fileContents,
      ArrayList<Object> arrayList) throws IOException, UnknowFileException,
      UnsupportedVersionException {
    return writeTo(readBytes(activityName, fileContents), arrayList);
  }

  public static int writeTo(PackageFileReader reader, ArrayList<Object> arrayList)
      throws IOException, UnknowFileException, UnsupportedVersionException {
    // A null reader returns -1 before anything is read or parsed.
    if (reader == null) return -1;
    // reload runs before readAll on every call.
    reader.reload();
    byte[] bytes = reader.readAll();
    encodeTo(bytes, arrayList);
    return bytes == null ? -1 : bytes.length;

  }

  /**
   * A new dispatcher and reader pair is made per call, so no parsing state carries over between
   * calls.
   */
  private static void encodeTo(byte[] bytes, ArrayList<Object> arrayList) throws IOException {
    PacketDispatcher dispatcher = new PacketDispatcher();
    PacketReader packetReader = new PacketReader(dispatcher);
    // The listener list is handed to the dispatcher before parse runs, in that order.
    dispatcher.dispatchAll(arrayList);
    packetReader.parse(bytes);
  }

}
