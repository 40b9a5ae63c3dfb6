/*
 * Writes ready-made page graphics to a PDF stream, one page per entry. setScale builds the wave
 * configuration from a sample rate and stores gain and speed, and setLeadGroups supplies the pages
 * and the orientation. Both must run before writePdf, which passes the stored state to renderPdf.
 * renderPdf sizes an oriented A4 page at the stored dpi with 5 mm minimum margins, prepares one
 * paper renderer for grid and wave scale, then draws each graphic on a white page.
 */
package com.calnenex.ecg.print;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;

import com.calnenex.ecg.data.EcgPaperRenderer;
import com.calnenex.ecg.data.PaperGraphic;
import com.calnenex.paper.Paper;
import com.calnenex.paper.WaveConfig;
import com.calnenex.print.ReportPrintAttributes;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class EcgGroupPdfWriter {
	private Context context;
	private  WaveConfig paperConfig;
	private ArrayList<PaperGraphic> leadGroups;
	private  int dpi = 72;
	private float mmPerMv = 10;
	private float mmPerSecond=25;
	private int paperOrientation=1;


	public EcgGroupPdfWriter(Context context){
		// Stores the application context, which outlives any activity passed in.
		this.context = context.getApplicationContext();
		
	}
	
	
	public void setScale(int samplerate,
		float mmPerMv,
		float mmPerSecond){
		WaveConfig paperConfig = new WaveConfig();
		// Only the sample rate comes from the caller; the other three settings are fixed.
		paperConfig.configure(
				 3
				,4096
				,200
				,samplerate);
		
		this.paperConfig = paperConfig;
		
		this.mmPerMv = mmPerMv;
		this.mmPerSecond = mmPerSecond;
	}
	
	
	public void setLeadGroups(int paperOrientation,ArrayList<PaperGraphic> groups){
		this.leadGroups = groups;
		this.paperOrientation = paperOrientation;
	}
	
	@TargetApi(19)
	public void writePdf(FileOutputStream stream) throws FileNotFoundException, IOException{
		writePdf(stream,null);
	}

	@TargetApi(19)
	public void writePdf(FileOutputStream stream,PrintAttributes attributes) throws FileNotFoundException, IOException{
		this.renderPdf(
				context, 
				stream, 
				paperConfig, 
				leadGroups, 
				dpi, 
				mmPerMv, 
				mmPerSecond,
				this.paperOrientation,
				attributes);
	}
	
	
	@TargetApi(19)
	private void renderPdf(
			Context context,
			FileOutputStream stream,
			WaveConfig paperConfig,
			ArrayList<PaperGraphic> src,
			int dpi,
			float mmPerMv,
			float mmPerSecond,
			int orientation,
			PrintAttributes attributes
			
			) throws FileNotFoundException, IOException{

		

		//set print-size && areas
		Paper type = Paper.PAPER_TYPE.A4.getType();
		// Orientation has to be set before the oriented height and width are read below.
		type.setOrientation(orientation);
		ReportPrintAttributes config = new ReportPrintAttributes();
		config.heightMm = type.getOrientedHeight();
		config.widthMm = type.getOrientedWidth();
		config.horizontalDpi = dpi;
		config.verticalDpi = dpi;
		float marginTop = 5;
		float marginBottom = 5;
		float marginLeft = 5;
		float marginRight = 5;
		
		
		config.marginBottomMinMm = marginBottom;
		config.marginLeftMinMm = marginLeft;
		config.marginRightMinMm = marginRight;
		config.marginTopMinMm = marginTop;

		//config wave
		EcgPaperRenderer pageRender = new EcgPaperRenderer();
		pageRender.setWave(paperConfig,mmPerMv,mmPerSecond,false);
		pageRender.configurePaperGrid(
				config.widthMm, 
				config.heightMm,
				config.horizontalDpi,
				config.verticalDpi);
		
		PrintAttributes _attrs = config.toPrintAttributes();
		PrintedPdfDocument document = new PrintedPdfDocument(context, _attrs);
		// A null list throws here, so setLeadGroups must run first.
		int pageCount = src.size();
		for (int i = 0; i < pageCount; i++) {
			PaperGraphic drawPaper = src.get(i);
			PdfDocument.Page page = document.startPage(i);
			Canvas canvas = page.getCanvas();
			canvas.drawColor(Color.WHITE);
			
			pageRender.drawPaper(canvas, drawPaper);
			
			document.finishPage(page);
		}
		
		
		

		// writeTo must follow the last finishPage, because PdfDocument refuses to write while a
		// page is still open; close then releases the document.
		document.writeTo(stream);
		document.close();
	}
	
	
 
	
}
