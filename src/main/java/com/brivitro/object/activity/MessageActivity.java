/*
 * Shows a paged list of the current user's messages in a pull-to-refresh list and opens
 * ActivityDetail for a tapped row. sendTweb posts the user id, page number and page size to the
 * Trend.lists call on a PostThread. The handler then either builds a new adapter for a fresh list
 * (what 0) or appends rows to the shared messageDate array (what 1). page and messageDate are the
 * state shared by the refresh, load-more and reply paths, and pageCout decides whether another
 * page can be pulled.
 */
package com.brivitro.object.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.PostThread;
import com.brivitro.object.utils.DateUtil;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtils;
import com.brivitro.object.viewutils.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener,XListView.IXListViewListener{
	private XListView xListView;
	int page = 1;
	/**
	 * Page size sent to the server and the threshold for load-more: a reply with fewer rows, such
	 * as 7 when 10 are asked for, is treated as the last page.
	 */
	int pageCout =10;
	MessageAdapter messageAdapter;
	private JSONArray messageDate;
	private LayoutInflater inflater;
	private Activity context;
	private TextView tv_backfather;
	@Override
	protected void findViews() {
		setContentView(R.layout.activityu_message);
		inflater = getLayoutInflater();
		xListView = (XListView) findViewById(R.id.content);
		tv_backfather = (TextView) findViewById(R.id.tv_backfather);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		xListView.setOnItemClickListener(this);
	}

	@Override
	protected void init() {
		context = this;
		sendTweb(0);
	}

	@Override
	protected void setListeners() {
		tv_backfather.setOnClickListener(this);
	}

	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.tv_backfather:
			AppManager.getAppManager().finishActivity(this);
			break;
		default:
			break;
		}
	}
	/**
	 * Row adapter that reads straight from the JSONArray it was given, so rows appended to that
	 * same array appear after notifyDataSetChanged.
	 */
	class MessageAdapter extends BaseAdapter{
		JSONArray jsonArray;
		public MessageAdapter(JSONArray jsonArray) {
			this.jsonArray = jsonArray;
		}
		@Override
		public int getCount() {
			return jsonArray.length();
		}

		@Override
		public JSONObject getItem(int position) {
			JSONObject object;
			try {
				object = (JSONObject) jsonArray.get(position);
			} catch (JSONException e) {
				// An index with no value yields an empty object, so the optString calls in getView
				// render empty text instead of failing.
				object = new JSONObject();
			}
			return object;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_learningplatform,null);
				holder = new ViewHolder(convertView,position);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_title.setText(getItem(position).optString("ac_title"));
			String time = getItem(position).optString("tr_created");
			// tr_created is in seconds, and appending three zeros turns it into milliseconds, e.g.
			// 1500000000 becomes 1500000000000; a missing field gives "000", which parses to 0.
			time +="000";
			holder.tv_time.setText(DateUtil.getSampleDateTime(Long.parseLong(time)));
			holder.tv_message.setText(getItem(position).optString("message"));
			
			// The avatar URL is built from a_id, and ImageLoader fills the holder's ImageView in
			// the background, so a recycled row shows the new image once it loads.
			String url = MoreUtils.getAvatar(getItem(position).optString("a_id"));
			ImageLoader.getInstance().displayImage(url, holder.iv_lp_icon);
			return convertView;
		}
		class ViewHolder{
			private ImageView iv_lp_icon;
			private TextView tv_title;
			private TextView tv_time;
			private TextView tv_message;
			public ViewHolder(View view, int position) {
				iv_lp_icon = (ImageView) view.findViewById(R.id.iv_lp_icon);
				tv_title = (TextView) view.findViewById(R.id.tv_lp_title);
				tv_time = (TextView) view.findViewById(R.id.tv_lp_time);
				tv_message = (TextView) view.findViewById(R.id.tv_lp_message);
				// Storing the holder in the view's tag lets recycled convertViews skip the
				// findViewById lookups in getView.
				view.setTag(this);
			}
		}
	}
	
	/**
	 * Stops both the refresh and load-more animations, whichever one started the request, and sets
	 * the header's refresh time to "just now".
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}
	
	/**
	 * xListView事件
	 */
	@Override
	public void onRefresh() {
		// Resetting page to 1 makes the next reply replace the list rather than append to it.
		page = 1;
		sendTweb(0);
	}
	@Override
	public void onLoadMore() {
		// page is advanced before the request, so the first load-more asks for page 2.
		page++;
		sendTweb(1);
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			String strJson = (String) msg.obj;
			// Closes the progress dialog that sendTweb opened for this request.
			CustomProgressDialogUtils.dismissDialog(context);
			switch (msg.what) {
			case 0:
				onLoad();
				CustomProgressDialogUtils.dismissDialog(context);
				if (!CheckJsonDate.checkJson(context, strJson)) {
					LogUtils.i("FragmentMessage", strJson);
					try {
						messageDate = new JSONArray(strJson);
						// Rows are sorted by tr_created in ascending order before they are shown.
						messageDate = CheckJsonDate.sortJsonArrayByDate(messageDate, "tr_created", "asc");
						if (messageDate.length() < pageCout) {
							xListView.setPullLoadEnable(false);
						} else {
							xListView.setPullLoadEnable(true);
						}
						// A new adapter is set on each fresh load, so rows from earlier pages are
						// dropped.
						messageAdapter = new MessageAdapter(messageDate);
						xListView.setAdapter(messageAdapter);
					} catch (JSONException e) {
						// A reply that cannot be parsed leaves an empty list rather than the old
						// one.
						messageDate = new JSONArray();
						messageAdapter = new MessageAdapter(messageDate);
						xListView.setAdapter(messageAdapter);
					}
				}
				break;
			case 1:
				onLoad();
				CustomProgressDialogUtils.dismissDialog(context);
				if (!CheckJsonDate.checkJson(context, strJson)) {
					LogUtils.i("FragmentMessage", strJson);
					try {
						// Each appended page is sorted on its own and added after the existing
						// rows, so the order holds within a page, not across pages.
						JSONArray addDate = CheckJsonDate.sortJsonArrayByDate(new JSONArray(strJson), "tr_created", "asc");
						// If no fresh load has built an adapter yet, an empty one is created so
						// the loop below has an array to append to.
						if (messageAdapter == null) {
							messageDate = new JSONArray();
							messageAdapter = new MessageAdapter(messageDate);
							xListView.setAdapter(messageAdapter);
						}
						if (addDate!=null) {
							for(int i=0;i<addDate.length();i++){
								messageDate.put(addDate.get(i));
							}
						}
						if (addDate.length() < pageCout) {
							xListView.setPullLoadEnable(false);
						} else {
							xListView.setPullLoadEnable(true);
						}
						messageAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
					}

				}
				break;
			}
		}
	};

	/**
	 * flag goes to PostThread with the request, and handleMessage treats what 0 as a fresh list
	 * and 1 as an appended page, matching the values passed here.
	 */
	public void sendTweb(int flag) {
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[tr_to_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[p]", page);
		partmers.put("args[every_page_num]", pageCout);
		CustomProgressDialogUtils.showDialog(context);
		new PostThread(handler, "Trend.lists", flag, partmers);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Reads ac_id from the tapped row's JSON and passes it to ActivityDetail as an extra; a
		// missing field sends an empty string.
		JSONObject item =(JSONObject) parent.getAdapter().getItem(position);
		String ac_id = item.optString("ac_id");
		Intent intent = new Intent(context, ActivityDetail.class);
		intent.putExtra("ac_id", ac_id);
		startActivity(intent);
	}
}
