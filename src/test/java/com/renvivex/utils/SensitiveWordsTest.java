/*
 * Checks that SensitiveWords, once init has loaded its list with the application context, returns
 * the listed word a text contains and null for a text containing none.
 */
package com.renvivex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SensitiveWordsTest {

    @Test
    public void verifyNamesTheFirstListedWordFound() {
        // init must come before verify; the list is loaded here.
        SensitiveWords.init(RuntimeEnvironment.getApplication());
        assertEquals("赌博", SensitiveWords.verify("宿舍里有人赌博"));
        assertNull(SensitiveWords.verify("报修宿舍水管"));
    }
}
