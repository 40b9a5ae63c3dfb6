/*
 * Single callback that signals data completion.
 */
package com.calnenex.file.io;

public interface Notifier {
    void onDataComplete();
}
