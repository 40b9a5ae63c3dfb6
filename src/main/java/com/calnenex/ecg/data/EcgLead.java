/*
 * Keeps one lead's samples with its name and extreme values, and cuts the lead into consecutive
 * pieces. split builds each piece as a new lead with the same name, and setSamples recomputes that
 * piece's max and min.
 */
package com.calnenex.ecg.data;

import java.util.ArrayList;

public class EcgLead {
	
	String name="";
	short max;
	short min;
	short[] samples;
	
	public short getMax() {
		return max;
	}
	public short getMin() {
		return min;
	}
	public short[] getSamples() {
		return samples;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		if(name==null)return;
		this.name = name;
	}

	
	public int getRange(){
		return max-min;
	}
	public void setSamples(short[] dat){
		samples = dat;
		if(samples!=null){
			// Starts from the first sample, so an empty array throws; a null array keeps the old
			// extremes.
			int tmpmax = dat[0];
			int tminin = dat[0];
			for(int j=0;j<dat.length;j++){
				short item = dat[j];
				tmpmax = Math.max(item, tmpmax);
				tminin = Math.min(item, tminin);
			}
			max = (short)tmpmax;
			min = (short)tminin;
		}
	}
	
	public ArrayList<EcgLead> split(int pointsPerPage){
		if(pointsPerPage<=0)return null;
		
		ArrayList<EcgLead> result = new ArrayList<EcgLead>();
		
		short[] allBuff = samples;
		
		int bufflen = allBuff.length;
		int offset = 0;
		// For 1200 samples and 500 points per page, the pieces hold 500, 500 and 200 samples.
		while(offset<bufflen){
			int itemLen = bufflen-offset;
			if(itemLen>pointsPerPage){
				itemLen=pointsPerPage;
			}
			short[] tmp = new short[itemLen];
			
			EcgLead item = new EcgLead();
			item.setName(this.getName());
			for(int i=0;i<tmp.length;i++){
				tmp[i]=allBuff[offset];
				offset++;
			}
			item.setSamples(tmp);
			result.add(item);
		}
		
		return result;
	}
	
	
}
