/*
 * Shows the text lines passed in by the launching intent under the "list" key, with HTML filtered
 * out of each line, and closes when the back label is tapped. onCreate reads the extra and hands
 * it to an inner BaseAdapter. That adapter's getView inflates item_map rows and reuses them
 * through a holder stored in each row's tag.
 */
package com.brivitro.object.map;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitro.object.R;
import com.brivitro.object.maputils.HtmlRegexpUtil;

import java.util.ArrayList;

public class DetailListActivity extends Activity implements View.OnClickListener{
	private ArrayList<String> arrayList = new ArrayList<String>();
	private ListView list;
	private mapAdapter mapAdapter;
	private TextView back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detaillist);
		back = (TextView)findViewById(R.id.tv_backfather);
		back.setOnClickListener(this);
		list = (ListView)findViewById(R.id.list);
		// The launching intent must carry an extras bundle. The "list" array read from it replaces
		// the empty list created at the field.
		arrayList = getIntent().getExtras().getStringArrayList("list");
		mapAdapter = new mapAdapter(DetailListActivity.this,arrayList);
		list.setAdapter(mapAdapter);
	}
	public class mapAdapter extends BaseAdapter{
		public mapAdapter(Context context,ArrayList array){
			this.context = context;
			// Field initializers run before this body, so the fresh empty list is replaced by the
			// caller's list. The adapter then holds the same list reference as the activity.
			arrayList = array;
		}
		private ArrayList<String> arrayList = new ArrayList<String>();
		private Context context;
		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public String getItem(int position) {
			// A position equal to the size yields an empty string instead of an index error; with
			// 3 rows, getItem(3) returns "".
			return position == arrayList.size() ? new String() : arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			getItemViewType(position);
			Holder holder = null;
			
			// New rows are inflated once and tagged with their Holder. Recycled rows take the
			// Holder back from the tag, which skips findViewById.
			if(convertView == null){
				convertView = View.inflate(context, R.layout.item_map, null);
				holder = new Holder(convertView);
			}
			else{
				holder = (Holder) convertView.getTag();
			}
			String str = arrayList.get(position).toString();
			HtmlRegexpUtil htmlRegexpUtil = new HtmlRegexpUtil();
			// Each row's text passes through filterHtml before display, and this is redone on
			// every bind.
			holder.textView.setText(htmlRegexpUtil.filterHtml(str));
			return convertView;
		}
		class Holder{
			public Holder(View convertView) {
				textView=(TextView) convertView.findViewById(R.id.tv_map);
				convertView.setTag(this);
			}
			TextView textView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_backfather:
			finish();
			break;

		default:
			break;
		}
	}
}
