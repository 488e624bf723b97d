/*
 * Runs one screen in three modes, chosen by intent extras: adding an account, editing an account
 * (add_a_id is set) or changing a password (updatapass is set). findViews shows either the add
 * rows or the update rows. In edit and password modes it also loads the account details through
 * send2web(1). A click on the button validates the inputs for the current mode, then calls
 * send2web(0), which posts "SupervisorRecord.authInsert". Replies come back to handler, switched
 * on msg.what: case 1 fills the update fields, and case 0 broadcasts ACCOUNT_LIST and closes the
 * screen on success. widgetClick stores the inputs in fields that send2web(0) reads, so it must
 * run before the save request.
 */
package com.brivitro.object.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.viewutils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddAccount extends BaseActivity {
    private TextView tv_backfather;
    private RelativeLayout rel_name;
    private EditText input_name;
    private View view_one;
    private RelativeLayout rel_account;
    private EditText input_account;
    private View view_two;
    private RelativeLayout rel_account_update;
    private TextView input_account_update;
    private View view_two_update;
    private RelativeLayout rel_name_update;
    private EditText input_name_update;
    private View view_one_update;
    private EditText input_password;
    private EditText input_pwd;
    private Button btn_login;
    /**
     * Id of the account being edited, taken from the intent. When it is null or empty the screen
     * is in add mode. send2web(1) also uses it to choose which account's details to load.
     */
    private String add_a_id;
    private String a_id;
    /**
     * Copied from the detail response (case 1 of handler). Only non-empty values are written into
     * the update fields.
     */
    private String a_account;
    private String a_realname;

    private final static int REQUEST_CODE_FILE = 6;
    private static final String ACCOUNT_LIST = "com.account.list";//刷新账号列表的广播
    /**
     * Snapshot of the inputs, taken when the button is clicked. send2web(0) reads these fields,
     * not the EditTexts, so they hold whatever was typed at the last click.
     */
    private String name;
    private String account;
    private String password;
    private String pwd;
    /**
     * Intent extra. Any non-empty value turns on password-change mode, and its text is also used
     * as the title.
     */
    private String updatapass;
    private String name_update;
    private String account_update;
    @Override
    protected void findViews() {
        setContentView(R.layout.activity_create_addaccount);
        tv_backfather=(TextView)findViewById(R.id.tv_backfather);
        rel_name=(RelativeLayout)findViewById(R.id.rel_name);
        input_name=(EditText)findViewById(R.id.input_name);
        view_one=findViewById(R.id.view_one);
        rel_account=(RelativeLayout)findViewById(R.id.rel_account);
        input_account=(EditText)findViewById(R.id.input_account);
        view_two=findViewById(R.id.view_two);

        rel_account_update=(RelativeLayout)findViewById(R.id.rel_account_update);
        input_account_update=(TextView)findViewById(R.id.input_account_update);
        view_two_update=findViewById(R.id.view_two_update);
        rel_name_update=(RelativeLayout)findViewById(R.id.rel_name_update);
        input_name_update=(EditText)findViewById(R.id.input_name_update);
        view_one_update=findViewById(R.id.view_one_update);


        input_password=(EditText)findViewById(R.id.input_password);
        input_pwd=(EditText)findViewById(R.id.input_pwd);
        btn_login=(Button)findViewById(R.id.btn_login);

        // Both extras are read before any layout change, because the two if-blocks below depend on
        // them.
        updatapass=getIntent().getStringExtra("updatapass");//是否是修改密码
        LogUtils.i("是否是修改密码:",">>>"+updatapass);
        add_a_id=getIntent().getStringExtra("add_a_id");//修改账号传过来的id
        LogUtils.i("列表传过来的id:",">>>"+add_a_id);
        if (!TextUtils.isEmpty(add_a_id)){//不为空的时候是编辑账号
            tv_backfather.setText("编辑账号");

            rel_name_update.setVisibility(View.VISIBLE);
            view_one_update.setVisibility(View.VISIBLE);
            rel_account_update.setVisibility(View.VISIBLE);
            view_two_update.setVisibility(View.VISIBLE);
            rel_name.setVisibility(View.GONE);
            view_one.setVisibility(View.GONE);
            rel_account.setVisibility(View.GONE);
            view_two.setVisibility(View.GONE);
            // Loads the existing account and name so the update rows are prefilled. The reply is
            // handled in case 1 of handler.
            send2web(1);
        }else{//添加账号
            tv_backfather.setText("添加账号");
            rel_name.setVisibility(View.VISIBLE);
            view_one.setVisibility(View.VISIBLE);
            rel_account.setVisibility(View.VISIBLE);
            view_two.setVisibility(View.VISIBLE);
            rel_name_update.setVisibility(View.GONE);
            view_one_update.setVisibility(View.GONE);
            rel_account_update.setVisibility(View.GONE);
            view_two_update.setVisibility(View.GONE);
        }
        // This block runs after the add/edit choice, so password mode overrides the title and row
        // visibility set above, even when add_a_id is also present.
        if (!TextUtils.isEmpty(updatapass)){//修改密码
            tv_backfather.setText(updatapass);
            rel_name_update.setVisibility(View.VISIBLE);
            view_one_update.setVisibility(View.VISIBLE);
            rel_account_update.setVisibility(View.VISIBLE);
            view_two_update.setVisibility(View.VISIBLE);
            rel_name.setVisibility(View.GONE);
            view_one.setVisibility(View.GONE);
            rel_account.setVisibility(View.GONE);
            view_two.setVisibility(View.GONE);
            send2web(1);
        }
    }

    @Override
    protected void init() {

    }

    @Override
    protected void setListeners() {
        tv_backfather.setOnClickListener(this);
        btn_login.setOnClickListener(this);

    }

    @Override
    protected void widgetClick(View v) {
        switch (v.getId()){
            case R.id.tv_backfather:
                AppManager.getAppManager().finishActivity(this);
                break;
            case R.id.btn_login:
                // All six inputs are read in every mode, including rows hidden with GONE. Views
                // that are gone still exist, so getText works and returns whatever they hold.
                name=input_name.getText().toString().trim();
                name_update=input_name_update.getText().toString().trim();
                account=input_account.getText().toString().trim();
                account_update=input_account_update.getText().toString().trim();
                password=input_password.getText().toString().trim();
                pwd=input_pwd.getText().toString().trim();
                // Password mode requires the account and the name. The password must be 4 to 20
                // characters after trimming and must equal the confirmation.
                if (!TextUtils.isEmpty(updatapass)){
                    if (TextUtils.isEmpty(account_update)){
                        ToastUtils.showShort(context,"请输入账号!");
                        return;
                    }

                    if (TextUtils.isEmpty(name_update)){
                        ToastUtils.showShort(context,"请输入姓名!");
                        return;
                    }

                    // Example: "abc" has length 3 and is rejected, and "abcd" passes. An empty
                    // password has length 0, so it also fails here.
                    if (password.length()<4||password.length()>20){
                        ToastUtils.showShort(context,"请输入4-20位密码");
                        return;
                    }
                    //两次密码不一致
                    if (!password.equals(pwd)){
                        ToastUtils.showShort(context,"您两次输入的密码不一致!");
                        return;
                    }
                }else{
                    // Edit mode checks only the account and the name. The password is optional
                    // here, and the shared checks below decide whether it is acceptable.
                    if (!TextUtils.isEmpty(add_a_id)){//编辑账号
                        if (TextUtils.isEmpty(account_update)){
                            ToastUtils.showShort(context,"请输入账号!");
                            return;
                        }

                        if (TextUtils.isEmpty(name_update)){
                            ToastUtils.showShort(context,"请输入姓名!");
                            return;
                        }
                    }else{//添加账号
                        if (TextUtils.isEmpty(name)){
                            ToastUtils.showShort(context,"请输入姓名!");
                            return;
                        }

                        if (TextUtils.isEmpty(account)){
                            ToastUtils.showShort(context,"请输入账号!");
                            return;
                        }

                        // In add mode the length check comes first, so an empty password gets the
                        // 4-20 message before the empty-password check below is reached.
                        if (password.length()<4||password.length()>20){
                            ToastUtils.showShort(context,"请输入4-20位密码");
                            return;
                        }


                        if (TextUtils.isEmpty(password)){
                            ToastUtils.showShort(context,"请输入密码!");
                            return;
                        }

                        if (TextUtils.isEmpty(pwd)){
                            ToastUtils.showShort(context,"请输入确认密码!");
                            return;
                        }

                    }
                    // These checks run for both edit and add modes. The two password boxes must be
                    // filled together. Example: leaving both empty passes the equality check (""
                    // equals ""), and the request then sends an empty password.
                    if (TextUtils.isEmpty(password)&&!TextUtils.isEmpty(pwd)){
                        ToastUtils.showShort(context,"请输入密码!");
                        return;
                    }

                    if (!TextUtils.isEmpty(password)&&TextUtils.isEmpty(pwd)){
                        ToastUtils.showShort(context,"请输入确认密码!");
                        return;
                    }
                    //两次密码不一致
                    if (!password.equals(pwd)){
                        ToastUtils.showShort(context,"您两次输入的密码不一致!");
                        return;
                    }
                }
                // Reached only when every check for the current mode has passed.
                send2web(0);
                break;
        }
    }

    /**
     * flag 0 saves the account and flag 1 loads its details. The same number is passed to
     * RequestThread and matched by the cases of handler, so the two must stay in step.
     */
    public void send2web(final int flag){
        if (flag==0){
            Map partmers = new HashMap<String, Object>();

            // Every request carries the logged-in session values from Appl: the id, sort, type and
            // skey.
            partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
            partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
            partmers.put("args[a_type]", Appl.getAppIns().getA_type());

            partmers.put("args[skey]", Appl.getAppIns().getSkey());

            partmers.put("args[a_account]", account);
            partmers.put("args[a_password]", password);
            // Password mode targets the logged-in user's own id, and edit mode targets the id
            // passed from the list. Add mode sends no add_a_id at all.
            if (!TextUtils.isEmpty(updatapass)){//修改密码
                partmers.put("args[add_a_id]", Appl.getAppIns().getAuth_id());
                partmers.put("args[a_realname]", name_update);
            }else if (!TextUtils.isEmpty(add_a_id)){//编辑账号
                partmers.put("args[add_a_id]", add_a_id);
                partmers.put("args[a_realname]", name_update);
            }else{//添加账号
                partmers.put("args[a_realname]", name);
            }

            // The progress dialog is shown before the request starts and is dismissed in handler.
            CustomProgressDialogUtils.showDialog(context);
            new RequestThread(handler, "SupervisorRecord.authInsert", 0, partmers);
        }
        if (1==flag){//获取账号详情
            LogUtils.i("ssss",add_a_id);
            Map partmers = new HashMap<String, Object>();

            partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
            partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
            partmers.put("args[a_type]", Appl.getAppIns().getA_type());
            partmers.put("args[skey]", Appl.getAppIns().getSkey());
            // Loads details for the listed account when editing; otherwise it loads the logged-in
            // user's own account, as in password mode.
            if (!TextUtils.isEmpty(add_a_id)){
                partmers.put("args[add_a_id]", add_a_id);
            }else{
                partmers.put("args[add_a_id]", Appl.getAppIns().getAuth_id());
            }

            CustomProgressDialogUtils.showDialog(context);
            new RequestThread(handler, "SupervisorRecord.authDetail", 1, partmers);
        }

    }
    /**处理接口返回结果*/
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String strJson = (String) msg.obj;
            LogUtils.i(tag, strJson);
            if (!CheckJsonDate.checkJson(context, strJson)) {
                switch (msg.what) {
                    case 0://添加账号
                        CustomProgressDialogUtils.dismissDialog(context);
                        try {
                            JSONObject jsonObject = new JSONObject(strJson);
                            String status =jsonObject.optString("status");
                            String info =jsonObject.optString("info");
                            // A status of "0" or an empty status counts as a failure, and the
                            // server's info text is shown. optString returns "" for a missing key,
                            // so a reply with no status also lands here.
                            if (status == null || "0".equals(status) || "".equals(status)) {
                                ToastUtils.showShort(context, info);
                            } else {
                                // Both branches show the same message. The edit and add cases
                                // differ only in this condition.
                                if (!TextUtils.isEmpty(add_a_id)){//编辑账号修改成功
                                    ToastUtils.showShort(context,"操作成功");
                                }else{
                                    ToastUtils.showShort(context,"操作成功");
                                }
                                AppManager.getAppManager().finishActivity(context);
                                CustomProgressDialogUtils.dismissDialog(context);
                                // Sends the ACCOUNT_LIST broadcast so any receiver can reload the
                                // account list after a successful save, then closes this screen.
                                Intent intent1 = new Intent();
                                intent1.putExtra("message", "");
                                intent1.setAction(ACCOUNT_LIST);
                                sendBroadcast(intent1);
                                finish();
                            }
                        } catch (Exception e) {
                            // A reply that cannot be parsed is only logged. The dialog was already
                            // dismissed above, so it does not stay on screen.
                            LogUtils.e(tag, "添加账号异常...");
                        }
                        break;
                    case 1://修改密码、编辑账号：展示账号详情
                        CustomProgressDialogUtils.dismissDialog(context);
                        try {
                            if (!CheckJsonDate.checkJson(context, strJson)) {
                                JSONObject jsonObject=new JSONObject(strJson);
                                a_id=jsonObject.optString("a_id");
                                a_account=jsonObject.optString("a_account");
                                a_realname=jsonObject.optString("a_realname");
                                // Only non-empty values replace the field text. A missing key
                                // leaves the field as it was.
                                if (!TextUtils.isEmpty(a_account)){
                                    input_account_update.setText(a_account);
                                }
                                if (!TextUtils.isEmpty(a_realname)){
                                    input_name_update.setText(a_realname);
                                }
                            }
                        } catch (Exception e) {
                            // Parsing errors are only logged, and the update fields keep their
                            // current text.
                            LogUtils.e(tag, "添加账号异常...");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Always returns true and has no other logic.
     */
    public boolean checkInput() {
        return true;
    }
    /**
     * Always returns true and has no other logic.
     */
    public boolean checkUnit() {
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
