package com.calnenex.file;

import com.calnenex.common.EcgConfig;
import com.calnenex.common.TypeInfoUtil;
import com.calnenex.common.buffer.FileWriteControl;
import com.calnenex.common.buffer.RecordListener;
import com.calnenex.file.io.EcgRecordFields;
import com.calnenex.file.io.MeasureEncoder;
import com.calnenex.file.io.PacketBuilder;
import com.calnenex.file.io.ParamEncoder;
import com.calnenex.file.io.SampleEncoder;
import com.calnenex.file.io.ShortEncoder;
import com.calnenex.file.io.TripleEncoder;
import com.calnenex.param.ecg.EcgResult;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Writes one recording into MED package files, fed value by value. Every sampleRate ECG samples
 * make a one-second block; after an hour of blocks the record continues in a new segment file.
 * The files open with the first value written.
 */
public class SampleFileWriter {

	private final RecordInfo info;
	private final FileWriteControl fileControl = new FileWriteControl();
	private final int sampleRate;

	private SampleEncoder ecgWriter;
	private TripleEncoder accelerateWriter;
	private ShortEncoder temperatureWriter;
	private ParamEncoder ecgAnalysisWriter;
	private MeasureEncoder accelerateAnalysisWriter;
	private final PacketBuilder stateWriter = new PacketBuilder();

	/** ECG samples in the current second */
	private int sampleCount = 0;
	/** ECG samples in the current segment, the base of every time offset */
	private int segmentSampleCount = 0;
	private int segmentSeconds = 0;

	private boolean worn = true;
	private boolean leadOff = false;
	private byte mode = 2;
	private byte channelCode = 0;

	public SampleFileWriter(RecordInfo info, EcgConfig config, RecordListener listener) {
		this.info = info;
		this.sampleRate = config.getSampleRate();
		fileControl.setListener(listener);
		fileControl.setConfig(config);

		// An encoder exists only for the types the config collects. Write calls for the other
		// types are ignored.
		HashMap<String, ByteHeader> typeInfoMap = TypeInfoUtil.buildTypeInfoFromCollector(config);
		ByteHeader header = typeInfoMap.get(TypeInfoUtil.KEY_ECG);
		if (header != null)
			ecgWriter = new SampleEncoder(header.byte0);
		if (typeInfoMap.get(TypeInfoUtil.KEY_ECG_ANALYSIS) != null)
			ecgAnalysisWriter = new ParamEncoder();
		if (typeInfoMap.get(TypeInfoUtil.KEY_ACCELERATE) != null)
			accelerateWriter = new TripleEncoder();
		if (typeInfoMap.get(TypeInfoUtil.KEY_ACCELERATE_ANALYSIS) != null)
			accelerateAnalysisWriter = new MeasureEncoder();
		if (typeInfoMap.get(TypeInfoUtil.KEY_TEMPERATURE) != null)
			temperatureWriter = new ShortEncoder();
	}

	/**
	 * ECG samples per block, one second.
	 */
	public int getBatchSize() {
		return sampleRate;
	}

	/**
	 * One multi-channel ECG sample, already shifted by 2048.
	 */
	public void writeSamples(short[] samples) throws IOException {
		// The first value of any kind opens the file, and the segment's state records are written
		// before the data.
		ensureOpen();
		if (ecgWriter == null)
			return;
		ecgWriter.writeSamples(samples);
		sampleCount++;
		segmentSampleCount++;
		// At 250 Hz, the 250th sample closes a one-second block. After SECONDS_PER_HOUR blocks,
		// the record moves to a new segment.
		if (sampleCount >= sampleRate) {
			// The accelerometer and temperature values gathered during the second are written with
			// the ECG block.
			saveBlocks();
			segmentSeconds++;
			if (segmentSeconds >= MedHeader.SECONDS_PER_HOUR) {
				// onRecord() opens the next segment file. startSegment() resets the counters and
				// repeats the state records.
				fileControl.onRecord(info);
				startSegment();
			}
		}
	}

	public void writeShort(Short temperature) throws IOException {
		ensureOpen();
		if (temperatureWriter != null)
			temperatureWriter.writeShort(temperature);
	}

	public void writeTriple(short[] xyz) throws IOException {
		ensureOpen();
		if (accelerateWriter != null)
			accelerateWriter.writeTriple(xyz[0], xyz[1], xyz[2]);
	}

