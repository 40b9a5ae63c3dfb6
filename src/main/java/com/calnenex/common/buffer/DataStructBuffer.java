/*
 * Fixed-size ring of preallocated DataObject slots that is written in place and read by index.
 * writeValue overwrites the slot at writeIndex, records it in lastInfo as the newest mark and
 * wraps to slot 0 after the last slot. getTimestamp copies a slot into the caller's object, and
 * getSamples returns a newest-first snapshot. reset clears all slots and disables reads until
 * enable() is called.
 */
package com.calnenex.common.buffer;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DataStructBuffer implements SampleSource, SampleSink {
    /**
     * Next slot to overwrite; always in 0..size-1.
     */
    private int writeIndex = 0;
    private int size = 0;
    /**
     * Number of filled slots, saturating at size; isFull is its only reader.
     */
    private int count = 0;

    /**
     * When false, getTimestamp returns -1 without touching the caller's item.
     */
    boolean enabled = true;
    /**
     * Package number and slot of the last non-empty write; getMark hands out a copy as a reader's
     * start point.
     */
    RecordMark lastInfo = new RecordMark();

    private final DataObject[] buffer;

    DataStructBuffer(int size) {
        super();
        // A zero size would leave no slot for writeIndex to address.
        if (size <= 0) {
            throw new IllegalArgumentException("DataStructBuffer size>0 size:" + size);
        }

        buffer = new DataObject[size];
        this.size = size;

        initBuffer();
        enable();
    }

    private void initBuffer() {
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = new DataObject();
        }
    }

    public void enable() {
        enabled = true;
    }

    @Override
    public synchronized DataObject[] getSamples() {

        // Copies each slot so callers cannot alter the live ring; the values themselves are
        // shared.
        ArrayList<DataObject> queue = new ArrayList<DataObject>();

        for (int i = 0; i < buffer.length; i++) {
            queue.add(new DataObject(buffer[i]));
        }

        // Sorts newest first by packageNum, including empty slots, which have number 0.
        sortByPackageNum(queue);

        DataObject[] items = new DataObject[buffer.length];

        for (int i = 0; i < items.length; i++) {
            items[i] = queue.get(i);
        }

        return items;
    }

    private void sortByPackageNum(ArrayList<DataObject> queue) {
        Collections.sort(queue, new Comparator() {
            public int compare(Object object1, Object object2) {

                return compareEntries((DataObject) object1, (DataObject) object2);
            }

            public int compareEntries(DataObject entry1, DataObject entry2) {
                // Subtracting entry1 from entry2 gives a descending order; the long difference is
                // cast to int.
                return (int) (entry2.packageNum - entry1.packageNum);
            }
        });
    }

    @Override
    public RecordMark getMark() {
        // Returns a copy, so the reader can advance its mark without moving the buffer's.
        return new RecordMark(lastInfo);
    }

    @Override
    public int getCount() {
        // Returns capacity, not the number of filled slots; readers wrap their index with it.
        return size;
    }

    /**
     * Replaces every slot with a new empty object, so entries read earlier keep their old values.
     */
    public void reset() {
        enabled = false;

        lastInfo.timestamp = 0;
        lastInfo.count = 0;
        count = 0;
        writeIndex = 0;

        initBuffer();
    }

    public boolean isFull() {

        return (count == size);
    }

    @Override
	public synchronized int writeValue(long num, int type, Object object) {
        // Returns the slot written, even when an empty entry leaves the index unchanged.
        int key = writeIndex;
        buffer[writeIndex].set(num, type, object);

        // Writing TYPE_EMPTY blanks the current slot but does not advance, so the next write
        // reuses it.
        if (buffer[writeIndex].isEmpty()) {// flag of "empty"
            return key;
        }

        lastInfo.timestamp = num;
        lastInfo.count = writeIndex;

        // Saturates at size so isFull stays true once the ring has wrapped.
        count++;
        if (count >= size) {
            count = size;
        }
        
        writeIndex++;
        if (writeIndex > (size - 1)) {
            writeIndex = 0;
        }

        return key;
    }

	@Override
	public int writeEvent(DataObject event) {
        return writeValue(event.packageNum, event.type, event.value);
	}

	@Override
	public synchronized long getTimestamp(int i, DataObject item) {

        if (enabled == false)
            return -1;
        // A null target has nowhere to copy into, so the read only reports -1.
        if (item == null) {
            return -1;
        }

        // Out-of-range indexes clear the item as well as returning -1, so callers can check
        // isEmpty.
        if (i > (size - 1) || i < 0) {
            item.clear();
            return -1;
        }

        // Copies fields rather than returning the slot, since the slot is overwritten in place by
        // later writes.
        DataObject temp = buffer[i];
        item.set(temp.packageNum, temp.type, temp.value);

        return item.packageNum;
    }

    public void dump() {
        for (int i = 0; i < buffer.length; i++) {

            Log.v("DataStructBuffer", buffer[i].toString() + ",i=" + i);

        }
    }

    /**
     * Writes 100 entries into 50 slots, so the second 50 overwrite the first: slot i ends with
     * packageNum 50+i and writeIndex back at 0.
     */
    public static void selfTest() {
        DataStructBuffer buf = new DataStructBuffer(50);

        int writeIndex = 100;
        short[] list = new short[writeIndex];

        for (int i = 0; i < list.length; i++) {
            list[i] = (short) i;
        }
        DataObject temp = new DataObject();
        long num = 0;
        for (int i = 0; i < writeIndex; i++) {
            Log.v("DataStructBuffer", "temp  get=" + (int) list[i] + ",i=" + i);
            temp.set(num, 1, new short[] { list[i] });
            buf.writeEvent(temp);
            num++;
        }

        buf.dump();

        temp.clear();
        // Indexes 50 to 59 are past the end, so those ten reads return -1.
        for (int i = 0; i < 60; i++) {
            long index = buf.getTimestamp(i, temp);
            Log.v("DataStructBuffer", "get=" + index + ",i=" + i);
        }
    }

}
