/*
 * Writes the clock's date and time files and checks that the screen shows their first lines
 * without the newline. It then checks that a missing time file shows as blank.
 */
package com.android.serviceModeApp;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RtcTimeTest {

    private static String shown() throws Exception {
        // Each call dials again and opens a new screen, so its onCreate rereads the files.
        return ((TextView) Dial.open(Dial.dial("0782")).findViewById(R.id.rtc_time)).getText().toString();
    }

    @Test
    public void showsTheRealTimeClockAndNothingForAClockThatCantBeRead() throws Exception {
        Path rtc = Files.createDirectories(Paths.get("/sys/class/rtc/rtc0"));
        Files.write(rtc.resolve("date"), "2026-12-12\n".getBytes());
        Files.write(rtc.resolve("time"), "06:51:30\n".getBytes());
        assertEquals(" RTC Date: 2026-12-12\n RTC Time: 06:51:30\n", shown());

        Files.delete(rtc.resolve("time"));
        assertEquals(" RTC Date: 2026-12-12\n RTC Time: \n", shown());
    }
}
