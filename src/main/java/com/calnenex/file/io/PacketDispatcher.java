/*
 * Routes a decoded packet payload by its type byte to the matching static decoder and listener.
 * Listeners are registered either by the setters or by dispatch, which tests an object against
 * each of the six listener interfaces. Each type holds at most one listener, and a later
 * registration replaces the earlier one.
 */
package com.calnenex.file.io;

import java.util.ArrayList;

/**
 * Dispatches decoded packets to listeners.
 */
public class PacketDispatcher implements PacketHandler {

    private ReadListener infoListener;
    private ParamListener paramListener;
    private TripleListener tripleListener;
    private SampleListener sampleListener;
    private ShortListener shortListener;
    private MeasureListener measureListener;

    /**
     * Returns the total number of interface slots filled across all objects in the list. Objects
     * that implement none add 0.
     */
    public int dispatchAll(ArrayList<Object> listeners) {
        int dispatched = 0;
        for (Object listener : listeners) {
            dispatched += dispatch(listener);
        }
        return dispatched;
    }


    /**
     * A single object can fill several slots. Example: an object implementing both SampleListener
     * and ShortListener is stored twice and the method returns 2.
     */
    public int dispatch(Object listener) {
        int dispatched = 0;
        if (listener instanceof ParamListener) {
            setParamListener((ParamListener) listener);
            dispatched++;
        }

        if (listener instanceof ReadListener) {
            setInfoListener((ReadListener) listener);
            dispatched++;
        }

        if (listener instanceof TripleListener) {
            setTripleListener((TripleListener) listener);
            dispatched++;
        }

        if (listener instanceof SampleListener) {
            setSampleListener((SampleListener) listener);
            dispatched++;
        }

        if (listener instanceof ShortListener) {
            setShortListener((ShortListener) listener);
            dispatched++;
        }

        if (listener instanceof MeasureListener) {
            setMeasureListener((MeasureListener) listener);
            dispatched++;
        }

        return dispatched;
    }

    public void setInfoListener(ReadListener listener) {
        this.infoListener = listener;
    }

    public void setParamListener(ParamListener listener) {
        this.paramListener = listener;
    }

    public void setTripleListener(TripleListener listener) {
        this.tripleListener = listener;
    }

    public void setSampleListener(SampleListener listener) {
        this.sampleListener = listener;
    }

    public void setShortListener(ShortListener listener) {
        this.shortListener = listener;
    }

    public void setMeasureListener(MeasureListener listener) {
        this.measureListener = listener;
    }

    @Override
    public boolean handlePacket(byte type, byte[] serializedData) {
        switch(type) {
            case CommandType.SAMPLE_TYPE_0:
            case CommandType.SAMPLE_TYPE_1:
            case CommandType.SAMPLE_TYPE_2:
            case CommandType.SAMPLE_TYPE_3:
                if (sampleListener != null) {
                    // The type byte is passed as the format, so SampleDecoder takes the per-frame
                    // channel count from it.
                    SampleDecoder.decode(sampleListener, type, serializedData);
                }
                return true;
            case CommandType.INFO:
                if (infoListener != null) {
                    ReadDecoder.decode(infoListener, serializedData);
                }
                return true;
            case CommandType.PARAM:
                if (paramListener != null) {
                    ParamDecoder.decode(paramListener, serializedData);
                }
                return true;

            case CommandType.SHORT_LIST:
                if (shortListener != null) {
                    ShortDecoder.decode(shortListener, serializedData);
                }
                return true;
            case CommandType.TRIPLE:
                if (tripleListener != null) {
                    TripleDecoder.decode(tripleListener, serializedData);
                }
                return true;
            case CommandType.MEASURE:
                if (measureListener != null) {
                    MeasureDecoder.decode(measureListener, serializedData);
                }
                return true;
        }
        return false;
    }
}
