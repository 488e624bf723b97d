/*
 * Shows a full-screen popup in which the user picks classes of one grade for a teacher, then sends
 * the choice to the server. getClassPopupWindow inflates the layout, stores its inputs and calls
 * getListSocietysTecher, which groups class_Arr into grade entries and puts them in GreadAdapter.
 * The selected grade row installs an MAdapter on gv_img, where clicks toggle classes in
 * currentSelect. commit sends currentSelect, asking for confirmation first if classXZ and classWX
 * share a key, and handler passes it to doConfirm on success. getClassPopupWindow must run before
 * showAtLocation, which does nothing while popupWindow is null.
 */
package com.brivitro.object.viewutils;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.brivitro.object.Appl;
import com.brivitro.object.R;
import com.brivitro.object.activity.MSpecifyTech;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPWScailSelectClass implements OnDismissListener{
	private PopupWindow popupWindow;
	private Do_Confirm_Do doConfirm;
	/**
	 * Set true in commit when a key is in both classXZ and classWX, and reset to false by either
	 * confirmation button, so the next commit starts the check again.
	 */
	private boolean falg =false;
	private JSONArray currentEt;
	private JSONArray class_Arr;
	private JSONArray alredy_Class;
	private HashMap<String, Boolean> classXZ=new HashMap<String, Boolean>();// 选中的班级
	private HashMap<String, Boolean> classWX=new HashMap<String, Boolean>();// 未选中的班级
	private final int REQUEST_TECHER_LIST = 0x00;
	private Resources resources;
	private LayoutInflater inflater;
	private JSONObject techer;
	private TextView tv_name_spicfted;
	private MSpecifyTech context;
	private String et_id;
	private Map<String, Object> partmers;
	/**
	 * Maps c_id to its class JSON. It is seeded from alredy_Class, changed by dodo, joined into
	 * args[c_id] by commit and handed to doConfirm on success.
	 */
	private Map<String, JSONObject> currentSelect=new
			HashMap<String, JSONObject>();
	private String et_grade;

	private LLFListView content_view_grade;
	
	private GridView gv_img;
	/**
	 * Each call builds a new instance, so no selection or popup state is shared between calls.
	 */
	public static PPWScailSelectClass getInstence(MSpecifyTech context,String et_id){
		return  new PPWScailSelectClass(context, et_id);
	}
	private PPWScailSelectClass(MSpecifyTech context,String et_id){
		this.et_id=et_id;
		this.context=context;
	}
	public void showAtLocation(View parent, int gravity, int x, int y) {
		if (popupWindow != null) {
			popupWindow.showAtLocation(parent, gravity, x, y);
		}
	}
	/**
	 * techer must be non-null because optString is called on it below. context must already be
	 * set, because its resources are read here and the adapters use them.
	 */
	public PopupWindow getClassPopupWindow(LayoutInflater inflater,Do_Confirm_Do doConfirm, JSONArray currentEts,
			JSONArray class_Arr, JSONArray alredy_Class, JSONObject techer,String et_grade){
		View view = inflater.inflate(
				R.layout.popup_social_select_class, null, true);
		popupWindow = new PopupWindow(
				view,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		this.et_grade=et_grade;
		this.inflater=inflater;
		this.doConfirm=doConfirm;
		this.class_Arr=CheckJsonDate.sortJsonArrayByNum(class_Arr, "c_grade");
		this.currentEt=currentEts;
		this.techer=techer;
		this.alredy_Class=alredy_Class;
		resources=context.getResources();
		content_view_grade=(LLFListView) view.findViewById(R.id.content_view_grade);
		gv_img=(GridView) view.findViewById(R.id.gv_img);
		tv_name_spicfted=(TextView) view.findViewById(R.id.tv_name_spicfted);
		// Must follow the findViewById calls above, because it sets adapters on content_view_grade
		// and gv_img.
		getListSocietysTecher(class_Arr);
		tv_name_spicfted.setText(techer.optString("a_realname")+"　指定班级");
		ImageView iv_ok= (ImageView) view.findViewById(R.id.iv_ok);
		// onDismiss clears classXZ and classWX, so an earlier session's keys cannot trigger the
		// confirmation dialog.
		popupWindow.setOnDismissListener(this);
		iv_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				commit();
				
				
			}
		});
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		return popupWindow;
	}

	/**
	 * Builds the request parameters. The c_id list follows HashMap key order, not click order. For
	 * example, keys 12 and 15 give "12,15," and then "12,15". With nothing selected, c_ids stays
	 * "" and is sent empty.
	 */
	private void commit() {
		partmers =new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		partmers.put("args[et_id]", et_id);
		partmers.put("args[c_grade]", et_grade);
		String c_ids="";
		for (String key : currentSelect.keySet()) {
			c_ids=c_ids+key+",";
		}
		if(c_ids.endsWith(",")){
			c_ids=c_ids.substring(0, c_ids.length()-1);
		}
		partmers.put("args[c_id]", c_ids);
		partmers.put("args[teacher_id]", techer.optString("a_id"));
		// Shown before the branch; the negative button dismisses it, and the positive button
		// dismisses it after starting the request.
		CustomProgressDialogUtils.showDialog(context);
		
		// Case-insensitive match between the two maps' keys. A key in both means a class was drawn
		// as selected and then unchecked.
		for (String s : classXZ.keySet()) {  
			for (String i : classWX.keySet()) {
				if(s.equalsIgnoreCase(i)){
					falg=true;
				}
			}
		}  
		if(falg==false){
		new RequestThread(handler, "SchoolExamineType.societysTeacher", REQUEST_TECHER_LIST, partmers);
		}else{
			AlertDialog.Builder builder = new Builder(context);
			builder.create();
			builder.setMessage("取消已指定分类下的教师会对学生活动造成影响，您确定要取消吗？");
			builder.setTitle("提示");
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CustomProgressDialogUtils.dismissDialog(context);
							falg=false;
							dialog.dismiss();
						}
					});
			builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Both maps are cleared after confirming, so the same overlap does not
							// ask again on a later commit.
							new RequestThread(handler, "SchoolExamineType.societysTeacher", REQUEST_TECHER_LIST, partmers);
							CustomProgressDialogUtils.dismissDialog(context);
							classXZ.clear();
							classWX.clear();
							falg=false;
							dialog.dismiss();
						}
 
					});
			builder.show();
		}
	}

	/**
	 * A no-argument Handler, bound to the thread that creates this object. It expects msg.obj to
	 * be the response String.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr = (String) msg.obj;
			JSONObject jsonObj;
			switch (msg.what) {
			case REQUEST_TECHER_LIST:
				CustomProgressDialogUtils.dismissDialog(context);
				// When checkJson returns true, only the failure toast is shown and the popup stays
				// open.
				if (CheckJsonDate.checkJson(context, jsonStr)) {
					ToastUtils.showShort(context, "请求失败");
				} else {
					try {
						 jsonObj = new JSONObject(jsonStr);
						// Status "0" shows the server's info text and keeps the popup open. Any
						// other status reports currentSelect to doConfirm and closes the popup. A
						// JSONException falls through silently.
						if("0".equalsIgnoreCase(jsonObj.optString("status"))){
							ToastUtils.showShort(context, jsonObj.optString("info"));
						}else{
						if(doConfirm!=null){
							doConfirm.doConfirm(currentSelect);
						}
						if(popupWindow!=null){
							popupWindow.dismiss();
						}
						}
					} catch (JSONException e) {
					}
				}
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Indexed by c_grade minus one: "7" gives gradname[6]. "0", "13" or non-numeric grades throw
	 * inside the try in getView and fall to the catch branch.
	 */
	private String[] gradname={"1年级","2年级","3年级","4年级","5年级","6年级","7年级","8年级","9年级","高1","高2","高3"};
	
	/**
	 * Rebuilds currentSelect from alredy_Class, where a duplicate c_id keeps the last object. A
	 * null class_Arr leaves the grade list without an adapter.
	 */
	private void getListSocietysTecher(JSONArray class_Arr) {
		currentSelect.clear();
		//////// 搞活动的班级
		if (class_Arr != null) {
			if(alredy_Class!=null){
			for(int i=0;i<alredy_Class.length();i++){
				JSONObject jsonObject =alredy_Class.optJSONObject(i);
				currentSelect.put(jsonObject.optString("c_id"), jsonObject);
			}
			}
			ArrayList<Map<String,Object>> totalDate=new ArrayList<Map<String,Object>>();
			// 整理得到年级的数据///////////////////////////////////////////////////
			for(int i=0;i<class_Arr.length();i++){
				JSONObject classObject= class_Arr.optJSONObject(i);
				// The marker string lists grades already added, e.g. "c_grade#3#". The trailing
				// '#' keeps grade "1" from matching "c_grade#12#".
				StringBuffer stringBuffer=new StringBuffer();
				for(int m=0;m<totalDate.size();m++){
					stringBuffer.append("c_grade#").append(totalDate.get(m).get("c_grade")).append("#");
				}
				if(!stringBuffer.toString().contains("c_grade#"+classObject.optString("c_grade")+"#")){
					Map<String, Object> greadMap=new HashMap<String, Object>();
					greadMap.put("c_campus", classObject.optString("c_campus"));
					greadMap.put("c_grade", classObject.optString("c_grade"));
					greadMap.put("classList",new JSONArray());
					greadMap.put("isSelect",false);
					String c_grade = classObject.optString("c_grade");
					// Only the grade equal to et_grade is added. With the marker check, totalDate
					// holds at most one entry, and none when et_grade is null or absent.
					if(c_grade.equals(et_grade)){
					totalDate.add(greadMap);
					}
				}
			}
			///////////// 向年级里面加班级///////////////////
			for(int i=0;i<class_Arr.length();i++){
				JSONObject classObject= class_Arr.optJSONObject(i);
				for(int m=0;m<totalDate.size();m++){
					Map<String, Object> greadMap= totalDate.get(m);
					if(greadMap.get("c_grade").toString().equals(classObject.optString("c_grade"))){
						JSONArray classList=(JSONArray) greadMap.get("classList");
						classList.put(classObject);
					}
				}
			}
			///////////// adapter/////////////////
			content_view_grade.setAdapter(new GreadAdapter(totalDate));
		}
	}

	@Override
	public void onDismiss() {
		classWX.clear();
		classXZ.clear();
		
		
	}
	/**
	 * Lists grade entries. The entry whose isSelect is true shows as checked and supplies the
	 * classes shown in gv_img.
	 */
	class GreadAdapter extends BaseAdapter{
		ArrayList<Map<String,Object>> totalDate;
		
		public GreadAdapter(ArrayList<Map<String,Object>> totalDate) {
			this.totalDate=totalDate;
			// Marks the first entry selected, so its classes appear as soon as the list is bound.
			if(this.totalDate.size()>0){
				this.totalDate.get(0).put("isSelect", true);
			}
		}
		@Override
		public int getCount() {
			return totalDate.size();
		}
		@Override
		public Map<String,Object> getItem(int position) {
			return totalDate.get(position);
		}
		
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			getItemViewType(position);
			ViewContent contentHolder;
			if(convertView==null){
				convertView=LayoutInflater.from(context).inflate(R.layout.item_gv_class_name, null);
				contentHolder=new ViewContent(convertView);
			}else{
				contentHolder=(ViewContent) convertView.getTag();
			}
			final Map<String, Object> gread = getItem(position);
			final boolean isSelect=(Boolean) gread.get("isSelect");
			if(isSelect){
				contentHolder.tv_item_title.setChecked(true);
				contentHolder.tv_item_title.setBackgroundDrawable(resources.getDrawable(R.drawable.rad_radio));
				contentHolder.tv_item_title.setTextColor(resources.getColor(R.color.white));
			}else{
				contentHolder.tv_item_title.setChecked(false);
				contentHolder.tv_item_title.setBackgroundDrawable(resources.getDrawable(R.drawable.grey_radio_bg_no));
				contentHolder.tv_item_title.setTextColor(resources.getColor(R.color.gray_77));
				
			}
			JSONArray classList=(JSONArray) gread.get("classList");
			final String c_gread = (String) gread.get("c_grade");
			String c_campus = (String) gread.get("c_campus");
			try{
			// Numeric grades in range use the gradname label. Any exception, including an
			// out-of-range index, shows the raw c_grade with a suffix.
			int index=Integer.parseInt(c_gread);
			String grad =  gradname[index-1];
			contentHolder.tv_item_title.setText(grad);
			}catch(Exception e){
				String grad =c_gread;
				contentHolder.tv_item_title.setText(grad+"年");
			}
			
			if(!TextUtils.isEmpty(c_campus)){
				contentHolder.tv_item_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			}else{
				contentHolder.tv_item_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			}
			
			MAdapter[] a={null};
			// Only the selected row replaces gv_img's adapter, with its classes sorted by c_title.
			if(isSelect==true){
			classList= CheckJsonDate.sortJsonArrayByNum(classList, "c_title");
			 a[0]=new MAdapter(classList,inflater, doConfirm);
			gv_img.setAdapter(a[0]);
			}
			
			contentHolder.tv_item_title.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Exactly the rows whose c_grade equals this row's get isSelect true. The
					// flags are the only grade-selection state, and bindLinearLayout is called
					// after they change.
					for(int i=0;i<totalDate.size();i++){
						Map<String, Object> greadItem = totalDate.get(i);
						if(c_gread.equals(greadItem.get("c_grade").toString())){
							greadItem.put("isSelect", true);
							
						}else{
							greadItem.put("isSelect", false);
						}
					}
					content_view_grade.bindLinearLayout();
					
				}
			});
			
			
		return convertView;
		}
		class ViewContent{

			
			public ViewContent(View view) {
				tv_item_title=(CheckedTextView) view.findViewById(R.id.tv_item_title);
				view.setTag(this);
			}
			
			CheckedTextView tv_item_title;
		}
		
	}

