/*
 * Checks DateUtils day counting against a date one year back. The version-update prompt must show
 * when the stored last-shown time is that old and not when it is now.
 */
package com.pelnetia.catchew.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    @Test
    public void versionPromptWaitsADayCountedAcrossNewYear() {
        Context app = RuntimeEnvironment.getApplication();
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // Rounding the millisecond gap over 86,400,000 absorbs an hour's clock shift, so 365.04
        // days counts as 365.
        long days = Math.round((System.currentTimeMillis() - lastYear.getTimeInMillis()) / 86400000.0);
        assertEquals(days, DateUtils.daysSince(lastYear));
        PrefUtils.putLong(app, "LAST TIME SHOW VERSION UP", lastYear.getTimeInMillis());
        assertTrue(DateUtils.shouldShowVersionUpdate(app));
        PrefUtils.putLong(app, "LAST TIME SHOW VERSION UP", System.currentTimeMillis());
        assertFalse(DateUtils.shouldShowVersionUpdate(app));
    }
}
