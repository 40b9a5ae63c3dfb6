/*
 * An empty public class that declares no fields or methods.
 */
package com.calnenex.common.buffer;

public class RecordDefaults {
}
