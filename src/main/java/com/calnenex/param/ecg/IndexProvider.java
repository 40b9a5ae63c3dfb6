/*
 * Supplies a single int index on request through getIndex.
 */
package com.calnenex.param.ecg;

public interface IndexProvider {
	int getIndex();
}