/**
 * Non-static inner class. It reads and writes the outer currentSelect, classXZ and classWX, and
 * uses currentEt, et_id and resources.
 */
class MAdapter  extends BaseAdapter{

	JSONArray jsonArray;
	LayoutInflater inflater;
	Do_Confirm_Do doConfirm;
	
	public MAdapter(JSONArray jsonArray,LayoutInflater inflater,Do_Confirm_Do doConfirm){
		this.jsonArray=jsonArray;
		this.inflater=inflater;
		this.doConfirm=doConfirm;
		CheckJsonDate.sortJsonArrayByNum(jsonArray, "c_title");
		getTip1();
		// alreadyTemp is a snapshot of currentSelect when this adapter is built, in the form
		// "c_id#12#,". Unlike temp, it is not refreshed after clicks, so it keeps the classes
		// selected when the grade was shown.
		alreadyTemp="";
		StringBuffer sb=new StringBuffer();
		for (String key:currentSelect.keySet()) {
			sb.append("c_id#").append(currentSelect.get(key).optString("c_id")).append("#,");
		}
		alreadyTemp=sb.toString();
	}
	
	@Override
	public int getCount() {
		return jsonArray==null?0: jsonArray.length();
	}
	String temp;
	String alreadyTemp;
	/**
	 * Rebuilds temp from the current currentSelect, then calls notifyDataSetChanged so each cell
	 * redraws from it. An empty map leaves temp "".
	 */
	public void getTip1(){
		temp="";
		if(currentSelect!=null&&currentSelect.size()>0){
			StringBuffer sb=new StringBuffer();
			for (String key:currentSelect.keySet()) {
				sb.append("c_id#").append(currentSelect.get(key).optString("c_id")).append("#,");
			}
			temp=sb.toString();
		}
		LogUtils.e("temp####", temp);
		notifyDataSetChanged();
	}
	@Override
	public JSONObject getItem(int position) {
		JSONObject jsonObject = null;
		try {
			jsonObject = jsonArray.getJSONObject(position);
		} catch (JSONException e) {
			jsonObject=new JSONObject();
		}
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_gv_teach_name, null);
			holder = new ViewHolder(convertView, position, getItem(position));
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject object=getItem(position);
		// The '#' on both sides makes the contains checks exact: "c_id#1#" is not found in
		// "c_id#12#,".
		String urll="c_id#"+getItem(position).optString("c_id")+"#";
		
		
		// The button text also serves as the key in classXZ and classWX. Classes with the same
		// title and campus therefore share one key.
		String gradeAnd = getItem(position).optString("c_title")+"班";
		String c_campus = getItem(position).optString("c_campus");
		if(!TextUtils.isEmpty(c_campus)){
			gradeAnd=gradeAnd+"\r\n"+c_campus;
			holder.tv_item_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		}else{
			holder.tv_item_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		}
		holder.tv_item_title.setText(gradeAnd);
		
