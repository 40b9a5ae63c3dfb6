/*
 * Turns page area size, lead height and paper speed into a lead count and a page duration, and
 * passes both to the group's width split.
 */
package com.calnenex.ecg.data;

import java.util.ArrayList;

public class EcgSegmenter {
	
	public EcgSegmenter(){
		
	}
	
	public ArrayList<EcgSegment> computeSegments(float printDpi,
			float pageAreaWidthMm,
			float pageAreaHeightMm,
			float ecgLeadHeightMm,
			float updGainMm,
			float updSpeedMm,
			EcgLeadGroup source) throws IllegalArgumentException{

		float _pageAreaHeightMm = pageAreaHeightMm;
		
		if(_pageAreaHeightMm<ecgLeadHeightMm){
			throw new IllegalArgumentException("rectHeightMm<ecgLeadSpaceMm :("+_pageAreaHeightMm+","+ecgLeadHeightMm+")");
		}
		
		// Both values are truncated: 180 mm over 20 mm gives 9 leads, and 250 mm at 25 mm/s gives
		// 10 s.
		int ecgLeadCountPerPage = (int) (_pageAreaHeightMm/ecgLeadHeightMm);

		int ecgPageWidthSecound = (int) (pageAreaWidthMm/updSpeedMm);
		
		return source.splitByWidth(
				ecgLeadCountPerPage,
				ecgPageWidthSecound);

	}



	
}
