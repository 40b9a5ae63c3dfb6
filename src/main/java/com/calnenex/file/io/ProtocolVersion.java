/*
 * A single protocol version constant, equal to 0x01.
 */
package com.calnenex.file.io;

public interface ProtocolVersion {
    static final byte CURRENT_VERSION = 0x01;
}
