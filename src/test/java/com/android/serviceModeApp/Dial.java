/*
 * Drives the app as the dialer and the system would, inside Robolectric. dial creates each
 * receiver resolved for the secret-code intent, calls its onReceive directly and takes the
 * activity intent it started. open builds that activity through its lifecycle, and run advances
 * the main looper's clock so posted replies and timed refreshes fire. menu, dialogMessage and
 * screen drive and read the UI, and the dial test prints what a -Dcode number brings up.
 */
package com.android.serviceModeApp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the dialer and the system for -Dcode=CODE, then prints what the screen shows.
 * Run it with `stubs/device.sh mvn -q test -Dtest=Dial -Dcode=0011`.
 */
@RunWith(RobolectricTestRunner.class)
public class Dial {

    /** Broadcasts the secret code to the receiver that the package manager resolves for it. */
    static Intent dial(String code) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent secret = new Intent("android.provider.Telephony.SECRET_CODE",
                Uri.parse("android_secret_code://" + code));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(secret, 0);
        for (ResolveInfo info : receivers) {
            // Each receiver is a fresh instance made through its no-argument constructor.
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name)
                    .getDeclaredConstructor().newInstance();
            receiver.onReceive(app, secret);
        }
        // Takes the first queued started intent off the shadow's queue, or null when no receiver
        // started anything; any later ones stay queued for the next call.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Opens the activity that the intent names, as the system would. */
    static Activity open(Intent intent) throws Exception {
        // The intent must name an explicit component whose class loads here; a null component
        // throws NullPointerException.
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void run(long seconds) {
        // Runs every task that falls due within that many seconds of the paused main looper's
        // clock; run(0) runs only what is already due, such as posted modem replies.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Picks the item of the activity's options menu that has the title. */
    static void menu(Activity activity, String title) {
        RoboMenu menu = new RoboMenu(activity);
        // The menu is rebuilt on each call, and every item whose title matches is selected; a
        // title that matches none selects nothing and reports no error.
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
            }
        }
        run(0);
    }

    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The visible texts of the screen: list rows, text views, buttons and preferences. */
    static String screen(View view) {
        StringBuilder out = new StringBuilder();
        // A view that is not VISIBLE hides its whole subtree, since its children are never
        // visited.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // An AdapterView is read from its adapter, not from its child views, so rows scrolled out
        // of sight still count; Preference items give their title, and other items give their
        // toString.
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                out.append(item instanceof Preference ? ((Preference) item).getTitle() : item).append('\n');
            }
        } else if (view instanceof TextView) {
            // Buttons and edit fields are TextViews, so they land here, before the ViewGroup
            // branch.
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(screen(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    @Test
    public void dial() throws Exception {
        String code = System.getProperty("code", "0011");
        Intent started = dial(code);
        System.out.println("Dialled *#*#" + code + "#*#*");
        if (started == null) {
            System.out.println("Nothing opened.");
            return;
        }
        // An activity of another package is reported, not opened.
        if (!started.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            System.out.println("Handed over: " + started);
            return;
        }
        Activity activity = open(started);
        // Five seconds let the modem's replies and the first refreshes arrive before the screen is
        // read.
        run(5);
        System.out.println("Screen " + started.getComponent().getShortClassName()
                + (activity.isFinishing() ? " (closed)" : "") + ":");
        System.out.print(screen(activity.getWindow().getDecorView()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("Dialog: " + shadowOf(dialog).getMessage());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
