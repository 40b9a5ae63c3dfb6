/*
 * Decodes one received frame per call. It chooses a layout by the command byte that follows
 * startIdx and returns the values as a short array, or null for unknown commands and failed
 * parses. Sample-bearing commands also report lead-off and pace state to an optional
 * ParserListener once decoding is done. Commands 0x10 to 0x1F must pass the inherited checksum
 * test before EcgPacketUtil.decodePayload handles them.
 */
package com.calnenex.ecg.protocol;

import com.calnenex.device3.Decoder;

/**
 * 简单的应答帧解析器
 */
public class EcgPacketParser extends PacketCodec implements Decoder {

    /**
     * May stay null; every callback site checks it first.
     */
    private ParserListener listener;

    public void setListener(ParserListener dataListener) {
        listener = dataListener;
    }

    @Override
    public short[] decode(byte[] bytes, int startIdx) {
        // The byte after startIdx is the command. The first payload byte, which is read for the
        // pace and control bits, sits at startIdx+2.
        byte cmd = bytes[startIdx+1];
        short[] value = null;
        // Only commands 0x00, 0x01, 0x02, 0x08, 0x0C and 0x0F set this, and those are the ones
        // whose values are read with parseShortArray.
        boolean triggerEvent = false;
        boolean leadOff = false;
        boolean pacemaker = false;
        switch (cmd){
            case 0x00:
                value = parseShortArray(bytes,startIdx,1);
                triggerEvent = true;
                if(value != null){
                    leadOff = hasFlaggedValue(bytes,startIdx,1);
                    pacemaker = isBit6Set(bytes[startIdx+2]);
                }
                break;
            case 0x01:
                value = parseShortArray(bytes, startIdx, 3);
                triggerEvent = true;
                if(value != null){
                    pacemaker = isBit6Set(bytes[startIdx+2]);
                }
                break;
            case 0x02:
                value = parseShortArray(bytes, startIdx, 8);
                triggerEvent = true;
                if(value != null){
                    byte control = bytes[startIdx+2];
                    pacemaker = isBit6Set(control);
                    // Bit 5 of the control byte fires onDataComplete at once, so the listener gets
                    // it before onLeadOff for the same frame.
                    if(isBit5Set(control) && listener!=null){
                        listener.onDataComplete();
                    }
                }
                break;
            case 0x04:
                value = parseSignedPair(bytes,startIdx);
                break;
            case 0x06:
                value = parseMixedFrame(bytes, startIdx);
                break;
            case 0x07:
                value = parseSixValues(bytes,startIdx);
                break;
            case 0x08:
                value = parseShortArray(bytes, startIdx, 100);
                triggerEvent = true;
                if(value != null) {
                    leadOff = hasFlaggedValue(bytes,startIdx, 100);
                }
                break;
            case 0x09:
                value = parseAck(bytes,startIdx);
                break;
            case 0x03:
            case 0x0A:
                value = parseStatusByte(bytes, startIdx);
                break;
            case 0x0B:
                value = parseTriplet(bytes,startIdx);
                break;
            case 0x0C:
                value = parseShortArray(bytes,startIdx,4);
                triggerEvent = true;
                if(value != null){
                    byte control = bytes[startIdx+2];
                    pacemaker = isBit6Set(control);
                }
                break;
            case 0x0E:
                value = parseSixWide(bytes, startIdx);
                break;
            case 0x0F:
                value = parseShortArray(bytes,startIdx,8);
                triggerEvent = true;
                if(value != null){
                    leadOff = hasFlaggedValue(bytes,startIdx,8);
                }
                break;
            case 0x10:
            case 0x11:
            case 0x12:
            case 0x13:
            case 0x14:
            case 0x15:
            case 0x16:
            case 0x17:
            case 0x18:
            case 0x19:
            case 0x1A:
            case 0x1B:
            case 0x1C:
            case 0x1D:
            case 0x1E:
            case 0x1F:
                // A failed checksum leaves value null and skips payload decoding.
                if(checkSum(bytes, startIdx)){
                    value = EcgPacketUtil.decodePayload(bytes, startIdx);
                }
                break;
            default:
        }

        // This block runs even when the sample parse returned null, in which case onLeadOff
        // receives false. onPaceDetected is only ever called with true.
        if(triggerEvent && listener !=null){
            listener.onLeadOff(leadOff);
            if(pacemaker)
                listener.onPaceDetected(pacemaker);
        }
        return value;
    }
}
