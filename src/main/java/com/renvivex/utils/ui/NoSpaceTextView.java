/*
 * A TextView that, below API level 20, lowers its bottom padding by the extra line spacing, only
 * in the two-argument constructor that XML inflation uses.
 */
package com.renvivex.utils.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 在旧版本系统上去除底部多余的行间距
 */
public class NoSpaceTextView extends TextView {
	public NoSpaceTextView(Context context) {
		super(context);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public NoSpaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
			// Example: 10 px bottom padding with 4 px extra spacing becomes 6 px; the float result
			// is truncated.
			setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), (int)(getPaddingBottom() - getLineSpacingExtra()));
		}
	}

	public NoSpaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
