package com.brivitro.object.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitro.localphotodemo.bean.PhotoInfo;
import com.brivitro.localphotodemo.imageaware.RotateImageViewAware;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;

import java.util.List;
import java.util.Map;

/**
 * 全屏看大图：左右滑动翻页，点图片关闭。
 * 打开前把图片放进 Appl.photoDate："photoList"（List&lt;PhotoInfo&gt;，显示 path_file）和 "selectIndex"（先显示第几张）。
 */
public class ViewPagerActivity extends BaseActivity {
	/**
	 * The pager, the counter and the photo list are only set after init() finds a photo list;
	 * without one the screen closes first.
	 */
	private ViewPager view_pager;
	private TextView tv_index;
	private List<PhotoInfo> photoList;
	private int selectIndex;

	@Override
	protected void findViews() {
		setContentView(R.layout.activity_view_pager);
		view_pager = (ViewPager) findViewById(R.id.view_pager_pager);
		tv_index = (TextView) findViewById(R.id.view_pager_index);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void init() {
		Map<String, Object> photoDate = Appl.photoDate;
		// With no photo list there is nothing to page through, so the screen closes at once.
		if (photoDate == null || photoDate.get("photoList") == null) {
			finish();
			return;
		}
		photoList = (List<PhotoInfo>) photoDate.get("photoList");
		Object index = photoDate.get("selectIndex");
		// A missing "selectIndex" opens on the first photo.
		selectIndex = index == null ? 0 : (Integer) index;
		view_pager.setAdapter(new PhotoPagerAdapter());
		// This runs after setAdapter, because before that the pager has no pages to move to.
		view_pager.setCurrentItem(selectIndex);
		// The counter is set once here for the starting page; after that the page-change listener
		// keeps it in step.
		showIndex(selectIndex);
	}

	@Override
	protected void setListeners() {
		view_pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
	}

	@Override
	protected void widgetClick(View v) {
		finish();
	}

	private void showIndex(int position) {
		// The counter is one-based: position 0 of 5 photos reads "1/5".
		tv_index.setText((position + 1) + "/" + photoList.size());
	}

	/** 每页一张图片 */
	class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the ImageView that instantiateItem returns.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoInfo photoInfo = photoList.get(position);
			ImageView imageView = new ImageView(ViewPagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Every image uses the activity as its click listener, so tapping any photo reaches
			// widgetClick and closes the screen.
			imageView.setOnClickListener(ViewPagerActivity.this);
			String path = photoInfo.getPath_file();
			// The second path given to RotateImageViewAware is the absolute path, or the displayed
			// path when no absolute path is set.
			String original = photoInfo.getPath_absolute() == null ? path : photoInfo.getPath_absolute();
			UniversalImageLoadTool.disPlay(path, new RotateImageViewAware(imageView, original), R.drawable.image_resource_fail);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
