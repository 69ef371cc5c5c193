/*
 * Checks the 9900 screen over the dump files in /data/log. Copy to data lists their sizes and
 * enables the copy buttons, the debug-log and ramdump buttons step through modem state, and each
 * copy button sends its kind of file to /sdcard. click presses a button, runs the looper and
 * returns that button's label afterwards.
 */
package com.android.serviceModeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SysDumpTest {

    private static final Path LOG = Paths.get("/data/log");
    private Activity sys;

    private String click(int id) {
        sys.findViewById(id).performClick();
        Dial.run(0);
        return ((Button) sys.findViewById(id)).getText().toString();
    }

    @Before
    public void dial() throws Exception {
        // The folder's direct entries are deleted, so each test starts with /data/log holding only
        // what it writes.
        for (File file : Files.createDirectories(LOG).toFile().listFiles()) {
            file.delete();
        }
        sys = Dial.open(Dial.dial("9900"));
        Dial.run(0);
    }

    @Test
    public void copyDataShowsTheDumpSizesThenEnablesTheCopies() throws Exception {
        Files.write(LOG.resolve("dumpState_Watchdog.log"), new byte[3 * 1024]);
        assertFalse(sys.findViewById(R.id.copy_logcat).isEnabled());

        click(R.id.copy_to_data2);
        // 3 × 1024 bytes are listed as 3Kb.
        assertTrue(Dial.dialogMessage().endsWith("dumpState_Watchdog.log(3Kb)\n"));
        assertTrue(sys.findViewById(R.id.copy_logcat).isEnabled());
        assertTrue(sys.findViewById(R.id.copy_dumpstate).isEnabled());
        assertTrue(sys.findViewById(R.id.copy_dumpsys).isEnabled());

        click(R.id.exit);
        assertTrue(sys.isFinishing());
    }

    @Test
    public void theDebugLogAndRamdumpLabelsFollowTheModem() {
        // The starting label is read, not assumed; each press must flip it, and two presses bring
        // it back.
        String debug = ((Button) sys.findViewById(R.id.dbg_state)).getText().toString();
        assertTrue(debug, debug.endsWith("able debug log"));
        String other = debug.startsWith("Enable") ? "Disable debug log" : "Enable debug log";
        assertEquals(other, click(R.id.dbg_state));
        assertEquals(debug, click(R.id.dbg_state));

        String[] modes = {"Ramdump Mode Disabled/LOW", "Ramdump Mode Enabled/MID", "Ramdump Mode Enabled/HIGH"};
        int mode = java.util.Arrays.asList(modes).indexOf(((Button) sys.findViewById(R.id.ramdump_mode)).getText());
        for (int i = 1; i <= 3; i++) {
            // The three labels cycle in order: starting from Enabled/HIGH at index 2, the presses
            // give LOW, MID and HIGH again.
            assertEquals(modes[(mode + i) % 3], click(R.id.ramdump_mode));
        }
    }

    @Test
    public void copiesEachKindOfDumpToTheSdCard() throws Exception {
        String[] names = {"main_1.log", "main.txt", "dumpstate_1.log", "dumpState_2.log", "dumpSys_1.log",
            "dumpState_Watchdog.log"};
        for (String name : names) {
            // Each file holds its own name, so every copy on /sdcard can be matched to its source.
            Files.write(LOG.resolve(name), name.getBytes());
            Files.deleteIfExists(Paths.get("/sdcard", name));
        }
        click(R.id.copy_watchdogdumpstate);
        assertEquals("rw-------", PosixFilePermissions.toString(
                Files.getPosixFilePermissions(LOG.resolve("dumpState_Watchdog.log"))));
        click(R.id.copy_logcat);
        // Only main_1.log is counted; this button leaves main.txt alone.
        assertEquals("Logcat: 1 files copied to SD card !!", Dial.dialogMessage());
        click(R.id.copy_dumpstate);
        // dumpstate_1.log, dumpState_2.log and dumpState_Watchdog.log make three, so both
        // spellings of dumpstate count.
        assertEquals("Logcat: 3 files copied to SD card !!", Dial.dialogMessage());
        click(R.id.copy_dumpsys);

        // The copies take their sources away: only main.txt, which no button copies, is left in
        // /data/log.
        assertEquals(java.util.Arrays.asList("main.txt"), java.util.Arrays.asList(LOG.toFile().list()));
        for (String name : names) {
            if (!name.equals("main.txt")) {
                assertEquals(name, new String(Files.readAllBytes(Paths.get("/sdcard", name))));
            }
        }
    }
}
