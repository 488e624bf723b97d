/*
 * Shows the signed-in account's real name and account, then at startup requests the county
 * statistics ("SocietyStat.county") for that account; the handler keeps the parsed reply in
 * object. Tile clicks branch on the account type held in a_type. Type "99" opens the listing
 * screens without a district. Type "21" passes the stored reply (its code and sort, or the whole
 * JSON), and for several tiles does nothing until that reply has arrived. The logout tile clears
 * saved login state before returning to Guide, and the phone tile asks for confirmation before
 * calling.
 */
package com.brivitro.object.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.Guide;
import com.brivitro.object.R;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.viewutils.PPWConfrim;
import com.brivitro.tech.fragment.CityTechSocialHistory2JinNian;
import com.brivitro.tech.fragment.ControlSocialMain;
import com.brivitro.tech.fragment.StudentActList;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityHomeActivity extends BaseActivity {
    private RelativeLayout rel_1, rel_wangniantj, rel_wangnian, rel_3, rel_9, rel_11;
    private TextView username, tv_accout, tv_make_appointment, tv_school;
    private RelativeLayout rel_zizhu, rel_zizhu1;
    private JSONArray array;
    private LayoutInflater inflater;
    /**
     * Account type copied from Appl in init; every branching tile compares it with "99" or "21",
     * and any other value makes those tiles do nothing.
     */
    private String a_type;
    /**
     * Parsed county reply; it stays null until the handler parses a reply, so the type "21"
     * branches that test it are ignored before then.
     */
    private JSONObject object;
    private Intent inten;

    @Override
    protected void findViews() {
        setContentView(R.layout.activity_city_home);
        context = this;
        inflater = getLayoutInflater();
        rel_1 = (RelativeLayout) findViewById(R.id.rel_1);
        rel_wangniantj = (RelativeLayout) findViewById(R.id.rel_wangniantj);
        rel_wangnian = (RelativeLayout) findViewById(R.id.rel_wangnian);
        rel_3 = (RelativeLayout) findViewById(R.id.rel_3);
        rel_9 = (RelativeLayout) findViewById(R.id.rel_9);
        rel_11 = (RelativeLayout) findViewById(R.id.rel_11);
        tv_make_appointment = (TextView) findViewById(R.id.tv_make_appointment);
        username = (TextView) findViewById(R.id.username);
        tv_accout = (TextView) findViewById(R.id.tv_accout);
        tv_school = (TextView) findViewById(R.id.tv_school);
        // Bound to R.id.rel_zizhu, the id that widgetClick matches for this tile.
        rel_zizhu1 = (RelativeLayout) findViewById(R.id.rel_zizhu);

    }

    @Override
    protected void init() {
        Appl appl = Appl.getAppIns();
        this.a_type = appl.getA_type();
        String a_account = appl.getA_account();

        String a_realname = appl.getA_realname();
        username.setText(a_realname);
        tv_accout.setText(a_account);
        // Only starts the request; object is filled in later by the handler, so the labels above
        // are the only data shown synchronously.
        getCount();

    }

    @Override
    protected void setListeners() {
        rel_1.setOnClickListener(this);
        rel_wangniantj.setOnClickListener(this);
        rel_wangnian.setOnClickListener(this);
        rel_3.setOnClickListener(this);
        rel_9.setOnClickListener(this);
        rel_11.setOnClickListener(this);
        tv_make_appointment.setOnClickListener(this);
        rel_zizhu1.setOnClickListener(this);
    }

    /**
     * Tag that RequestThread is given and that msg.what is matched against to route the county
     * reply to the case below.
     */
    private final int REQUEST_LISTS = 0X15E;
    /**
     * Created during field initialisation, so it binds to the looper of the thread that constructs
     * the activity and runs handleMessage there, where touching object and context is done.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            CustomProgressDialogUtils.dismissDialog(context);
            String strJson = (String) msg.obj;
            switch (msg.what) {

                case REQUEST_LISTS:
                    CustomProgressDialogUtils.dismissDialog(context);
                    // The reply is parsed only when checkJson returns false; on a failed check or
                    // a JSONException, object keeps its previous value (null on first load).
                    if (!CheckJsonDate.checkJson(context, strJson)) {
                        try {
                            object = new JSONObject(strJson);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    break;

                default:
                    break;
            }
        }

        ;
    };


    /**
     * Sends the stored auth id, account type and sort as form-style "args[...]" keys; the handler
     * and REQUEST_LISTS passed in let the reply reach the REQUEST_LISTS case.
     */
    public void getCount() {

        Map<String, Object> partmers = new HashMap<String, Object>();
        partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());// 教师id
        partmers.put("args[a_type]",
                Appl.getAppIns().getA_type());// 账号类型
        partmers.put("args[a_sort]",
                Appl.getAppIns().getA_sort());
        new RequestThread(handler, "SocietyStat.county",
                REQUEST_LISTS, partmers);
    }


    @Override
    protected void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_make_appointment:
                // Preferences are cleared and committed before Guide starts, so the next screen
                // already sees directlyLogin as false.
                exitLogin();
                Intent intent = new Intent(context, Guide.class);
                startActivity(intent);
                AppManager.getAppManager().finishActivity(this);
                break;

            case R.id.rel_zizhu:
                // Type "99" opens the student list with no district; type "21" adds the reply's
                // "code" and "sort", for example code and sort of the user's own county, and only
                // after the reply has arrived.
                if (a_type.equals("99")) {
                    Intent intent2 = new Intent(this, StudentActList.class);
                    startActivity(intent2);
                } else if (a_type.equals("21") && object != null) {
                	Intent intent2 = new Intent(this, StudentActList.class);
                	intent2.putExtra("city", object.optString("code"));
                	intent2.putExtra("sort", object.optString("sort"));
                	startActivity(intent2);
                }
                break;
            case R.id.rel_1:
                // 本年
                if (a_type.equals("99")) {
                    inten = new Intent(this, CityTechSocialHistory2JinNian.class);
                    inten.putExtra("jinnian", "今年");
                    inten.putExtra("wangnian", "哈哈");
                    startActivity(inten);
                    LogUtils.e("市级跳转今年", "今年");
                } else if (a_type.equals("21") && object != null) {
                    inten = new Intent(this, CityTechSocialHistory2JinNian.class);
                    // The whole reply is sent as a JSON string with city_type "true", so the
                    // receiving screen can rebuild the object and treat it as a single district.
                    inten.putExtra("city", object.toString());
                    inten.putExtra("city_type", "true");
                    startActivity(inten);
                    LogUtils.e("区县跳转今年", "今年");
                }
                break;
            case R.id.rel_3:
                if (a_type.equals("99")) {
                    // For type "99" the tile goes through CityManageActivity, which reads the
                    // thisyear extra and forwards it when a district is picked; type "21" skips
                    // the grid and does not wait for the reply.
                    inten = new Intent(this, CityManageActivity.class);
                    inten.putExtra("thisyear", "thisyear");
                    startActivity(inten);

                } else if (a_type.equals("21")) {
                    inten = new Intent(this, ControlSocialMain.class);
                    inten.putExtra("thisyear", "thisyear");
                    startActivity(inten);


                }
                break;

            case R.id.rel_11:
                inten = new Intent(context, FeedlistActivity.class);
                startActivity(inten);
                break;
            case R.id.rel_wangnian:
                if (a_type.equals("99")) {
                    inten = new Intent(this, CityTechSocialHistoryWangNian.class);
                    inten.putExtra("wangnian", "往年");
                    startActivity(inten);

                } else if (a_type.equals("21") && object != null) {
                    inten = new Intent(this, CityTechSocialHistoryWangNian.class);
                    inten.putExtra("city", object.toString());
                    inten.putExtra("city_type", "true");
                    startActivity(inten);
                }
                break;
            case R.id.rel_wangniantj:
                if (a_type.equals("99")) {
                    inten = new Intent(this, CityManageActivity.class);
                    // Boolean extra that CityManageActivity reads in findViews and forwards as
                    // isyear when a district cell is tapped.
                    inten.putExtra("isyear", true);
                    startActivity(inten);

                } else if (a_type.equals("21")) {
                    inten = new Intent(this, ControlSocialMain.class);
                    inten.putExtra("isyear", true);
                    startActivity(inten);


                }
                break;
            case R.id.rel_9:
                // 确认后拨打客服电话
                PopupWindow view_confrim_ppw = PPWConfrim.getinstence()
                        .getConfrimPopupWindowPhone(inflater, new Do_Confirm_Do() {

                            @Override
                            public void doConfirm(Object studArr) {
                                // ACTION_CALL places the call directly instead of opening the
                                // dialer, which Android allows only with the CALL_PHONE
                                // permission.
                                inten = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
                                startActivity(inten);
                            }
                        }, getText(R.string.call_phone).toString());
                // rel_9 only supplies the window token; Gravity.CENTER with zero offsets centres
                // the popup on screen.
                view_confrim_ppw.showAtLocation(rel_9, Gravity.CENTER, 0, 0);


                break;
            default:
                break;
        }
    }

    /**
     * 退出登录
     */
    private void exitLogin() {

        // Ends the session both on disk (directlyLogin false, loginFlag set) and in the Appl
        // singleton (teacher type, skey and auth id emptied); commit writes synchronously.
        Appl appl = Appl.getAppIns();
        SharedPreferences sp = Appl.getAppIns().getPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("directlyLogin", false);
        editor.putString("loginFlag", "socail");
        editor.commit();

        appl.setTeacher_type("");
        appl.setSkey("");
        appl.setAuth_id("");
    }


}
