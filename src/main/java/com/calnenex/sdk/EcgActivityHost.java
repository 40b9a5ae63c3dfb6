package com.calnenex.sdk;

/**
 * Marks an activity that hosts the SDK's live ECG views.
 */
public interface EcgActivityHost {
}
