/*
 * Converts between primitive integers and little-endian byte arrays, with the lowest byte at index
 * 0. Each to-bytes method takes the low byte and shifts the value right by eight per step. The
 * from-bytes methods mask each byte with 0xff before shifting it into place, so sign extension
 * does not spill into higher bits.
 */
package com.calnenex.file;

public class ByteUtils {
	public static byte[] longToBytes(long value){
        byte[] bytes = new byte[8];
        for(int i=0; i<bytes.length; i++){
        	// For example, 0x0102 gives {0x02, 0x01, 0, 0, 0, 0, 0, 0}; a negative value fills the
        	// upper bytes with 0xff.
        	bytes[i] = new Long(value & 0xFF ).byteValue();
            value = value >> 8;
        }
        return bytes;
    }
    
    //将bytes转换成long
    public static long bytesToLong(byte[] bytes){
        // Reads exactly the first 8 bytes; a shorter array throws ArrayIndexOutOfBoundsException
        // and extra bytes are ignored.
        long num = 0;
        for(int i = 0 ; i < 8 ; i++){
            num = num | ((long)(bytes[i]&0xff)) << (i*8);
        }

        return num;
    }
    
  //将int转换成bytes
    public static byte[] intToBytes(int value){
        byte[] bytes = new byte[4];
        for(int i=0; i<bytes.length; i++){
        	bytes[i] = new Integer(value & 0xFF ).byteValue();
            value = value >> 8;
        }
        return bytes;
    }
    
    //将bytes转换成int
    public static int bytesToInt(byte[] bytes){
        int num = 0;
        // For example, {0x01, 0x00, 0x00, 0x80} gives 0x80000001, a negative int.
        num =( int) (  ( bytes[0] & 0xff )
        		| (( bytes[1] & 0xff) << 8 ) 
        		| (( bytes[2] & 0xff) << 16 ) 
        		| ( (bytes[3] & 0xff) << 24 ) );
        return num;
    }
    
  //将short转换成字节
    public static byte[] shortToBytes(short value){
        byte[] bytes = new byte[2];
        for(int i=0; i<bytes.length; i++){
        	bytes[i] = new Integer((int)value & 0xFF ).byteValue();
            value = (short) (value >> 8);
        }
        return bytes;
    }
    
  //将bytes转换成short
    public static  short bytesToShort(byte[] bytes){
        short num = 0;
        // The cast keeps 16 bits, so {0xff, 0xff} gives -1.
        num = (short) (
        				( bytes[0] & 0xff ) |
        				( (bytes[1] & 0xff)<< 8 )
        		);
        return num;
    }
}