		// Selected cells end with the rad_radio background, checked and in white, and their text
		// is recorded in classXZ.
		if(temp.contains(urll)){
			if(isAredy(object)){
				holder.tv_item_title.setBackgroundDrawable(resources.getDrawable(R.drawable.rad_radio_grey_no));
			}else{
				holder.tv_item_title.setBackgroundDrawable(resources.getDrawable(R.drawable.grey_radio_bg_no));
			}
			holder.tv_item_title.setChecked(true);
			holder.tv_item_title.setBackgroundDrawable(resources.getDrawable(R.drawable.rad_radio));
			holder.tv_item_title.setTextColor(resources.getColor(R.color.white));
			classXZ.put(holder.tv_item_title.getText().toString(), true);
		}else{
			holder.tv_item_title.setChecked(false);
			holder.tv_item_title.setBackgroundDrawable(resources.getDrawable(R.drawable.grey_radio_bg_no));
			holder.tv_item_title.setTextColor(resources.getColor(R.color.gray_77));
			// For unselected cells, a class that isAredy reports and that is not in alreadyTemp
			// gets rad_radio_grey_no. Any other class gets grey_radio_bg_no.
			if(isAredy(object)){
				holder.tv_item_title.setBackgroundDrawable(resources.getDrawable(R.drawable.rad_radio_grey_no));
				if(alreadyTemp.contains(urll)){
					holder.tv_item_title.setBackgroundDrawable(resources.getDrawable(R.drawable.grey_radio_bg_no));
						
				}
			}else{
				holder.tv_item_title.setBackgroundDrawable(resources.getDrawable(R.drawable.grey_radio_bg_no));
				
			}
		}
		
