/*
 * Builds outgoing command frames and decodes incoming reply payloads. Every builder ends in
 * buildFrame, which wraps a command byte and its payload with a 0xFF head, a length byte and an
 * additive checksum. decodePayload dispatches on the command byte to per-command decoders, each
 * returning a short array or null. A sample travels as one byte, with six bits of magnitude and
 * bit 6 as the sign, and a scale coefficient travels as two 7-bit halves; encodeEcgData and
 * decodeEcgData share this layout. encodeTimestamp and decodeTimestamp convert local time to the
 * six time bytes and back.
 */
package com.calnenex.ecg.protocol;

import android.text.format.Time;

import java.util.GregorianCalendar;

/**
 * ecg协议的工具类，负责各种业务协议的组织拼装和解析
 */
public class EcgPacketUtil {
    public static final byte MODE_IDLE = 0x00;
    public static final byte MODE_ACTIVE = 0x01;
    public static final byte LEAD_NONE = 0x00;
    public static final byte LEAD_SINGLE = 0x01;
    public static final byte CHANNEL_NONE = 0x00;
    public static final byte CHANNEL_ONE = 0x01;
    public static final byte CHANNEL_TWO = 0x02;
    public static final byte CMD_STATUS = 0x10;      //状态查询、设置
    public static final byte CMD_START_DATA = 0x11;  //开始传输数据
    public static final byte CMD_STOP = 0x12;        //停止传输数据，还可用于PING设备
    public static final byte CMD_QUERY_ID = 0x13;    //读取ID
    public static final byte CMD_QUERY_FLASH = 0x14; //读取FLASH
    public static final byte CMD_QUERY_CONFIG = 0x15; //查询配置
    public static final byte CMD_SET_TIME = 0x16;    //同步时间
    public static final byte CMD_QUERY_BATTERY = 0x17; //获取电池电压信息
    public static final byte CMD_QUERY_VERSION = 0x18; //获取软件版本信息
    public static final byte CMD_ECG_DATA = 0x19;    //获取心电数据
    public static final byte CMD_QUERY_SERIAL = 0x1A;    //获取设备SN号
    /**
     * CMD_ECG_DATA_ALT and CMD_ALARM_ALT have the same values as CMD_ECG_DATA and CMD_ALARM, so
     * frames built with either name are identical.
     */
    public static final byte CMD_ECG_DATA_ALT = 0x19;
    public static final byte CMD_QUERY_SAMPLE = 0x1b;    //心电采样率查询
    public static final byte CMD_SET_SAMPLE = 0x1c;      //心电采样率设置
    public static final byte CMD_ALARM = 0x1d;
    public static final byte CMD_ALARM_ALT = 0x1d;
    public static final byte CMD_ACK = 0x1e;         //应答
    public static final byte CMD_ERROR = 0x1f;

    /**
     * Because year bytes hold the year minus 2000, only years 2000 to 2127 fit in a non-negative
     * byte.
     */
    public static final short YEAR_OFFSET = 2000;

    /** 命令参数 **/
    public static final byte PARAM_0 = 0x00;
    public static final byte PARAM_1 = 0x01;
    public static final byte PARAM_2 = 0x02;
    public static final byte PARAM_3 = 0x03;
    public static final byte PARAM_4 = 0x04;
    public static final byte PARAM_5 = 0x05;
    public static final byte DEFAULT_PARAM = PARAM_0;

    /**
     * Start, stop and reset are all CMD_ACK frames, told apart only by the parameter byte: 1, 0
     * and 2.
     */
    public static byte[] buildStartCommand() {
        return buildCommand(CMD_ACK, PARAM_1);
    }

    public static byte[] buildStopCommand() {
        return buildCommand(CMD_ACK, PARAM_0);
    }

    public static byte[] buildResetCommand() {
        return buildCommand(CMD_ACK, PARAM_2);
    }

    public static byte[] buildDataCommand(byte[] ecgData) {
        return buildFrame(CMD_START_DATA, ecgData);
    }

    public static byte[] buildPingCommand() {
        return buildCommand(CMD_STOP, DEFAULT_PARAM);
    }

