/*
 * Shows up to six fixed tag labels, each a TextView 68 dp wide, toggled between visible and gone
 * from a six-entry boolean array. The constructor creates all six hidden in this order: pain, take
 * medicine, not take medicine, sports, not eat, eat. That order matches array indices 0 to 5, and
 * setView applies every call with no duplicate check.
 */
package com.calnenex.snapecg.user.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallatec.public_library.basic.utils.DensityUtil;
import com.calnenex.snapecg.user.R;

public class LabelLayout extends LinearLayout {
	private LayoutInflater inflater;
	private LayoutParams itemParams;
	private View painView,takeMedicineView,notTakeMedicineView;
	private View sportsView,notEatView,eatView;

	public LabelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		itemParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Margins are pixel values, and one params object serves every label.
		itemParams.setMargins(12, 5, 12, 5);
		setPainVisible(false);
		setTakeMedicineVisible(false);
		setNotTakeMedicineVisible(false);
		setSportsVisible(false);
		setNotEatVisible(false);
		setEatVisible(false);				
	}

	public void setView(boolean[] labelArray){
			// An array that is null or not exactly six long is ignored, leaving visibility
			// unchanged.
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
		// The label is created on the first call, so the constructor's call order sets the
		// children's order.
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
		// Inflated with no parent and attachToRoot false, so addView applies itemParams. The width
		// is fixed at 68 dp converted to pixels.
		TextView tempView = (TextView)inflater.inflate(R.layout.list_laber, null,false);
		tempView.setText(resourceId);
		tempView.setWidth(DensityUtil.dip2px(getContext(), 68));
		this.addView(tempView,itemParams);
		return tempView;
	}
}
