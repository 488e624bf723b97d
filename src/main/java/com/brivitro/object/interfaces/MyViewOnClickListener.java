/*
 * Callback pair for pager content: one method takes a position with a JSON array, the other takes
 * a single JSON object.
 */
package com.brivitro.object.interfaces;

import org.json.JSONArray;
import org.json.JSONObject;

public interface MyViewOnClickListener {
	

	//****用于viewpage中控件的改变    
	public void addView(int position, JSONArray jsa);
	//****更改viewpage中的数据结构***
	
	public void nomailView(JSONObject jso);
}