    public static byte[] buildSetAlarmCommand() {
        return buildCommand(CMD_ALARM, PARAM_2);
    }

    public static byte[] buildQueryAlarmCommand() {
        return buildCommand(CMD_ALARM, DEFAULT_PARAM);
    }

    public static byte[] buildEnableAlarmCommand() {
        return buildCommand(CMD_ALARM, PARAM_1);
    }

    public static byte[] buildQueryStatusCommand() {
        return buildCommand(CMD_STATUS, DEFAULT_PARAM);
    }

    public static byte[] buildSetStatusCommand() {
        return buildCommand(CMD_STATUS, PARAM_1);
    }

    public static byte[] buildQueryIdCommand() {
        return buildCommand(CMD_QUERY_ID, DEFAULT_PARAM);
    }

    public static byte[] buildQueryFlashCommand() {
        return buildCommand(CMD_QUERY_FLASH,DEFAULT_PARAM);
    }

    public static byte[] buildQueryConfigCommand() {
        return buildCommand(CMD_QUERY_CONFIG, DEFAULT_PARAM);
    }

    /**
     * The six bytes go out in the order encodeTimestamp produces.
     */
    public static byte[] buildSetTimeCommand(byte year, byte month, byte day, byte hour, byte minute, byte second) {
        return buildFrame(CMD_SET_TIME, new byte[]{year,month,day,hour,minute,second});
    }

    public static byte[] buildQueryBatteryCommand() {
        return buildCommand(CMD_QUERY_BATTERY,DEFAULT_PARAM);
    }

    public static byte[] buildQueryVersionCommand() {
        return buildCommand(CMD_QUERY_VERSION,DEFAULT_PARAM);
    }

    public static byte[] buildEcgDataCommand(byte[] ecgData) {
        return buildFrame(CMD_ECG_DATA, ecgData);
    }

    public static byte[] buildQuerySerialCommand() {
        return buildCommand(CMD_QUERY_SERIAL, DEFAULT_PARAM);
    }

    public static byte[] buildQuerySampleCommand() {
        return buildCommand(CMD_QUERY_SAMPLE, DEFAULT_PARAM);
    }

    public static byte[] buildSetSampleCommand(byte[] sampleConfig) {
        return buildFrame(CMD_SET_SAMPLE, sampleConfig);
    }

    public static byte[] buildErrorCommand(byte errorNo) {
        return buildCommand(CMD_ERROR, errorNo);
    }

    /**
     * A single-byte payload gives a five-byte frame. For example, buildCommand(0x1E, 0x01) yields
     * FF 03 1E 01 22, and the last byte is 0x03 + 0x1E + 0x01.
     */
    public static byte[] buildCommand(byte command, byte param) {
        return buildFrame(command, new byte[]{param});
    }

    //=================数据解码============================================
    /**
     * 按命令解码数据帧
     * @param rawValue
     * @param startIndex
     * @return short[]
     */
    public static short[] decodePayload(byte[] rawValue, int startIndex) {
        // decodeRawBytes and decodeEcgData read the byte at startIndex as the frame length; the
        // next byte is the command, and the payload starts at startIndex+2. Commands 0x10, 0x11,
        // 0x14, 0x16, 0x1A and 0x1C have no case and yield null, as does any decoder whose length
        // check fails.
        short[] value = null;
        byte cmd = rawValue[startIndex+1];
        switch (cmd){
            case 0x1e: //ack
                value = decodeAck(rawValue, startIndex);
                break;
            case 0x1d: //alarm
                value = decodeAlarm(rawValue, startIndex);
                break;
            case 0x12: //ping
                value = decodeRawBytes(rawValue, startIndex);
                break;
            case 0x13: //query id
                value = decodeDateTime(rawValue, startIndex);
                break;
            case 0x15: //read config
                value = decodeConfig(rawValue, startIndex);
                break;
            case 0x17: //battery
                value = decodeBattery(rawValue, startIndex);
                break;
            case 0x18://read version
                value = decodeVersion(rawValue, startIndex);
                break;
            case 0x19: //ecg data
                value = decodeEcgData(rawValue,startIndex);
                break;
            case 0x1b://query sample
                value = decodeSample(rawValue,startIndex);
                break;
            case 0x1f://err
                value = PacketCodec.hasHeader(rawValue,startIndex,3)?new short[]{rawValue[startIndex+2]}:null;
                break;
            default:
        }
        return value;
    }

