/*
 * Collects the lead groups placed on one page under a lock and ignores null. pointCount sums the
 * lead counts of the added groups, and getGroups returns a copy of the list.
 */
package com.calnenex.ecg.data;

import java.util.ArrayList;

public class EcgSegment{
	ArrayList<EcgLeadGroup> groups = new ArrayList<EcgLeadGroup>();
	int pointCount=0;
	
	public void addGroup(EcgLeadGroup aGroup){
		
		if(aGroup==null)return;
		synchronized (groups) {
			groups.add(aGroup);
			pointCount += aGroup.getLeadCount();
		}
	}
	
	public int getGroupCount(){
		return groups.size();
	}
	
	public ArrayList<EcgLeadGroup> getGroups(){
		ArrayList<EcgLeadGroup> result = new ArrayList<EcgLeadGroup>();
		synchronized (groups) {
			result.addAll(groups);
		}
		return result;
	}
}
