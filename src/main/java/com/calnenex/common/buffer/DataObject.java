/*
 * Tagged record passed through the buffers: a package number, a type code and an untyped value
 * whose class depends on the type. Control types use codes starting 0xFF0000, data channels use 0
 * to 2, and TYPE_EMPTY marks an unused slot. Readers check the type before casting value.
 */
package com.calnenex.common.buffer;

/**
 *接口数据结构
 */
public class DataObject {

    /**
     * Control codes share the 0xFF0000 high bits, so they cannot collide with the small data and
     * event codes below.
     */
    public static final int TYPE_PARAM_SHORT = 0xFF000000;// Short
    public static final int TYPE_END = 0xFF000001;
    public static final int TYPE_RESET = 0xFF000002;

    public static final int TYPE_PARAM_BOOLEAN = 0xFF000003;// Boolean

    public static final int TYPE_FLAG = 0xFF000004;

    /**
     * Data channels 0 to 2 carry short[] sample arrays; DataServiceThread counts only these types
     * as samples.
     */
    public static final int TYPE_DATA_0 = 0;// short[]
    public static final int TYPE_DATA_1 = 1;// short[]
    public static final int TYPE_DATA_2 = 2;// short[]
    

    public static final int TYPE_SHORT = 21;// Short

    public static final int TYPE_SHORT_TRIPLE = 22;// short[3]
    public static final int TYPE_RESERVED_23 = 23;

    public static final int TYPE_RESERVED_25 = 25;

    public static final int TYPE_RESERVED_250 = 250;
    public static final int TYPE_RESERVED_251 = 251;

    public static final int TYPE_INT = 252;// int[]
    public static final int TYPE_INT_FLAG = 253;// int[]

    /**
     * Default type of a new or cleared object; buffers treat it as "no entry".
     */
    public static final int TYPE_EMPTY = 0xFFFFFF;

    /**
     * Ordering key; buffered entries are compared and sorted by this number.
     */
    long packageNum = 0;
    int type = TYPE_EMPTY;
    Object value;

    public DataObject() {
        super();
    }

    /**
     * Copies fields; value is the same array or boxed object, not a duplicate.
     */
    public DataObject(DataObject o) {
        this();
        if (o != null) {
            set(o.packageNum, o.type, o.value);
        }
    }

    public long getPackageNum() {
        return packageNum;
    }

    public int getType() {
        return type;
    }

    public void set(long packageNum, int type, Object value) {
        this.packageNum = packageNum;
        this.type = type;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public boolean isEmpty() {
        return (type == TYPE_EMPTY);
    }

    public boolean isEnd() {
        return (type == TYPE_END);
    }

    /**
     * Returns to the empty state, which readers use to detect that a read filled nothing.
     */
    public void clear() {
        set(0, TYPE_EMPTY, null);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // The value is left out of the text, so logs show only number and type.
        buffer.append("DataObject:").append(" packageNum=" + packageNum).append(" type=" + type);
        return buffer.toString();
    }
}
