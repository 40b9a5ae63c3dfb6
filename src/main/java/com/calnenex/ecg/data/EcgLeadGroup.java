/*
 * Holds leads that share a start time, sample rate, offset and paper mode, and splits them into
 * printable segments in two steps. sliceGroups cuts every lead into pieces of equal duration and
 * builds one group per time slice. packSegments then either spreads each group over several
 * segments when it has more leads than a page fits, or stacks several whole groups in one segment.
 * Adding and copying leads lock the list, and getLeads hands out a copy for iteration.
 */
package com.calnenex.ecg.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

public class EcgLeadGroup {
	
	public long startTime;
	public int sampleRate;
	public int offset;
	public int paperMode;
	ArrayList<EcgLead> leads=new ArrayList<EcgLead>();
	
	public void setHeader(long startTime,int ecgSample,int offset,int paperMode){
		this.startTime = startTime;
		this.sampleRate = ecgSample;
		this.offset=offset;
		this.paperMode=paperMode;
	}
	
	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		builder.append("{EcgLeadGroup:");
		builder.append("[startTime:"+new Date(startTime).toLocaleString() + "],");
		builder.append("[ecgSample:"+sampleRate+"],");
		
		ArrayList<EcgLead> leads = this.getLeads();
		
		builder.append("[leadNum:"+leads.size()+"],");
		// Reads the first lead, so this throws for a group with no leads.
		builder.append("[point per lead:"+leads.get(0).getSamples().length+"],");
		for(int i=0;i<leads.size();i++){
			builder.append("[lead_"+i+":"+leads.get(i).name+"],");
		}
		builder.append("}");
		
		return builder.toString();
	}
	
	public void logInfo(){
		Log.i("EcgLeadGroup", toString());
	}
	
	public void addLead(EcgLead aLead){
		synchronized (leads) {
			leads.add(aLead);
		}
	}
	
	public ArrayList<EcgLead> getLeads(){
		ArrayList<EcgLead> result = new ArrayList<EcgLead>();
		synchronized (leads) {
			result.addAll(leads);
			return result;
		}
		
	}
	
	public int getLeadCount(){
		return leads.size();
	}
	
	public ArrayList<EcgSegment> splitByWidth(int ecgLeadCount,float pageWidthSecond){
		// Points per slice are the sample rate times the page width in seconds, truncated: 500 Hz
		// and 10 s give 5000.
		ArrayList<EcgLeadGroup> tmp = sliceGroups((int) (sampleRate*pageWidthSecond));
		
		return packSegments(tmp, ecgLeadCount);
	}

	
	/**
	 * 通道分组 按照队列时间进行分组
	 * @param pointsPerLead
	 */
	private ArrayList<EcgLeadGroup> sliceGroups(int pointsPerLead){
		
		ArrayList<EcgLead> srcLeads  = getLeads();
		if(srcLeads.isEmpty())return null;
		
		ArrayList<ArrayList<EcgLead>> allLeadsSlice = new ArrayList<ArrayList<EcgLead>>();
		for(EcgLead leadItem:srcLeads){
			ArrayList<EcgLead> slice = leadItem.split(pointsPerLead);
			allLeadsSlice.add(slice);
		}
		
		// Milliseconds spanned by one slice, multiplied by the slice index to offset each start
		// time: 1000/500*5000 gives 10000 ms.
		int sliceCount = (int) (1000f/sampleRate*pointsPerLead);
		
		// The slice count comes from the first lead, so every other lead must split into at least
		// as many pieces or get(i) throws.
		int arrayLeadSliceGroupCount = allLeadsSlice.get(0).size();
		
		ArrayList<EcgLeadGroup> result = new ArrayList<EcgLeadGroup>();
		for(int i=0;i<arrayLeadSliceGroupCount;i++){

			EcgLeadGroup epItem = new EcgLeadGroup();
				for(ArrayList<EcgLead> leadItem:allLeadsSlice){
					epItem.addLead(
							leadItem.get(i));
				}
				
				epItem.paperMode = this.paperMode;
				epItem.offset = this.offset;
				epItem.sampleRate = this.sampleRate;
				epItem.startTime = this.startTime + sliceCount*i;
				result.add(epItem);
		}
		
		
		return result;
		
	}

	
	private static ArrayList<EcgSegment> packSegments(ArrayList<EcgLeadGroup> pages,int ecgLeadCount){
		
		ArrayList<EcgSegment> result = new ArrayList<EcgSegment>();
		
		
		// The first page's lead count decides the packing for all pages; each page from
		// sliceGroups holds the same leads.
		int ecgLeadCountOfOnePage = pages.get(0).getLeadCount();
		
		if(ecgLeadCountOfOnePage>ecgLeadCount){
			for(EcgLeadGroup item:pages){
				result.addAll(item.splitByLeadCount(ecgLeadCount));
			}
			return result;
		}

		
		// Integer division: 6 leads per page with 3-lead groups gives 2 groups per segment, while
		// 4 with 3 gives 1 and falls to one group per segment.
		int packLevel = ecgLeadCount/ecgLeadCountOfOnePage;
		
		if(packLevel>1){
			//pack all lead
			EcgSegment newPage = null;
			
			for(EcgLeadGroup item:pages){
				if(newPage==null){
					newPage = new EcgSegment();
				}
				newPage.addGroup(item);
				if(newPage.getGroupCount()>=packLevel){
					result.add(newPage);
					newPage=null;
				}
			}//for
			
			if(newPage!=null){
				result.add(newPage);
			}
			
			
			return result;			
		}else{
			//pack part of lead
			
			for(EcgLeadGroup item:pages){
				EcgSegment itemPage = new EcgSegment();
				itemPage.addGroup(item);
				result.add(itemPage);
			}//for
			
			return result;
			
		}
	}

	
	/**
	 * Cuts this group's leads, in order, into groups of at most ecgLeadCount, each copying the
	 * header and wrapped in its own segment; 12 leads at 5 per page give 5, 5 and 2.
	 */
	private ArrayList<EcgSegment> splitByLeadCount(int ecgLeadCount){
	    ArrayList<EcgSegment> result = new ArrayList<EcgSegment>();
		
		int thisLeadCount = this.getLeadCount();
		if(thisLeadCount>ecgLeadCount){
			
			EcgLeadGroup newEcg = null;
			for(EcgLead item:this.getLeads()){
				if(newEcg==null){
					newEcg = new EcgLeadGroup();
					newEcg.paperMode=this.paperMode;
					newEcg.offset=this.offset;
					newEcg.sampleRate=this.sampleRate;
					newEcg.startTime=this.startTime;
					
				}
				
				newEcg.addLead(item);
				
				if(newEcg.getLeadCount()>= ecgLeadCount){
					EcgSegment newPage = new EcgSegment();
					newPage.addGroup(newEcg);
					result.add(newPage);
					newEcg=null;
				}
				
			}
			
			if(newEcg!=null){
				EcgSegment newPage = new EcgSegment();
				newPage.addGroup(newEcg);
				result.add(newPage);
			}
			
			return result;
			
			
		}else{
			EcgSegment newPage = new EcgSegment();
			newPage.addGroup(this);
			result.add(newPage);
			
			return result;
		}
	}
	
	
	
	
	
	
	
}