	/**
	 * The result goes into the file with its time replaced by the ms offset in the segment of its
	 * R peak, recordFields.offset samples before the result.
	 */
	public void writeResult(EcgResult result) throws IOException {
		ensureOpen();
		EcgRecordFields fields = result.recordFields;
		if (ecgAnalysisWriter == null || fields == null)
			return;
		// The time is swapped in and restored under the object's lock, so code that synchronizes
		// on fields never sees the file offset.
		synchronized (fields) {
			int timestamp = fields.timestamp;
			// For example, 500 Hz, 10000 samples into the segment and offset 150 give 9850 * 1000
			// / 500 = 19700 ms. The long product avoids int overflow at high rates over an hour.
			fields.timestamp = (int) ((segmentSampleCount - fields.offset) * 1000L / sampleRate);
			ecgAnalysisWriter.writeParams(fields);
			fields.timestamp = timestamp;
		}
		writeData(ecgAnalysisWriter.getType(), ecgAnalysisWriter.toPacket());
	}

	public void writeMeasure(double[] activity) throws IOException {
		ensureOpen();
		if (accelerateAnalysisWriter == null)
			return;
		// The activity values are truncated toward zero; at least five entries are required.
		accelerateAnalysisWriter.writeMeasure((int) activity[0], (int) activity[1],
				(int) activity[2], (int) activity[3], (int) activity[4]);
		writeData(accelerateAnalysisWriter.getType(), accelerateAnalysisWriter.toPacket());
	}

	public void setFlag(Boolean leadOff) throws IOException {
		ensureOpen();
		this.leadOff = leadOff;
		// State records carry their time as an ms offset into the current segment.
		stateWriter.writeFlag(offsetMs(), this.leadOff);
		writeData(stateWriter.getType(), stateWriter.toPacket());
	}

	public void setMode(byte mode) throws IOException {
		ensureOpen();
		this.mode = mode;
		stateWriter.writeCode(offsetMs(), mode);
		writeData(stateWriter.getType(), stateWriter.toPacket());
	}

	public void setChannelCode(byte channelCode) throws IOException {
		this.channelCode = channelCode;
	}

	public void setWorn(boolean worn) throws IOException {
		ensureOpen();
		this.worn = worn;
		stateWriter.writeBoolean(offsetMs(), worn);
		writeData(stateWriter.getType(), stateWriter.toPacket());
	}

	/**
	 * The next index entry is marked as a relocation point.
	 */
	public void onDataComplete() throws IOException {
		fileControl.onDataComplete();
	}

	/**
	 * End of data: a started second is written as a last, shorter block.
	 */
	public void finish() throws IOException {
		// Only a started second is written. A second call writes nothing, because saveBlocks()
		// resets sampleCount.
		if (fileControl.isOpen() && sampleCount > 0) {
			saveBlocks();
		}
	}

	/**
	 * Finishes the data and closes the record (RecordListener.onFileEnd).
	 */
	public void close() throws IOException {
		finish();
		if (fileControl.isOpen()) {
			fileControl.onClose();
		}
	}

	private void ensureOpen() throws IOException {
		if (!fileControl.isOpen()) {
			fileControl.onRecord(info);
			startSegment();
		}
	}

	/**
	 * Each segment begins with the worn, date-time, lead and mode state, so it can be read alone.
	 */
	private void startSegment() throws IOException {
		segmentSampleCount = 0;
		segmentSeconds = 0;
		// All start records use offset 0, the beginning of the segment.
		stateWriter.writeBoolean(0, worn);
		Calendar now = Calendar.getInstance();
		// The year is kept modulo 100, and Calendar months are 0-based, hence the +1.
		stateWriter.writeDateTime(0,
				(byte) (now.get(Calendar.YEAR) % 100),
				(byte) (now.get(Calendar.MONTH) + 1),
				(byte) now.get(Calendar.DAY_OF_MONTH),
				(byte) now.get(Calendar.HOUR_OF_DAY),
				(byte) now.get(Calendar.MINUTE),
				(byte) now.get(Calendar.SECOND));
		stateWriter.writeFlag(0, leadOff);
		stateWriter.writeCode(0, mode);
		writeData(stateWriter.getType(), stateWriter.toPacket());
	}

	private int offsetMs() {
		// For example, 1250 samples at 250 Hz give 5000 ms.
		return (int) (segmentSampleCount * 1000L / sampleRate);
	}

	private void saveBlocks() throws IOException {
		if (ecgWriter != null)
			writeData(ecgWriter.getType(), ecgWriter.toPacket());
		if (accelerateWriter != null)
			writeData(accelerateWriter.getType(), accelerateWriter.toPacket());
		if (temperatureWriter != null)
			writeData(temperatureWriter.getType(), temperatureWriter.toPacket());
		sampleCount = 0;
		fileControl.onOpen();
	}

	private void writeData(int type, byte[] data) throws IOException {
		// A null packet is skipped, and nothing is written for that type.
		if (data != null) {
			fileControl.onWrite(type, data);
		}
	}
}
