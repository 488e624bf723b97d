/*
 * Shows a list of messages fetched from the server for the current user, and opens a detail screen
 * when one is tapped. onCreateView inflates the layout, turns off both pull gestures and calls
 * onRefresh, which posts a "Trend.lists" request carrying the user's auth id through PostThread.
 * The reply reaches the handler as a JSON string. The handler stops the list's loading indicators
 * and dismisses the progress dialog. When CheckJsonDate.checkJson returns false, it parses the
 * reply into a JSONArray and installs a new MessageAdapter. Tapping a row reads its "ac_id" and
 * passes it to ActivityDetail.
 */
package com.brivitro.tech.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitro.object.Appl;
import com.brivitro.object.R;
import com.brivitro.object.activity.ActivityDetail;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.PostThread;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtils;
import com.brivitro.object.viewutils.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMessage extends Fragment implements View.OnClickListener,
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message code 0 is acted on; any other code is dropped without stopping the
			// indicators or the dialog.
			switch (msg.what) {
			case 0:
				onLoad();
				String strJson = (String) msg.obj;
				LogUtils.i("FragmentMessage", strJson);
				CustomProgressDialogUtils.dismissDialog(context);
				if (!CheckJsonDate.checkJson(context, strJson)) {
					try {
						messageDate = new JSONArray(strJson);
						// A new adapter replaces the old one on every reply. If parsing throws,
						// the exception is swallowed and the list keeps its previous adapter and
						// data.
						xListView.setAdapter(new MessageAdapter(messageDate));
					} catch (JSONException e) {
					}

				}
				break;
			}
		}
	};
	private ImageView iv_message_to_ditail;
	private XListView xListView;
	private View parentView;
	LayoutInflater inflater;
	private Activity context;
	JSONArray messageDate;
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		parentView = inflater.inflate(R.layout.fragment_tech_course_now, null);
		iv_message_to_ditail = (ImageView) parentView
				.findViewById(R.id.iv_message_to_ditail);
		xListView = (XListView) parentView.findViewById(R.id.content);
		// With both gestures off, nothing in this code calls onRefresh except onCreateView, so the
		// request runs once each time the view is created.
		xListView.setPullRefreshEnable(false);
		xListView.setPullLoadEnable(false);
		xListView.setOnItemClickListener(this);
		iv_message_to_ditail.setOnClickListener(this);
		onRefresh();
		return parentView;
	}

	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		// Labels the last refresh with a fixed string rather than a timestamp.
		xListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		sendTweb(0);
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}

	}

	public void sendTweb(int flag) {
		Map<String, Object> partmers = new HashMap<String, Object>();
		// The only request parameter is the logged-in user's auth id, under the key
		// "args[tr_to_id]".
		partmers.put("args[tr_to_id]", Appl.getAppIns().getAuth_id());
		new PostThread(handler, "Trend.lists", flag, partmers);
	}

	class MessageAdapter extends BaseAdapter {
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
				// If jsonArray.get throws a JSONException, an empty object is returned instead.
				// Each optString call then yields an empty string, and the row shows blank text.
				object = (JSONObject) jsonArray.get(position);
			} catch (JSONException e) {
				object = new JSONObject();
			}
			return object;
		}

		@Override
		public long getItemId(int position) {
			// Rows have no id of their own, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when none is offered for reuse. The ViewHolder
			// constructor stores itself as the row's tag, which lets a recycled row get its holder
			// back.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_learningplatform,
						null);
				holder = new ViewHolder(convertView, position);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_title.setText(getItem(position).optString("ac_title"));
			holder.tv_time.setText(getItem(position).optString("tr_created"));
			holder.tv_message.setText(getItem(position).optString("message"));
			// The avatar URL is built from the row's "a_id", and ImageLoader loads it into the
			// recycled icon view.
			String url = MoreUtils.getAvatar(getItem(position).optString(
					"a_id"));
			ImageLoader.getInstance().displayImage(url, holder.iv_lp_icon);
			return convertView;
		}

		class ViewHolder {
			private ImageView iv_lp_icon;
			private TextView tv_title, tv_time, tv_message;

			public ViewHolder(View view, int position) {
				iv_lp_icon = (ImageView) view.findViewById(R.id.iv_lp_icon);
				tv_title = (TextView) view.findViewById(R.id.tv_lp_title);
				tv_time = (TextView) view.findViewById(R.id.tv_lp_time);
				tv_message = (TextView) view.findViewById(R.id.tv_lp_message);
				view.setTag(this);
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A row without "ac_id" yields an empty string, which is still sent to ActivityDetail.
		String ac_id = ((JSONObject) parent.getAdapter().getItem(position))
				.optString("ac_id");
		Intent intent = new Intent(context, ActivityDetail.class);
		intent.putExtra("ac_id", ac_id);
		startActivity(intent);
	}

}
