/*
 * Receives a block of bytes through a single accept callback.
 */
package com.calnenex.file;

public interface ByteSink {
  void accept(byte[] bytes);
}
