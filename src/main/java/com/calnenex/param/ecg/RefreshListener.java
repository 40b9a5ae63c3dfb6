package com.calnenex.param.ecg;

public interface RefreshListener {

	/**
	 * Data is ready for refresh
	 */
	void onRefresh();

}
