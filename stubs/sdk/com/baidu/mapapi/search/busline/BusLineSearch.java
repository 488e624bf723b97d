// Stand-in for the Baidu map SDK (BusLineSearch): the stand-in has no bus network, so every line looked up
// is answered RESULT_NOT_FOUND, on the main thread, to the listener the app set.
package com.baidu.mapapi.search.busline;

import android.os.Handler;
import android.os.Looper;

public class BusLineSearch {
	private final Handler main = new Handler(Looper.getMainLooper());
	private OnGetBusLineSearchResultListener listener;

	public static BusLineSearch newInstance() {
		return new BusLineSearch();
	}

	public void setOnGetBusLineSearchResultListener(OnGetBusLineSearchResultListener listener) {
		this.listener = listener;
	}

	public void searchBusLine(BusLineSearchOption option) {
		final BusLineResult result = new BusLineResult();
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetBusLineResult(result);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
