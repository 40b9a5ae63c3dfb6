/*
 * Encodes bytes to Base64 text and back with the A–Z, a–z, 0–9, '+', '/' alphabet and '=' padding,
 * with no line breaks. The static initializer fills ENCODE_TABLE (six-bit value to char) and
 * DECODE_TABLE (char to value, -1 outside the alphabet), which encode, decode and isBase64Char
 * read. decode packs out whitespace in place, requires a multiple of four characters, decodes all
 * groups but the last strictly, then handles one or two '=' in the last group and trims the
 * result. Null input, or text decode rejects, gives null.
 */
package com.calnenex.snapecg.user.util;

public final class Base64Util {

    private static final int ASCII_LIMIT = 1 << 7 ; //128; 编码总表的大小
    private static final int SIX_BIT_LIMIT = 1 << 6 ;//64  编码表的大小
    private static final int TRIPLET_BITS = 24; //三个字节的位数
    private static final int BYTE_BITS = 8;  //一个字节的位数
    private static final int TWO_BYTE_BITS = BYTE_BITS*2; //两个字节
    private static final int NIBBLE_BITS = BYTE_BITS/2;
    /**
     * The byte is widened with its sign, so byte & SIGN_BIT_MASK is nonzero exactly when the byte
     * is negative.
     */
    private static final int SIGN_BIT_MASK = -128; //字节符号位

    /**
     *  填充字符
     */
    private static char PAD_CHAR = '=';

    /**
     * Indexed by char code, so only chars below ASCII_LIMIT can be looked up, which isBase64Char
     * checks first.
     */
    private static byte[] DECODE_TABLE = new byte[ASCII_LIMIT];
    private static char[] ENCODE_TABLE = new char[SIX_BIT_LIMIT];


    //  初始化编码表与解码表
    static {
        int index;
        int offset;
        // Every entry starts at -1 so anything not assigned below, '=' included, counts as outside
        // the alphabet.
        for(index = 0; index < ASCII_LIMIT; index++) {
            DECODE_TABLE[index] = -1;
        }

        for(index = 'Z'; index >= 'A'; index--) {
            DECODE_TABLE[index] = (byte)(index - 'A');  //A=0, Z = 25
        }

        for(index = 'z'; index >= 'a'; index--) {
            DECODE_TABLE[index] = (byte)(index-'a' + 26); // a-z 为 26-51
        }

        for(index = '9'; index >= '0'; index--) {
            DECODE_TABLE[index] = (byte)(index-'0' + 52);   // 0-9 为 52-61
        }

         //另外两个 分别为62  63
         DECODE_TABLE['+'] = 62;
         DECODE_TABLE['/'] = 63;

        for (index=0; index<=25; index++) {
            ENCODE_TABLE[index] = (char)('A' + index );
        }

        for (index=26, offset=0; index<=51; index++, offset++) {
            ENCODE_TABLE[index] = (char)('a' + offset);
        }

        for (index=52, offset=0; index<=61; index++, offset++) {
            ENCODE_TABLE[index] = (char)('0' + offset);
        }

        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }


    /**
     * 是否为填充符
     * @param octate
     * @return
     */
    private static boolean isPadChar( char octate ) {
        return (octate == PAD_CHAR);
    }

    /**
     * 是否为 Base64 字母表中的字符
     * @param octate
     * @return
     */
    private static boolean isBase64Char( char octate ) {
        // The range test runs first, so a char of 128 or above never indexes past the table.
        return (octate < ASCII_LIMIT) && (DECODE_TABLE[octate] != -1);
    }

