/*
 * Holds four public label strings, each starting as an empty string rather than null.
 */
package com.calnenex.paper;

public class ReportInfo {

	public String label1 = "";
	public String label2 = "";
	public String label3 = "";
	public String label4 = "";

}
