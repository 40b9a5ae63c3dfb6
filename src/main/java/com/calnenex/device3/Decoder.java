/*
 * Declares a decoder that turns raw bytes and a channel count into an array of short samples.
 */
package com.calnenex.device3;

public interface Decoder
{
	public short[] decode(byte[] bytes, int channels);
}
