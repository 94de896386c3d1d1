package com.renvivex.application.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CBSActivityTest {

    public static class TestActivity extends CBSActivity {
    }

    @Test
    public void handlersRunOnceEachInLifecycleOrder() {
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).create();
        TestActivity activity = controller.get();
        final List<String> calls = new ArrayList<>();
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

        controller.start().resume();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        activity.removeResumeHandler(resume);
        controller.pause().resume().pause().stop().destroy();

        assertEquals(Arrays.asList("resume", "key82", "result7", "pause", "pause", "destroy"), calls);
    }

    @Test
    public void startAndFinishSlideWithTheFrameworkAnimations() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.startActivity(new Intent(activity, TestActivity.class));
        assertEquals("anim:cbs_slide_in_right", name(activity, shadow.getPendingTransitionEnterAnimationResourceId()));
        assertEquals("anim:cbs_slide_out_left", name(activity, shadow.getPendingTransitionExitAnimationResourceId()));

        activity.finish();
        assertEquals("anim:cbs_slide_in_left", name(activity, shadow.getPendingTransitionEnterAnimationResourceId()));
        assertEquals("anim:cbs_slide_out_right", name(activity, shadow.getPendingTransitionExitAnimationResourceId()));
    }

    private static String name(Activity activity, int id) {
        return activity.getResources().getResourceTypeName(id) + ":" + activity.getResources().getResourceEntryName(id);
    }
}
