/*
 * Shows a paged notice list that reloads on pull-down and appends more notices on pull-up. The
 * pull-down, pull-up and init callbacks call sendToWeb with a page number and a flag. The handler
 * then parses the JSON reply and either replaces the adapter or appends to it. The shared page
 * counter moves with each request and is restored when an append request fails. Each row keeps its
 * expanded or collapsed state as an "isopen" key on its own JSON object, so recycled rows show the
 * state that row last had.
 */
package com.brivitro.object.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brivitro.object.AppManager;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.DateUtil;
import com.brivitro.object.utils.HtmlUtil;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.viewutils.XListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView mListView;
	/**
	 * Page currently requested; set to 1 by a refresh and raised by each load-more.
	 */
	int page = 1;
	/**
	 * Page size sent to the server; a reply shorter than this is taken as the last page.
	 */
	int pageCout =10;
	TextView tv_backfather;
	private Activity context;
	private LayoutInflater inflater;

	/**
	 * Builds a new adapter over the array, so a refresh drops any pages appended earlier.
	 */
	public void setJSONObjectList(JSONArray jsonArray) throws JSONException {
		adapter = new TechScienceAdapter(jsonArray);
		mListView.setAdapter(adapter);
	}

	@Override
	protected void findViews() {
		setContentView(R.layout.activity_notice);
		inflater = getLayoutInflater();
		context = this;
		mListView = (XListView) findViewById(R.id.content);
		tv_backfather = (TextView) findViewById(R.id.tv_backfather);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
	}

	@Override
	protected void init() {
		// The first load uses the refresh flag, so the handler builds the adapter from scratch.
		sendToWeb(NOTICE_FRI,page);
	}

	/**
	 * Shows a progress dialog and starts the request; the handler dismisses the dialog when a
	 * reply arrives.
	 */
	public void sendToWeb(int flag,int page) {
		Map<String, Object> partmers = new HashMap<String, Object>();
		CustomProgressDialogUtils.showDialog(context);
		partmers.put("args[p]", page);
		partmers.put("args[every_page_num]", pageCout);
		new RequestThread(handler, "Notice.lists", flag, partmers,false,false);
	}

	/**
	 * 设置文本可点击
	 */
	private SpannableString getClickableSpan(final String hrefUrl) {
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();        
				intent.setAction("android.intent.action.VIEW");    
				// The extracted href is appended to a fixed base address and passed through
				// Appl.url before being opened in a VIEW intent.
				Uri content_url = Uri.parse(com.brivitro.object.Appl.url("http://portal.example"+hrefUrl));  
				intent.setData(content_url);  
				startActivity(intent);
			}
		};
		
		// Only the fixed link label becomes clickable; the span covers it from index 0 to its full
		// length.
		SpannableString spanableInfo = new SpannableString("查看详情");
		int start=0;
		int end = spanableInfo.length();
		spanableInfo.setSpan(new Clickable(l),start,end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return spanableInfo;
	}
	
	/**
	 * Wraps a plain click listener so it can act as a text span, letting the anonymous listener
	 * above handle link taps.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener {
		private final View.OnClickListener mListener;

		public Clickable(View.OnClickListener l) {
			mListener = l;
		}

		/**
		 * 重写父类点击事件
		 */
		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}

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
	private class TechScienceAdapter extends BaseAdapter {
		JSONArray list = null;

		public TechScienceAdapter(JSONArray list) {
			super();
			this.list = list;
		}
		
		/**
		 * Adds the new items to the same JSONArray the adapter reads, then refreshes the list;
		 * items that fail to read are logged and skipped.
		 */
		public void AddDate(JSONArray jArray) {
			for(int i=0;i<jArray.length();i++){
				try {
					list.put(jArray.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.length();
		}

		@Override
		public JSONObject getItem(int position) {
			JSONObject object;
			try {
				// A position that cannot be read yields an empty object, so the optString and
				// optBoolean calls below fall back to their defaults.
				object = (JSONObject) list.get(position);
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject item = getItem(position);
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_notice, null);
				holder = new ViewHolder(convertView, position, item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rebinds the holder to this row's object, so the checkbox listener built for a
			// recycled view writes "isopen" to the item now shown.
			holder.item = item;
			// Prefixes two full-width spaces as a first-line indent.
			holder.tv_notice.setText("　　"+item.optString("datenotice"));
			String time = item.optString("no_created");
			// The server time is in seconds; appending "000" turns it into milliseconds, e.g.
			// "1500000000" becomes 1500000000000.
			holder.tv_time.setText(DateUtil.getDateTime(Long.parseLong(time+"000")));
			
			String no_notice = item.optString("no_notice");
			String hrefUrl = HtmlUtil.getHref(no_notice);
			if(!TextUtils.isEmpty(hrefUrl)){
				// Appends the clickable label only when the raw notice HTML holds an href; the
				// movement method is what makes the span take taps.
				holder.tv_notice.append(getClickableSpan(hrefUrl));
				holder.tv_notice.setMovementMethod(LinkMovementMethod.getInstance());
			}
			
//			获取显示行数
			
			holder.tv_notice.post(new Runnable() {
				@Override
				public void run() {
					int lins = holder.tv_notice.getLineCount();
					if(lins>3){
						holder.icon_open.setVisibility(View.VISIBLE);
					}else {
						holder.icon_open.setVisibility(View.GONE);
					}
				}
			});
			
			// Restores the saved state, so a row scrolled away while expanded comes back expanded.
			if(item.optBoolean("isopen")){
				holder.icon_open.setChecked(true);
				holder.tv_notice.setLines(Integer.MAX_VALUE);
			}else {
				holder.tv_notice.setLines(3);
				holder.icon_open.setChecked(false);
			}
			
			return convertView;
		}

		class ViewHolder {

			TextView tv_notice;// 公告内容
			TextView tv_time;	
			CheckBox icon_open;// 收起/展开
			JSONObject item;
			
			public ViewHolder(View view, int position,final JSONObject items) {
				tv_notice = (TextView) view.findViewById(R.id.tv_notice);
				tv_time = (TextView) view.findViewById(R.id.tv_time);
				icon_open = (CheckBox) view.findViewById(R.id.icon_open);
				item = items;
				icon_open.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stores the new checkbox state on the item first, then widens or limits
						// the text to three lines to match.
						if(icon_open.isChecked()){
							icon_open.setChecked(true);
							try {
								item.put("isopen", true);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else {
							icon_open.setChecked(false);
							try {
								item.put("isopen", false);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if (icon_open.isChecked()) {
							tv_notice.setMaxLines(Integer.MAX_VALUE);
						}else {
							tv_notice.setMaxLines(3);
						}
					}
				});
			}
		}
	}

	/**
	 * Request flags; the handler compares msg.what against them to tell a fresh load from an
	 * append.
	 */
	private static final int NOTICE_FRI = 100;
	private static final int NOTICE_SEC = 200;
	TechScienceAdapter adapter =null;
	JSONArray jsonArrayAll;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CustomProgressDialogUtils.dismissDialog(context);
			String strJson = (String) msg.obj;
			LogUtils.i(tag, strJson);
			// The reply is parsed only when checkJson returns false; otherwise only the list
			// indicators are stopped.
			if (!CheckJsonDate.checkJson(context, strJson)) {
				switch (msg.what) {
				case NOTICE_FRI:
					jsonArrayAll = new JSONArray();
					try {
						CustomProgressDialogUtils.dismissDialog(context);
						JSONObject noticeObject = new JSONObject(strJson);
						JSONArray array = CheckJsonDate.getJsonArrary(noticeObject.optJSONObject("list"));
						for(int i = 0; i<array.length();i++){
							JSONObject item = array.optJSONObject(i);
							if(item!=null){
								// Strips the HTML to plain text for display and sets each row to
								// start collapsed.
								String dateNotice = HtmlUtil.getTextFromHtml(item.optString("no_notice"));
								dateNotice = dateNotice.replaceAll(">", "");
								item.put("datenotice", dateNotice);
								item.put("isopen", false);
							}
						}
						// Disables load-more when fewer than pageCout items arrive, e.g. 7 of 10.
						if (array.length() < pageCout) {
							mListView.setPullLoadEnable(false);
						} else if (array.length() > 0) {
							mListView.setPullLoadEnable(true);
						}
						if (array != null) {
							setJSONObjectList(array);
						} else {
							mListView.setPullLoadEnable(false);
						}
						String total_page = noticeObject.optString("total_page");
						if(!TextUtils.isEmpty(total_page)){
							int total_page_num = 1;
							try {
								total_page_num = Integer.parseInt(total_page);
							} catch (Exception e) {
							}
							// A server page total also stops load-more, e.g. page 3 with
							// total_page "3"; a value that cannot be parsed counts as 1.
							if(page>=total_page_num){
								mListView.setPullLoadEnable(false);
							}
						}
						if (array.length() > 0) {
							// After a reload, jumps back to the top row.
							mListView.setSelection(0);
						}
					} catch (JSONException e) {
						LogUtils.e(tag, "公告列表异常..");
					}
					onLoad();
					break;
				case NOTICE_SEC:
					CustomProgressDialogUtils.dismissDialog(context);
					try {
						JSONObject arr = new JSONObject(strJson).optJSONObject("list");
						if (arr!=null) {
							// Appended pages are sorted by "o_start_time" before the same per-item
							// preparation as a fresh load.
							JSONArray jsonArray = CheckJsonDate.getSortJsonArrary(arr, "o_start_time");
							for(int i = 0; i<jsonArray.length();i++){
								JSONObject item = jsonArray.optJSONObject(i);
								if(item!=null){
									String dateNotice = HtmlUtil.getTextFromHtml(item.optString("no_notice"));
									dateNotice = dateNotice.replaceAll(">", "");
									item.put("datenotice", dateNotice);
									item.put("isopen", false);
								}
							}
							if (jsonArray.length() < pageCout) {
								mListView.setPullLoadEnable(false);
							}
							// Appends only when a first page has already built the adapter.
							if (adapter!=null) {
								adapter.AddDate(jsonArray);
							}
						}
					} catch (JSONException e) {
						LogUtils.e(tag, "公告加载更多异常..");
					}
					onLoad();
					break;
				}
			} else {
				onLoad();
				if (msg.what == NOTICE_SEC) {
					// A failed load-more undoes its page increment, so the next pull asks for the
					// same page again, e.g. 2 becomes 1 and the retry asks for 2.
					page--;
				}
			}
		}
	};

	@Override
	public void onRefresh() {
		page=1;
		sendToWeb(NOTICE_FRI,page);
	}

	@Override
	public void onLoadMore() {
		page++;
		sendToWeb(NOTICE_SEC,page);
	}

	/**
	 * Ends both the refresh and load-more indicators whatever the outcome and sets the
	 * refresh-time label to a fixed text.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
}
