package com.fenmelia.gameframe;

public final class R {
	public static final class drawable{
		public static final int bubble_white_normal = 0x7f020001;
		public static final int announcementbackground = 0x7f020000;
	}
	
	public static final class layout{
		public static final int dialog = 0x7f03000f;
		public static final int text = 0x7f030021;
		public static final int announcementlayout = 0x7f030000;	

	}
	
	public static final class id{
		public static final int lv_dialog = 0x7f060019;
		public static final int tv_text = 0x7f060058;
		public static final int anounceWebView = 0x7f060003;
	}
}
