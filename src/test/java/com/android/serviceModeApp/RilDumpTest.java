/*
 * Exercises the 745 screen against the modem model. @Before opens the screen and presses copy to
 * data, whose request makes the modem write its radio log to /data/dump_<time>.log, named by
 * Sec_Ril_Dump.getRilDumpTime. The tests check the copy, the SD-card copy, the log viewer with its
 * find and line count, the failure dialogs and the file list.
 */
package com.android.serviceModeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RilDumpTest {

    private Activity ril;
    private Path dump;

    @Before
    public void copyToData() throws Exception {
        ril = Dial.open(Dial.dial("745"));
        ril.findViewById(R.id.copy_to_data).performClick();
        dump = Paths.get("/data/dump_" + Sec_Ril_Dump.getRilDumpTime() + ".log");
    }

    private static Activity next() throws Exception {
        return Dial.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static TextView logOf(Activity view) throws Exception {
        TextView log = view.findViewById(R.id.ril_log);
        // Polls up to 100 times 20 ms, about two seconds; sleeping as well as running the looper
        // gives work outside the looper's due tasks time to fill the text.
        for (int i = 0; i < 100 && log.length() == 0; i++) {
            Thread.sleep(20);
            Dial.run(0);
        }
        return log;
    }

    private static String find(Activity view, String text) {
        // Opens the Find text dialog, types into its EditText, presses OK and returns the message
        // of the dialog that answers.
        Dial.menu(view, "Find text");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(text);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Dial.run(0);
        return Dial.dialogMessage();
    }

    @Test
    public void copiesTheDumpToTheSdCardAndShowsItsLines() throws Exception {
        // No dialog yet: the copy result shows only once the looper delivers the modem's reply.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Dial.run(0);
        assertTrue(Dial.dialogMessage().startsWith("Copy success!"));
        assertTrue(Dial.dialogMessage().endsWith("Saved Location :\n" + dump));
        String time = Sec_Ril_Dump.getRilDumpTime();
        String request = "07 03 07";
        // Rebuilds the dump request from the bytes 07 03 07, then the month, day, hour and minute
        // of the time string. Each field is parsed as decimal and written as two hex digits, so a
        // minute of 51 becomes 33.
        for (int i = 4; i < 12; i += 2) {
            request += String.format(" %02X", Integer.parseInt(time.substring(i, i + 2)));
        }
        String log = new String(Files.readAllBytes(dump));
        List<String> lines = Arrays.asList(log.split("\n"));
        // The modem appends each request to its radio log before answering it, so the dump request
        // itself is the log's last line.
        assertEquals(request, lines.get(lines.size() - 1));

        ril.findViewById(R.id.copy_to_sdcard).performClick();
        assertEquals("SD Card copy success!! ", Dial.dialogMessage());
        assertEquals(log,
                new String(Files.readAllBytes(Paths.get("/sdcard/" + dump.getFileName()))));
        // After the SD-card copy, the /data dump is readable and writable by its owner only.
        assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(dump)));

        ril.findViewById(R.id.view_log).performClick();
        Activity view = next();
        assertEquals(log, logOf(view).getText().toString());
        assertEquals("Find Text : line " + (lines.indexOf(request) + 1), find(view, request));
        assertEquals("Find Text : not found", find(view, "modem"));
        Dial.menu(view, "Move to end");
        // The log ends in a newline, which split drops, and the screen counts one line more than
        // split gives.
        assertEquals("Line Count : " + (lines.size() + 1), Dial.dialogMessage());

        ril.findViewById(R.id.clear_log).performClick();
        assertEquals("Clear Ril Log", Dial.dialogMessage());
        ril.findViewById(R.id.exit).performClick();
        assertTrue(ril.isFinishing());
    }

    @Test
    public void aDumpThatIsntThereFailsToCopyAndToOpen() throws Exception {
        Dial.run(0);
        // Lets the copy reply arrive before the dump is removed, so both the SD-card copy and the
        // viewer meet a missing file.
        Files.delete(dump);
        ril.findViewById(R.id.copy_to_sdcard).performClick();
        assertEquals("Copy Fail!!\nCheck your SD Card!! ", Dial.dialogMessage());

        ril.findViewById(R.id.view_log).performClick();
        next();
        assertEquals("File open fail!", Dial.dialogMessage());
        // A failed open must leave no progress dialog showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    @Test
    public void aDumpTheModemFailsToWriteIsNotShownAsCopied() throws Exception {
        Dial.run(0);
        Path[] names = new Path[2];
        // Directories at the dump names for this minute and the next make the modem's write fail
        // even if the minute turns over. Any dump of this minute left by @Before is removed first.
        for (int i = 0; i < 2; i++) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MINUTE, i);
            names[i] = Paths.get(String.format("/data/dump_%1$tY%1$tm%1$td%1$tH%1$tM.log", cal));
            Files.deleteIfExists(names[i]);
            Files.createDirectory(names[i]);
        }
        ril.findViewById(R.id.copy_to_data).performClick();
        for (Path name : names) {
            Files.delete(name);
        }
        // The failed write comes back as the reply's exception, which the screen reports as Copy
        // Fail!!.
        Dial.run(0);
        assertEquals("Copy Fail!!", Dial.dialogMessage());
    }

    @Test
    public void fileOpenListsEveryFileOfData() throws Exception {
        Files.write(Paths.get("/data/one.log"), new byte[0]);
        Files.write(Paths.get("/data/two.log"), new byte[0]);

        Dial.menu(ril, "File open");
        next();
        // Each file name is expected in the listing, followed by a newline.
        assertTrue(Dial.dialogMessage().contains("one.log\n"));
        assertTrue(Dial.dialogMessage().contains("two.log\n"));
    }
}
