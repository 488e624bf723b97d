package com.brivitro.object.viewutils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitro.object.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页的选项卡：自己生成文字标签，点击时高亮该标签并通知 OnTabSelectedListener；
 * 每个标签右上角有个提醒小红点（setIndicateDisplay）。
 * 默认是督查首页的三个标签；setLabels_image("socail") 换成社会大课堂首页的两个标签（红色主题）。
 */
public class MyTabWidget extends LinearLayout {
	/** 督查首页：督查日志、督查记录、更多 */
	private static final String[] LABELS_VISION = { "督查", "记录", "更多" };
	/** 社会大课堂首页：活动、我的 */
	private static final String[] LABELS_SOCAIL = { "活动", "我的" };

	private final List<TextView> labels = new ArrayList<TextView>();
	private final List<View> indicates = new ArrayList<View>();
	private int selectedColorId = R.color.blue_1A;
	private OnTabSelectedListener onTabSelectedListener;

	public MyTabWidget(Context context) {
		this(context, null);
	}

	public MyTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setBackgroundColor(getResources().getColor(R.color.white));
		// Always starts with the supervision labels; setLabels_image may replace them later.
		setLabels(LABELS_VISION);
	}

	/** 按登录入口设置标签（和选中颜色） */
	public void setLabels_image(String loginFlag) {
		// Only "socail", in any case, switches. Any other flag, including null, keeps the current
		// labels and colour.
		if ("socail".equalsIgnoreCase(loginFlag)) {
			// The colour is set first because setLabels highlights tab 0 with selectedColorId.
			selectedColorId = R.color.red_c4;
			setLabels(LABELS_SOCAIL);
		}
	}

	/** 各首页自己的标签 */
	public void setLabels(String... texts) {
		// Both lists are cleared together with the views, so index i always matches tab i.
		removeAllViews();
		labels.clear();
		indicates.clear();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < texts.length; i++) {
			View tab = inflater.inflate(R.layout.tabwidget_item, this, false);
			TextView label = (TextView) tab.findViewById(R.id.tabwidget_label);
			label.setText(texts[i]);
			labels.add(label);
			indicates.add(tab.findViewById(R.id.tabwidget_indicate));
			final int index = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The highlight is updated before the listener runs, so the listener sees the
					// new selection.
					setTabsDisplay(getContext(), index);
					if (onTabSelectedListener != null) {
						onTabSelectedListener.onTabSelected(index);
					}
				}
			});
			addView(tab);
		}
		// Every relabel selects tab 0 without notifying the listener.
		setTabsDisplay(getContext(), 0);
	}

	public void setOnTabSelectedListener(OnTabSelectedListener onTabSelectedListener) {
		this.onTabSelectedListener = onTabSelectedListener;
	}

	/** 高亮第 index 个标签，其余置灰 */
	public void setTabsDisplay(Context context, int index) {
		int selected = context.getResources().getColor(selectedColorId);
		int normal = context.getResources().getColor(R.color.gray_65);
		for (int i = 0; i < labels.size(); i++) {
			// An index outside the labels greys every label.
			labels.get(i).setTextColor(i == index ? selected : normal);
		}
	}

	/** 显示或隐藏第 position 个标签上的提醒小红点；没有这个标签时不做什么 */
	public void setIndicateDisplay(Context context, int position, boolean visible) {
		if (position < 0 || position >= indicates.size()) {
			return;
		}
		indicates.get(position).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** 标签被点击的回调 */
	public interface OnTabSelectedListener {
		void onTabSelected(int index);
	}
}
