/*
 * Builds full-screen confirmation popups that show a message with confirm and cancel buttons.
 * getConfrimPopupWindow and getConfrimPopupWindowPhone differ only in the layout they inflate.
 * Both store their window in popupWindow, so show and showAtLocation act on whichever was built
 * last. Only the confirm button calls the Do_Confirm_Do callback, always with an empty string;
 * cancel and taps on the root view just dismiss.
 */
package com.brivitro.object.viewutils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brivitro.object.R;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.utils.SupportPopupWindow;

public class PPWConfrim {
	/**
	 * Window from the most recent builder call; show and showAtLocation read it directly.
	 */
	SupportPopupWindow popupWindow;
	public Context context;

	private PPWConfrim() {
	}

	/**
	 * Each call gives a fresh instance with no window, so a builder must run before show or
	 * showAtLocation.
	 */
	public static PPWConfrim getinstence() {
		PPWConfrim pPWAcType = new PPWConfrim();

		return pPWAcType;
	}

	/**
	 * 显示
	 * */

	public void show(View v) {
		popupWindow.showAsDropDown(v);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		popupWindow.showAtLocation(parent, gravity, x, y);
	}

	
	/**
	 * Wires the lay_confrim layout and returns the window, which is also kept for show and
	 * showAtLocation.
	 */
	public SupportPopupWindow  getConfrimPopupWindow(LayoutInflater inflater, final Do_Confirm_Do doConfirm,String message) {
		 final View view = inflater.inflate(R.layout.lay_confrim,null, true);
		 popupWindow = new SupportPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
		 popupWindow.setBackgroundDrawable(new BitmapDrawable());
		 popupWindow.setOutsideTouchable(false);
		 context = inflater.getContext();
		 TextView textView =(TextView) view.findViewById(R.id.tv_info);
		 // A null message leaves whatever text the layout already has in tv_info.
		 if(message!=null){
			 textView.setText(""+message);
		 }
		 Button btBeDown =(Button) view.findViewById(R.id.btsure);
		 Button btcancel =(Button) view.findViewById(R.id.btcancel);
		 // The callback runs before dismiss and is skipped when doConfirm is null.
		 btBeDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(doConfirm!=null){
					 doConfirm.doConfirm("");
				 }
				popupWindow.dismiss();	
			}
		});
		 // Cancel closes the popup without calling doConfirm.
		 btcancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	    // Taps reaching the root view act like cancel.
	    view.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
	
		return popupWindow;
	}
	
	/**
	 * Same wiring as getConfrimPopupWindow over the lay_confrim_phone layout; it replaces any
	 * window this instance built before.
	 */
	public SupportPopupWindow  getConfrimPopupWindowPhone(LayoutInflater inflater, final Do_Confirm_Do doConfirm,String message) {
		 final View view = inflater.inflate(R.layout.lay_confrim_phone,null, true);
		 popupWindow = new SupportPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
		 popupWindow.setBackgroundDrawable(new BitmapDrawable());
		 popupWindow.setOutsideTouchable(false);
		 context = inflater.getContext();
		 TextView textView =(TextView) view.findViewById(R.id.tv_info);
		 if(message!=null){
			 textView.setText(""+message);
		 }
		 Button btBeDown =(Button) view.findViewById(R.id.btsure);
		 Button btcancel =(Button) view.findViewById(R.id.btcancel);
		 btBeDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(doConfirm!=null){
					 doConfirm.doConfirm("");
				 }
				popupWindow.dismiss();
			}
		});
		 btcancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	    view.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});

		return popupWindow;
	}
}
