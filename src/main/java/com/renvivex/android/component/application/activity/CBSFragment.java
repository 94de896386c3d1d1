/*
 * Base fragment that lets callers hook handlers onto its start, resume, pause, stop and destroy
 * callbacks and onto activity results. It also plays slide transitions when launching activities
 * and runs tasks after a delay through a message handler. Each callback kind has a per-instance
 * list and a static list shared by every CBSFragment. Each overridden callback first calls the
 * superclass, then runs the instance handlers, then the global ones, each in the order they were
 * added. The launch and keyboard helpers go through the host activity, so they need the fragment
 * attached to a CBSActivity.
 */
package com.renvivex.android.component.application.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renvivex.android.component.application.R;
import com.renvivex.android.component.application.activity.delayedtask.DelayedTask;
import com.renvivex.android.component.application.activity.delayedtask.DelayedTaskHandler;
import com.renvivex.android.component.application.activity.handler.CBSActivityResultHandler;
import com.renvivex.android.component.application.activity.handler.CBSFragmentLifeCyclerHandler;

import java.util.ArrayList;
import java.util.List;

public class CBSFragment extends Fragment {

    /**
     * Static, so a handler added to any of these lists runs for every CBSFragment instance, in
     * each callback of that kind, until it is removed.
     */
    protected static List<CBSActivityResultHandler> globalActivityResultHandlers = new ArrayList<>();
    protected static List<CBSFragmentLifeCyclerHandler> globalResumeHandlers = new ArrayList<>();
    protected static List<CBSFragmentLifeCyclerHandler> globalStartHandlers = new ArrayList<>();
    protected static List<CBSFragmentLifeCyclerHandler> globalPauseHandlers = new ArrayList<>();
    protected static List<CBSFragmentLifeCyclerHandler> globalStopHandlers = new ArrayList<>();
    protected static List<CBSFragmentLifeCyclerHandler> globalDestroyHandlers = new ArrayList<>();

    /**
     * Per-instance lists, which each callback runs before the matching global list.
     */
    protected List<CBSActivityResultHandler> activityResultHandlers = new ArrayList<>();
    protected List<CBSFragmentLifeCyclerHandler> resumeHandlers = new ArrayList<>();
    protected List<CBSFragmentLifeCyclerHandler> startHandlers = new ArrayList<>();
    protected List<CBSFragmentLifeCyclerHandler> pauseHandlers = new ArrayList<>();
    protected List<CBSFragmentLifeCyclerHandler> stopHandlers = new ArrayList<>();
    protected List<CBSFragmentLifeCyclerHandler> destroyHandlers = new ArrayList<>();

    /**
     * Receives the messages posted by doDelayed; onDestroy clears everything still queued on it.
     */
    private final DelayedTaskHandler delayedHandler = new DelayedTaskHandler();

    /**
     * 可以通过继承的方式重写它
     *
     * @return 跳转下一Activity的动画ID
     */
    protected int getDefaultStartInAnim() {
        return R.anim.cbs_slide_in_right;
    }

    /**
     * 可以通过继承的方式重写它
     *
     * @return 跳转下一Activity的动画ID
     */
    protected int getDefaultStartOutAnim() {
        return R.anim.cbs_slide_out_left;
    }

    /**
     * 可以通过继承的方式重写它
     *
     * @return 返回上一Activity的动画ID
     */
    protected int getDefaultFinishInAnim() {
        return R.anim.cbs_slide_in_left;
    }

    /**
     * 可以通过继承的方式重写它
     *
     * @return 返回上一Activity的动画ID
     */
    protected int getDefaultFinishOutAnim() {
        return R.anim.cbs_slide_out_right;
    }


    /**
     * 获取上层的Activity
     */
    public CBSActivity getCBSActivity() {
        return (CBSActivity) getActivity();
    }

    /**
     * 过场动画 左右转场
     */
    @Override
    public void startActivity(Intent intent) {
        // Uses the overridable default pair, cbs_slide_in_right for the entering screen and
        // cbs_slide_out_left for the leaving one, unless a subclass returns other ids.
        startActivity(intent, getDefaultStartInAnim(), getDefaultStartOutAnim());
    }