    /**
     * 将字节数组编码为 Base64 字符串，每三个字节编码为四个字符，不足时用 '=' 填充
     * @param data
     * @return
     */
    public static String encode( byte[] data ) {
        if (data == null) {
            return null;
        }

        // 5 bytes are 40 bits: one full triplet plus 16 leftover bits, so count is 2 and the
        // output is 8 characters.
        int size = data.length * BYTE_BITS ;// size 为位数
        if (size == 0) return "" ; //如果长度为0 ，返回空字符串

        int remainderBits = size % TRIPLET_BITS;
        int tripletCount = size / TRIPLET_BITS;
        int count = remainderBits != 0 ? tripletCount + 1 : tripletCount;
        char[] results = new char[ count * 4 ];

        int dataIndex = 0;
        int resultIndex = 0;

        for (int i = 0; i < tripletCount; i++) {
            byte byte1 = data[dataIndex++];
            byte byte2 = data[dataIndex++];
            byte byte3 = data[dataIndex++];

            byte low4 = (byte) (byte2 & 0x0f);
            // low2 and low4 are the bits of byte1 and byte2 that spill into the following output
            // character.
            byte low2 = (byte) (byte1 & 0x03);

            // 负数右移后需清除符号扩展出的高位
            byte value1 = (byte) ((byte1 & SIGN_BIT_MASK) == 0 ? byte1 >> 2 : byte1 >> 2 ^ 0xc0);
            // Java shifts keep the sign, so XOR clears the copied top bits; byte2 = 0xF3 gives -1
            // after >> 4 (which binds tighter than ^), then ^ 0xf0 and the cast leave 0x0F = 15,
            // its high four bits.
            byte value2 = (byte) ((byte2 & SIGN_BIT_MASK) == 0 ? byte2 >> 4 : byte2 >> 4 ^ 0xf0);
            byte value3 = (byte) ((byte3 & SIGN_BIT_MASK) == 0 ? byte3 >> 6 : byte3 >> 6 ^ 0xfc);

            // The four six-bit groups are the top six bits of byte1, the low two of byte1 with the
            // top four of byte2, the low four of byte2 with the top two of byte3, and the low six
            // of byte3.
            results[resultIndex++] = ENCODE_TABLE[value1];
            results[resultIndex++] = ENCODE_TABLE[low2 << 4 | value2];
            results[resultIndex++] = ENCODE_TABLE[low4 << 2 | value3];
            results[resultIndex++] = ENCODE_TABLE[byte3 & 0x3f];
        }

        // One leftover byte gives two characters and "==", so 0xFF becomes "/w==".
        if (remainderBits == BYTE_BITS) {
            // 剩余一个字节
            byte byte1 = data[dataIndex];
            byte low2 = (byte) (byte1 & 0x03);
            byte value1 = (byte) ((byte1 & SIGN_BIT_MASK) == 0 ? byte1 >> 2 : byte1 >> 2 ^ 0xc0);
            results[resultIndex++] = ENCODE_TABLE[value1];
            results[resultIndex++] = ENCODE_TABLE[low2 << 4];
            // The chained assignment fills both padding slots.
            results[resultIndex + 1] = results[resultIndex] = PAD_CHAR;
        } else if (remainderBits == TWO_BYTE_BITS) {
            // 剩余两个字节
            byte byte1 = data[dataIndex];
            byte byte2 = data[dataIndex + 1];
            byte low4 = (byte) (byte2 & 0x0f);
            byte low2 = (byte) (byte1 & 0x03);
            byte value1 = (byte) ((byte1 & SIGN_BIT_MASK) == 0 ? byte1 >> 2 : byte1 >> 2 ^ 0xc0);
            byte value2 = (byte) ((byte2 & SIGN_BIT_MASK) == 0 ? byte2 >> 4 : byte2 >> 4 ^ 0xf0);
            results[resultIndex++] = ENCODE_TABLE[value1];
            // Two leftover bytes give three characters and one '='.
            results[resultIndex++] = ENCODE_TABLE[value2 | low2 << 4];
            results[resultIndex] = ENCODE_TABLE[low4 << 2];
            results[resultIndex + 1] = PAD_CHAR;
        }

        return new String(results);
    }

