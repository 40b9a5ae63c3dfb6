package com.calnenex.file.io;

/**
 * The API used on incoming packet data.
 */
public interface PacketHandler {
    /**
     * Called when there are data to handle.
     *
     * @param packetType - byte packet type.
     * @param data - byte[] data byte0...byte take from packetBuffer
     * @return whether the packet was handled or not.
     */
    public boolean handlePacket(byte packetType, byte[] data);
}