    /**
     * 自定义转场动画
     */
    public void startActivity(Intent intent, int animin, int animout) {
        // overridePendingTransition only affects a transition when called right after the activity
        // is started, so it follows this call directly.
        super.startActivity(intent);
        // getCBSActivity casts the host, so a host that is not a CBSActivity throws
        // ClassCastException, and a detached fragment with a null host throws NullPointerException
        // here.
        getCBSActivity().overridePendingTransition(animin, animout);
    }

    /**
     * 过场动画 左右转场
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode, getDefaultStartInAnim(), getDefaultStartOutAnim());
    }

    /**
     * 自定义转场动画
     */
    public void startActivityForResult(Intent intent, int requestCode,
                                       int animin, int animout) {
        // Same order as startActivity; the result later comes back through onActivityResult below,
        // which passes it to the registered result handlers.
        super.startActivityForResult(intent, requestCode);
        getCBSActivity().overridePendingTransition(animin, animout);
    }


    /**
     * 执行延期任务
     *
     * @param data      传递数据
     * @param delayedMS 延期时间（毫秒）
     */
    public void doDelayed(DelayedTask task, Bundle data, long delayedMS) {
        // The task travels as the message object, with what set to 0; data may be null, as the
        // shorter overloads pass.
        Message msg = delayedHandler.obtainMessage(0, task);
        msg.setData(data);
        // A delay of 0 still only queues the message, so the task runs on a later turn of the
        // message loop and never inside this call; Handler treats a negative delay as 0.
        delayedHandler.sendMessageDelayed(msg, delayedMS);
    }

    public void addResumeHandler(CBSFragmentLifeCyclerHandler handler) {
        // contains compares with equals, so adding an equal handler twice keeps one copy; every
        // add method here follows the same rule, which keeps each list free of duplicates.
        if (!resumeHandlers.contains(handler)) {
            resumeHandlers.add(handler);
        }
    }

    public void removeResumeHandler(CBSFragmentLifeCyclerHandler handler) {
        // Because the add methods never store duplicates, remove drops the only copy; an unknown
        // handler leaves the list unchanged.
        if (resumeHandlers.contains(handler)) {
            resumeHandlers.remove(handler);
        }
    }

    public static void addGlobalResumeHandler(CBSFragmentLifeCyclerHandler handler) {
        // One call registers the handler for all fragments at once, and the static list keeps it
        // reachable until removeGlobalResumeHandler is called.
        if (!globalResumeHandlers.contains(handler)) {
            globalResumeHandlers.add(handler);
        }
    }

