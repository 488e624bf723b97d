/*
 * Builds full-screen popup windows that show one JSON record. getPopupAddressTeacher fills either
 * the teacher section or the site section of a shared layout, depending on type.
 * getPopupDetailTeacher fills only the teacher section, reading some fields from different keys.
 * getPopupSupervisorLog inflates a separate layout that only has a close button wired. Each
 * builder inflates its layout and wraps it in a focusable MATCH_PARENT SupportPopupWindow. The
 * view fields are reassigned on every call, so they always refer to the popup built most recently.
 * All text passes through setTextViewOnLinearLayout.
 */
package com.brivitro.object.viewutils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitro.localphotodemo.bean.PhotoInfo;
import com.brivitro.localphotodemo.imageaware.RotateImageViewAware;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.R;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.SupportPopupWindow;

import org.json.JSONObject;

public class PopupAddressTeacher {
	
	private Button btn_quxiao_image;
	private ImageView iv_teacher_hand;
	private LinearLayout ll_teacher,ll_detail;

	private PhotoInfo info;

	private TextView tv_jypy;
	Context context;

	private PopupAddressTeacher() {
		
	}

	/**
	 * Returns a new object on every call rather than a shared one, so view fields from separate
	 * calls never overwrite each other.
	 */
	public static PopupAddressTeacher getInstence() {
		return new PopupAddressTeacher();
	}
	
