/*
 * Reads set.txt from the app's files directory into a static array of short strings, keeping the
 * last three characters of each line, and serves entries by index. loadSets must run before the
 * getters see data. A failed read leaves the array as it was.
 */
package com.calnenex.device;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

public class DeviceSetFile {
	
	/**
	 * Shared by all instances, since it is static and set only by loadSets.
	 */
	private static String[] sets;
	
	static final String FILE_NAME = "set.txt";
	
	public static void loadSets(Context context) {
		try {
			sets = readSetFile(context);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public String[] getSets() {
		return sets;
	}
	
	/**
	 * Indexes 0 to 15 pass the check; null is returned when sets is null or shorter.
	 */
	public String getSet(int index) {
		if(index < 0 || index > 15 || sets == null || index >= sets.length) {
			return null;
		}
		return sets[index];
	}
	
	
	// 获取set.txt的内容
	public static String[] readSetFile(Context context) throws IOException
	{
		File file = new File(context.getFilesDir(), FILE_NAME);
		if(!file.exists()) {
			// A missing file and an empty file both yield null rather than an empty array.
			return null;
		}
		FileInputStream fis = new FileInputStream(file);
		DataInputStream dis = new DataInputStream(fis);
		
		LinkedList<String> setList = new LinkedList<String>();
		
		// Each line keeps only its last three characters; a line shorter than three characters
		// is kept whole.
		String line = lastThree(dis.readLine());
		Log.v("AudioDeviceSetFile", "ReadSetFile-- getLine="+line);
		
		while(line != null) {
			setList.add(line);
			line = lastThree(dis.readLine());
			Log.v("AudioDeviceSetFile", "ReadSetFile-- getLine="+line);
		}
		
		dis.close();
		
		if(setList.isEmpty())return null;
		
		String returnValue[] = new String[setList.size()];
		int i = 0;
		Iterator<String> iter = setList.iterator();
		
		while(iter.hasNext()) {
			returnValue[i] = iter.next();
			i++;
		}
		return returnValue;
	}
	
	// 截取最后3字符串
	public static String lastThree(String content) {
		if(content == null) {
			return null;
		}else{
			int lenList = content.length();
			// Math.max keeps the start at zero; for example, "ABCDE" gives "CDE" and "ab" stays
			// "ab".
			return content.substring(Math.max(0, lenList-3),lenList);
		}
	}
}
