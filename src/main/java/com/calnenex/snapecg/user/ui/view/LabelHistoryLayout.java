/*
 * Shows up to six fixed tag labels, one TextView each, toggled between visible and gone from a
 * six-entry boolean array. The constructor creates all six hidden in a fixed order: pain, take
 * medicine, not take medicine, sports, not eat, eat. Array indices 0 to 5 follow that order.
 * setLabels does nothing when it receives the same label code string as the previous call.
 */
package com.calnenex.snapecg.user.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnenex.snapecg.user.R;

public class LabelHistoryLayout extends LinearLayout {
	private LayoutInflater inflater;
	private LayoutParams itemParams;
	private View painView,takeMedicineView,notTakeMedicineView;
	private View sportsView,notEatView,eatView;
	/**
	 * Starts as six zeros, so a first setLabels call with that code changes nothing and every
	 * label stays hidden.
	 */
	private String labelCode = "000000";

	public LabelHistoryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		itemParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Margins are in pixels, and this single params object is passed to every label.
		itemParams.setMargins(5, 5, 5, 5);
		setPainVisible(false);
		setTakeMedicineVisible(false);
		setNotTakeMedicineVisible(false);
		setSportsVisible(false);
		setNotEatVisible(false);
		setEatVisible(false);				
	}

	public void setLabels(String labels, boolean[] labelArray){
		if(labelCode.equals(labels))//标签列表不进行重复加载
			return;
		// The code is recorded before the array is checked. An array that is null or not exactly
		// six long therefore still marks the code as loaded, and a repeat of that code is skipped.
		labelCode = labels;
		if(labelArray != null && labelArray.length == 6){
			setPainVisible(labelArray[0]);
			setTakeMedicineVisible(labelArray[1]);
			setNotTakeMedicineVisible(labelArray[2]);
			setSportsVisible(labelArray[3]);
			setNotEatVisible(labelArray[4]);
			setEatVisible(labelArray[5]);			
		}
	}
	
	private void setPainVisible(boolean isVisible){
		// Each set...Visible method creates its label on first use, so the first call fixes that
		// label's position among the children.
		if(painView == null){
			painView = addLabel(R.string.pain);
		}
		if(isVisible){
			painView.setVisibility(View.VISIBLE);
		}else{
			painView.setVisibility(View.GONE);
		}
	}
	
	private void setTakeMedicineVisible(boolean isVisible){
		if(takeMedicineView == null){
			takeMedicineView = addLabel(R.string.take_medicine);
		}
		if(isVisible){
			takeMedicineView.setVisibility(View.VISIBLE);
		}else{
			takeMedicineView.setVisibility(View.GONE);
		}
	}
	
	private void setNotTakeMedicineVisible(boolean isVisible){
		if(notTakeMedicineView == null){
			notTakeMedicineView = addLabel(R.string.not_take_medicine);
		}
		if(isVisible){
			notTakeMedicineView.setVisibility(View.VISIBLE);
		}else{
			notTakeMedicineView.setVisibility(View.GONE);
		}
	}
	
	private void setSportsVisible(boolean isVisible){
		if(sportsView == null){
			sportsView = addLabel(R.string.sports);
		}
		if(isVisible){
			sportsView.setVisibility(View.VISIBLE);
		}else{
			sportsView.setVisibility(View.GONE);
		}
	}
	
	private void setNotEatVisible(boolean isVisible){
		if(notEatView == null){
			notEatView = addLabel(R.string.not_eat);
		}
		if(isVisible){
			notEatView.setVisibility(View.VISIBLE);
		}else{
			notEatView.setVisibility(View.GONE);
		}
	}
	
	private void setEatVisible(boolean isVisible){
		if(eatView == null){
			eatView = addLabel(R.string.eat);				
		}
		if(isVisible){
			eatView.setVisibility(View.VISIBLE);
		}else{
			eatView.setVisibility(View.GONE);
		}		
	}

	private View addLabel(int resourceId){
		// Inflated without a parent, so the layout params come from itemParams when the view is
		// added.
		TextView tempView = (TextView)inflater.inflate(R.layout.list_history_laber, null,false);
		tempView.setText(resourceId);
		this.addView(tempView,itemParams);
		return tempView;
	}
}