	/**
	 * Any type other than exactly "teacher" (case-sensitive) takes the site branch; a null type or
	 * null result throws NullPointerException before the popup is returned.
	 */
	public SupportPopupWindow getPopupAddressTeacher(LayoutInflater inflater,final Do_Confirm_Do doConfirm,JSONObject result,String type) {
		View view = inflater.inflate(
				R.layout.popup_teacher_address_detail, null, true);
		final SupportPopupWindow popupWindow = new SupportPopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// A background drawable together with setOutsideTouchable(true) lets a touch outside the
		// popup content dismiss the window.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		context=inflater.getContext();
		ll_teacher=(LinearLayout)view.findViewById(R.id.ll_teacher);
		ll_detail=(LinearLayout)view.findViewById(R.id.ll_detail);
		btn_quxiao_image = (Button) view
				.findViewById(R.id.btn_quxiao_image);
		iv_teacher_hand =(ImageView)view.findViewById(R.id.iv_teacher_hand);
		// Only one of the two sections is made visible, so the shared layout shows either the
		// teacher fields or the site fields, never both.
		if(type.equals("teacher")){
			ll_teacher.setVisibility(View.VISIBLE);
			ll_detail.setVisibility(View.GONE);
			// optString yields an empty string for a missing key, so an absent field leaves its
			// TextView blank instead of throwing.
			String sr_teacher=result.optString("sr_teacher");
			String t_gender=result.optString("t_gender");
			String t_age=result.optString("t_age");
			String t_education=result.optString("t_education");
			String t_major=result.optString("t_major");
			String t_graduated= result.optString("t_graduated");
			String t_title=result.optString("t_title");
			String t_company=result.optString("t_company");
			// In this branch the name comes from "sr_teacher" and the number from
			// "i_teacher_number". getPopupDetailTeacher uses "t_realname" and "t_id_number"
			// instead, so the two callers must supply differently keyed records.
			String t_id_number=result.optString("i_teacher_number");
			String url =result.optString("t_avatar");
			LogUtils.e("图片地址123", url);
			// Hands the avatar URL to UniversalImageLoadTool, together with iv_teacher_hand
			// wrapped in a RotateImageViewAware and the default head drawable.
			UniversalImageLoadTool.disPlayMarix(url,
					new RotateImageViewAware(iv_teacher_hand, url),
					R.drawable.image_default_head);
			
			TextView tv_qname=(TextView)view.findViewById(R.id.tv_qname);
			setTextViewOnLinearLayout(tv_qname, sr_teacher);
			TextView tv_sex=(TextView)view.findViewById(R.id.tv_sex);
			setTextViewOnLinearLayout(tv_sex, t_gender);
			TextView tv_age=(TextView)view.findViewById(R.id.tv_age);
			setTextViewOnLinearLayout(tv_age,t_age );
			TextView tv_xueli=(TextView)view.findViewById(R.id.tv_xueli);
			setTextViewOnLinearLayout(tv_xueli, t_education);
			TextView tv_zhuanye=(TextView)view.findViewById(R.id.tv_zhuanye);
			setTextViewOnLinearLayout(tv_zhuanye, t_major);
			TextView tv_yuanxiao=(TextView)view.findViewById(R.id.tv_yuanxiao);
			setTextViewOnLinearLayout(tv_yuanxiao, t_graduated);
			TextView tv_zhicheng=(TextView)view.findViewById(R.id.tv_zhicheng);
			setTextViewOnLinearLayout(tv_zhicheng, t_title);
			TextView tv_danwei=(TextView)view.findViewById(R.id.tv_danwei);
			setTextViewOnLinearLayout(tv_danwei, t_company);
			TextView tv_idcard=(TextView)view.findViewById(R.id.tv_idcard);
			setTextViewOnLinearLayout(tv_idcard, t_id_number);
		}else{
			ll_teacher.setVisibility(View.GONE);
			ll_detail.setVisibility(View.VISIBLE);
			String ad_region=result.optString("ad_region");
			String adDetail=result.optString("ad_detail");
			String adSiteArea= result.optString("ad_site_area");
			String adAvgArea=result.optString("ad_avg_area");
			String adPeoples=result.optString("ad_peoples");
			String adType=result.optString("ad_type");
			
			TextView tv_quyu=(TextView)view.findViewById(R.id.tv_quyu);
			// The region arrives as a stored value and is passed through
			// PPWSingleSelect.getRegionValue before display.
			setTextViewOnLinearLayout(tv_quyu, PPWSingleSelect.getRegionValue(ad_region));
			TextView tv_add_detail=(TextView)view.findViewById(R.id.tv_add_detail);
			setTextViewOnLinearLayout(tv_add_detail, adDetail);
			
			TextView tv_mianji=(TextView)view.findViewById(R.id.tv_mianji);
			setTextViewOnLinearLayout(tv_mianji, adSiteArea);
			TextView tv_renjun=(TextView)view.findViewById(R.id.tv_renjun);
			setTextViewOnLinearLayout(tv_renjun, adAvgArea);
			TextView tv_renshu=(TextView)view.findViewById(R.id.tv_renshu);
			setTextViewOnLinearLayout(tv_renshu, adPeoples);
			
			// ad_type "1" and "2" each map to a fixed label. Any other value, including an empty
			// one from a missing key, leaves tv_xingzhi showing whatever text the layout defines.
			if("1".equals(adType) && !TextUtils.isEmpty(adType)){
				TextView tv_xingzhi=(TextView)view.findViewById(R.id.tv_xingzhi);
				setTextViewOnLinearLayout(tv_xingzhi, "租赁");
			}else if("2".equals(adType) && !TextUtils.isEmpty(adType)){
				TextView tv_xingzhi=(TextView)view.findViewById(R.id.tv_xingzhi);
				setTextViewOnLinearLayout(tv_xingzhi, "自有");
			}
			
		}
		// The listener captures the final popupWindow, so the close button dismisses exactly the
		// window this call returns.
		btn_quxiao_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// Registering a listener, even an empty one, makes the root view clickable, so taps on it
		// are consumed rather than passed on.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		return popupWindow;
	}
	/**
	 * Normalises null to an empty string before setText. For example, null becomes "" and "abc" is
	 * set unchanged.
	 */
	public void setTextViewOnLinearLayout(TextView view,String content) {
		content = TextUtils.isEmpty(content) ? "" : content;
		view.setText(content);
	}
	/**
	 * 打开老师的详细信息页面
	 */
	public SupportPopupWindow getPopupDetailTeacher(LayoutInflater inflater, JSONObject result) {
		// Reuses the same layout as getPopupAddressTeacher but always forces the teacher section
		// visible.
		View view = inflater.inflate(
				R.layout.popup_teacher_address_detail, null, true);
		final SupportPopupWindow popupWindow = new SupportPopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		context=inflater.getContext();
		ll_teacher=(LinearLayout)view.findViewById(R.id.ll_teacher);
		ll_detail=(LinearLayout)view.findViewById(R.id.ll_detail);
		btn_quxiao_image = (Button) view
				.findViewById(R.id.btn_quxiao_image);
		iv_teacher_hand=(ImageView)view.findViewById(R.id.iv_teacher_hand);
		ll_teacher.setVisibility(View.VISIBLE);
		ll_detail.setVisibility(View.GONE);
		// Keys differ from the teacher branch of getPopupAddressTeacher: "t_realname" holds the
		// name and "t_id_number" holds the number.
		String sr_teacher=result.optString("t_realname");
		String t_gender=result.optString("t_gender");
		String t_age=result.optString("t_age");
		String t_education=result.optString("t_education");
		String t_major=result.optString("t_major");
		String t_graduated=result.optString("t_graduated");
		String t_title =result.optString("t_title");
		String t_company=result.optString("t_company");
		String t_id_number=result.optString("t_id_number");
		String t_avatar=result.optString("t_avatar");
		LogUtils.e("图片地址123", t_avatar);
		UniversalImageLoadTool.disPlayMarix(t_avatar,
				new RotateImageViewAware(iv_teacher_hand, t_avatar),
				R.drawable.image_default_head);
		TextView tv_qname=(TextView)view.findViewById(R.id.tv_qname);
		setTextViewOnLinearLayout(tv_qname, sr_teacher);
		TextView tv_sex=(TextView)view.findViewById(R.id.tv_sex);
		setTextViewOnLinearLayout(tv_sex, t_gender);
		TextView tv_age=(TextView)view.findViewById(R.id.tv_age);
		setTextViewOnLinearLayout(tv_age, t_age);
		TextView tv_xueli=(TextView)view.findViewById(R.id.tv_xueli);
		setTextViewOnLinearLayout(tv_xueli, t_education);
		TextView tv_zhuanye=(TextView)view.findViewById(R.id.tv_zhuanye);
		setTextViewOnLinearLayout(tv_zhuanye, t_major);
		TextView tv_yuanxiao=(TextView)view.findViewById(R.id.tv_yuanxiao);
		setTextViewOnLinearLayout(tv_yuanxiao, t_graduated);
		TextView tv_zhicheng=(TextView)view.findViewById(R.id.tv_zhicheng);
		setTextViewOnLinearLayout(tv_zhicheng, t_title);
		TextView tv_danwei=(TextView)view.findViewById(R.id.tv_danwei);
		setTextViewOnLinearLayout(tv_danwei, t_company);
		TextView tv_idcard=(TextView)view.findViewById(R.id.tv_idcard);
		setTextViewOnLinearLayout(tv_idcard, t_id_number);
		btn_quxiao_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		return popupWindow;
	}
	
	/**
	 * 查察中的督察日志
	 */
	public SupportPopupWindow getPopupSupervisorLog(LayoutInflater inflater, JSONObject result) {
		// Inflates popup_old_ducha, whose close button has the id btn_image instead of
		// btn_quxiao_image. The result argument is not read here.
		View view = inflater.inflate(
				R.layout.popup_old_ducha, null, true);
		final SupportPopupWindow popupWindow = new SupportPopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		context=inflater.getContext();
		// tv_jypy is looked up and kept in the field, but this method writes no text into it.
		tv_jypy=(TextView)view.findViewById(R.id.tv_jypy);
		btn_quxiao_image = (Button) view
				.findViewById(R.id.btn_image);
		btn_quxiao_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// An empty listener on the root view keeps taps on the content from passing through, as in
		// the other builders.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		return popupWindow;
	}
	
	

	
}
