package com.renvivex.utils.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvivex.utils.R;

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
    public void maskShowsWhileLoadingWithTheLayoutsColor() {
        Context context = RuntimeEnvironment.getApplication();
        LoadingFrameLayout layout = new LoadingFrameLayout(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.maskColor, "#ff0000ff").build());
        layout.onFinishInflate();
        FrameLayout mask = (FrameLayout) layout.getChildAt(0);
        ImageView icon = (ImageView) mask.getChildAt(0);
        assertEquals(0xff0000ff, ((ColorDrawable) mask.getBackground()).getColor());
        assertNotNull(icon.getDrawable());
        assertFalse(layout.isLoading());

        layout.startLoading();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(layout.isLoading());
        assertNotNull(icon.getAnimation());

        layout.stopLoading();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(layout.isLoading());

        // Without the attribute the framework's mask color applies.
        LoadingFrameLayout plain = new LoadingFrameLayout(context, Robolectric.buildAttributeSet().build());
        plain.onFinishInflate();
        assertEquals(0x80000000, ((ColorDrawable) plain.getChildAt(0).getBackground()).getColor());
    }
}
