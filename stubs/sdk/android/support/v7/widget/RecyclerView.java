// Stand-in for android.support.v7 (RecyclerView): the support-v7 library is not in this build. This small working
// replacement is a ScrollView holding a vertical LinearLayout: once it has a layout manager and an adapter it makes
// a ViewHolder for every item of the adapter, binds it and adds its itemView (no recycling). Scrolling is reported
// to the OnScrollListeners added, and findChildViewUnder finds the item shown under a point.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView {
	private final LinearLayout items;
	private final List<OnScrollListener> scrollListeners = new ArrayList<OnScrollListener>();
	private LayoutManager layoutManager;
	private Adapter<?> adapter;

	public RecyclerView(Context context) {
		this(context, null);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		items = new LinearLayout(context);
		items.setOrientation(LinearLayout.VERTICAL);
		addView(items, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setLayoutManager(LayoutManager layoutManager) {
		this.layoutManager = layoutManager;
		showItems();
	}

	public void setAdapter(Adapter<?> adapter) {
		this.adapter = adapter;
		showItems();
	}

	/** Like the real one, shows nothing until it has both a layout manager and an adapter. */
	private void showItems() {
		items.removeAllViews();
		if (layoutManager != null && adapter != null) {
			bindAll(adapter);
		}
	}

	private <VH extends ViewHolder> void bindAll(Adapter<VH> adapter) {
		for (int position = 0; position < adapter.getItemCount(); position++) {
			// Every holder is made with view type 0 and bound once. The real RecyclerView asks
			// getItemViewType and recycles holders.
			VH holder = adapter.onCreateViewHolder(items, 0);
			adapter.onBindViewHolder(holder, position);
			items.addView(holder.itemView);
		}
	}

	public void addOnScrollListener(OnScrollListener listener) {
		scrollListeners.add(listener);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		for (OnScrollListener listener : new ArrayList<OnScrollListener>(scrollListeners)) {
			listener.onScrolled(this, l - oldl, t - oldt);
		}
	}

	/** The item view shown under the point (x, y), in this view's coordinates, or null. */
	public View findChildViewUnder(float x, float y) {
		float contentX = x + getScrollX() - items.getLeft();
		float contentY = y + getScrollY() - items.getTop();
		for (int i = items.getChildCount() - 1; i >= 0; i--) {
			View child = items.getChildAt(i);
			if (contentX >= child.getLeft() && contentX <= child.getRight()
					&& contentY >= child.getTop() && contentY <= child.getBottom()) {
				return child;
			}
		}
		return null;
	}

	public abstract static class Adapter<VH extends ViewHolder> {
		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();
	}

	public abstract static class ViewHolder {
		public final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	/** Places the items; the stand-in has only the vertical list of LinearLayoutManager. */
	public abstract static class LayoutManager {
	}

	public abstract static class OnScrollListener {
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		}
	}
}