		// Single-element arrays hold the holder and item as final values that the click listener
		// captures.
		final ViewHolder[] vh={holder};
		final JSONObject[] object1={getItem(position)};
		holder.tv_item_title.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				JSONObject object = object1[0];
				String urll="c_id#"+object.optString("c_id")+"#";
				// classes already assigned elsewhere can only be toggled if they were preselected
				if(isAredy(object)&&!alreadyTemp.contains(urll)){
					
				}else{
					dodo(vh[0],object1[0]);
				}
				
			}
		});
		
		return convertView;
	}
	
	/**
	 * True when a currentEt entry has this item's c_id and this popup's et_id, compared
	 * case-insensitively. Entries whose a_id is "0" are skipped, and a null currentEt gives false.
	 */
	public boolean isAredy(JSONObject itemObject){
		if(currentEt!=null){
			for(int i=0;i<currentEt.length();i++){
			JSONObject jsonObject = currentEt.optJSONObject(i);
			String c_id = jsonObject.optString("c_id");
			String a_id = jsonObject.optString("a_id");
			String et_pid = jsonObject.optString("et_id");
			if("0".equalsIgnoreCase(a_id)){
				continue;
			}
			if(itemObject.optString("c_id").equalsIgnoreCase(c_id)){
				if(   et_pid.equalsIgnoreCase(et_id)){
					return true;
				}
			}
			
			}
			
			}
		return false;
		
	}
	/**
	 * Toggles the cell's checked state. Unchecking records its text in classWX, and rechecking
	 * removes that text again. currentSelect then gets or loses the class by c_id, and getTip1
	 * redraws every cell.
	 */
	public void dodo(final ViewHolder holder, final JSONObject object){
		
		if(holder.tv_item_title.isChecked()){
			holder.tv_item_title.setChecked(false);
			classWX.put(holder.tv_item_title.getText().toString(), false);
		}else{
			holder.tv_item_title.setChecked(true);
			
			// Iterates over a copy of the key set, so removing from classWX inside the loop does
			// not throw ConcurrentModificationException.
			for (String c : new ArrayList<String>(classWX.keySet())) {
				if(c.equalsIgnoreCase(holder.tv_item_title.getText().toString())){
					classWX.remove(c);
				}
			}
		}
		if(holder.tv_item_title.isChecked()){
			currentSelect.put(object.optString("c_id"),object);
		}else{
			currentSelect.remove(object.optString("c_id"));
		}
		getTip1();
	}
	class ViewHolder {
		public ViewHolder(View view, int position, JSONObject jsonObject) {
			tv_item_title=(CheckedTextView) view.findViewById(R.id.tv_item_title);
			
			view.setTag(this);
		}
		CheckedTextView tv_item_title;
	}
}
}