    /**
     * Returns the first four payload bytes as signed values, then splits the fifth into its low
     * two bits and its bits 4 to 6. For example, a fifth byte of 0x53 gives 3 and 5.
     */
    static short[] decodeDateTime(byte[] rawValue, int startIndex) {
        if(!PacketCodec.hasHeader(rawValue,startIndex,7)) return null;
        int index = startIndex + 2;
        return new short[]{rawValue[index],
                rawValue[index + 1],
                rawValue[index + 2],
                rawValue[index + 3],
                (short) lowBits2(rawValue[index + 4]),
                (short) extractBits456(rawValue[index + 4]) };
    }

    /**
     * Returns length-byte-minus-2 values; a length of 5 gives three values, from startIndex+2 to
     * startIndex+4. A count of zero or less, or one that runs past the array, returns null, and
     * each byte is read unsigned as 0 to 255.
     */
    static short[] decodeRawBytes(byte[] rawValue, int startIndex) {
        int validDataLen = (rawValue[startIndex] & 0xFF) - 2;
        if (validDataLen <= 0 || startIndex + 2 + validDataLen > rawValue.length) {
            return null;
        }
        short[] value = new short[validDataLen];
        for (int i = 0; i < value.length; i++) {
            int index = startIndex + 2 + i;
            value[i] = (short) (rawValue[index] & 0xFF);
        }
        return value;
    }

    static short[] decodeAck(byte[] rawValue, int startIndex){
        if(!PacketCodec.hasHeader(rawValue,startIndex,3)) return null;
        return new short[]{rawValue[startIndex+2]};
    }

    static short[] decodeAlarm(byte[] rawValue, int startIndex) {
        if(!PacketCodec.hasHeader(rawValue,startIndex,3)) return null;
        return new short[]{rawValue[startIndex+2]};
    }

    /**
     * 解释配置信息，获取值
     * @param rawValue
     * @param startIndex
     * @return
     */
    static short[] decodeConfig(byte[] rawValue, int startIndex) {
        if(!PacketCodec.hasHeader(rawValue,startIndex,5)) return null;
        // Packs three 7-bit groups, first byte highest, so 0x01 0x02 0x03 gives 16384 + 256 + 3 =
        // 16643. The cast to short keeps only 16 bits, so a first byte of 2 or more produces a
        // wrapped result.
        return new short[]{(short) (((rawValue[startIndex + 2] & 0x7F) << 14) |
                ((rawValue[startIndex + 3] & 0x7F) << 7) |
                (rawValue[startIndex + 4] & 0x7F))
        };
    }

    static short[] decodeBattery(byte[] rawValue, int startIndex) {
        if(!PacketCodec.hasHeader(rawValue,startIndex,8)) return null;
        return new short[]{rawValue[startIndex+2],
                rawValue[startIndex+3],
                rawValue[startIndex+4],
                rawValue[startIndex+5],
                rawValue[startIndex+6],
                rawValue[startIndex+7]};
    }

    static short[] decodeVersion(byte[] rawValue, int startIndex) {
        if(!PacketCodec.hasHeader(rawValue,startIndex,3)) return null;
        return new short[]{rawValue[startIndex+2]};
    }

