/*
 * Edits an activity's introduction or its impressions text, chosen by the boolean type extra,
 * starting from the string extra when it is not empty. A counter shows the length against 150 as
 * the user types. Confirming returns the text as the content extra with RESULT_OK, while going
 * back finishes without setting a result.
 */
package com.brivitro.object.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivitro.object.AppManager;
import com.brivitro.object.R;

/**
 * 活动编辑框
 */
public class InputActivity extends Activity implements View.OnClickListener {
    private TextView tv_backfather;
    private TextView tv_ok;
    private TextView tv_foudsize;
    EditText input_advice;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);
        Intent intent = getIntent();
        String info = intent.getStringExtra("string");
        boolean type = intent.getBooleanExtra("type", false);
        tv_backfather = (TextView) findViewById(R.id.tv_opinion_backfather);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_foudsize = (TextView) findViewById(R.id.tv_foudsize);
        input_advice = (EditText) findViewById(R.id.input_advice);
        // The watcher is registered before any preset text is filled in, so the counter also
        // reflects that text; e.g. 42 preset characters show "42/150".
        input_advice.addTextChangedListener(watcher);
        if (info != null && !"".equals(info)) {
            input_advice.setText(info);
        }
        // true selects the impressions title and hint, and false or a missing extra selects the
        // introduction ones.
        if (type) {
            tv_backfather.setText("活动感受");
            input_advice.setHint("请在此处输入活动感受（150字以内）");
        } else {
            tv_backfather.setText("活动简介");
            input_advice.setHint("请在此处输入活动简介（150字以内）");
        }
        input_advice.requestFocus();
        tv_backfather.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 输入框字数
            tv_foudsize.setText(s.length() + "/" + 150);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_opinion_backfather:
                AppManager.getAppManager().finishActivity(this);
                break;
            case R.id.tv_ok:
                Intent intent = new Intent();
                // The text is returned exactly as typed; the 150 shown by the counter is not
                // checked here.
                intent.putExtra("content", input_advice.getText().toString());
                setResult(RESULT_OK, intent);
                AppManager.getAppManager().finishActivity(this);
                break;
            default:
                break;
        }
    }

}
