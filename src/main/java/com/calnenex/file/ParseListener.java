package com.calnenex.file;

import com.calnenex.file.io.MeasureListener;
import com.calnenex.file.io.ParamListener;
import com.calnenex.file.io.ReadListener;
import com.calnenex.file.io.SampleListener;
import com.calnenex.file.io.ShortListener;
import com.calnenex.file.io.TripleListener;

/**
 * Receives every packet type of a MED file, one callback per type, through PacketDispatcher.
 */
public interface ParseListener extends ParamListener, ReadListener, TripleListener, SampleListener,
        ShortListener, MeasureListener {
}
