/*
 * Screen whose whole content is one SuperVsiorYiDuCha fragment, placed into the ff_frame container
 * on first creation.
 */
package com.brivitro.object.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.brivitro.object.R;
import com.brivitro.tech.fragment.SuperVsiorYiDuCha;

/**
 * 类描述:市级督查
 */
public class CityDuChaActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_du_cha);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState != null) return;
        FragmentManager mFragmentManager = getSupportFragmentManager();
        //开启事务
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        //创建我们即将切换到的Fragment
        SuperVsiorYiDuCha superVsior = new SuperVsiorYiDuCha();
        //添加切换
        transaction.add(R.id.ff_frame, superVsior);
        //提交事务
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen; every key, back included, returns false as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }
}
