// Stand-in for the Baidu map SDK (SDKInitializer): the real SDK loads its native engine and checks the app key here;
// the stand-in map has nothing to load, so initialize() does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
