package com.lorvirio.alearny;

import static com.lorvirio.alearny.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;

import com.lorvirio.alearny.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Locale.setDefault(Locale.US);
    }

    @Test
    public void firstLaunchShowsIntroductionThenListWithPresetAlarms() {
        MainActivity activity = launch().get();
        assertNotNull(fragment(activity, "fragment.introduction"));
        assertNull(fragment(activity, "fragment.alarmlist"));

        click(activity, R.id.button_lets_start);

        assertNotNull(fragment(activity, "fragment.alarmlist"));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list_alarms);
        assertEquals(2, list.getChildCount());
        assertEquals("Mon, Tue, Wed, Thu, Fri", text(activity, R.id.text_repeat));
        assertEquals("Sun, Sat", ((android.widget.TextView) list.getChildAt(1).findViewById(R.id.text_repeat)).getText().toString());
        assertEquals(2, scheduledAlarms().size());
    }
}
