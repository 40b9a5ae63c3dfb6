package com.calnenex.file.io;

/**
 * The callback interface for parameter packets.
 */
public interface ParamListener {
    public void onParams(EcgRecordFields fields);
}
