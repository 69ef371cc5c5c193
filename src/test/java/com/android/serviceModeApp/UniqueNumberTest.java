/*
 * Checks that the 03 screen's second preference shows the number the modem answers, set here
 * through the unique.number system property, and None when no number comes back.
 */
package com.android.serviceModeApp;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UniqueNumberTest {

    private static CharSequence shown() throws Exception {
        PreferenceActivity activity = (PreferenceActivity) Dial.open(Dial.dial("03"));
        Dial.run(0);
        return activity.getPreferenceScreen().getPreference(1).getTitle();
    }

    @Test
    public void showsTheModemsNumberOrNone() throws Exception {
        System.setProperty("unique.number", "R21A3B4C5D");
        assertEquals("R21A3B4C5D", shown());

        System.clearProperty("unique.number");
        assertEquals("None", shown());
    }
}
