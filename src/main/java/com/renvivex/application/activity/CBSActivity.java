/*
 * Base activity that lets other code hook into its lifecycle, activity results and key presses by
 * registering handlers in per-event lists, and that applies slide transitions to the starts and
 * finishes it performs. A static list tracks each live instance from onCreate until onDestroy, so
 * exitApp can finish them all before ending the process. When gestures are enabled, every touch
 * first passes through a detector, and a fast rightward horizontal fling finishes the activity.
 * Subclasses change this behaviour by overriding the animation getters and enableGesture.
 */
package com.renvivex.application.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.renvivex.application.CBSApplication;
import com.renvivex.application.R;

import java.util.ArrayList;
import java.util.List;

public abstract class CBSActivity extends FragmentActivity {
    private GestureDetector gestureDetector;
    /**
     * Shared by every instance of every subclass, and holds each activity from its onCreate to its
     * onDestroy.
     */
    private static List<FragmentActivity> activities = new ArrayList<>();
    /**
     * Each handler list holds a given handler at most once, because the add methods skip any
     * handler already present by equals.
     */
    protected List<CBSActivityResultHandler> activityResultHandlers = new ArrayList<>();
    protected List<CBSLifeCyclerHandler> resumeHandlers = new ArrayList<>();
    protected List<CBSLifeCyclerHandler> pauseHandlers = new ArrayList<>();
    protected List<CBSLifeCyclerHandler> destroyHandlers = new ArrayList<>();
    protected List<CBSKeyEventHandler> keyDownHandlers = new ArrayList<>();

    /**
     * These four getters give the animations that startActivity, startActivityForResult and finish
     * use when none are passed in; subclasses override them to change the transitions.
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
     * Checked both in onCreate, where the detector is built, and in dispatchTouchEvent, where the
     * detector is used.
     */
    protected boolean enableGesture() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (enableGesture()) {
            gestureDetector = new GestureDetector(this,
                    new MyGestureListener());
        }
        // Registered here so that exitApp can reach this instance.
        activities.add(this);
    }

    public void addResumeHandler(CBSLifeCyclerHandler handler) {
        if (!resumeHandlers.contains(handler)) {
            resumeHandlers.add(handler);
        }
    }

    public void removeResumeHandler(CBSLifeCyclerHandler handler) {
        if (resumeHandlers.contains(handler)) {
            resumeHandlers.remove(handler);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (CBSLifeCyclerHandler handler : resumeHandlers) {
            handler.handler();
        }
        // The resume handlers have already run by this point. The listener hears onEnterForeground
        // only when the flag was false, so going from one resumed activity to the next does not
        // notify it again.
        if (!CBSApplication.isForeground()) {
            CBSApplication.setIsForeground(true);
            if (CBSApplication.getListener() != null) {
                CBSApplication.getListener().onEnterForeground(this);
            }
        }
    }

    public void addPauseHandler(CBSLifeCyclerHandler handler) {
        if (!pauseHandlers.contains(handler)) {
            pauseHandlers.add(handler);
        }
    }

    public void removePauseHandler(CBSLifeCyclerHandler handler) {
        if (pauseHandlers.contains(handler)) {
            pauseHandlers.remove(handler);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (CBSLifeCyclerHandler handler : pauseHandlers) {
            handler.handler();
        }
    }

    public void addDestroyHandler(CBSLifeCyclerHandler handler) {
        if (!destroyHandlers.contains(handler)) {
            destroyHandlers.add(handler);
        }
    }

    public void removeDestroyHandler(CBSLifeCyclerHandler handler) {
        if (destroyHandlers.contains(handler)) {
            destroyHandlers.remove(handler);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered before the handlers run, so exitApp no longer finishes this instance.
        activities.remove(this);
        for (CBSLifeCyclerHandler handler : destroyHandlers) {
            handler.handler();
        }
    }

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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A copy is walked, so a handler may remove itself while it runs.
        for (CBSActivityResultHandler handler : new ArrayList<>(activityResultHandlers)) {
            handler.onActivityResult(requestCode, resultCode, data);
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handlers are asked in registration order. The first one that returns true consumes the
        // key, so later handlers and the default handling, such as Back, are skipped.
        for (CBSKeyEventHandler handler : keyDownHandlers) {
            if (handler.keyEvent(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // overridePendingTransition must come straight after the start call for it to apply to
        // this transition.
        overridePendingTransition(getDefaultStartInAnim(), getDefaultStartOutAnim());
    }

    public void startActivity(Intent intent, int animin, int animout) {
        super.startActivity(intent);
        overridePendingTransition(animin, animout);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Routes through the four-argument overload so that the default slide animations apply.
        startActivityForResult(intent, requestCode, getDefaultStartInAnim(), getDefaultStartOutAnim());
    }

    public void startActivityForResult(Intent intent, int requestCode, int animin, int animout) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(animin, animout);
    }

    @Override
    public void finish() {
        super.finish();
        // Called straight after super.finish so the default finish animations replace the system
        // transition.
        overridePendingTransition(getDefaultFinishInAnim(), getDefaultFinishOutAnim());
    }

    public void finish(int animin, int animout) {
        super.finish();
        overridePendingTransition(animin, animout);
    }

    /**
     * Passing true uses the default finish animations; passing false calls the framework finish
     * and leaves the system transition unchanged.
     */
    public void finish(boolean animation) {
        if (animation) {
            finish();
        } else {
            super.finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (enableGesture()) {
            // A consumed gesture, which here means a fling that finished the activity, stops the
            // event from reaching any view.
            if (gestureDetector.onTouchEvent(ev))
                return true;
        }
        return super.dispatchTouchEvent(ev);
    }


    protected void exitApp() {
        for (FragmentActivity activity : activities) {
            if (activity != null) {
                activity.finish();
            }
        }
        // Ends the whole process with status 0 right after asking each tracked activity to finish.
        System.exit(0);
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            float x = Math.abs(e2.getX() - e1.getX());
            float y = Math.abs(e2.getY() - e1.getY());
            // Fires only for a mostly horizontal fling moving right faster than 1000 pixels per
            // second. For example, a drag from x=100 to x=400 with y changing by 50 and velocityX
            // 1500 finishes the activity, while a leftward fling has a negative velocityX and is
            // ignored.
            if (x > y && velocityX > 1000) {
                finish();
                return true;
            }
            return false;
        }
    }
}
