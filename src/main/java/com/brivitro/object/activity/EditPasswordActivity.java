/*
 * Lets a signed-in user change their password by entering the old password, a new one and a
 * confirmation. Three EditText fields each get their own clear icon, show/hide eye toggle and
 * underline views. These controls are shown while the field has focus and hidden when it loses
 * focus. On commit, widgetClick trims and validates the inputs, paints the label and underline red
 * where a rule fails, and calls send2web. send2web posts the values and account fields with a
 * progress dialog. The handler reads the JSON reply, shows a toast, and closes the screen on
 * success.
 */
package com.brivitro.object.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.viewutils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EditPasswordActivity extends BaseActivity {

	private TextView new_repassword;
	private TextView new_password;
	private EditText et_opassword;
	private EditText et_password;
	private EditText et_repasword;
	private TextView tv_commit;
	private Activity context;
	private Appl appl;
	/**
	 * Trimmed old password, copied from its field on commit or by its clear icon. send2web reads
	 * this field, so it must be set before the request is built.
	 */
	private String opassword;
	private ImageView op_error;
	/**
	 * Trimmed new password, filled the same way as opassword and read by send2web.
	 */
	private String password;
	/**
	 * Trimmed confirmation password, filled the same way as opassword and read by send2web.
	 */
	private String repassword;
	private ImageView p_error;
	private ImageView rep_error;
	private ImageView image_pwd_y;
	private ImageView image_pwd_re;
	private Intent intent;
	private LayoutInflater inflater;
	private TextView back_tohome;
	// 眼睛的显示状态==true,代表暗文状态,==false代表明文状态.;
	private boolean op_isHidden = true;
	/**
	 * Same meaning as op_isHidden, for the new-password field and its eye icon image_pwd_y.
	 */
	private boolean p_isHidden = true;
	/**
	 * Same meaning as op_isHidden, for the confirmation field and its eye icon image_pwd_re.
	 */
	private boolean rep_isHidden = true;
	/**
	 * Underline rows under each field; view_p and view_rel turn red_pw when validation fails and
	 * gray_cc when it passes or the text changes.
	 */
	private View view_op;
	private View view_p;
	private View view_rel;
	/**
	 * Extra lines shown only while the matching field has focus (vo/vos old, vp/vps new, vr/vrs
	 * confirm).
	 */
	private View view_vo;
	private View view_vp;
	private View view_vr;
	private View view_vos;
	private View view_vps;
	private View view_vrs;
	private ImageView image_pwd_op;

	@Override
	protected void findViews() {
		setContentView(R.layout.lay_edit_password);
		context = this;
		appl = Appl.getAppIns();
		new_repassword = (TextView) findViewById(R.id.new_repassword);
		new_password = (TextView) findViewById(R.id.new_password);
		back_tohome = (TextView) findViewById(R.id.back_tohome);
		image_pwd_y = (ImageView) findViewById(R.id.image_pwd_y);
		image_pwd_re = (ImageView) findViewById(R.id.image_pwd_re);
		et_opassword = (EditText) findViewById(R.id.et_opassword);
		et_password = (EditText) findViewById(R.id.et_password);
		et_password.clearFocus();
		et_password.setSelected(false);

		et_repasword = (EditText) findViewById(R.id.et_repasword);
		// 原密码下面的横线
		view_vo = (View) findViewById(R.id.view_vo);
		view_vos = (View) findViewById(R.id.view_vos);
		view_vp = (View) findViewById(R.id.view_vp);
		view_vps = (View) findViewById(R.id.view_vps);
		view_vr = (View) findViewById(R.id.view_vr);
		view_vrs = (View) findViewById(R.id.view_vrs);
		view_op = (View) findViewById(R.id.view_op);
		view_p = (View) findViewById(R.id.view_p);
		view_rel = (View) findViewById(R.id.view_rel);
		rep_error = (ImageView) findViewById(R.id.rep_error);
		p_error = (ImageView) findViewById(R.id.p_error);
		op_error = (ImageView) findViewById(R.id.op_error);
		image_pwd_op = (ImageView) findViewById(R.id.image_pwd_op);

		// Focus listeners show a field's clear icon, eye toggle and highlight lines only while it
		// has focus. Moving focus to another field hides the first field's controls.
		et_opassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					view_vo.setVisibility(View.VISIBLE);
					view_vos.setVisibility(View.VISIBLE);
					op_error.setVisibility(View.VISIBLE);
					image_pwd_op.setVisibility(View.VISIBLE);
				} else {
					view_vo.setVisibility(View.GONE);
					view_vos.setVisibility(View.GONE);
					op_error.setVisibility(View.GONE);
					image_pwd_op.setVisibility(View.GONE);
				}
			}
		});

		et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					p_error.setVisibility(View.VISIBLE);
					image_pwd_y.setVisibility(View.VISIBLE);
					// On focus the eye is reset to edit_repassword_y, the image the toggle uses
					// for the masked state.
					image_pwd_y.setImageResource(R.drawable.edit_repassword_y);
					view_vp.setVisibility(View.VISIBLE);
					view_vps.setVisibility(View.VISIBLE);
				} else {
					p_error.setVisibility(View.GONE);
					image_pwd_y.setVisibility(View.GONE);
					view_vp.setVisibility(View.GONE);
					view_vps.setVisibility(View.GONE);
				}
			}
		});

		et_repasword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					rep_error.setVisibility(View.VISIBLE);
					image_pwd_re.setVisibility(View.VISIBLE);
					image_pwd_re
							.setImageResource(R.drawable.edit_repassword_y);
					view_vr.setVisibility(View.VISIBLE);
					view_vrs.setVisibility(View.VISIBLE);
				} else {
					rep_error.setVisibility(View.GONE);
					image_pwd_re.setVisibility(View.GONE);
					view_vr.setVisibility(View.GONE);
					view_vrs.setVisibility(View.GONE);

				}
			}
		});

		// Any edit to the confirmation removes the red error styling that a failed commit may have
		// applied, so the warning lasts only until the user types.
		et_repasword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				new_repassword.setTextColor(getResources().getColor(
						R.color.black_22));
				view_rel.setBackgroundColor(getResources().getColor(
						R.color.gray_cc));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Same reset for the new-password label and underline when its text changes.
		et_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				new_password.setTextColor(getResources().getColor(
						R.color.black_22));
				view_p.setBackgroundColor(getResources().getColor(
						R.color.gray_cc));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		tv_commit = (TextView) findViewById(R.id.tv_commit);
	}

	@Override
	protected void init() {

	}

	@Override
	protected void setListeners() {
		back_tohome.setOnClickListener(this);
		tv_commit.setOnClickListener(this);
		p_error.setOnClickListener(this);
		rep_error.setOnClickListener(this);
		op_error.setOnClickListener(this);
		image_pwd_op.setOnClickListener(this);
		image_pwd_y.setOnClickListener(this);
		image_pwd_re.setOnClickListener(this);

	}

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * may touch views. msg.obj carries the reply as a JSON string.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			CustomProgressDialogUtils.dismissDialog(context);
			String strJson = (String) msg.obj;
			// Only what 0, the value send2web passes, is parsed; any other value just closes the
			// progress dialog.
			switch (msg.what) {
			case 0:
				CustomProgressDialogUtils.dismissDialog(context);
				JSONObject jsonObject;

				try {

					jsonObject = new JSONObject(strJson);
					LogUtils.e("打印返回的信息", "" + jsonObject);
					// optString yields "" for a missing key, so a missing, empty or "0" status
					// counts as failure and the server's info text is shown. For example
					// {"status":"1"} counts as success, the screen shows 修改成功 and closes.
					String status = jsonObject.optString("status");
					if (status == null || "0".equals(status)
							|| "".equals(status)) {
						ToastUtils.showShort(context,
								jsonObject.optString("info"));
					} else {

						ToastUtils.showShort(context, "修改成功");

						AppManager.getAppManager().finishActivity(context);
					}

				} catch (Exception e) {
					// A reply that is not valid JSON is only logged; the dialog is already
					// dismissed and the screen stays open so the user can retry.
					LogUtils.e(tag, "修改密码提交异常..");

				}

				break;

			}

		};

	};

	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {

		case R.id.back_tohome:
			AppManager.getAppManager().finishActivity(context);
			break;

		case R.id.tv_commit:
			 // Values are trimmed before every check and before sending, so " abcd " counts as the
			 // four-character password "abcd".
			 opassword = et_opassword.getText().toString().trim();
			 password = et_password.getText().toString().trim();
			 repassword = et_repasword.getText().toString().trim();
			// Checks run in order and stop at the first failure: old present, new present, new
			// length, confirmation present, then match.
			if (TextUtils.isEmpty(opassword)) {
				ToastUtils.showShort(context, "请输入原密码!");
			} else if (TextUtils.isEmpty(password)) {
				ToastUtils.showShort(context, "请输入新密码!");
			}else if (!(password.length() >= 4 && password.length() <= 20)) {
				
				new_password.setTextColor(getResources().getColor(R.color.red_pw));
				view_p.setBackgroundColor(getResources().getColor(R.color.red_pw));
				ToastUtils.showShort(context, "请输入4-20位密码!");
			} else {
				// The new password is valid here, so any red from an earlier failed commit is
				// cleared.
				new_password.setTextColor(getResources().getColor(R.color.black_22));
				view_p.setBackgroundColor(getResources().getColor(R.color.gray_cc));
				if ( TextUtils.isEmpty(repassword)) {
					ToastUtils.showShort(context, "请输入确认密码!");
				} else if (!password.equals(repassword)) {
					ToastUtils.showShort(context, "您两次输入的密码不一致!");
						new_repassword.setTextColor(getResources().getColor(
								R.color.red_pw));
						view_rel.setBackgroundColor(getResources().getColor(
								R.color.red_pw));

					
				} else {
					new_repassword.setTextColor(getResources().getColor(
							R.color.black_22));
					view_rel.setBackgroundColor(getResources().getColor(
							R.color.gray_cc));
					// Reached only when all five checks pass.
					send2web(0);
				}
			}
			break;
		case R.id.op_error:
			// The clear icon empties the field only if its trimmed text is non-empty; a field
			// holding only spaces is left as is.
			opassword = et_opassword.getText().toString().trim();
			if (!TextUtils.isEmpty(opassword)) {
				et_opassword.setText("");
			}
			break;
		case R.id.image_pwd_op:
			// HideReturnsTransformationMethod shows plain text and PasswordTransformationMethod
			// masks it. The icon image is swapped to match, then the flag is flipped so the next
			// tap reverses it.
			if (op_isHidden) {
				// 设置EditText文本为可见的
				image_pwd_op.setImageResource(R.drawable.edit_password_y);
				et_opassword
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());

			} else {
				// 设置EditText文本为隐藏的
				image_pwd_op.setImageResource(R.drawable.edit_repassword_y);
				et_opassword
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());

			}
			op_isHidden = !op_isHidden;
			et_opassword.postInvalidate();
			// 切换后将EditText光标置于末尾
			CharSequence charSequence = et_opassword.getText();
			// EditText text is normally an Editable and therefore Spannable; the check guards the
			// cast before the selection is moved to the end.
			if (charSequence instanceof Spannable) {
				Spannable spanText = (Spannable) charSequence;
				Selection.setSelection(spanText, charSequence.length());
			}

			break;

		case R.id.p_error:
			// Same clear behaviour as op_error, for the new-password field.
			password = et_password.getText().toString().trim();
			if (!TextUtils.isEmpty(password)) {
				et_password.setText("");
			}
			break;
		case R.id.image_pwd_y:
			// Same show/hide toggle as image_pwd_op, driven by p_isHidden.
			if (p_isHidden) {
				// 设置EditText文本为可见的
				image_pwd_y.setImageResource(R.drawable.edit_password_y);
				et_password
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());

			} else {
				// 设置EditText文本为隐藏的
				image_pwd_y.setImageResource(R.drawable.edit_repassword_y);
				et_password
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());

			}
			p_isHidden = !p_isHidden;
			et_password.postInvalidate();
			// 切换后将EditText光标置于末尾
			CharSequence charSequencep = et_password.getText();
			if (charSequencep instanceof Spannable) {
				Spannable spanText = (Spannable) charSequencep;
				Selection.setSelection(spanText, charSequencep.length());
			}
			break;

		case R.id.rep_error:
			// Same clear behaviour as op_error, for the confirmation field.
			repassword = et_repasword.getText().toString().trim();
			if (!TextUtils.isEmpty(repassword)) {
				et_repasword.setText("");
			}
			break;
		case R.id.image_pwd_re:
			// Same show/hide toggle as image_pwd_op, driven by rep_isHidden.
			if (rep_isHidden) {
				// 设置EditText文本为可见的
				image_pwd_re.setImageResource(R.drawable.edit_password_y);
				et_repasword
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());

			} else {
				// 设置EditText文本为隐藏的
				image_pwd_re.setImageResource(R.drawable.edit_repassword_y);
				et_repasword
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());

			}
			rep_isHidden = !rep_isHidden;
			et_repasword.postInvalidate();
			// 切换后将EditText光标置于末尾
			CharSequence charSequencerep = et_repasword.getText();
			if (charSequencerep instanceof Spannable) {
				Spannable spanText = (Spannable) charSequencerep;
				Selection.setSelection(spanText, charSequencerep.length());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds form parameters with keys in the args[name] style. It takes the account id, sort and
	 * type from the Appl singleton and the three passwords stored by the commit branch, so it is
	 * called only after validation has filled them.
	 */
	public void send2web(int flag) {
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		partmers.put("args[a_type]", Appl.getAppIns().getA_type());
		partmers.put("args[opassword]", opassword);
		partmers.put("args[password]", password);
		partmers.put("args[repassword]", repassword);
		// The dialog covers the wait for the reply; the handler dismisses it when a message
		// arrives.
		CustomProgressDialogUtils.showDialog(context);
		// The handler and what value 0 passed here match the case 0 branch that parses the reply
		// for Auth.editPassword.
		@SuppressWarnings("unused")
		RequestThread rt = new RequestThread(handler, "Auth.editPassword", 0,
				partmers);
	}

}
