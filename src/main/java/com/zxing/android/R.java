package com.zxing.android;

public final class R {

	public static final class drawable {
		public static final int hello=0x7f0200d0;
		public static final int icon=0x7f020111;
		
	
		public static final int qr_scan_line=0x7f020225;



		


	}
	public static final class layout {
		public static final int activity_capture=0x7f04001c;

		public static final int activity_layout_student=0x7f040030;


	}
	public static final class string {
		public static final int app_name=0x7f08002d;
		public static final int hello=0x7f080050;


	}
	public static final class id {
		public static final int button1=0x7f0e015e;
	
	
		public static final int surfaceview=0x7f0e00b8;



		public static final int viewfinderview=0x7f0e00b9;
		public static final int webview=0x7f0e000c;

	}
}
