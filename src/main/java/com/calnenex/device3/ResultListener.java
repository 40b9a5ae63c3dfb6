/*
 * Callback that receives two integers, named handle and param, when a result arrives.
 */
package com.calnenex.device3;

public interface ResultListener {
	void onResult(int handle, int param);
}
