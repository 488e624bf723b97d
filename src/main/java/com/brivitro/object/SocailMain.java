/*
 * Hosts a two-tab screen that swaps fragments inside one content frame, hiding all of them and
 * then showing or creating the selected one. The current tab index is saved with the instance
 * state and reapplied in onResume, so the same tab reappears after recreation. The class_teacher
 * intent extra is passed to the first tab's fragment. The activity registers with AppManager and
 * exposes itself through a static field.
 */
package com.brivitro.object;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageView;

import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.viewutils.MyTabWidget;
import com.brivitro.tech.fragment.FragmentTechMore;
import com.brivitro.tech.fragment.TechSocialHistory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class SocailMain extends FragmentActivity implements
        MyTabWidget.OnTabSelectedListener {

    private String tag = "MainActivity";
    private MyTabWidget mTabWidget;
    private FragmentManager mFragmentManager;
    /**
     * Index of the shown tab; kept across recreation via the "index" key and applied in onResume.
     */
    private int mIndex = 0;
    private Appl date;
    private ImageLoader imageLoader;
    private ImageView openmenu;
    private FragmentTechMore fragmentTechMore;
    private TechSocialHistory fragmentStudMain;
    /**
     * Set in onCreate to the most recent instance; it is never cleared in onDestroy.
     */
    public static SocailMain mainactivity;
    String class_teacher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main_socail);
        AppManager.getAppManager().addActivity(this);
        date = Appl.getAppIns();
        mFragmentManager = getSupportFragmentManager();

        mTabWidget = (MyTabWidget) findViewById(R.id.tab_widget);

        // 设置未选中和选中的图标
        mTabWidget.setLabels_image(Appl.getAppIns().getPreferences()
                .getString("loginFlag", "socail"));

        mTabWidget.setOnTabSelectedListener(this);
        mainactivity = this;
        // May be null if the launching intent lacks the extra, and it is passed to the fragment
        // unchanged.
        class_teacher = getIntent().getStringExtra("class_teacher");
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration
                .createDefault(this);
        // Runs each time the activity is created.
        imageLoader.init(configuration);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onRestoreInstanceState, so a restored index is the one shown here.
        onTabSelected(mIndex);
        mTabWidget.setTabsDisplay(this, mIndex);
        mTabWidget.setIndicateDisplay(this, 4, true);
    }

    @Override
    protected void onDestroy() {
        LogUtils.i(tag, "ondestroy..");
        AppManager.getAppManager().finishActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("index", mIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mIndex = savedInstanceState.getInt("index");
    }

    @Override
    public void onTabSelected(int index) {
        // Each fragment is created and added on its first selection and only shown afterwards, so
        // it keeps its state while switching. An index other than 0 or 1 hides both fragments but
        // is still stored in mIndex.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                if (fragmentStudMain == null) {
                    fragmentStudMain = new TechSocialHistory();
                    Bundle bundle = new Bundle();
                    bundle.putString("class_teacher", class_teacher);
                    fragmentStudMain.setArguments(bundle);
                    transaction.add(R.id.content_frame, fragmentStudMain);
                } else {
                    transaction.show(fragmentStudMain);
                }
                break;

            case 1:
                if (fragmentTechMore == null) {
                    fragmentTechMore = new FragmentTechMore();
                    transaction.add(R.id.content_frame, fragmentTechMore);
                } else {
                    transaction.show(fragmentTechMore);
                }
                break;

            default:
                break;
        }

        mIndex = index;
        // Allows committing even after the state has been saved, where a plain commit would throw.
        transaction.commitAllowingStateLoss();

    }

    private void hideFragments(FragmentTransaction transaction) {

        if (fragmentStudMain != null) {
            transaction.hide(fragmentStudMain);
        }
        if (fragmentTechMore != null) {
            transaction.hide(fragmentTechMore);
        }
    }

}
