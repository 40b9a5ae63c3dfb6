/*
 * Loads one MED file and collects what its parser reports. load opens the file through MedFileApi,
 * keeps its header, and registers this object as the listener. While parsing, onParams turns each
 * parameter block into a SegmentRecord and onEvent turns each event into an EventRecord. Both
 * callbacks add header.recordTime to the packet's time offset, so the header must be set before
 * parsing starts, as load does. Static helpers load several files, concatenate their segments in
 * list order, and pass them to AtrialFibrillationAnalyzer to get episodes.
 */
package com.calnenex.file;

import com.calnenex.episode.AtrialFibrillationAnalyzer;
import com.calnenex.episode.Episode;
import com.calnenex.file.exception.UnknowFileException;
import com.calnenex.file.exception.UnsupportedVersionException;
import com.calnenex.file.io.EcgRecordFields;
import com.calnenex.file.io.EventEntry;
import com.calnenex.file.io.ParamListener;
import com.calnenex.file.io.ReadListener;

import java.io.IOException;
import java.util.ArrayList;

public class MedFileReader implements ParamListener, ReadListener {

  private MedHeader header = null;
  private int version = 0;
  private ArrayList<SegmentRecord> records = new ArrayList<SegmentRecord>();
  private ArrayList<EventRecord> events = new ArrayList<EventRecord>();

  public int getVersion() {
    return version;
  }

  public MedHeader getHeader() {
    return header;
  }

  /**
   * records is cleared on each call but events is not, so calling load twice on one instance
   * appends the second file's events to the first's.
   */
  public void load(String absoluteFilename) throws UnknowFileException, UnsupportedVersionException,
  IOException {
    synchronized (records) {
      header = null;
      version = 0;
      records.clear();
      // The path is passed as both the activity name and the file name.
      PackageFileReader fileReader = MedFileApi.readFile(absoluteFilename, absoluteFilename);
      // Set before writeTo so the callbacks can read header.recordTime.
      header = fileReader.getHeader();
      version = fileReader.getHeader().version;
      ArrayList<Object> listeners = new ArrayList<Object>();
      listeners.add(this);
      MedFileApi.writeTo(fileReader, listeners);

    }

  }

  @Override
  public void onParams(EcgRecordFields fields) {
    // Absolute start = file start time + packet offset; e.g. recordTime 1,000,000 and offset 250
    // gives 1,000,250.
    long timestamp = header.recordTime + fields.timestamp;
    SegmentRecord trendRecord = new SegmentRecord();
    trendRecord.startTime = timestamp;
    // maxValue is taken from fields.extra.
    trendRecord.maxValue = fields.extra;
    trendRecord.minValue = fields.minValue;
    trendRecord.average = fields.average;
    trendRecord.sampleCount = fields.sampleCount;
    // endTime stores the raw fields.timestamp offset, without recordTime added.
    trendRecord.endTime = fields.timestamp;

    synchronized (records) {
      records.add(trendRecord);
    }

  }

  @Override
  public void onEvent(EventEntry fields) {
    long timestamp = header.recordTime + fields.getTime();
    EventRecord record = new EventRecord();
    record.timestamp = timestamp;
    record.type = fields.getType();
    record.value = fields.getValue();
    record.text = fields.toString();

    synchronized (events) {
      events.add(record);
    }
  }

  /**
   * Returns the live list, not a copy; callers that change it change this reader's records.
   */
  public ArrayList<SegmentRecord> getRecords() {
    return records;
  }

  public ArrayList<EventRecord> getEvents() {
    return events;
  }

  public ArrayList<Episode> getRecordData() {
    return toRecordData(getRecords());
  }

  public static ArrayList<Episode> toRecordData(ArrayList<SegmentRecord> records) {
    AtrialFibrillationAnalyzer analyzer = new AtrialFibrillationAnalyzer(records);
    ArrayList<Episode> episodes = analyzer.getEpisodes();

    return episodes;
  }

  /**
   * Concatenates in the order of files, so segments from earlier files come first.
   */
  public static ArrayList<SegmentRecord> mergeRecords(ArrayList<MedFileReader> files)
      throws UnknowFileException, UnsupportedVersionException, IOException {
    // merge all data
    ArrayList<SegmentRecord> records = new ArrayList<SegmentRecord>();
    for (MedFileReader fileReader : files) {
      records.addAll(fileReader.getRecords());
    }
    return records;
  }

  /**
   * If any load throws, the exception propagates and the readers loaded so far are not returned.
   */
  public static ArrayList<MedFileReader> loadFiles(ArrayList<String> paths)
      throws UnknowFileException, UnsupportedVersionException, IOException {
    ArrayList<MedFileReader> fileReaders = new ArrayList<MedFileReader>();
    for (String path : paths) {
      MedFileReader fileReader = new MedFileReader();
      fileReader.load(path);
      fileReaders.add(fileReader);
    }
    return fileReaders;
  }

  public static ArrayList<Episode> toRecordDataAll(ArrayList<MedFileReader> fileReaders)
      throws UnknowFileException, UnsupportedVersionException, IOException {
    ArrayList<SegmentRecord> records = mergeRecords(fileReaders);
    ArrayList<Episode> episodes = toRecordData(records);
    return episodes;
  }

}