    /**
     * The sub-protocol id at startIndex+2 picks the layout, and samples start at startIndex+3. A
     * sample's low six bits are its magnitude and bit 6 is its sign. Negatives below -20 become 0
     * while positives up to 63 pass, so 0x45 gives -5 and 0x5F gives 0. Ids 0x00 and 0x02 read 20
     * or 50 samples without a length check, and any other id returns null.
     */
    static short[] decodeEcgData(byte[] rawValue, int startIndex) {
        short[] value = null;
        byte id = rawValue[startIndex+2];
        switch (id){
            case 0x00:
                value = new short[20];  //20个数据点
                for (int i = 0; i < value.length; i++) {
                    value[i] = (short) (rawValue[startIndex+3+i] & 0x3F);
                    if(testBit(6,rawValue[startIndex+3+i])){
                        value[i] = (short) -value[i];
                        if(value[i] < -20 || value[i] > 20)
                            value[i] = 0;
                    }
                }
                break;
            case 0x01:
                // For id 0x01 the length byte picks the size: 37 gives 33 values (20 samples, the
                // coefficient and 12 id bytes), and 25 gives 21 values. Any other length, or an
                // array too short for the chosen size, returns null.
                int bytelen = rawValue[startIndex] & 0xFF;
                if (bytelen - 3 == 34) {
                    value = new short[33];
                } else if (bytelen - 3 == 22) {
                    value = new short[21];
                }
                if (value == null || rawValue.length < startIndex + 4 + value.length) {
                    value = null;
                    break;
                }
                for (int i = 0; i < 20; i++) {
                    int index = startIndex + 3 + i;
                    value[i] = (short) (rawValue[index] & 0x3F);
                    if(testBit(6,rawValue[index])){
                        value[i] = (short) -value[i];
                        if(value[i] < -20 || value[i] > 20)
                            value[i] = 0;
                    }
                }
                // The coefficient is stored as two 7-bit halves at startIndex+23 and +24, so 0x07
                // 0x68 gives 7 * 128 + 104 = 1000. Results outside 800 to 1200 become 1000.
                value[20] = (short) (((rawValue[startIndex+3+20] & 0x7F) << 7) | (rawValue[startIndex+3+21] & 0x7F));
                if(value[20] < 800 || value[20] > 1200){
                    value[20] = 1000;
                }
                for (int i = 21; i < value.length; i++) {
                    int index = startIndex + 4 + i; //系数占两个字节
                    value[i] = (short) rawValue[index];
                }
                break;
            case 0x02:
                value = new short[50];
                for (int i = 0; i < value.length; i++) {
                    int index = startIndex + 3 + i;
                    value[i] = (short) (rawValue[index] & 0x3F);
                    if(testBit(6,rawValue[index])){
                        value[i] = (short) -value[i];
                        if(value[i] < -20 || value[i] > 20)
                            value[i] = 0;
                    }
                }
            default:
        }
        return value;
    }

    /**
     * 按协议心电数据包，拼装数据帧
     *
     * @param ecgId 心电数据协议，指示子协议id
     * @return
     */
    public static byte[] encodeEcgData(byte ecgId,short[] data){
        // Only sub-protocol 0x01 is encoded; any other id returns null. data needs at least 33
        // entries: 20 samples, the coefficient times 1000 at index 20, and 12 id values. The
        // 35-byte payload becomes a 39-byte CMD_ECG_DATA frame with length byte 37, which
        // decodeEcgData turns back into 33 values.
        byte[] frame = null;
        switch(ecgId){
            case 0x01:
                //子协议id，20个数据点，2字节系数，12个设备id
                frame = new byte[1+20+2+12];
                frame[0] = ecgId;
                {
                    for (int i = 0; i < 20; i++) {
                        frame[i+1] = toSignedByte(data[i]);
                    }
                    byte[] coefficient = encodeCoefficient(data[20]/1000.f);
                    frame[21] = coefficient[0];
                    frame[22] = coefficient[1];
                    for (int i = 0; i < 12; i++) {
                        frame[i+23] = (byte)data[i+21];
                    }
                }
                // This call runs before wrapping because logEcgData expects the id at index 0.
                logEcgData(frame);
                frame = buildEcgDataCommand(frame);
            default:
        }
        return frame;
    }

    /**
     * A negative value becomes its magnitude with bit 6 set, so -5 becomes 0x45. Values round-trip
     * through the decoders only while the magnitude stays within six bits.
     */
    public static byte toSignedByte(int value){
        if(value < 0){
            return (byte) (Math.abs(value) | 0x40);
        }
        return (byte)value;
    }

