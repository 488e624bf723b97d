/*
 * Shows a full-screen popup with a grid of people fetched from the server and lets the user pick
 * one, in two variants: a teacher list requested through "Auth.lists" and a supervisor list
 * requested through "SupervisorRecord.auth". Each get*PopupWindow method inflates the layout,
 * stores the inflater and callback, and starts a RequestThread; the Handler receives the JSON
 * reply, builds the matching adapter and installs it on the grid. Both adapters read the shared
 * currentSelect map to decide which cell is highlighted, and a tap replaces that map with the
 * single tapped entry, hands it to the callback and dismisses the popup. A get*PopupWindow method
 * must run before showAtLocation or newChoose, because it creates the window and assigns the grid
 * and inflater that the reply handler uses.
 */
package com.brivitro.object.viewutils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.brivitro.object.Appl;
import com.brivitro.object.R;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 选择老师界面的实现方式
 * 
 * */
public class PPWScailSelectTech {

	private Context context;
	private Resources resources;

	private GridView gv_img;

	private final int REQUEST_TECHER_LIST = 0;
	private final int REQUEST_DUDAO_LIST = 1;

	/**
	 * Selection shared by the outer class and both adapters. Teacher cells key it by a_id, while
	 * supervisor cells always use the fixed key "ducha", so each tap leaves exactly one entry.
	 */
	private Map<String, JSONObject> currentSelect = new HashMap<String, JSONObject>();

	private JSONObject object = new JSONObject();

	private PopupWindow popupWindow;
	private LayoutInflater inflater;
	private Do_Confirm_Do doConfirm;
	private MAdapter adapter;
	/**
	 * Set only by getDuChaPopupWindow. It stops newChoose from issuing the teacher-list request on
	 * a supervisor popup.
	 */
	private boolean isDuCha = false;

	private PPWScailSelectTech() {

	}

	/**
	 * Returns a fresh instance on every call, so the popup, the selection and the handler belong
	 * to that instance alone. Because the Handler field is created during construction, it binds
	 * to the looper of the calling thread, so this needs a thread with a Looper.
	 */
	public static PPWScailSelectTech getInstence() {
		return new PPWScailSelectTech();
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Does nothing until one of the get*PopupWindow methods has created the window.
		if (popupWindow != null) {
			popupWindow.showAtLocation(parent, gravity, x, y);
		}
	}

	/**
	 * 声明老师
	 * 
	 * */
	public PopupWindow getTechPopupWindow(LayoutInflater inflater,
			Do_Confirm_Do doConfirm) {
		// The popup fills the parent and is focusable. A background drawable is set, which the
		// platform PopupWindow needs for outside touches and back presses to dismiss it.
		View view = inflater.inflate(R.layout.popup_social_select_tech, null,
				true);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);

		this.inflater = inflater;
		this.doConfirm = doConfirm;

		context = inflater.getContext();
		resources = context.getResources();
		gv_img = (GridView) view.findViewById(R.id.gv_img);
		// The request completes asynchronously, and the handler reads gv_img, inflater, doConfirm
		// and popupWindow. Those fields are all assigned before this call.
		getListSocietysTecher();