    public static void removeGlobalResumeHandler(CBSFragmentLifeCyclerHandler handler) {
        if (globalResumeHandlers.contains(handler)) {
            globalResumeHandlers.remove(handler);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A handler must not add to or remove from the list being walked, since the ArrayList
        // iterator behind this for-each would then throw ConcurrentModificationException.
        for (CBSFragmentLifeCyclerHandler handler : resumeHandlers) {
            handler.handler(this);
        }
        for (CBSFragmentLifeCyclerHandler handler : globalResumeHandlers) {
            handler.handler(this);
        }
    }

    public void addStartHandler(CBSFragmentLifeCyclerHandler handler) {
        if (!startHandlers.contains(handler)) {
            startHandlers.add(handler);
        }
    }

    public void removeStartHandler(CBSFragmentLifeCyclerHandler handler) {
        if (startHandlers.contains(handler)) {
            startHandlers.remove(handler);
        }
    }

    public static void addGlobalStartHandler(CBSFragmentLifeCyclerHandler handler) {
        if (!globalStartHandlers.contains(handler)) {
            globalStartHandlers.add(handler);
        }
    }

    public static void removeGlobalStartHandler(CBSFragmentLifeCyclerHandler handler) {
        if (globalStartHandlers.contains(handler)) {
            globalStartHandlers.remove(handler);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Same dispatch order as onResume: superclass first, then instance handlers, then global
        // handlers.
        for (CBSFragmentLifeCyclerHandler handler : startHandlers) {
            handler.handler(this);
        }
        for (CBSFragmentLifeCyclerHandler handler : globalStartHandlers) {
            handler.handler(this);
        }
    }

    public void addPauseHandler(CBSFragmentLifeCyclerHandler handler) {
        if (!pauseHandlers.contains(handler)) {
            pauseHandlers.add(handler);
        }
    }

    public void removePauseHandler(CBSFragmentLifeCyclerHandler handler) {
        if (pauseHandlers.contains(handler)) {
            pauseHandlers.remove(handler);
        }
    }

    public static void addGlobalPauseHandler(CBSFragmentLifeCyclerHandler handler) {
        if (!globalPauseHandlers.contains(handler)) {
            globalPauseHandlers.add(handler);
        }
    }

    public static void removeGlobalPauseHandler(CBSFragmentLifeCyclerHandler handler) {
        if (globalPauseHandlers.contains(handler)) {
            globalPauseHandlers.remove(handler);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Handlers run only after super.onPause has returned.
        for (CBSFragmentLifeCyclerHandler handler : pauseHandlers) {
            handler.handler(this);
        }
        for (CBSFragmentLifeCyclerHandler handler : globalPauseHandlers) {
            handler.handler(this);
        }
    }


    public void addStopHandler(CBSFragmentLifeCyclerHandler handler) {
        if (!stopHandlers.contains(handler)) {
            stopHandlers.add(handler);
        }
    }

    public void removeStopHandler(CBSFragmentLifeCyclerHandler handler) {
        if (stopHandlers.contains(handler)) {
            stopHandlers.remove(handler);
        }
    }

    public static void addGlobalStopHandler(CBSFragmentLifeCyclerHandler handler) {
        if (!globalStopHandlers.contains(handler)) {
            globalStopHandlers.add(handler);
        }
    }

    public static void removeGlobalStopHandler(CBSFragmentLifeCyclerHandler handler) {
        if (globalStopHandlers.contains(handler)) {
            globalStopHandlers.remove(handler);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        for (CBSFragmentLifeCyclerHandler handler : stopHandlers) {
            handler.handler(this);
        }
        for (CBSFragmentLifeCyclerHandler handler : globalStopHandlers) {
            handler.handler(this);
        }
    }


    public void addDestroyHandler(CBSFragmentLifeCyclerHandler handler) {
        if (!destroyHandlers.contains(handler)) {
            destroyHandlers.add(handler);
        }
    }

    public void removeDestroyHandler(CBSFragmentLifeCyclerHandler handler) {
        if (destroyHandlers.contains(handler)) {
            destroyHandlers.remove(handler);
        }
    }

    public static void addGlobalDestroyHandler(CBSFragmentLifeCyclerHandler handler) {
        if (!globalDestroyHandlers.contains(handler)) {
            globalDestroyHandlers.add(handler);
        }
    }

    public static void removeGlobalDestroyHandler(CBSFragmentLifeCyclerHandler handler) {
        if (globalDestroyHandlers.contains(handler)) {
            globalDestroyHandlers.remove(handler);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Delayed tasks still pending are dropped, so none runs against the destroyed fragment.
        delayedHandler.removeCallbacksAndMessages(null);
        // Each destroy handler receives this fragment after super.onDestroy, so it sees a fragment
        // that is already destroyed.
        for (CBSFragmentLifeCyclerHandler handler : destroyHandlers) {
            handler.handler(this);
        }
        for (CBSFragmentLifeCyclerHandler handler : globalDestroyHandlers) {
            handler.handler(this);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every handler receives every result with no filtering by requestCode, so each handler
        // must check for the request code it issued itself.
        for (CBSActivityResultHandler handler : activityResultHandlers) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
        for (CBSActivityResultHandler handler : globalActivityResultHandlers) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 执行延期任务
     * 默认延期时间为0ms
     */
    public void doDelayed(DelayedTask task, Bundle data) {
        // With a delay of 0 the task is still queued on the handler and does not run inline.
        doDelayed(task, data, 0);
    }

    /**
     * 执行延期任务
     *
     * @param delayedMS 延期时间（毫秒）
     */
    public void doDelayed(DelayedTask task, long delayedMS) {
        // Passes a null Bundle, so the message carries no extra data.
        doDelayed(task, null, delayedMS);
    }

    /**
     * 执行延期任务
     */
    public void doDelayed(DelayedTask task) {
        // Queues the task with no data and no delay.
        doDelayed(task, null, 0);
    }

    /**
     * 隐藏键盘
     */
    protected void hideSoftInput() {
        // Delegates to the host CBSActivity, so like startActivity it needs the fragment attached
        // to one.
        getCBSActivity().hideSoftInput();
    }

    /**
     * 显示键盘
     */
    protected void showSoftInput(View view) {
        getCBSActivity().showSoftInput(view);
    }
}