    /**
     * Rounds to three decimals, scales by 1000 and splits the result into two 7-bit halves, high
     * half first; 1.0 gives 1000, encoded as 0x07 0x68. Only results below 16384 survive the split
     * intact.
     */
    public static byte[] encodeCoefficient(float c){
        short coefficient = (short) (roundToDecimals(c,3)*1000);
        byte hi = (byte) ((coefficient>>7) & 0x7f);
        byte lo = (byte) (coefficient & 0x7f);
        return new byte[]{hi,lo};
    }

    //四舍五入到指定的小数位
    public static float roundToDecimals(float value, int decimals){
        // Math.round on the float product returns an int, so 0.9996 rounded to 3 decimals becomes
        // round(999.6) = 1000, which gives 1.0.
        long factor = (long)Math.pow(10,decimals);
        return Float.valueOf(Math.round(value*factor))/factor;
    }

    /**
     * Decodes an unwrapped encodeEcgData payload the same way decodeEcgData does and writes each
     * value to the verbose log. When the array is longer than 23 bytes, it prints the twelve bytes
     * from index 23 as a string in the platform default charset.
     */
    public static void logEcgData(byte[] rawValue){
        int index = 0;
        int [] value = new int[20+1];
        for (int i = 0; i < value.length-1; i++) {
            index = i+1;
            value[i] = rawValue[index] & 0x3F;
            if(testBit(6,rawValue[index])){
                value[i] = -value[i];
                if(value[i] < -20 || value[i] > 20)
                    value[i] = 0;
            }
            android.util.Log.v("testAdjustCoefficient","temp:"+ value[i]+",bin:"+Integer.toBinaryString(rawValue[index])+",data:"+rawValue[index]);
        }
        value[20] = ((rawValue[21] & 0x7F) << 7) | (rawValue[22] & 0x7F);
        int rawCoefficient = value[20];
        if(value[20] < 800 || value[20] > 1200){
            value[20] = 1000;
        }
        android.util.Log.v("testAdjustCoefficient","ecgdata:"+value[20]/1000.f+",ecg:"+rawCoefficient);
        if(rawValue.length>23){
            android.util.Log.v("testAdjustCoefficient","id:"+new String(rawValue,23,12));
        }
    }

    /** 编码时间戳 */
    public static byte[] encodeTimestamp(long timestamp) {
        // android.text.format.Time works in the default time zone and counts months from 0, which
        // is why the month gets +1.
        Time time = new Time();
        time.set(timestamp);
        return new byte[]{(byte)(time.year-YEAR_OFFSET),
                (byte)(time.month+1),
                (byte)(time.monthDay),
                (byte)(time.hour),
                (byte)(time.minute),
                (byte)(time.second)};
    }

    /** 解码时间戳
     * @param timeBytes
     * @return
     */
    public static long decodeTimestamp(short[] timeBytes){
        // Reverses encodeTimestamp using GregorianCalendar in the default time zone. timeBytes
        // needs six entries, and a month byte of 0 is clamped to month index 0 instead of -1.
        int year = timeBytes[0] + YEAR_OFFSET;
        int month = timeBytes[1]-1<0 ? 0 : timeBytes[1]-1;
        int day = timeBytes[2];
        int hour = timeBytes[3];
        int minute = timeBytes[4];
        int seconds = timeBytes[5];
        return new GregorianCalendar(year, month, day, hour, minute, seconds).getTimeInMillis();
    }

    /**
     * Reads six payload bytes with bit 7 masked off, so every value is between 0 and 127.
     */
    static short[] decodeSample(byte[] rawValue, int startIndex) {
        if(!PacketCodec.hasHeader(rawValue,startIndex,8)) return null;
        return new short[]{(short)(rawValue[startIndex+2]&0x7F),
                (short)(rawValue[startIndex+3]&0x7F),
                (short)(rawValue[startIndex+4]&0x7F),
                (short)(rawValue[startIndex+5]&0x7F),
                (short)(rawValue[startIndex+6]&0x7F),
                (short)(rawValue[startIndex+7]&0x7F)};
    }

