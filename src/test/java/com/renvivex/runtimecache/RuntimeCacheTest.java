/*
 * Checks RuntimeCache, which stores values keyed by a class under the name passed at construction.
 * Saved values reappear in a new instance of the same name but not under another name. Unset items
 * give their defaults, and reset and resetAll clear what is stored.
 */
package com.renvivex.runtimecache;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.norsalin.campuslife.cache.SexCache;
import com.norsalin.campuslife.cache.UsernameCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RuntimeCacheTest {

    @Test
    public void savedItemsSurviveANewInstanceOfTheSameName() {
        Context context = RuntimeEnvironment.getApplication();
        RuntimeCache cache = new RuntimeCache(context, "user1");
        // Relies on "user1" having nothing stored yet, so the default comes back.
        assertEquals("", cache.getValue(UsernameCache.class));
        cache.setValue(UsernameCache.class, "张三");
        cache.setValue(SexCache.class, 2);

        // A new instance has only the stored data to go on, so both values must have been written
        // through by setValue.
        RuntimeCache restarted = new RuntimeCache(context, "user1");
        assertEquals("张三", restarted.getValue(UsernameCache.class));
        assertEquals(2, restarted.getValue(SexCache.class));
        // "user2" shares nothing with "user1" and gets SexCache's default.
        assertEquals(0, new RuntimeCache(context, "user2").getValue(SexCache.class));

        // reset on one instance is seen by a newly built one, so it clears the stored value, not
        // just an in-memory copy.
        restarted.reset(UsernameCache.class);
        assertEquals("", new RuntimeCache(context, "user1").getValue(UsernameCache.class));
        restarted.resetAll();
        assertEquals(0, new RuntimeCache(context, "user1").getValue(SexCache.class));
    }
}