		ImageView iv_ok = (ImageView) view.findViewById(R.id.iv_ok);
		iv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (doConfirm != null) {
					// Passes the live map itself, so the receiver sees any later change that
					// newChoose or a cell tap makes.
					doConfirm.doConfirm(currentSelect);
				}
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});

		// 点击返回，隐藏
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the root view closes the popup without calling the callback.
				popupWindow.dismiss();
			}
		});
		return popupWindow;

	}

	/**
	 * 督察
	 * 
	 * */
	public PopupWindow getDuChaPopupWindow(LayoutInflater inflater,
			Do_Confirm_Do doConfirm) {
		View view = inflater.inflate(R.layout.popup_login_select_tech, null,
				true);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);

		this.inflater = inflater;
		this.doConfirm = doConfirm;

		context = inflater.getContext();
		resources = context.getResources();
		gv_img = (GridView) view.findViewById(R.id.gv_img);
		// Must be set before the request so that later newChoose calls skip the teacher request.
		isDuCha = true;
		getDuDaoList();

		ImageView iv_ok = (ImageView) view.findViewById(R.id.iv_ok);
		iv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (doConfirm != null) {
					doConfirm.doConfirm(currentSelect);
				}
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});

		// 点击返回，隐藏
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		return popupWindow;

	}

	/**
	 * 用传入的已选内容替换当前选择状态
	 * 
	 * */
	public void newChoose(Map<String, JSONObject> alreadySelect) {

		// A null argument leaves the current selection untouched. The code still falls through to
		// the reload check below.
		if (alreadySelect != null) {
			currentSelect.clear();
			for (String key : alreadySelect.keySet()) {
				currentSelect.put(key, alreadySelect.get(key));
			}
			if (adapter != null) {
				// getTip1 rebuilds the marker string from the new selection, which is what makes
				// getView re-highlight the cells.
				adapter.getTip1();
				adapter.notifyDataSetChanged();
			}
			// The supervisor adapter is never stored in a field, so it is reached through the
			// grid's current adapter instead.
			if (gv_img != null && gv_img.getAdapter() instanceof DuDaodapter) {
				((DuDaodapter) gv_img.getAdapter()).getTip1();
			}
		}
		// The adapter field stays null until the first teacher reply arrives. Calling this
		// straight after getTechPopupWindow therefore starts a second list request.
		if (adapter == null && !isDuCha) {
			getListSocietysTecher();
		}
	}

	/***
	 * 督察
	 * 
	 */
	private void getDuDaoList() {
		Map<String, Object> partmers = new HashMap<String, Object>();
		// Session values come from the Appl singleton. is_page and every_page_num are sent as
		// fixed string values.
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		partmers.put("args[a_type]", Appl.getAppIns().getA_type());
		partmers.put("args[skey]", Appl.getAppIns().getSkey());
		partmers.put("args[is_page]", "9");
		partmers.put("args[every_page_num]", "1000");

		new RequestThread(handler, "SupervisorRecord.auth", REQUEST_DUDAO_LIST,
				partmers);
	}

	private void getListSocietysTecher() {
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		partmers.put("args[s_id]", Appl.getAppIns().getS_id());
		// Unlike the supervisor request, a_type here is the fixed value "2" rather than the
		// session's own type.
		partmers.put("args[a_type]", "2");
		partmers.put("args[is_page]", "9");

		new RequestThread(handler, "Auth.lists", REQUEST_TECHER_LIST,
				partmers);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.obj is cast directly to String, so the request thread must post the raw reply
			// text. msg.what picks the branch through the request codes passed to RequestThread.
			String jsonStr = (String) msg.obj;
			switch (msg.what) {
			case REQUEST_TECHER_LIST:
				// The teacher branch proceeds only when CheckJsonDate.checkJson returns false. The
				// supervisor branch below skips this check.
				if (!CheckJsonDate.checkJson(context, jsonStr)) {
					try {
						JSONObject totoalDate = new JSONObject(jsonStr);
						// The reply's "list" object is turned into an array by getSortJsonArrary,
						// keyed on "a_id".
						final JSONArray jsonArray = CheckJsonDate
								.getSortJsonArrary(
										totoalDate.optJSONObject("list"),
										"a_id");

						// Replacing the field is what lets newChoose refresh this grid later. On a
						// parse error the grid keeps whatever adapter it had before.
						adapter = new MAdapter(jsonArray, inflater, doConfirm,
								popupWindow);
						gv_img.setAdapter(adapter);

					} catch (JSONException e) {
					}
				}
				break;
			case REQUEST_DUDAO_LIST:
				try {
					JSONObject totoalDate = new JSONObject(jsonStr);
					final JSONArray jsonArray = CheckJsonDate
							.getSortJsonArrary(totoalDate.optJSONObject("list"),
									"a_id");
					DuDaodapter daodapter = new DuDaodapter(jsonArray, inflater,
							doConfirm, popupWindow);
					gv_img.setAdapter(daodapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			}
		}
	};

	class MAdapter extends BaseAdapter {

		JSONArray jsonArray;
		LayoutInflater inflater;
		Do_Confirm_Do doConfirm;
		PopupWindow popupWindow;

		public MAdapter(JSONArray jsonArray, LayoutInflater inflater,
				Do_Confirm_Do doConfirm, PopupWindow popupWindow) {
			this.jsonArray = jsonArray;
			this.inflater = inflater;
			this.doConfirm = doConfirm;
			this.popupWindow = popupWindow;

			// Builds the highlight marker from any selection made before the list arrived.
			getTip1();
		}

		@Override
		public int getCount() {
			// A null array shows an empty grid instead of throwing.
			return jsonArray == null ? 0 : jsonArray.length();
		}

		String temp;

		/**
		 * Flattens the selection into one string for substring matching. For example, selected
		 * a_ids 12 and 7 give "a_id#12#,a_id#7#," (the order follows HashMap iteration). The
		 * closing # keeps id 1 from matching inside "a_id#12#".
		 */
		public void getTip1() {
			temp = "";
			if (currentSelect != null && currentSelect.size() > 0) {
				StringBuffer sb = new StringBuffer();
				for (String key : currentSelect.keySet()) {
					sb.append("a_id#")
							.append(currentSelect.get(key).optString("a_id"))
							.append("#,");
				}
				temp = sb.toString();
			}
			LogUtils.e("temp####", temp);
			notifyDataSetChanged();
		}

		@Override
		public JSONObject getItem(int position) {
			JSONObject jsonObject;
			try {
				jsonObject = jsonArray.getJSONObject(position);
			} catch (JSONException e) {
				jsonObject = new JSONObject();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup arg2) {
			ViewHolder holder;
			// Recycled cells reuse the holder stored in their tag. Only new cells inflate the
			// layout.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_gv_teach_name,
						null);
				holder = new ViewHolder(convertView, position, getItem(position));
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final String a_real = getItem(position).optString("a_account");
			// The cell shows the real name and the account on two lines.
			holder.tv_item_title.setText(getItem(position).optString(
					"a_realname") + "\n" + getItem(position).optString("a_account"));

			final ViewHolder[] vh = { holder };
			final JSONObject[] object = { getItem(position) };
			// The listener is reattached on every bind so a recycled cell acts on its current
			// item. The one-element arrays give the anonymous class final references.
			holder.tv_item_title.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					JSONObject teche = object[0];

					String csb = vh[0].tv_item_title.getText().toString();
					if (vh[0].tv_item_title.isChecked()) {
						vh[0].tv_item_title.setChecked(false);
					} else {
						vh[0].tv_item_title.setChecked(true);
					}
					// Clearing first makes this a single choice. The map then holds only the
					// tapped item, keyed by its a_id.
					currentSelect.clear();
					currentSelect.put(teche.optString("a_id"), teche);
					if (doConfirm != null) {
						doConfirm.doConfirm(currentSelect);
					}
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					// Rebuilds the marker and refreshes the grid, so the highlight follows the new
					// selection even though the popup is already dismissed.
					getTip1();
				}
			});

			String urll = "a_id#" + getItem(position).optString("a_id") + "#";
			// Both branches set the checked state, background and text colour. This resets
			// recycled cells that were highlighted for an earlier item.
			if (temp.contains(urll)) {
				holder.tv_item_title.setChecked(true);
				holder.tv_item_title.setBackgroundDrawable(resources
						.getDrawable(R.drawable.rad_radio));
				holder.tv_item_title.setTextColor(resources
						.getColor(R.color.white));
			} else {
				holder.tv_item_title.setChecked(false);
				holder.tv_item_title.setBackgroundDrawable(resources
						.getDrawable(R.drawable.grey_radio_bg_no));
				holder.tv_item_title.setTextColor(resources
						.getColor(R.color.gray_77));
			}
			return convertView;
		}

		class ViewHolder {
			CheckedTextView tv_item_title;

			public ViewHolder(View view, int position, JSONObject jsonObject) {
				tv_item_title = (CheckedTextView) view
						.findViewById(R.id.tv_item_title);
				// Stores the holder on the cell view so getView can retrieve it when the view is
				// recycled.
				view.setTag(this);
			}
		}
	}

	// 督察
	class DuDaodapter extends BaseAdapter {

		JSONArray jsonArray;
		LayoutInflater inflater;
		Do_Confirm_Do doConfirm;
		PopupWindow popupWindow;

		public DuDaodapter(JSONArray jsonArray, LayoutInflater inflater,
				Do_Confirm_Do doConfirm, PopupWindow popupWindow) {
			this.jsonArray = jsonArray;
			this.inflater = inflater;
			this.doConfirm = doConfirm;
			this.popupWindow = popupWindow;

			getTip1();
		}

		@Override
		public int getCount() {
			return jsonArray == null ? 0 : jsonArray.length();
		}

		String temp;

		public void getTip1() {
			temp = "";
			if (currentSelect != null && currentSelect.size() > 0) {
				StringBuffer sb = new StringBuffer();
				for (String key : currentSelect.keySet()) {
					sb.append("a_id#")
							.append(currentSelect.get(key).optString("a_id"))
							.append("#,");
				}
				temp = sb.toString();
			}
			LogUtils.e("temp####", temp);
			notifyDataSetChanged();
		}

		@Override
		public JSONObject getItem(int position) {
			JSONObject jsonObject;
			try {
				jsonObject = jsonArray.getJSONObject(position);
			} catch (JSONException e) {
				jsonObject = new JSONObject();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup arg2) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_gv_teach_name,
						null);
				holder = new ViewHolder(convertView, position, getItem(position));
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final String a_real = getItem(position).optString("a_account");
			// Supervisor cells show only the real name.
			holder.tv_item_title.setText(getItem(position).optString(
					"a_realname"));

			final ViewHolder[] vh = { holder };
			final JSONObject[] object = { getItem(position) };
			holder.tv_item_title.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					JSONObject teche = object[0];

					String csb = vh[0].tv_item_title.getText().toString();

					if (vh[0].tv_item_title.isChecked()) {
						vh[0].tv_item_title.setChecked(false);
					} else {
						vh[0].tv_item_title.setChecked(true);
					}

					currentSelect.clear();
					// The fixed key means a supervisor pick always overwrites the previous one.
					// Callers read the choice back under "ducha".
					currentSelect.put("ducha", teche);
					if (doConfirm != null) {
						doConfirm.doConfirm(currentSelect);
					}
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					getTip1();
				}
			});

			String urll = "a_id#" + getItem(position).optString("a_id") + "#";
			// Same marker test as the teacher grid, but the highlight uses the blue supervisor
			// background.
			if (temp.contains(urll)) {
				holder.tv_item_title.setChecked(true);
				holder.tv_item_title.setBackgroundDrawable(resources
						.getDrawable(R.drawable.dudao_blue_radio));
				holder.tv_item_title.setTextColor(resources
						.getColor(R.color.white));
			} else {
				holder.tv_item_title.setChecked(false);
				holder.tv_item_title.setBackgroundDrawable(resources
						.getDrawable(R.drawable.grey_radio_bg_no));
				holder.tv_item_title.setTextColor(resources
						.getColor(R.color.gray_77));
			}
			return convertView;
		}

		class ViewHolder {
			CheckedTextView tv_item_title;

			public ViewHolder(View view, int position, JSONObject jsonObject) {
				tv_item_title = (CheckedTextView) view
						.findViewById(R.id.tv_item_title);
				view.setTag(this);
			}
		}
	}

}
