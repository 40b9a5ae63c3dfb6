/*
 * Derives two page rectangles in millimetres from print attributes and builds their frame
 * elements. setConfig and setPrintAttributes store the attributes and recompute both rectangles at
 * once, so the getters and buildContent follow the latest configuration. buildContent returns null
 * until a config is set. The printable rectangle is the paper less computed margins, and the ECG
 * rectangle is a 5 mm-aligned area below a 15 mm strip.
 */
package com.calnenex.ecg.data;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.RectF;
import android.print.PrintAttributes;

import com.calnenex.paper.Element;
import com.calnenex.paper.ElementFactory;
import com.calnenex.paper.ElementList;
import com.calnenex.paper.element.MarkElement;
import com.calnenex.print.ReportPrintAttributes;

import java.util.ArrayList;

@TargetApi(19)
public class PageLayout {

	private RectF printableRect;
	public RectF getPrintableRect() {
		return printableRect;
	}

	public RectF getEcgRect() {
		return ecgRect;
	}
	
	private ReportPrintAttributes config;
	private RectF ecgRect;
	
	
	public ElementList buildContent(){
		if(config == null)return null; 
		
		 ElementList result = new ElementList(){};
		 addPageFrame(result);
		 addEcgFrame(result);
		return result;
	}
	
	public ReportPrintAttributes getConfig() {
		return config;
	}
	public void setConfig(ReportPrintAttributes config) {
		this.config = config;
		
		// The rectangles are rebuilt on every config change; setting a null config throws inside
		// computeRects.
		this.computeRects();
		
	}
	public PrintAttributes getPrintAttributes(){
		return config.toPrintAttributes();
	}
	public void setPrintAttributes(PrintAttributes aAttributes){
		ReportPrintAttributes attr = new ReportPrintAttributes();
		
		if(aAttributes!=null){
			attr.readAttributes(aAttributes);
		}
		
		setConfig(attr);
	}
	
	private void computeRects(){

		float paperWidth = config.widthMm;
		float paperHeight = config.heightMm;
		
		// Each margin is the shortfall of the printer minimum from 10 mm, or from 15 mm at the
		// bottom: a 5 mm minimum gives 5, and a minimum of 10 or more gives 0.
		float marginLeft = 10>config.marginLeftMinMm? 10-config.marginLeftMinMm:0;
		float marginRight = 10>config.marginRightMinMm? 10-config.marginRightMinMm:0;
		float marginTop =10>config.marginTopMinMm? 10-config.marginTopMinMm:0;
		float marginBottom =15>config.marginBottomMinMm? 15-config.marginBottomMinMm:0;
		
		
		float pageW= paperWidth-marginLeft-marginRight;
		float pageH= paperHeight-marginTop-marginBottom;

		printableRect = new RectF(marginLeft,marginTop,marginLeft+pageW,marginTop+pageH);

		// ecg area snapped to whole 5mm cells, centered below a 15mm header
		float ecgW = ((int) (pageW/5)-1 )*5;
		float ecgH = ((int) ((pageH-15)/5)-1 )*5;
		
		
		float offX = marginLeft+(pageW-ecgW)/2;
		float offY = marginTop+15+((pageH-15)-ecgH)/2;
		
		ecgRect = new RectF(offX,offY,offX+ecgW,offY+ecgH);
		
	}
	
	
	
	private void addEcgFrame(ElementList list){
		RectF area = new RectF(ecgRect);
		list.add(ElementFactory.createArea(area));
	}
	
	
	private void addPageFrame(ElementList list){
		
		RectF actualRect = new RectF(this.printableRect);
		
		float minX = actualRect.left;
		float minY = actualRect.top;
		float maxX = actualRect.right;
		float maxY = actualRect.bottom;
		
		ArrayList<Element> borderLines = buildBorderLines(Color.BLACK, 1, minX, minY, maxX, maxY);
		this.addShapes(borderLines, list);
		
	}

	private void addShapes(ArrayList<Element> shapes,ElementList list){
		for(Element item:shapes){
			list.add(item);
		}
		
	}

	/**
	 * Draws four edges: the first two are the vertical lines at minX and maxX, the last two the
	 * horizontal lines at minY and maxY.
	 */
	private ArrayList<Element> buildBorderLines(int color,float width,float minX,float minY,float maxX,float maxY){
		MarkElement elementB = ElementFactory.createMark(width, 0, color, minX, minY, minX, maxY);
		MarkElement elementT = ElementFactory.createMark(width, 0, color, maxX, minY, maxX, maxY);
		MarkElement elementL = ElementFactory.createMark(width, 0, color, minX, minY, maxX, minY);
		MarkElement elementR = ElementFactory.createMark(width, 0, color, minX, maxY, maxX, maxY);
		
		ArrayList<Element> result = new ArrayList<Element>();
		result.add(elementB);
		result.add(elementT);
		result.add(elementL);
		result.add(elementR);
		
		return result;
	}
	
}
