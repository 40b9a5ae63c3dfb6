/*
 * Holds one ECG mark as a byte type code, taken from the constants below, paired with a long
 * ecgCount value. The copy constructor and set copy both fields, so copies change independently of
 * each other.
 */
package com.calnenex.param.ecg;

public class EcgMarkEvent {
	byte type;
	long ecgCount;
	public static final byte TYPE_NONE=0;
	public static final byte TYPE_MARK_16=0x10;
	public static final byte TYPE_MARK_32=0x20;
	public static final byte TYPE_MARK_48=0x30;
	public static final byte TYPE_INVALID=-1;
	public EcgMarkEvent() {
		
	}
	public EcgMarkEvent(byte type, long ecgCount) {
		set(type,ecgCount);
	}

	public EcgMarkEvent(EcgMarkEvent event) {
		set(event.getType(),event.getEcgCount());
	}

	public void set(byte type, long ecgCount) {
		this.type = type;
		this.ecgCount = ecgCount;
	}

	public byte getType() {
		return type;
	}

	public long getEcgCount() {
		return ecgCount;
	}
	@Override
	public String toString(){
		return "MarkEvent : type="+type+",ecgCount="+ecgCount;
	}
}
