/*
 * Shows the entry screen: two theme rows open the social login and the regular login screens, and
 * two icons open the notice list and the feedback list. On devices where PermissionUtil says a
 * check is needed, it asks for storage, camera, location, phone, audio and external storage
 * permissions while the views are set up. init shows a progress dialog and asks "Notice.lists" for
 * page 1 with one item per page. mHandler closes the dialog, takes the first notice from the
 * reply, shows its text, and adds a tappable label when the notice HTML holds a link.
 */
package com.brivitro.object;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitro.object.activity.FeedlistActivity;
import com.brivitro.object.activity.NoticeActivity;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.HtmlUtil;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.PermissionUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Guide extends BaseActivity {
	private TextView tv_notice;
	private ImageView iv_notice;
	private ImageView iv_feedback;
	private ImageView iv_phoneNum;
	/**
	 * Message code that init passes to RequestThread and that mHandler matches in its switch.
	 */
	private final int NOTICE = 0;
	public Activity mContext = null;
	
	/**
	 * Returns the fixed label as a SpannableString whose click starts an ACTION_VIEW intent, so
	 * the link opens in an outside app. The link is hrefUrl appended to a fixed host and passed
	 * through Appl.url before it is parsed.
	 */
	private SpannableString getClickableSpan(final String hrefUrl) {
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent();        
			        intent.setAction("android.intent.action.VIEW");    
			        Uri content_url = Uri.parse(Appl.url("http://notice-portal.example"+hrefUrl));   
			        intent.setData(content_url);  
			        startActivity(intent);    
			}
		};
		SpannableString spanableInfo = new SpannableString("查看详情");
		int start = 0;
		int end = spanableInfo.length();
		// The span runs from 0 to the label length, so it covers the whole label;
		// INCLUSIVE_EXCLUSIVE means text inserted at the start would join the span and text added
		// at the end would not.
		spanableInfo.setSpan(new Clickable(listener), start, end,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return spanableInfo;
	}
	/**
	 * Wraps a plain OnClickListener as a ClickableSpan, so a tap passed on by LinkMovementMethod
	 * reaches the listener built in getClickableSpan.
	 */
	class Clickable extends ClickableSpan implements OnClickListener {
		private final OnClickListener mListener;

		public Clickable(OnClickListener l) {
			mListener = l;
		}

		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}
	}
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed before the switch, so it closes on every reply, including
			// failed ones and unknown codes.
			CustomProgressDialogUtils.dismissDialog(mContext);
			String jsonStr = (String) msg.obj;
			switch (msg.what) {
			case NOTICE:
				try {
					// A true result from checkJson is handled as a failed reply: only a log line
					// is written and the notice view keeps its current state.
					boolean isExit = CheckJsonDate.checkJson(context, jsonStr);
					if (isExit) {
						LogUtils.e("notice_list","公告返回数据异常..");
					} 
					else {
				
						JSONObject jsonobject = new JSONObject(jsonStr);
						// Only element 0 is read, which matches the single item per page that init
						// requests.
						JSONArray array = CheckJsonDate.getJsonArrary(jsonobject.optJSONObject("list"));
					
						if(array!=null&&array.length()>0) {
							JSONObject json = (JSONObject)array.get(0);
							String noticeHtml = json.optString("no_notice");
	
							// HTML is reduced to text, every '>' is removed, and two full-width
							// spaces are put in front as an indent.
							tv_notice.setText("　　"+HtmlUtil.getTextFromHtml(noticeHtml).replaceAll(">", ""));
							
							String hrefUrl = HtmlUtil.getHref(noticeHtml);
							if (!TextUtils.isEmpty(hrefUrl)) {
								// append keeps the text already set, so the label follows the
								// notice text.
								tv_notice.append(getClickableSpan(hrefUrl));
							}
							
							tv_notice.setMovementMethod(ScrollingMovementMethod.getInstance());
							// LinkMovementMethod is set last because taps reach the spans only
							// through it; it extends ScrollingMovementMethod, so the text still
							// scrolls.
							tv_notice.setMovementMethod(LinkMovementMethod.getInstance());
							tv_notice.setVisibility(View.VISIBLE);
						} else {
							// INVISIBLE rather than GONE, so the notice area keeps its space in
							// the layout when there is no notice.
							tv_notice.setVisibility(View.INVISIBLE);
						}
					}
				} catch (JSONException e) {
					LogUtils.e("guide","公告解析异常..");
				}
 				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void findViews() {
		setContentView(R.layout.layout_guide);
		// mContext is assigned here, and init and the click handlers depend on it.
		mContext = this;
		tv_notice = (TextView) findViewById(R.id.tv_notice);
		iv_notice = (ImageView) findViewById(R.id.iv_notice);
		iv_feedback = (ImageView) findViewById(R.id.iv_feedback);
		iv_phoneNum = (ImageView) findViewById(R.id.iv_phoneNum);
		tv_notice.setMovementMethod(ScrollingMovementMethod.getInstance());
        if(PermissionUtil.needCheckPermission()) {
            PermissionUtil.requestPerssions(this, 50, "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.CAMERA", "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.CALL_PHONE", "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.RECORD_AUDIO");
            PermissionUtil.getExternalStoragePermissions(this, 30);
        }
		
		findViewById(R.id.rl_theam_1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, SocailLogin.class));
			}
		});
		findViewById(R.id.rl_theam_2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, LoginActivity.class));
			}
		});
	}

	@Override
	protected void init() {
		
		Map<String, Object> partmers = new HashMap<String, Object>();
		// The dialog shown here is closed in mHandler when the reply arrives.
		CustomProgressDialogUtils.showDialog(mContext);
		partmers.put("args[p]", 1);
		partmers.put("args[every_page_num]", 1);
		// The reply is expected on mHandler with code NOTICE.
		new RequestThread(mHandler, "Notice.lists", NOTICE, partmers, false, false);

	}

	@Override
	protected void setListeners() {
		// Registers the activity itself as listener; widgetClick maps the clicked view id to the
		// screen it opens.
		iv_notice.setOnClickListener(this);
		iv_feedback.setOnClickListener(this);
	}

	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.iv_notice:
			startActivity(new Intent(this, NoticeActivity.class));
			break;
		case R.id.iv_feedback:
			startActivity(new Intent(this, FeedlistActivity.class));
			break;
        default:
            break;

		}
	}
	
}