    /**
     * 无填充和不合理填充的字符串应视为非法的
     * 空白字符会被忽略
     * @param base64str
     * @return
     */
    public static byte[] decode( String base64str ) {
        if (base64str == null) {
            return null;
        }

        char[] chars = base64str.toCharArray();
        // Non-whitespace is packed to the front of chars and size counts it; all later reads stay
        // below size.
        int size = removeWhitespace(chars);  //  去除空格、回车、换行、制表符
        // A length that is not a multiple of four, unpadded text included, returns null.
        if (size % 4 != 0) {
            return null;
        }

        int numberQuadruple = (size / 4);

        // Empty or whitespace-only text decodes to an empty array.
        if (numberQuadruple == 0) {
            return new byte[0];
        }

        byte d1, d2, d3, d4;

        //最后一组(4个字符) 不能确定是否有填充符
        int i = 0, j = 0;
        int index = 0 ;

        // Sized for full groups and trimmed below when the last group is padded.
        byte[] results = new byte[ numberQuadruple*3 ];

        // Every group before the last must be four alphabet characters, so a '=' anywhere earlier
        // returns null.
        for (; i < numberQuadruple - 1; i++) {
            if (!isBase64Char(chars[index]) || !isBase64Char(chars[index+1]) || !isBase64Char(chars[index+2]) || !isBase64Char(chars[index+3])) {
                return null;
            }

            d1 = DECODE_TABLE[ chars[index++] ];
            d2 = DECODE_TABLE[chars[index++]];
            d3 = DECODE_TABLE[chars[index++]];
            d4 = DECODE_TABLE[chars[index++]];

            // Decoded values are 0 to 63, so the only masking needed is the & 0x0F on shifted
            // parts.
            results[ j++ ] = (byte) ( (d1<<2) | (d2>>4) );

            results[j++] = (byte) ((d2 & 0x0F)<<4 | (d3>>2 & 0x0F) );

            results[j++] = (byte) ((d3 << 6) | d4);
        }

        if (!isBase64Char(chars[index + 0]) || !isBase64Char(chars[index + 1])) { //判断最后一组前两个字符
            return null;
        }

        //解码最后一组
        d1 = DECODE_TABLE[chars[index++]];
        d2 = DECODE_TABLE[chars[index++]];

        // The last two characters decide: two '=' give one byte, an alphabet character then '='
        // gives two, and any other mix with a non-alphabet character returns null.
        if (!isBase64Char(chars[index]) || !isBase64Char(chars[index + 1])) {
            if (isPadChar(chars[index]) && isPadChar(chars[index + 1])) { //check if last two are PAD char
                if ((d2 & 0x0f) != 0) {//last 4 bits should be zero
                    return null;
                }
                // j equals i * 3 here because each earlier group advanced it by three; "/w=="
                // gives d1 63 and d2 48, and (63 << 2) | (48 >> 4) = 255, the byte 0xFF.
                byte[] tmp = new byte[i * 3 + 1]; //最后一组只解出一个字节
                System.arraycopy(results, 0, tmp, 0, i * 3);
                tmp[j]   = (byte) ((d1 << 2) | (d2 >> 4));
                return tmp;
            } else if (!isPadChar(chars[index]) && isPadChar(chars[index + 1])) {  //check if last one is PAD char

                d3=DECODE_TABLE[chars[index]]; //最后一组解出两个字节
                if ((d3 & 0x03) != 0) { //last 2 bits should be zero
                    return null;
                }
                byte[] tmp = new byte[i * 3 + 2];
                System.arraycopy(results, 0, tmp, 0, i * 3);
                tmp[j++] = (byte) ((d1 << 2) | (d2 >> 4));
                tmp[j] = (byte) (((d2 & 0x0f) << 4) | ((d3 >> 2) & 0x0f));
                return tmp;
            } else {
                return null;
            }
        } else {
            // 没有填充的情况
            d3 = DECODE_TABLE[chars[index++]];
            d4 = DECODE_TABLE[chars[index]];
            results[j++] = (byte) ((d1 << 2) | (d2 >> 4));
            results[j++] = (byte) (((d2 & 0x0f) << 4) | ((d3 >> 2) & 0x0f));
            results[j++] = (byte) ((d3 << 6) | d4);
        }

        return results;
    }



    private static int removeWhitespace( char[] data ) {
        if (data == null) {
            return 0;
        }
        // 将非空白字符前移，返回有效长度
        int newSize = 0;
        int len = data.length;
        // Each non-whitespace char is copied down to the next free slot, overwriting the front of
        // the array; only space, CR, LF and tab are removed, so other whitespace later fails as
        // non-alphabet.
        for (int i=0; i<len; i++) {
            if (!isWhitespace(data[i])) {
                data[newSize++] = data[i];
            }
        }
        return newSize;
    }

    /**
     * 空格、回车、换行、水平制表符
     * @param octate
     * @return
     */
    private static boolean isWhitespace( char octate ){
        return (octate == ' ' || octate == '\r' || octate == '\n' || octate == '\t');
    }
}
