/*
 * Checks the behaviour shared by two CBSActivity base classes, the one in this package and the one
 * in the component package. It covers the lifecycle, key and result handler lists, slide
 * animations on start and finish, delayed tasks dropped on destroy, and fullscreen loading
 * screens. Empty subclasses let Robolectric build each base as a concrete activity. The plain
 * Android Application is used, so no app-level setup runs.
 */
package com.renvivex.application.activity;

import static android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.renvivex.android.component.application.activity.CBSFragment;
import com.renvivex.android.component.application.activity.delayedtask.DelayedTask;
import com.renvivex.android.component.application.activity.handler.CBSActivityResultHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CBSActivityTest {

    /**
     * Empty subclass of this package's base, only so it can be built.
     */
    public static class TestActivity extends CBSActivity {
    }

    /**
     * The component package's base, named in full because its simple name matches the one in this
     * package.
     */
    public static class ComponentActivity extends com.renvivex.android.component.application.activity.CBSActivity {
    }

    @Test
    public void handlersRunOnceEachInLifecycleOrder() {
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).create();
        TestActivity activity = controller.get();
        final List<String> calls = new ArrayList<>();
        // The same handler object is added twice; the expected list holds one resume, so
        // duplicates are ignored.
        CBSLifeCyclerHandler resume = () -> calls.add("resume");
        activity.addResumeHandler(resume);
        activity.addResumeHandler(resume);
        activity.addPauseHandler(() -> calls.add("pause"));
        activity.addDestroyHandler(() -> calls.add("destroy"));
        activity.addKeyDownHandler((keyCode, event) -> {
            calls.add("key" + keyCode);
            return true;
        });
        activity.addActivityResultHandler((requestCode, resultCode, data) -> calls.add("result" + requestCode));

        // create has already run, so handlers added after it still see this first resume.
        controller.start().resume();
        // KEYCODE_MENU is 82, which gives key82; onKeyDown returns true because the handler did.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        // After removal, the later resume adds nothing, while each of the two pauses still records
        // an entry.
        activity.removeResumeHandler(resume);
        controller.pause().resume().pause().stop().destroy();

        // Stop adds nothing because no stop handler exists, and destroy comes last.
        assertEquals(Arrays.asList("resume", "key82", "result7", "pause", "pause", "destroy"), calls);
    }

    @Test
    public void startAndFinishSlideWithTheFrameworkAnimations() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.startActivity(new Intent(activity, TestActivity.class));
        // The pending-transition resource ids are turned into type:name strings, so the test does
        // not depend on generated id values.
        assertEquals("anim:cbs_slide_in_right", name(activity, shadow.getPendingTransitionEnterAnimationResourceId()));
        assertEquals("anim:cbs_slide_out_left", name(activity, shadow.getPendingTransitionExitAnimationResourceId()));

        activity.finish();
        assertEquals("anim:cbs_slide_in_left", name(activity, shadow.getPendingTransitionEnterAnimationResourceId()));
        assertEquals("anim:cbs_slide_out_right", name(activity, shadow.getPendingTransitionExitAnimationResourceId()));
    }

    @Test
    public void oneShotResultHandlersMayRemoveThemselves() {
        final TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        final ComponentActivity component = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        // Each handler removes itself while it is being called, so the handler list must tolerate
        // removal during dispatch.
        activity.addActivityResultHandler(new com.renvivex.application.activity.CBSActivityResultHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                calls.add("activity" + requestCode);
                activity.removeActivityResultHandler(this);
            }
        });
        component.addActivityResultHandler(new CBSActivityResultHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                calls.add("component" + requestCode);
                component.removeActivityResultHandler(this);
            }
        });

        // Two rounds per activity: the first result reaches each handler and the second finds it
        // gone, leaving one entry per activity.
        for (Activity screen : new Activity[]{activity, component, activity, component}) {
            screen.startActivityForResult(new Intent(Intent.ACTION_PICK), 7);
            // receiveResult delivers a result for the intent just started, as if the picked page
            // had answered.
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        }
        assertEquals(Arrays.asList("activity7", "component7"), calls);
    }

    @Test
    public void delayedTaskDoesNotRunAfterDestroy() {
        ActivityController<ComponentActivity> controller = Robolectric.buildActivity(ComponentActivity.class).setup();
        final List<String> calls = new ArrayList<>();
        // The cast fixes which functional type the lambda becomes.
        controller.get().doDelayed((DelayedTask) bundle -> calls.add("task"), 1000);
        CBSFragment fragment = new CBSFragment();
        // The fragment is added and the transaction run at once, so it is attached before its task
        // is scheduled.
        controller.get().getSupportFragmentManager().beginTransaction().add(fragment, "f").commit();
        controller.get().getSupportFragmentManager().executePendingTransactions();
        fragment.doDelayed((DelayedTask) bundle -> calls.add("fragment task"), 1000);
        controller.pause().stop().destroy();
        // Two seconds passes the one-second delay of both tasks, so any task still scheduled would
        // have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void loadingScreensAreFullscreen() {
        // The dex install (which ends the process) is not run here.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
        });
        for (Class<? extends Activity> screen : Arrays.asList(CBSLoadResActivity.class,
                com.renvivex.android.component.application.activity.CBSLoadResActivity.class)) {
            Activity loading = Robolectric.buildActivity(screen).create().get();
            // Masking both flags and expecting only FLAG_FULLSCREEN requires fullscreen to be set
            // and force-not-fullscreen to be clear.
            assertEquals(FLAG_FULLSCREEN, loading.getWindow().getAttributes().flags & (FLAG_FULLSCREEN | FLAG_FORCE_NOT_FULLSCREEN));
        }
    }

    private static String name(Activity activity, int id) {
        return activity.getResources().getResourceTypeName(id) + ":" + activity.getResources().getResourceEntryName(id);
    }
}
