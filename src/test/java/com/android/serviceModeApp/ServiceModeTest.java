package com.android.serviceModeApp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceModeTest {

    @Test
    public void dialling0011ShowsTheMonitorScreen() throws Exception {
        Activity activity = Dial.open(Dial.dial("0011"));
        Dial.run(1);

        ListView list = activity.findViewById(R.id.list);
        assertEquals("MODE 03 SUB 00", list.getAdapter().getItem(0));
    }

    @Test
    public void dialling0599EntersTheRrcVersionMode() throws Exception {
        Activity activity = Dial.open(Dial.dial("0599"));
        Dial.run(1);

        ListView list = activity.findViewById(R.id.list);
        assertEquals("MODE 01 SUB 14", list.getAdapter().getItem(0));
    }
}
