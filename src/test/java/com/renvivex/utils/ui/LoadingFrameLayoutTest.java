/*
 * Checks LoadingFrameLayout built by hand with an empty attribute set. Once its inflation step
 * runs, child 0 is a mask with a half-transparent black background. startLoading and stopLoading
 * switch isLoading and give the mask's spinner an animation.
 */
package com.renvivex.utils.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadingFrameLayoutTest {

    @Test
    public void maskShowsWhileLoading() {
        // The app's layouts set no mask color, so the framework's applies.
        LoadingFrameLayout layout = new LoadingFrameLayout(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        // Called by hand because no inflater builds this layout. The mask checked below exists
        // only after this call.
        layout.onFinishInflate();
        FrameLayout mask = (FrameLayout) layout.getChildAt(0);
        // 0x80000000 is alpha 0x80 (128 of 255) over black, roughly 50% opaque.
        assertEquals(0x80000000, ((ColorDrawable) mask.getBackground()).getColor());
        assertFalse(layout.isLoading());

        layout.startLoading();
        // Runs anything queued on the main looper before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(layout.isLoading());
        // The mask's first child is the spinner ImageView, which has an animation while loading.
        assertNotNull(((ImageView) mask.getChildAt(0)).getAnimation());

        layout.stopLoading();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(layout.isLoading());
    }
}
