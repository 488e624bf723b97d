// Stand-in for the Baidu location SDK (LocationClient): the device's position cannot be had here, so the position
// is the one a test or a try sets with the static setLocation. A started client gives it to its listeners on the
// main thread when it starts, when asked (requestLocation) and whenever a new position is set; with no position
// set it gives nothing.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static BDLocation location;
	private static final List<LocationClient> startedClients = new ArrayList<LocationClient>();

	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	/** Sets where the device is (null: nowhere known) and tells every started client. */
	public static void setLocation(BDLocation newLocation) {
		location = newLocation;
		for (LocationClient client : new ArrayList<LocationClient>(startedClients)) {
			client.requestLocation();
		}
	}

	/**
	 * The option is ignored, and fixes come only from setLocation, while the real client locates
	 * by its mode and interval.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		if (!started) {
			started = true;
			startedClients.add(this);
		}
		requestLocation();
	}

	public void stop() {
		started = false;
		startedClients.remove(this);
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		final BDLocation fix = location;
		if (!started || fix == null) {
			return;
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(fix);
				}
			}
		});
	}
}
