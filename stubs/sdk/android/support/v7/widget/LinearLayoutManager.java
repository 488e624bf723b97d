// Stand-in for android.support.v7 (LinearLayoutManager): the items one under the other, which is how the
// stand-in RecyclerView shows them.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
	public LinearLayoutManager(Context context) {
	}
}
