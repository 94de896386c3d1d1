/*
 * A FrameLayout that can cover its children with a touch-blocking mask showing a rotating icon.
 * Mask colour and icon come from XML attributes, with a library colour and drawable as fallback.
 * The mask and icon views are built in onFinishInflate, so the public methods need a layout
 * inflated from XML. startLoading, stopLoading and stopLoadingDelayed post messages to a handler,
 * which shows or hides the mask on the handler's thread in posting order.
 */
package com.renvivex.utils.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvivex.utils.R;

public class LoadingFrameLayout extends FrameLayout {
	private Context context = null;
	private ImageView rotatingView = null;
	private FrameLayout loadingView = null;
	private Animation animation = null;
	private Drawable loadingIcon = null;
	/**
	 * Stays 0, which is transparent, when built with the single-argument constructor, because that
	 * constructor never reads attributes.
	 */
	private int maskColor = 0;

	private final Handler handler = new MyHandler();

	private static class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			final LoadingFrameLayout instance = (LoadingFrameLayout) msg.obj;
			// what 1 shows the mask; 0 and any other value hide it.
			if (what == 0) {
				instance._stopLoading();
			} else if (what == 1) {
				instance._startLoading();
			} else {
				instance._stopLoading();
			}
		}
	}

	public LoadingFrameLayout(Context context) {
		super(context);
		this.context = context;
	}

	public LoadingFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initAttrs(context, attrs);
	}

	public LoadingFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initAttrs(context, attrs);
	}

	private void initAttrs(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingFrameLayout);

		// Uses the library mask colour when the attribute is absent. loadingIcon stays null when
		// unset, and onFinishInflate then uses the default drawable.
		maskColor = typedArray.getColor(R.styleable.LoadingFrameLayout_maskColor, getResources().getColor(R.color.cbs_utils_loadingframelayout_maskcolor));
		loadingIcon = typedArray.getDrawable(R.styleable.LoadingFrameLayout_loadingIcon);

		typedArray.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		animation = AnimationUtils.loadAnimation(getContext(), R.anim.cbs_loading);
		// A linear interpolator makes the icon spin at a constant speed.
		animation.setInterpolator(new LinearInterpolator());
		loadingView = new FrameLayout(context);
		FrameLayout.LayoutParams maskParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		maskParams.gravity = Gravity.CENTER;
		loadingView.setBackgroundColor(maskColor);
		// Added after the XML children, so the mask is drawn above them and covers them.
		addView(loadingView, maskParams);

		rotatingView = new ImageView(context);
		if (loadingIcon == null) {
			rotatingView.setImageResource(R.drawable.cbs_loading);
		} else {
			rotatingView.setImageDrawable(loadingIcon);
		}
		rotatingView.setScaleType(ImageView.ScaleType.CENTER);
		FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		iconParams.gravity = Gravity.CENTER;
		loadingView.addView(rotatingView, iconParams);

		/* 遮挡触控事件 */
		loadingView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Returning true consumes the event. The mask only gets touches while VISIBLE,
				// because GONE views are skipped.
				return true;
			}
		});
		// Hidden until startLoading.
		loadingView.setVisibility(View.GONE);
	}

	private void _startLoading() {
		loadingView.setVisibility(View.VISIBLE);
		rotatingView.startAnimation(animation);
	}

	private void _stopLoading() {
		rotatingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * 显示进度指示
	 */
	public void startLoading() {
		// Posting instead of calling directly lets these methods be called from any thread.
		final Message message = handler.obtainMessage(1, this);
		message.sendToTarget();
	}

	/**
	 * 隐藏进度指示
	 */
	public void stopLoading() {
		final Message message = handler.obtainMessage(0, this);
		message.sendToTarget();
	}

	/**
	 * 延时隐藏进度指示
	 * @param milliseconds 延时时间
	 */
	public void stopLoadingDelayed(int milliseconds) {
		// Queued hide messages are never cancelled, so a startLoading posted before the delay ends
		// is undone when this fires.
		final Message message = handler.obtainMessage(0, this);
		handler.sendMessageDelayed(message, milliseconds);
	}

	public boolean isLoading() {
		// Reads visibility directly, so start or stop messages still queued are not reflected.
		return loadingView.getVisibility() == VISIBLE;
	}
}
