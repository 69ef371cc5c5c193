/*
 * Checks the 0228 screen against battery values written under /sys/class/power_supply/battery. It
 * checks the first readings and the two-second refresh, then the settings and test-mode file the
 * screen changes while shown and what it writes once stopped.
 */
package com.android.serviceModeApp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BatteryStatusTest {

    private static final Path BATTERY = Paths.get("/sys/class/power_supply/battery");

    private static void write(String file, String value) throws Exception {
        Files.write(BATTERY.resolve(file), value.getBytes());
    }

    private static String read(String file) throws Exception {
        return new String(Files.readAllBytes(BATTERY.resolve(file)));
    }

    @Before
    public void battery() throws Exception {
        // Runs before each test so both start from the same readings; batt_v_f_adc is removed
        // rather than written, and the screen is expected to show 0 for it.
        Files.createDirectories(BATTERY);
        Files.deleteIfExists(BATTERY.resolve("batt_v_f_adc"));
        write("batt_vol", "3900");
        write("fg_soc", "87");
        write("batt_temp", "365");
        write("batt_temp_adc", "410");
        write("batt_chg_current_aver", "450");
    }

    @Test
    public void showsTheBatteryEveryTwoSeconds() throws Exception {
        Activity activity = Dial.open(Dial.dial("0228"));
        TextView status = activity.findViewById(R.id.view_status);
        // Temperature is kept in tenths of a degree: 365 is shown as 36.5.
        assertEquals(" Voltage:  3900 (mV) \n VF ADC:  0\n SOC Level: 87 (%)\n Temperature: 36.5 ('C)\n"
                + " Temp ADC: 410\n Batt ICHG current: 450\n", status.getText().toString());

        write("batt_vol", "3800");
        // Two seconds of looper time let one refresh run, which rereads batt_vol; only the first
        // line is compared.
        Dial.run(2);
        assertEquals(" Voltage:  3800 (mV) ", status.getText().toString().split("\n")[0]);
    }

    @Test
    public void setsTheScreenAndTestModeWhileShownAndPutsThemBack() throws Exception {
        // Any activity's resolver reaches the same system settings; known starting values are put
        // there so that the restore can be checked.
        ContentResolver settings = Robolectric.buildActivity(Activity.class).get().getContentResolver();
        Settings.System.putInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 100);

        ActivityController<BatteryStatus> battery =
                Robolectric.buildActivity(BatteryStatus.class, Dial.dial("0228")).setup();
        assertEquals("1", read("batt_test_mode"));
        assertEquals(-1, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(20, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(0, Settings.System.getInt(settings, "end_button_behavior"));

        battery.pause().stop();
        assertEquals("0", read("batt_test_mode"));
        assertEquals(60000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(100, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        // end_button_behavior was never set before the screen opened, so 2 is a value the screen
        // writes on stop, not one it restores.
        assertEquals(2, Settings.System.getInt(settings, "end_button_behavior"));
    }
}
