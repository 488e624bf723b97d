/*
 * Shows a task report screen with two panes, a list of task steps and a list of comments, that the
 * user switches between with two radio buttons. findViews inflates the layout, binds every view,
 * attaches a CommentAdapter to the comment list and installs the pane-switching listener. init
 * then gives llfListView an LLAdapter, so it needs the views bound by findViews. LLAdapter fills
 * three fixed steps from its own arrays and puts an ImageAdapter grid into the second step only.
 * Refresh and load-more callbacks fetch nothing; they only stop the list indicators after a delay.
 */
package com.brivitro.object.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivitro.object.AppManager;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.object.utils.MoreUtils;
import com.brivitro.object.viewutils.LLFListView;
import com.brivitro.object.viewutils.MeasureGridView;
import com.brivitro.object.viewutils.ToastUtils;
import com.brivitro.object.viewutils.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 任务报告的详细
 */
public class ReportDetail extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private TextView tv_backfather, tv_activity_title, tv_score, tv_stud_name, tv_stud_score;
	private TextView tv_courseAddress, tv_organizer, tv_speaker;
	private XListView xListView;

	private LayoutInflater inflater;
	private LLFListView llfListView;
	private CommentAdapter activAdapter;
	private RadioGroup radio_group;
	private Handler mHandler;

	private Activity context;
	private Intent intent;

	/**
	 * Step labels indexed by row position in LLAdapter.getView; since that adapter reports three
	 * rows, only the first three are read.
	 */
	private String str_stap[] = { "任务一", "任务二", "任务三", "任务四", "任务五", "任务六", "任务七", "任务八", "任务久" };
	private ArrayList<Map<String, Object>> mAppList = new ArrayList<Map<String, Object>>();
	ViewGroup include_report, include_comment;
	private RadioButton radio_now, radio_history;

	private int start = 0;
	private static int refreshCnt = 0;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
		}
	};

	@Override
	protected void findViews() {
		setContentView(R.layout.activity_report_detail);
		// Kept as an Activity so LLAdapter can call getLayoutInflater on it and ImageAdapter can
		// receive it as a Context.
		context = ReportDetail.this;
		inflater = getLayoutInflater();
		tv_backfather = (TextView) findViewById(R.id.tv_backfather);
		tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		tv_score = (TextView) findViewById(R.id.tv_score);
		llfListView = (LLFListView) findViewById(R.id.llfListView);
		tv_stud_name = (TextView) findViewById(R.id.tv_stud_name);
		tv_stud_score = (TextView) findViewById(R.id.tv_stud_score);
		tv_courseAddress = (TextView) findViewById(R.id.tv_courseAddress);
		tv_organizer = (TextView) findViewById(R.id.tv_organizer);
		tv_speaker = (TextView) findViewById(R.id.tv_speaker);

		include_report = (ViewGroup) findViewById(R.id.include_report);
		include_comment = (ViewGroup) findViewById(R.id.include_comment);

		// Runnables posted by onRefresh and onLoadMore run on the thread that created this
		// Handler.
		mHandler = new Handler();
		/* 活动回复 */
		xListView = (XListView) findViewById(R.id.content);
		xListView.setAdapter(new CommentAdapter());
		xListView.setXListViewListener(this);
		// Both pull gestures are switched off here.
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		xListView.setOnItemClickListener(this);

		radio_group = (RadioGroup) findViewById(R.id.radio_group);
		radio_now = (RadioButton) findViewById(R.id.radio_now);
		radio_history = (RadioButton) findViewById(R.id.radio_history);

		// Each branch restyles both buttons so the checked one gets the blue fill with white text
		// and the other the white fill with blue text, then shows its own pane and hides the
		// other. Any other checked id changes nothing.
		radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_now:
					radio_now.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_half_left));
					radio_history.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_half_right));
					radio_now.setTextColor(Color.parseColor("#ffffff"));
					radio_history.setTextColor(Color.parseColor("#1C7EFB"));
					include_report.setVisibility(View.VISIBLE);
					include_comment.setVisibility(View.GONE);
					break;
				case R.id.radio_history:
					radio_history.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_half_right));
					radio_now.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_half_left));
					radio_now.setTextColor(Color.parseColor("#1C7EFB"));
					radio_history.setTextColor(Color.parseColor("#ffffff"));
					include_comment.setVisibility(View.VISIBLE);
					include_report.setVisibility(View.GONE);
					break;
				}
			}
		});
	}

	@Override
	protected void init() {
		// Passed null because LLAdapter reads its rows from its own arrays and str_stap, never
		// from this list.
		llfListView.setAdapter(new LLAdapter(null));
	}

	@Override
	protected void setListeners() {
		// Passing this works because ReportDetail is an OnClickListener through BaseActivity.
		tv_backfather.setOnClickListener(this);
	}

	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.tv_backfather:
			AppManager.getAppManager().finishActivity(ReportDetail.this);
			break;
		default:
			break;
		}
	}

	/**
	 * 停止加载
	 */
	private void onLoad() {
		// Stops both the refresh and load-more indicators and sets the refresh time label to the
		// text for "just now".
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// After 2000 ms, onLoad resets the list; no data is loaded.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Every row opens ActivityDetail the same way: no extras are added and the clicked
		// position is ignored.
		intent = new Intent(ReportDetail.this, ActivityDetail.class);
		ReportDetail.this.startActivity(intent);
	}

	private class CommentAdapter extends BaseAdapter {
		String[] imgs = { "http://pic.nipic.com/2007-11-09/2007119122519868_2.jpg",
				"http://pic1.ooopic.com/uploadfilepic/sheji/2009-05-05/OOOPIC_vip4_20090505079ae095187332ea.jpg",
				"http://pic11.nipic.com/20101210/2531170_111449179301_2.jpg",
				"http://www.itxtbook.com/attachment/Day_081022/23_163307_e9b4513a7afee66.jpg",
				"http://img7.mypsd.com.cn/20120821/Mypsd_13920_201208211752500005B.jpg"
		};
		/**
		 * Filled with three random indexes into imgs.
		 */
		int[] index = new int[3];

		public CommentAdapter() {
			for (int i = 0; i < 3; i++) {
				// Math.random() is in [0, 1), so the product is in [0, 4) and truncation gives 0
				// to 3; for example 0.99 * 4 = 3.96 becomes 3, so the fifth URL is never picked.
				index[i] = (int) (Math.random() * 4);
			}
		}

		@Override
		public int getCount() {
			// Always three comment rows, whatever data exists.
			return 3;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			/* 用于回收利用的View */
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_report_comment, null);
				new ViewHolder(convertView, position);
			} else {
				ViewHolder holder = (ViewHolder) convertView.getTag();
			}
			return convertView;
		}

		class ViewHolder {
			ImageView iv_icon;
			TextView tv_name, tv_content, tv_time;

			public ViewHolder(View view, final int position) {
				iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
				tv_name = (TextView) view.findViewById(R.id.tv_name);
				tv_content = (TextView) view.findViewById(R.id.tv_content);
				tv_time = (TextView) view.findViewById(R.id.tv_time);

				view.setTag(this);
			}
		}
	}

	class ImageAdapter extends BaseAdapter {
		String[] imgs = { "http://pic.nipic.com/2007-11-09/2007119122519868_2.jpg",
				"http://pic1.ooopic.com/uploadfilepic/sheji/2009-05-05/OOOPIC_vip4_20090505079ae095187332ea.jpg",
				"http://pic11.nipic.com/20101210/2531170_111449179301_2.jpg",
				"http://www.itxtbook.com/attachment/Day_081022/23_163307_e9b4513a7afee66.jpg",
				"http://img7.mypsd.com.cn/20120821/Mypsd_13920_201208211752500005B.jpg"
		};
		private Context context;

		ImageAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			// Five cells, one per URL in imgs.
			return imgs.length;
		}

		public String getItem(int item) {
			return imgs[item];
		}

		public long getItemId(int id) {
			return id;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				// Creates a cell with MoreUtils.dip2px(context, 100) for both width and height.
				// The padding of 8 is in raw pixels because setPadding takes pixels.
				imageView = new ImageView(context);
				imageView.setLayoutParams(new AbsListView.LayoutParams(MoreUtils.dip2px(context, 100), MoreUtils.dip2px(
						context, 100)));
				imageView.setAdjustViewBounds(false);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(8, 8, 8, 8);
			} else {
				// Recycled cells are reused as they are, keeping the size and scale settings from
				// first creation.
				imageView = (ImageView) convertView;
			}
			// No image is loaded into the view, so cells show only their size and padding.
			return imageView;
		}

	}

	/* LLFL适配器 */
	private class LLAdapter extends BaseAdapter {

		List<Map<String, String>> date;
		String[] stap = {
				"　　吃菠萝的时候人们一般用水泡一泡,会减少酸带来的刺痛感.",
				"　　看完<<喜羊羊和灰太狼>>截取你喜欢的部分图片,并展示出来介绍给大家看看",
				"　　国产动画片<<喜羊羊和灰太狼>>中的灰太狼的老婆叫什么名字?" };
		String[] result = {
				"　　水泡一泡 有稀释作用 所以不是那么酸.",
				"　　下面是我的图片",
				"　　这么简单的问题----->  红太狼么!!" };

		public LLAdapter(List<Map<String, String>> date) {
			this.date = date;
		}

		@Override
		public int getCount() {
			// Must not exceed the lengths of stap and result (three each), or getView would throw
			// ArrayIndexOutOfBoundsException.
			return 3;
		}

		@Override
		public Map<String, String> getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Uses the Activity's inflater, so context must already be set by findViews.
				convertView = context.getLayoutInflater().inflate(R.layout.item_task_stap, null);
				new ViewHolder(convertView);
			}
			// Works for both new and recycled rows, because the ViewHolder constructor stores
			// itself as the view's tag.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			/* 数据的填充 */
			holder.tv_stap.setText(str_stap[position]);
			holder.tv_stap_name.setText(stap[position]);
			holder.tv_result.setText(result[position]);
			// Only the second row (position 1) gets the image grid. Other rows set the adapter to
			// null so a recycled row does not keep the grid from an earlier binding.
			if (position == 1) {
				holder.gridView_photo.setAdapter(new ImageAdapter(context));
			} else {
				holder.gridView_photo.setAdapter(null);
			}
			// The position is copied into a final array so the anonymous listener can capture it.
			// For example, tapping the second row shows a toast reading "1". Each binding replaces
			// the previous listener.
			final int temp[] = { position };
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ToastUtils.showShort(context, "" + temp[0]);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView tv_stap, tv_result, tv_stap_name;
			MeasureGridView gridView_photo;

			public ViewHolder(View view) {
				tv_stap = (TextView) view.findViewById(R.id.tv_stap);
				tv_result = (TextView) view.findViewById(R.id.tv_result);
				tv_stap_name = (TextView) view.findViewById(R.id.tv_stap_name);
				gridView_photo = (MeasureGridView) view.findViewById(R.id.gridView_photo);
				// Lets getView get this holder back from a recycled convertView.
				view.setTag(this);
			}
		}
	}
}
