/*
 * Shows a fixed three-entry menu of statistics and supervision sections and opens the screen or
 * web page that matches the tapped title. onCreate wires the views and calls send2web, which posts
 * message 0 to the handler; the handler then builds the JSON entries and installs a MapAdapter on
 * the list. Tapping an entry starts SupervisionMainActivity or CityDuChaActivity after recording
 * the section in Appl's typeDucha, or opens a browser on a keyed URL; onDestroy clears that value
 * again. The exit button and the back key both wipe the stored login state and return to Guide.
 */
package com.brivitro.object.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.Guide;
import com.brivitro.object.R;
import com.brivitro.object.SupervisionMainActivity;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.utils.CipherUtil;
import com.brivitro.object.utils.DateUtil;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.viewutils.XListView;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listeners itself, so onClick handles the exit button and onItemClick handles
 * list taps.
 */
public class StaitcActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
    TextView tv_backfather;
    TextView tv_exit;
    LayoutInflater inflater;
    

    /**
     * Set to this activity in onCreate, used as the Intent context in the click and key handlers.
     */
    Activity context;
    XListView xListView;
    
    /**
     * Combined with the formatted current date and MD5-hashed to form the key part of the web
     * statistics URL.
     */
    private final String JSQ = "YOUR_SECRET_KEY";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_static);
        tv_backfather = (TextView) findViewById(R.id.tv_backfather);
        tv_exit = (TextView) findViewById(R.id.tv_exit);
        xListView = (XListView) findViewById(R.id.xListView);
        // Both pull gestures are switched off because the menu is built locally and has nothing to
        // refresh or page.
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(false);
        xListView.setOnItemClickListener(this);
        inflater = getLayoutInflater();
        context = this;
        tv_exit.setOnClickListener(this);
        tv_backfather.setText(Appl.getAppIns().getUsername());
        CustomProgressDialogUtils.dismissDialog(this);
        // Posts the message that fills the list, so the adapter is set on a later turn of the main
        // loop, not inside onCreate.
        send2web();
    }

    /**
     * Runs on the main thread, so it may touch xListView directly; only message 0 is handled,
     * others are ignored.
     */
    private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				try {
					JSONArray jsonObject = new JSONArray();
					// The shared object field is reassigned for each entry; every entry is a new
					// JSONObject, so the array holds three distinct items.
					object = new JSONObject();
					object.put("title", "项目上线情况");
					// Each url value equals its title; onItemClick picks the destination by title
					// alone.
					object.put("url", "项目上线情况");
					jsonObject.put(object);
					
					object = new JSONObject();
					object.put("title", "项目列表");
					object.put("url", "项目列表");
					jsonObject.put(object);
					
					object = new JSONObject();
					object.put("title", "督查记录");
					object.put("url", "督查记录");
					jsonObject.put(object);
					
					if (jsonObject != null) {
						xListView.setAdapter(new MapAdapter(jsonObject, inflater));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Scratch holder reused by the handler while it builds the menu entries; it has no meaning
	 * between messages.
	 */
	private JSONObject object;

	public void send2web() {
		Message message = new Message();
		message.what = 0;
		handler.sendMessage(message);

	}

    /**
     * Sorts the list in place by key, ignoring case, so for example keys "b", "A", "c" end up as
     * A, b, c.
     */
    public void sortMap(List<Map.Entry<String, Object>> infoIds) {
    	Collections.sort(infoIds, new Comparator<Map.Entry<String, Object>>() {
    		@Override
    		public int compare(Map.Entry<String, Object> lhs,
    				Map.Entry<String, Object> rhs) {
    			return lhs.getKey().toString().compareToIgnoreCase(rhs.getKey());
    		}
    	});

    }

    /**
     * Joins entries as key=value pairs separated by "&", URL-encoding both sides in UTF-8 and
     * writing a null value as empty; for [("a","1"),("b",null)] it returns "a=1&b=". The method
     * argument does not affect the result.
     */
    private String getArgsUrl(List<Map.Entry<String, Object>> infoIds,
    		String method) {
    	StringBuilder builder = new StringBuilder();
    	for (int i = 0; i < infoIds.size(); i++) {
    		if (i > 0) {
    			builder.append("&");
    		}
    		try {
    			builder.append(URLEncoder.
    					encode(infoIds.get(i).getKey(), "utf-8"))
    					.append("=").append(URLEncoder.
    							encode(
    									infoIds.get(i).getValue() == null ? ""
    											: infoIds.get(i).getValue()
    													.toString(), "utf-8"));

    		} catch (Exception e) {
    		}
    	}
    	LogUtils.i("sign", builder.toString());
    	return builder.toString();

    }

    /**
    * 获取当前系统时间的前10位。
    * @return 当前系统时间的前10位字符串。
    */
    private String getCurrrentTime() {
    	// Keeps the leading ten digits of the millisecond clock, which for a 13-digit value is
    	// whole seconds: 1234567890123 gives "1234567890".
    	return ("" + System.currentTimeMillis()).substring(0, 10);
    }

    @Override
    protected void onDestroy() {
    	// Resets the section marker set in onItemClick before the activity goes away.
    	Appl.getAppIns().setTypeDucha("");
    	super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    	Intent intent;
    	switch (v.getId()) {
    	case R.id.tv_exit:
    		// Login state is cleared before Guide starts, so Guide sees the logged-out
    		// preferences.
    		exitLogin();
			intent = new Intent(context, Guide.class);
			startActivity(intent);
			AppManager.getAppManager().finishActivity(this);
    		break;

    	}
    }

    /**
     * Turns off automatic login, empties loginFlag and clears the session key and auth id held by
     * Appl; commit writes synchronously, so the change is on disk before the next screen starts.
     */
    private void exitLogin() {
    	SharedPreferences sp = Appl.getAppIns().getPreferences();
    	SharedPreferences.Editor editor = sp.edit();
    	editor.putBoolean("directlyLogin", false);
    	editor.putString("loginFlag", "");
    	editor.commit();
    	Appl.getAppIns().setSkey("");
    	Appl.getAppIns().setAuth_id("");
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// MapAdapter.getItem returns a JSONObject, so this cast holds for this list's adapter.
		JSONObject item = (JSONObject)(parent.getAdapter().getItem(position));
		String title = item.optString("title");
		item.optString("url");
		if (title.equals("项目列表")) {
			Intent intent = new Intent(this, SupervisionMainActivity.class);
			Appl.getAppIns().setTypeDucha("项目列表");
			startActivity(intent);
		}else if (title.equals("督查记录")) {
			Intent intent = new Intent(this, CityDuChaActivity.class);
			Appl.getAppIns().setTypeDucha("督查记录");
			startActivity(intent);
		}else if (!title.equals("督查历史列表")) {
			Intent intent = new Intent();
		    intent.setAction("android.intent.action.VIEW"); 
		    
		    // The URL is the base from Appl.url followed by the MD5 of JSQ, "/" and today's
		    // formatted date, so the key changes each day.
		    Uri content_url = Uri.parse(Appl.url("http://stats.example/SxczStat/index/key/")+
		    		CipherUtil.MD5(JSQ+"/"+DateUtil.getStringDate(""+DateUtil.getCurrentDayTime())));
		    intent.setData(content_url);
		    startActivity(intent);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key performs the same logout and return to Guide as the exit button.
			exitLogin();
			Intent intent = new Intent(context, Guide.class);
			startActivity(intent);
			AppManager.getAppManager().finishActivity(this);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
    
    /**
     * Adapter over a JSONArray of objects with a "title" field, showing each title in one text
     * view per row.
     */
    class MapAdapter extends BaseAdapter {
    	String tag = "";

    	JSONArray jsonArrayDate;

    	public MapAdapter(JSONArray jsonArrayDate, LayoutInflater inflater) {
    		this.jsonArrayDate = jsonArrayDate;
    		this.inflater = inflater;
    		// Context is taken from the inflater, so the adapter needs no separate reference to
    		// the activity.
    		this.context = inflater.getContext();
    		tag = getClass().getName();
    	}

    	private Context context;

    	LayoutInflater inflater;

    	@Override
    	public int getCount() {

    		return jsonArrayDate.length();
    	}

    	@Override
    	public JSONObject getItem(int position) {
    		JSONObject object;
    		try {
    			object = (JSONObject) jsonArrayDate.get(position);
    		} catch (JSONException e) {
    			e.printStackTrace();
    			object = new JSONObject();
    		}

    		return object;
    	}

    	@Override
    	public long getItemId(int position) {

    		return position;
    	}

    	/**
    	 * Caches the row's text view so recycled rows skip findViewById; the constructor also
    	 * stores itself as the view's tag.
    	 */
    	class ViewHolder {
    		TextView textView3;

    		public ViewHolder(View view, int position, JSONObject dateObj) {
    			textView3 = (TextView) view.findViewById(R.id.textView3);
    			view.setTag(this);
    		}
    	}

    	@Override
    	public View getView(final int position, View convertView, ViewGroup parent) {
    		ViewHolder holder;
    		if (convertView == null) {
    			// A null parent is passed, so the row's layout params come from the list and not
    			// from the inflated root.
    			convertView = inflater.inflate(R.layout.item_static_list, null);
    			holder = new ViewHolder(convertView, position, getItem(position));
    			convertView.setTag(holder);
    		} else {
    			holder = (ViewHolder) convertView.getTag();
    		}
    		// The title is set on every call, new or recycled, so a reused row never shows the
    		// previous item's text.
    		String title = getItem(position).optString("title");
    		holder.textView3.setText(title);

    		return convertView;
    	}

    }
    
 
}
