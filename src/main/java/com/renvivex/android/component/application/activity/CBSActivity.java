/*
 * Base activity that extends FragmentActivity with listener lists for activity results, lifecycle
 * steps and key presses, each kept both per instance and in static lists shared by every instance.
 * Each lifecycle override calls super first, then the instance handlers, then the global ones, in
 * the order they were added. Start and finish calls are wrapped to apply slide transitions, and a
 * rightward fling closes the screen when gestures are on. Delayed tasks go through a message
 * handler that is cleared on destroy. A static list of live instances lets exitApp finish them all
 * before ending the process.
 */
package com.renvivex.android.component.application.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.renvivex.android.component.application.R;
import com.renvivex.android.component.application.activity.delayedtask.DelayedTask;
import com.renvivex.android.component.application.activity.delayedtask.DelayedTaskHandler;
import com.renvivex.android.component.application.activity.handler.CBSActivityLifeCyclerHandler;
import com.renvivex.android.component.application.activity.handler.CBSActivityResultHandler;
import com.renvivex.android.component.application.activity.handler.CBSKeyEventHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class CBSActivity extends FragmentActivity {

	/**
	 * The four anim getters supply resource ids for the default transitions; a subclass overrides
	 * them to change every start and finish that relies on the defaults.
	 */
	protected int getDefaultStartInAnim() {
		return R.anim.cbs_slide_in_right;
	}
	
	protected int getDefaultStartOutAnim() {
		return R.anim.cbs_slide_out_left;
	}
	
	protected int getDefaultFinishInAnim() {
		return R.anim.cbs_slide_in_left;
	}
	
	protected int getDefaultFinishOutAnim() {
		return R.anim.cbs_slide_out_right;
	}
	
	/**
	 * Read in onCreate to decide whether to build the gesture detector, and again on each touch
	 * dispatch, so an override should return the same value for the activity's whole life.
	 */
	protected boolean enableGesture() {
		return true;
	}
	
	/**
	 * Each instance adds itself in onCreate and removes itself in onDestroy; the list is static so
	 * exitApp can reach every live screen.
	 */
	private static List<FragmentActivity> activities = new ArrayList<FragmentActivity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (enableGesture()) {
			gestureDetector = new GestureDetector(
					this, this.new MyGestureListener());
		}
		activities.add(CBSActivity.this);
	}
	
	/**
	 * Instance lists serve only this activity, while the static global lists are shared by all
	 * instances and keep their handlers until removed, across activity lifetimes.
	 */
	protected List<CBSActivityResultHandler> activityResultHandlers = 
			new ArrayList<CBSActivityResultHandler>();
	protected static List<CBSActivityResultHandler> globalActivityResultHandlers = 
			new ArrayList<CBSActivityResultHandler>();
	protected List<CBSActivityLifeCyclerHandler> resumeHandlers = 
			new ArrayList<CBSActivityLifeCyclerHandler>();
	protected static List<CBSActivityLifeCyclerHandler> globalResumeHandlers = 
			new ArrayList<CBSActivityLifeCyclerHandler>();
	protected List<CBSActivityLifeCyclerHandler> startHandlers = 
			new ArrayList<CBSActivityLifeCyclerHandler>();
	protected static List<CBSActivityLifeCyclerHandler> globalStartHandlers = 
			new ArrayList<CBSActivityLifeCyclerHandler>();
	protected List<CBSActivityLifeCyclerHandler> pauseHandlers = 
			new ArrayList<CBSActivityLifeCyclerHandler>();
	protected static List<CBSActivityLifeCyclerHandler> globalPauseHandlers = 
			new ArrayList<CBSActivityLifeCyclerHandler>();
	protected List<CBSActivityLifeCyclerHandler> stopHandlers = 
			new ArrayList<CBSActivityLifeCyclerHandler>();
	protected static List<CBSActivityLifeCyclerHandler> globalStopHandlers = 
			new ArrayList<CBSActivityLifeCyclerHandler>();
	protected List<CBSActivityLifeCyclerHandler> destroyHandlers = 
			new ArrayList<CBSActivityLifeCyclerHandler>();
	protected static List<CBSActivityLifeCyclerHandler> globalDestroyHandlers = 
			new ArrayList<CBSActivityLifeCyclerHandler>();
	protected List<CBSKeyEventHandler> keyDownHandlers = 
			new ArrayList<CBSKeyEventHandler>();
	protected static List<CBSKeyEventHandler> globalKeyDownHandlers = 
			new ArrayList<CBSKeyEventHandler>();
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Copies are walked, so a handler may remove itself while it runs.
		for (CBSActivityResultHandler handler : new ArrayList<CBSActivityResultHandler>(activityResultHandlers)) {
			handler.onActivityResult(requestCode, resultCode, data);
		}
		// Global handlers are told only after every instance handler has run.
		for (CBSActivityResultHandler handler : new ArrayList<CBSActivityResultHandler>(globalActivityResultHandlers)) {
			handler.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Adding a handler already present does nothing, so each one runs at most once per event, and
	 * removing an absent one is a no-op; every add and remove pair below follows the same rule.
	 */
	public void addActivityResultHandler(CBSActivityResultHandler handler) {
		if (!activityResultHandlers.contains(handler)) {
			activityResultHandlers.add(handler);
		}
	}
	
	public void removeActivityResultHandler(CBSActivityResultHandler handler) {
		if (activityResultHandlers.contains(handler)) {
			activityResultHandlers.remove(handler);
		}
	}
	
	public static void addGlobalActivityResultHandler(CBSActivityResultHandler handler) {
		if (!globalActivityResultHandlers.contains(handler)) {
			globalActivityResultHandlers.add(handler);
		}
	}
	
	public static void removeGlobalActivityResultHandler(CBSActivityResultHandler handler) {
		if (globalActivityResultHandlers.contains(handler)) {
			globalActivityResultHandlers.remove(handler);
		}
	}
	
	public void addResumeHandler(CBSActivityLifeCyclerHandler handler) {
		if (!resumeHandlers.contains(handler)) {
			resumeHandlers.add(handler);
		}
	}
	
	public void removeResumeHandler(CBSActivityLifeCyclerHandler handler) {
		if (resumeHandlers.contains(handler)) {
			resumeHandlers.remove(handler);
		}
	}
	
	public static void addGlobalResumeHandler(CBSActivityLifeCyclerHandler handler) {
		if (!globalResumeHandlers.contains(handler)) {
			globalResumeHandlers.add(handler);
		}
	}
	
	public static void removeGlobalResumeHandler(CBSActivityLifeCyclerHandler handler) {
		if (globalResumeHandlers.contains(handler)) {
			globalResumeHandlers.remove(handler);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Instance handlers run before global ones, each list in insertion order, and only after
		// super.onResume has returned; start, pause, stop and destroy dispatch the same way.
		for (CBSActivityLifeCyclerHandler handler : resumeHandlers) {
			handler.handler(this);
		}
		for (CBSActivityLifeCyclerHandler handler : globalResumeHandlers) {
			handler.handler(this);
		}
	}

	public void addStartHandler(CBSActivityLifeCyclerHandler handler) {
		if (!startHandlers.contains(handler)) {
			startHandlers.add(handler);
		}
	}
	
	public void removeStartHandler(CBSActivityLifeCyclerHandler handler) {
		if (startHandlers.contains(handler)) {
			startHandlers.remove(handler);
		}
	}
	
	public static void addGlobalStartHandler(CBSActivityLifeCyclerHandler handler) {
		if (!globalStartHandlers.contains(handler)) {
			globalStartHandlers.add(handler);
		}
	}
	
	public static void removeGlobalStartHandler(CBSActivityLifeCyclerHandler handler) {
		if (globalStartHandlers.contains(handler)) {
			globalStartHandlers.remove(handler);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		for (CBSActivityLifeCyclerHandler handler : startHandlers) {
			handler.handler(this);
		}
		for (CBSActivityLifeCyclerHandler handler : globalStartHandlers) {
			handler.handler(this);
		}
	}
	
	public void addPauseHandler(CBSActivityLifeCyclerHandler handler) {
		if (!pauseHandlers.contains(handler)) {
			pauseHandlers.add(handler);
		}
	}
	
	public void removePauseHandler(CBSActivityLifeCyclerHandler handler) {
		if (pauseHandlers.contains(handler)) {
			pauseHandlers.remove(handler);
		}
	}
	
	public static void addGlobalPauseHandler(CBSActivityLifeCyclerHandler handler) {
		if (!globalPauseHandlers.contains(handler)) {
			globalPauseHandlers.add(handler);
		}
	}
	
	public static void removeGlobalPauseHandler(CBSActivityLifeCyclerHandler handler) {
		if (globalPauseHandlers.contains(handler)) {
			globalPauseHandlers.remove(handler);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		for (CBSActivityLifeCyclerHandler handler : pauseHandlers) {
			handler.handler(this);
		}
		for (CBSActivityLifeCyclerHandler handler : globalPauseHandlers) {
			handler.handler(this);
		}
	}
	
	public void addStopHandler(CBSActivityLifeCyclerHandler handler) {
		if (!stopHandlers.contains(handler)) {
			stopHandlers.add(handler);
		}
	}
	
	public void removeStopHandler(CBSActivityLifeCyclerHandler handler) {
		if (stopHandlers.contains(handler)) {
			stopHandlers.remove(handler);
		}
	}
	
	public static void addGlobalStopHandler(CBSActivityLifeCyclerHandler handler) {
		if (!globalStopHandlers.contains(handler)) {
			globalStopHandlers.add(handler);
		}
	}
	
	public static void removeGlobalStopHandler(CBSActivityLifeCyclerHandler handler) {
		if (globalStopHandlers.contains(handler)) {
			globalStopHandlers.remove(handler);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		for (CBSActivityLifeCyclerHandler handler : stopHandlers) {
			handler.handler(this);
		}
		for (CBSActivityLifeCyclerHandler handler : globalStopHandlers) {
			handler.handler(this);
		}
	}
	
	public void addDestroyHandler(CBSActivityLifeCyclerHandler handler) {
		if (!destroyHandlers.contains(handler)) {
			destroyHandlers.add(handler);
		}
	}
	
	public void removeDestroyHandler(CBSActivityLifeCyclerHandler handler) {
		if (destroyHandlers.contains(handler)) {
			destroyHandlers.remove(handler);
		}
	}
	
	public static void addGlobalDestroyHandler(CBSActivityLifeCyclerHandler handler) {
		if (!globalDestroyHandlers.contains(handler)) {
			globalDestroyHandlers.add(handler);
		}
	}
	
	public static void removeGlobalDestroyHandler(CBSActivityLifeCyclerHandler handler) {
		if (globalDestroyHandlers.contains(handler)) {
			globalDestroyHandlers.remove(handler);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Delayed tasks still pending are dropped, so none runs against the destroyed activity.
		delayedHandler.removeCallbacksAndMessages(null);
		// Removed here so exitApp no longer finishes this instance; destroy handlers then run with
		// the activity already out of the list.
		activities.remove(CBSActivity.this);
		for (CBSActivityLifeCyclerHandler handler : destroyHandlers) {
			handler.handler(this);
		}
		for (CBSActivityLifeCyclerHandler handler : globalDestroyHandlers) {
			handler.handler(this);
		}
	}
	
	public void addKeyDownHandler(CBSKeyEventHandler handler) {
		if (!keyDownHandlers.contains(handler)) {
			keyDownHandlers.add(handler);
		}
	}
	
	public void removeKeyDownHandler(CBSKeyEventHandler handler) {
		if (keyDownHandlers.contains(handler)) {
			keyDownHandlers.remove(handler);
		}
	}
	
	public static void addGlobalKeyDownHandler(CBSKeyEventHandler handler) {
		if (!globalKeyDownHandlers.contains(handler)) {
			globalKeyDownHandlers.add(handler);
		}
	}
	
	public static void removeGlobalKeyDownHandler(CBSKeyEventHandler handler) {
		if (globalKeyDownHandlers.contains(handler)) {
			globalKeyDownHandlers.remove(handler);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handlers are asked in turn, instance ones first; the first to return true consumes the
		// key, and later handlers and super.onKeyDown are skipped.
		boolean ret = false;
		for (CBSKeyEventHandler handler : keyDownHandlers) {
			ret = handler.keyEvent(keyCode, event);
			if (ret) {
				return true;
			}
		}
		for (CBSKeyEventHandler handler : globalKeyDownHandlers) {
			ret = handler.keyEvent(keyCode, event);
			if (ret) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void startActivity(Intent intent) {
		// Overriding the plain form means every ordinary startActivity call also gets the default
		// slide transition.
		startActivity(intent, getDefaultStartInAnim(), getDefaultStartOutAnim());
	}
	
	public void startActivity(Intent intent, int animin, int animout) {
		super.startActivity(intent);
		// overridePendingTransition has to follow the start or finish call directly to apply to
		// that transition.
		overridePendingTransition(animin, animout);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode, 
				getDefaultStartInAnim(), getDefaultStartOutAnim());
	}
	
	public void startActivityForResult(Intent intent, int requestCode, int animin, int animout) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(animin, animout);
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(getDefaultFinishInAnim(), getDefaultFinishOutAnim());
	}
	
	public void finish(int animin, int animout) {
		super.finish();
		overridePendingTransition(animin, animout);
	}
	
	/**
	 * true goes through the overridden finish and its default finish animations; false calls
	 * super.finish, leaving the system transition.
	 */
	public void finish(boolean hasAnimation) {
		if (hasAnimation) {
			finish();
		} else {
			super.finish();
		}
	}
	
	protected DelayedTaskHandler delayedHandler = new DelayedTaskHandler();
	
	/**
	 * The task's hashCode becomes the message what and the task itself its obj, with data attached
	 * as the message Bundle; delayedMS counts milliseconds from now, and 0 queues it behind
	 * messages already due.
	 */
	public void doDelayed(DelayedTask delayedTask, Bundle data, long delayedMS) {
		Message message = delayedHandler
				.obtainMessage(delayedTask.hashCode(), delayedTask);
		message.setData(data);
		delayedHandler.sendMessageDelayed(message, delayedMS);
	}
	
	public void doDelayed(DelayedTask delayedTask, Bundle data) {
		doDelayed(delayedTask, data, 0);
	}
	
	public void doDelayed(DelayedTask delayedTask, long delayedMS) {
		doDelayed(delayedTask,null, delayedMS);
	}
	
	public void doDelayed(DelayedTask delayedTask) {
		doDelayed(delayedTask, null, 0);
	}
	
	/**
	 * Removes every pending message whose what equals this task's hashCode, so all runs of the
	 * task scheduled through doDelayed are dropped at once; a run already under way is not
	 * affected.
	 */
	public void cancelDelayedTask(DelayedTask delayedTask) {
		delayedHandler.removeMessages(delayedTask.hashCode());
	}
	
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		
		// A fast, mostly horizontal fling to the right closes the activity
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Distances are absolute but velocityX keeps its sign, so only rightward flings
			// qualify. Example: dx 300 px, dy 40 px and velocityX 1500 px/s close the activity,
			// while the same swipe at 800 px/s, or leftward, falls through.
			float delX = Math.abs(e2.getX() - e1.getX());
			float delY = Math.abs(e2.getY() - e1.getY());
			if (delX > delY && velocityX > 1000) {
				finish();
				return true;
			}
			return false;
		}
	}

	private GestureDetector gestureDetector;
	
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When gestures are on and the detector reports the event handled, dispatch stops here;
		// otherwise normal dispatch runs, and enableGesture is checked first so the detector is
		// touched only when it was built.
		return enableGesture() && gestureDetector
				.onTouchEvent(ev) ? true : super.dispatchTouchEvent(ev);
	}
	
	protected void hideSoftInput() {
		InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// A focused view attached to a window is required, since its token names the window whose
		// keyboard is hidden; with no focus nothing happens.
		if (im != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	protected void showSoftInput(View view) {
		InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Focus is requested first because the input method shows for the focused view;
		// SHOW_IMPLICIT marks the request as not one the user asked for directly.
		view.requestFocus();
		if (im != null) {
			im.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}
	
	protected void exitApp() {
		// Each tracked activity is finished, and then System.exit(0) ends the process with status
		// 0.
		for (FragmentActivity activity : activities) {
			if (activity != null) {
				activity.finish();
			}
		}
		System.exit(0);
	}
	
}
