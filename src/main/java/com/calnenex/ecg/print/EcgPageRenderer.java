/*
 * Turns one lead group into a paged ECG PDF. setSource stores the wave configuration and the
 * group, and writePdf hands them to renderPdf. renderPdf builds a page layout from the given
 * attributes or an A4 default, splits the group into segments that fit the ECG rectangle, and on
 * each page draws the frame, the waves, a parameter element, the speed and gain label and a page
 * counter. buildPage stacks every lead of a segment one lead height apart, with each group's start
 * time at the top of the group.
 */
package com.calnenex.ecg.print;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;

import com.calnenex.ecg.data.EcgLead;
import com.calnenex.ecg.data.EcgLeadGroup;
import com.calnenex.ecg.data.EcgPaperRenderer;
import com.calnenex.ecg.data.EcgSegment;
import com.calnenex.ecg.data.EcgSegmenter;
import com.calnenex.ecg.data.PageLayout;
import com.calnenex.paper.ElementFactory;
import com.calnenex.paper.ElementList;
import com.calnenex.paper.Paper;
import com.calnenex.paper.WaveConfig;
import com.calnenex.print.ReportPrintAttributes;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class EcgPageRenderer {
	Context context;
	public EcgPageRenderer(Context context){
		this.context = context.getApplicationContext();
		
	}
	

	WaveConfig paperConfig;
	EcgLeadGroup leadGroup;

	/**
	 * Horizontal inset in mm from the ECG rectangle's left edge to where waves start; it is also
	 * taken off the width given to the segmenter.
	 */
	static final int MARGIN=10;


	public void setSource(WaveConfig config,EcgLeadGroup group){
		paperConfig = config;
		leadGroup = group;
	}

	
	@TargetApi(19)
	public void writePdf(FileOutputStream stream
			,int dpi
			,float mmPerMv
			,float mmPerSecond
			,float ecgLeadSpaceMm
		) throws FileNotFoundException, IOException{
		writePdf(stream, dpi, mmPerMv, mmPerSecond, ecgLeadSpaceMm,null);
	}

	@TargetApi(19)
	public void writePdf(FileOutputStream stream
			,int dpi
			,float mmPerMv
			,float mmPerSecond
			,float ecgLeadSpaceMm
			,PrintAttributes attributes
		) throws FileNotFoundException, IOException{
		
		this.renderPdf(
				context, 
				stream, 
				paperConfig, 
				leadGroup, 
				dpi, 
				mmPerMv, 
				mmPerSecond, 
				ecgLeadSpaceMm,
				attributes);
	}
	
	
	@TargetApi(19)
	private void renderPdf(
			Context context,
			FileOutputStream stream,
			WaveConfig paperConfig,
			EcgLeadGroup src,
			int dpi,
			float mmPerMv,
			float mmPerSecond,
			float ecgLeadHeightMm,
			PrintAttributes attributes
			
			
			) throws FileNotFoundException, IOException{

		//set print-size && areas
		PageLayout pgBuilder = new PageLayout();
		
		if(attributes!=null){
			pgBuilder.setPrintAttributes(attributes);
		}else{
			
			// Default page when no attributes are given: A4 with 5 mm minimum margins on every
			// side.
			Paper type = Paper.PAPER_TYPE.A4.getType();
			ReportPrintAttributes cfg = new ReportPrintAttributes();
			cfg.heightMm = type.getOrientedHeight();
			cfg.widthMm = type.getOrientedWidth();
			cfg.horizontalDpi = dpi;
			cfg.verticalDpi = dpi;
			
			float marginTop = 5;
			float marginBottom = 5;
			float marginLeft = 5;
			float marginRight = 5;
			
			
			cfg.marginBottomMinMm = marginBottom;
			cfg.marginLeftMinMm = marginLeft;
			cfg.marginRightMinMm = marginRight;
			cfg.marginTopMinMm = marginTop;
			
			pgBuilder.setConfig(cfg);
		}
		
		ReportPrintAttributes config = pgBuilder.getConfig();
		// The dpi overrides the layout's config even when attributes were given, and the paper
		// grid below is sized from it.
		config.horizontalDpi = dpi;
		config.verticalDpi = dpi;
		
		
		//config wave
		EcgPaperRenderer pageRender = new EcgPaperRenderer();
		pageRender.setWave(paperConfig,mmPerMv,mmPerSecond,false);
		pageRender.configurePaperGrid(
				config.widthMm, 
				config.heightMm,
				config.horizontalDpi,
				config.verticalDpi);

		
		//segments 
		PrintAttributes attrs = pgBuilder.getPrintAttributes();
		ArrayList<EcgSegment> segments;
        // Widths are in mm, and MARGIN is subtracted because the waves start MARGIN to the right
        // of the rectangle. A 195 mm rectangle at 25 mm/s leaves 185 mm, which the segmenter
        // truncates to 7 s per page.
        float ecgWidthMm = pgBuilder.getEcgRect().width() - MARGIN;
        float ecgHeightMm = pgBuilder.getEcgRect().height();
        segments = new EcgSegmenter().computeSegments(
        		dpi, 
        		ecgWidthMm, 
        		ecgHeightMm, 
        		ecgLeadHeightMm, 
        		mmPerMv, 
        		mmPerSecond, 
        		src);
        
		PrintedPdfDocument document = new PrintedPdfDocument(context, attrs);
		int pageCount = segments.size();
		for (int i = 0; i < pageCount; i++) {
			EcgSegment segment = segments.get(i);
			
			PdfDocument.Page page = document.startPage(i);
			Canvas canvas = page.getCanvas();
			canvas.drawColor(Color.WHITE);
			//draw papergrid
			ElementList paperContent = pgBuilder.buildContent();
			pageRender.drawPaper(canvas, paperContent);

			RectF r = pgBuilder.getEcgRect();
			ElementList ecgContent = buildPage(segment,r.left,r.top, ecgLeadHeightMm);
			ecgContent.add(ElementFactory.createParameter(Color.BLACK, 3f, 1.0f, r.left+MARGIN, r.bottom, 1.0f, r.width()-MARGIN));
			
			// The label is right-aligned 2 mm above the ECG rectangle's top-right corner.
			ecgContent.add(
					ElementFactory.createText( 
							mmPerSecond+" mm/s   "+mmPerMv+" mm/mV ",
							3f,
							Color.BLACK, 
							r.right,
							r.top-2f, 
							Paint.Align.RIGHT
					));

			// The page counter sits 6 mm below the printable rectangle, right-aligned with the ECG
			// rectangle.
			ecgContent.add(
					ElementFactory.createText( 
							"(第 "+(i+1)+" 页 / 共 "+pageCount+" 页)",
							3f,
							Color.BLACK, 
							r.right,
							pgBuilder.getPrintableRect().bottom+6f, 
							Paint.Align.RIGHT
					));
			pageRender.drawPaper(canvas, ecgContent);
			document.finishPage(page);
		}

		document.writeTo(stream);
		document.close();
	}
	
	
	private ElementList buildPage(
			EcgSegment segment,
			float offX,
			float offY,
			float ecgLeadHeightMm){
		
		ElementList result = new ElementList(){};
		
		ArrayList<EcgLeadGroup> groups = segment.getGroups();
		// i counts leads across all groups of the segment, so two 6-lead groups place their leads
		// 1 to 12 lead heights below offY.
		int i=0;
		
		for(int k=0;k<groups.size();k++){
			EcgLeadGroup group = groups.get(k);
		ArrayList<EcgLead> leads = group.getLeads();
		for(int j=0;j<leads.size();j++){
			EcgLead lead = leads.get(j);
			float _offX = offX+MARGIN;
			// The pre-increment puts the first lead one full lead height down: with 20 mm spacing
			// the first wave is at offY+20, the second at offY+40.
			float _offY = offY+ecgLeadHeightMm*(float)(++i);
			result.add(ElementFactory.createWave(
					lead.getName(),
					lead.getSamples(),
					_offX,
					_offY));
		}
		
		result.add(ElementFactory.createText(
				new Date(group.startTime).toLocaleString(), 
				3f, 
				Color.BLACK, 
				offX+5.0f, 
				offY + (float)(ecgLeadHeightMm*(float)(i-leads.size()))+5.0f, 
				Paint.Align.LEFT));
		}
		
		
		return result;
		}
	
}
