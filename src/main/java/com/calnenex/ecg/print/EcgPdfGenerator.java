package com.calnenex.ecg.print;

import android.content.Context;
import android.print.PrintAttributes;
import android.util.Log;

import com.calnenex.ecg.data.EcgLead;
import com.calnenex.ecg.data.EcgLeadGroup;
import com.calnenex.paper.WaveConfig;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class EcgPdfGenerator {
	
	
	private static final int DEFAULT_DPI=72;
	
	private float mmPerMv = 10;
	private float mmPerSecond=25;
	private int dpi=DEFAULT_DPI;
	private EcgPageRenderer renderer;
	private float leadSpacing=0;

	public EcgPdfGenerator(Context context){
		renderer = new EcgPageRenderer(context);
		setDpi(DEFAULT_DPI);
		setGainAndSpeed(10,25);
	}
	
	public String buildTag(){
		
		StringBuilder builder = new StringBuilder();
		builder.append(new Date(System.currentTimeMillis()).toLocaleString());
		builder.append("-").append(mmPerMv);
		builder.append("-").append(mmPerSecond);
		
		return builder.toString();
	}
	
	
	/**
	 * Gain is in mm per mV and speed in mm per second; both are only read when writing.
	 */
	public void setGainAndSpeed(float gain,float speed){
		this.mmPerMv = gain;
		this.mmPerSecond = speed;
	}
	
	/**
	 * Lead spacing in mm; values <= 0 fall back to twice the gain when writing.
	 * @param leadSpaceMm
	 */
	public void setLeadSpacing(float leadSpaceMm){
		leadSpacing = leadSpaceMm;
	}
	
	
	/**
	 * dpi用来配置生成的pdf文档的dpi，默认使用72dpi；
	 */
	public void setDpi(int dpi){
		// Zero or negative dpi falls back to 72.
		if(dpi<=0) this.dpi=72;
		else this.dpi=dpi;
	}
	
	
	/**
	 * 设置12通道(可扩展)数据
	 * @param dat 每一路通道的数据
	 * @param names 每道通道的名称
	 */
	public void setLeadData(long startTime,int samplerate,short[][] dat,String[] names){
		
		
		EcgLeadGroup src = new EcgLeadGroup();
		
		WaveConfig paperConfig = new WaveConfig();
		paperConfig.configure(
				 3
				,4096
				,200
				,samplerate);
		
		src.setHeader(startTime, samplerate, 0, paperConfig.getZeroBit());
		
		// names must have at least as many entries as dat has rows.
		for(int i=0;i<dat.length;i++){
			EcgLead lead = new EcgLead();
			lead.setSamples(dat[i]);
			lead.setName(names[i]);
			src.addLead(lead);
		}
		
		renderer.setSource(paperConfig, src);


	}
	
	public void setLeadData(long startTime,int samplerate,ArrayList<short[]> dat,String[] names){
		 int row = dat.get(0).length;
		 int col = dat.size();
		 // Rows are leads and columns are sample index: _dat[i][j] holds sample j of lead i, sized
		 // from the first lead's length.
		 short[][] _dat = new short[col][row];
		 for(int i=0;i<col;i++){
			 short[] item = dat.get(i);
			 // A null lead leaves its row at zero; a lead longer than the first overflows the
			 // column count.
			 if(item==null)continue;
			 for(int j=0;j<item.length;j++){
				 _dat[i][j] = item[j];
			 }
		 }
		 // The array-of-arrays overload treats each row as one lead, so a row here becomes one
		 // lead of row samples.
		 setLeadData(startTime, samplerate, _dat, names);
	}
	
	
	public void writePdf(FileOutputStream stream) throws FileNotFoundException, IOException{
		writePdf(stream, null);
	}

	public void writePdf(FileOutputStream stream,PrintAttributes attributes) throws FileNotFoundException, IOException{
		
		
		// A spacing of zero or less becomes twice the gain, e.g. 10 mm/mV gives 20 mm between
		// leads.
		float _leadSpacing = leadSpacing;
		if(leadSpacing<=0){
			_leadSpacing = (float)mmPerMv*2f;
		}
		
		renderer.writePdf(stream, 
				dpi,
				mmPerMv,
				mmPerSecond,
				_leadSpacing,
				attributes
				);

	}
	
	public static EcgPdfGenerator createDefault(Context context){
		 return createSample(context, 12, 500, 7, 10.0f, 25.0f, 0);
	}
	
	public static EcgPdfGenerator createSample(
			Context context
			,int leadNum
			,int fs 
			,int durationSecond
			,float mmPerMv
			,float mmPerSecond
			,float leadSpaceMm
		){
		
		// Sample count per lead, e.g. 500 Hz for 7 s gives 3500 points.
		int pnum = fs*durationSecond;
		long startTime = System.currentTimeMillis();
		
		short[][] ecgData = new short[leadNum][];
		
		for(int i=0;i<ecgData.length;i++){
			short[] data = new short[pnum];
			for(int j=0;j<data.length;j++){
				// Every sample is the constant 2048, so each lead draws a flat line.
				data[j]=2048;
			}
			ecgData[i]=data;
		}
		
		Log.i("EcgData2Pdf", "print---"+"data["+ecgData.length+"]["+ecgData[0].length+"]");
		// Only 12 names exist, so leadNum above 12 indexes past this array.
		String names[] = 
		{
				 "I"
				 ,"II"
				 ,"III"
				 ,"aVR"
				 ,"aVL"
				 ,"aVF"
				 ,"V1"
				 ,"V2"
				 ,"V3"
				 ,"V4"
				 ,"V5"
				 ,"V6"
		};
		
		

		EcgPdfGenerator gen =  new EcgPdfGenerator(context);

		gen.setLeadData(startTime,
				fs,
				ecgData,
				names);
		// Gain, speed and spacing are set after the lead data and override the constructor
		// defaults.
		gen.setGainAndSpeed(mmPerMv,mmPerSecond);
		gen.setLeadSpacing(leadSpaceMm);
		
		
		return gen;
	}
		
}
