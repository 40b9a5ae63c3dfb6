package com.calnenex.file.dat;

import java.util.ArrayList;

/**
 * 数据块，数据为一组Record2的集合
 * */
public class RecordBlock {
	/** 数据块索引，第几块*/
	int index;
	/** 数据大小*/
	int count;
	/** 数据以Record集合呈现*/
	ArrayList<Record2> records;
}
