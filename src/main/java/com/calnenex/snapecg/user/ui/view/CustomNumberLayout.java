/*
 * Shows a number in three digit TextViews inflated from num_template, using splitDigits to turn
 * the value into digit strings or placeholder dashes. A two-entry result gets a leading 0 drawn in
 * zeroColor, while a three-entry result is drawn entirely in textColor. setTextColors must
 * therefore be called before showValue for these colours to apply.
 */
package com.calnenex.snapecg.user.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnenex.snapecg.user.R;

public class CustomNumberLayout extends LinearLayout{
	TextView hundredsText,tensText,onesText;
	TextView spareText;
	View layoutView;
	ViewStub viewStub;
	int textColor;
	int zeroColor;

	public CustomNumberLayout(Context context) {
		this(context, null);
	}

	public CustomNumberLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@SuppressLint("NewApi")
	public CustomNumberLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.num_template, this, true);
		hundredsText=(TextView) findViewById(R.id.num0);
		tensText=(TextView) findViewById(R.id.num1);
		onesText=(TextView) findViewById(R.id.num2);
		layoutView=(View) findViewById(R.id.layout);
	}
	
	@Override
	public void setBackgroundColor(int color){
		layoutView.setBackgroundColor(color);
		
	}
	
	public void setTextColors(int textColor,int zeroColor){
		this.textColor=textColor;
		this.zeroColor=zeroColor;
		hundredsText.setTextColor(zeroColor);
		tensText.setTextColor(textColor);
		onesText.setTextColor(textColor);
	}
	
	public void showValue(int value){
		String[] nums=null;
		// The range is 15..350 outside pouch mode. 72 shows 0,7,2 with the 0 dimmed, 120 shows
		// 1,2,0, and 0, 9 or 400 show three dashes.
		nums=splitDigits(value,15,350,false);
		if(nums.length>2){
			hundredsText.setTextColor(textColor);
			hundredsText.setText(nums[0]);
			tensText.setText(nums[1]);
			onesText.setText(nums[2]);
		}else{
			hundredsText.setText("0");
			hundredsText.setTextColor(zeroColor);
			tensText.setText(nums[0]);
			onesText.setText(nums[1]);
		}
	}
	
	/**
	 * Zero always yields three dashes, and single digits are padded to two. In pouch mode, values
	 * outside [minNum, maxNum] still show their digits between 13 and 355 and become three zeros
	 * beyond that. Outside pouch mode they become three dashes.
	 */
	public static String[] splitDigits(int num,int minNum,int maxNum,boolean isInPouchMode){
		String[] nums=null;
		if(num==0){
			nums=new String[]{"-","-","-"};
			return nums;
		}
		String chs=num+"";
		if(num<10){
			chs="0"+chs;
		}
		nums=new String[chs.length()];
		if(isInPouchMode){//数据为下口袋模式时
			if(num<minNum||num>maxNum){
				if(num>=13&&num<=355){//放宽后的范围内仍显示数值
					for(int i=0;i<chs.length();i++){
						nums[i]=digitToString(parseDigit(chs.charAt(i)+""));
					}
				}else{
					nums=new String[3];
					for(int i=0;i<3;i++){
						nums[i]= "0";
					}
				}	
			}else{
				for(int i=0;i<chs.length();i++){
					nums[i]=digitToString(parseDigit(chs.charAt(i)+""));
				}
			}
		}else{
			if(num<minNum||num>maxNum){
				nums=new String[3];
				for(int i=0;i<3;i++){
					nums[i]= "-";
				}
			}else{
				for(int i=0;i<chs.length();i++){
					nums[i]=digitToString(parseDigit(chs.charAt(i)+""));
				}
			}
		}
		return nums;
	}
	
	/**
	 * Any non-numeric text, such as a minus sign, parses as 0.
	 */
	public static int parseDigit(String chs){
		try {
			return Integer.parseInt(chs);
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * Maps 0..9 to its digit string and anything else to "0".
	 */
	public static String digitToString(int num){
		switch (num) {
		case 0:
			return "0";
		case 1:
			return "1";
		case 2:
			return "2";
		case 3:
			return "3";
		case 4:
			return "4";
		case 5:
			return "5";
		case 6:
			return "6";
		case 7:
			return "7";
		case 8:
			return "8";
		case 9:
			return "9";
		default:
			break;
		}
		return "0";
	}
}
