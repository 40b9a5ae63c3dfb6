/*
 * Describes device kinds by a byte code, with each enum constant building one DeviceType from its
 * code and capability flags, and forCode mapping a code back to its constant.
 */
package com.calnenex.common;

public class DeviceType {

    static final boolean SUPPORTS_ECG = true;
    static final boolean SUPPORTS_ACC = false;
    static final boolean HAS_BUFFER = true;
    static final boolean HAS_FILTER = false;

    public static final byte CODE_A04=0;
    public static final byte CODE_A05=1;
    public static final byte CODE_USB=2;
    public boolean ecgEnabled =false;
    public boolean accEnabled =true;
    public byte typeCode =-1;
    public boolean usbOnly =false;
    public boolean wirelessOnly =false;
    public boolean chargeable =false;
    public boolean realtime =false;

    DeviceType(byte code, boolean ecgEnable, boolean accCanEnable, boolean usbOnly,
               boolean wirelessOnly, boolean chargeable, boolean realtime) {
        this.typeCode =code;
        this.ecgEnabled =ecgEnable;
        this.accEnabled =accCanEnable;
        this.usbOnly =false;
        this.wirelessOnly =false;
        this.chargeable =false;
        this.realtime =false;
    }

    /**
     * Each constant builds one DeviceType once, when the enum is initialized. getType returns that
     * shared instance, so a change to its public fields is seen by every caller of that constant.
     */
    public enum DEVICE_TYPE{
        A04(CODE_A04,false,true,true,true,false,false),
        A05(CODE_A05,true,true,false,false,false,false),
        USB(CODE_USB,false,false,false,false,false,false);
        final DeviceType type;

        DEVICE_TYPE(byte code, boolean ecgEnable, boolean accCanEnable, boolean usbOnly,
                    boolean wirelessOnly, boolean chargeable, boolean realtime) {
            type = new DeviceType(code,ecgEnable,accCanEnable,usbOnly,wirelessOnly,chargeable,realtime);
        }

        public DeviceType getType() {
            return type;
        }
    }

    /**
     * Maps a numeric code to its constant; for example 1 gives A05. Any code other than 0, 1 or 2
     * gives null, so callers must check the result.
     */
    public static DEVICE_TYPE forCode(int typeCode) {
        switch (typeCode) {
            case CODE_A04: return DEVICE_TYPE.A04;
            case CODE_A05: return DEVICE_TYPE.A05;
            case CODE_USB: return DEVICE_TYPE.USB;
        }
        return null;
    }
}