    //===================协议拼装====================================
    /**
     * 构建数据帧
     * @param cmd       命令
     * @param payload  数据包
     * @return 数据帧
     */
    static byte[] buildFrame(byte cmd,
                             byte[] payload){
        // The checksum is the sum of the bytes from LEN through the last payload byte, wrapping at
        // 256. A result of 0xFF is replaced by 0xFE, so the checksum never equals the head byte.
        // Example from logTestChecksum: command 01 with payload 12 04 10 6E 11 07 gives length 08,
        // and the sum 0x08 + 0x01 + ... + 0x07 gives a checksum of 0xB5.
        int packetLen = 4 + payload.length;
        byte[] frame = new byte[packetLen];
        frame[0] = (byte)0xFF;                                                  //HEAD
        frame[1] = (byte) (packetLen-2);                                         //LEN len不包含头两个字节
        frame[2] = cmd;                                                                 //CMD
        for (int i = 0; i < payload.length; i++) {
            frame[i+3] = payload[i];                                    //DATA
        }
        byte checkSum = 0;
        for (int i = 1; i < frame.length-1; i++) {
            checkSum += (frame[i] & 0xFF);
        }     //checksum
        frame[frame.length-1] = (checkSum==(byte)0xFF)?(byte)0xFE:checkSum;
        return frame;
    }

    public static void logTestChecksum(){
        // Integer.toHexString sign-extends, so the 0xFF head prints as ffffffff.
        byte[] frame = buildFrame((byte)0x01, new byte[]{0x12, 0x04, 0x10, 0x6E, 0x11, 0x07});
        android.util.Log.v("checkSum", "FF 08 01 12 04 10 6E 11 07 B5");
        for (int i = 0; i < frame.length; i++) {
            android.util.Log.v("checkSum","get:"+i+","+Integer.toHexString(frame[i]));
        }
    }

    public static void logChecksumSum(){
        // The bytes after the head sum to 3 + 200 + 50 + 30 = 283, and both the 0xFF mask and the
        // byte cast reduce that to 27.
        byte[] buffer = new byte[]{(byte)0xFF,0x03,(byte)0xC8,0x32,0x1E};
        int checksum = 0;
        for (int i = 1; i < buffer.length; i++) {
            checksum += (buffer[i] & 0xFF);
            android.util.Log.v("checkSum","checkSum:"+i+","+checksum);
        }
        android.util.Log.v("checkSum","checkSum:283="+(checksum & 0xFF) +",byte(283)="+((byte)283));
    }

    /**
     * 取两个比特位，与0b11进行位运算;自左向右计数，0为最右
     * @param data
     * @return
     */
    public static int lowBits2(int data){
        return 0x03 & data;
    }

    /**
     * 测试某个数据的指定比特位是否为1
     * @param bitIndex 从0开始
     * @param data
     * @return
     */
    static boolean testBit(int bitIndex, byte data) {
        // The mask is 1 << bitIndex cut down to a byte. Bit 7 gives -128, which still matches
        // because both sides sign-extend alike, while a bitIndex of 8 or more gives mask 0, so the
        // test returns true. For example, testBit(6, (byte) 0x45) is true.
        byte b = (byte) (1);
        if(bitIndex > 0) {
            b = (byte) (1 << bitIndex);
        }
        return  ((data & b) & (b)) == b ;
    }

    /**
     * extract bit 4: (b >> 4) & 0001
     * @param b
     * @return
     */
    public static int extractBit4(int b){
        // For example, 0x12 gives 1; parseHeader uses this bit as the gain code.
        return 1&(b>>4);
    }

    /**
     * For example, 0xA7 gives 7; parseHeader uses this nibble to pick the channel pair.
     */
    public static int lowNibble(int b){
        return b&0x0F; //不考虑最高位符号位，即为0无符号
    }

    /**
     * extract bit4 bit5 bit6: (b >> 4) & 0111
     * @param packedByte
     * @return
     */
    public static int extractBits456(int packedByte){
        // For example, 0x53 gives 5; the mask drops bit 7, even for negative inputs.
        return 7&(packedByte>>4);
    }
}
