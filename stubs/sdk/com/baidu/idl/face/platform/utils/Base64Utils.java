// Stand-in for the Baidu face SDK (utils.Base64Utils): Base64 text of bytes, with android.util.Base64's flags.
package com.baidu.idl.face.platform.utils;

import android.util.Base64;

public class Base64Utils {
	public static String encodeToString(byte[] input, int flags) {
		return Base64.encodeToString(input, flags);
	}
}
