package com.renvivex.runtimecache;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RuntimeCacheTest {

    public static class NameItem extends RuntimeCacheItem {
        public Object getDefaultValue() { return ""; }
        public int getDataType() { return 5; }
        public boolean isSave() { return true; }
        public boolean isNotify() { return false; }
    }

    public static class SexItem extends RuntimeCacheItem {
        public Object getDefaultValue() { return 0; }
        public int getDataType() { return 3; }
        public boolean isSave() { return true; }
        public boolean isNotify() { return false; }
    }

    public static class DraftItem extends RuntimeCacheItem {
        public Object getDefaultValue() { return ""; }
        public int getDataType() { return 5; }
        public boolean isSave() { return false; }
        public boolean isNotify() { return false; }
    }

    @Test
    public void savedItemsSurviveANewInstanceOfTheSameName() {
        Context context = RuntimeEnvironment.getApplication();
        RuntimeCache cache = new RuntimeCache(context, "user1");
        assertEquals("", cache.getValue(NameItem.class));
        cache.setValue(NameItem.class, "张三");
        cache.setValue(SexItem.class, 2);
        cache.setValue(DraftItem.class, "草稿");

        RuntimeCache restarted = new RuntimeCache(context, "user1");
        assertEquals("张三", restarted.getValue(NameItem.class));
        assertEquals(2, restarted.getValue(SexItem.class));
        assertEquals("", restarted.getValue(DraftItem.class));
        assertEquals(0, new RuntimeCache(context, "user2").getValue(SexItem.class));

        restarted.reset(NameItem.class);
        assertEquals("", new RuntimeCache(context, "user1").getValue(NameItem.class));
        restarted.resetAll();
        assertEquals(0, new RuntimeCache(context, "user1").getValue(SexItem.class));
    }
}
