package com.renvivex.utils;

/**
 * 类占位符
 */
public final class R {
	public static final class anim {
		public static final int cbs_loading = 0x7f05000b;
	}

	public static final class attr {
		public static final int loadingIcon = 0x7f010063;
		public static final int maskColor = 0x7f010062;
	}

	public static final class color {
		public static final int cbs_utils_loadingframelayout_maskcolor = 0x7f0d0036;
	}

	public static final class drawable {
		public static final int cbs_loading = 0x7f02005d;
	}

	public static final class raw {
		public static final int keywords = 0x7f060001;
	}

	public static final class styleable {
		public static final int LoadingFrameLayout_loadingIcon = 0x00000001;
		public static final int LoadingFrameLayout_maskColor = 0x00000000;
		public static final int[] LoadingFrameLayout = {
			0x7f010062, 0x7f010063
		};
	}
}
