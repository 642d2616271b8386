/*
 * Logs in as wangli, opens the event list from the main screen and checks the two seeded events'
 * order and texts. It then opens the first event's detail and signs up twice: the first sign-up is
 * recorded in the server's eventSignups and the second is refused without a new record. An event
 * id not stored on the device opens with an empty title.
 */
package com.garlario.teacher.ui.homeinteractive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.garlario.teacher.AppTestCase;
import com.garlario.teacher.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EventListActivityTest extends AppTestCase {

    /** The event list, loaded, from the main screen's entry. */
    private ListView openList() {
        Activity events = tap(loginAs("wangli", "123456"), R.id.main_events);
        ListView list = events.findViewById(R.id.event_list);
        // Two laid-out children means both seeded events are shown.
        waitFor(() -> list.getChildCount() == 2);
        return list;
    }

    /** Taps the row and opens the event it shows, loaded. */
    private static Activity openRow(ListView list, int i) {
        // getChildAt counts visible rows, which matches the position only while the list is
        // scrolled to the top.
        list.getChildAt(i).performClick();
        // The list's context is the event list activity, which recorded the detail intent.
        Activity detail = start(shadowOf((Activity) list.getContext()).getNextStartedActivity());
        // A non-empty title shows that the detail's data has loaded.
        waitFor(() -> text(detail, R.id.event_title).length() > 0);
        return detail;
    }

    /** Taps 报名 and waits for the answer's toast. */
    private static String signUp(Activity detail) {
        // Clearing the last toast keeps an earlier one from ending the wait at once.
        ShadowToast.reset();
        detail.findViewById(R.id.btn_sign_up).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The sign-ups the stand-in keeps. */
    private JsonArray signups() {
        // The server adds eventSignups only with its first sign-up, so an empty array stands in
        // until then.
        return server.data.has("eventSignups") ? server.data.getAsJsonArray("eventSignups") : new JsonArray();
    }

    @Test
    public void anEventNotStoredOpensEmpty() {
        loginAs("wangli", "123456");
        assertEquals("", text(openUnstored(EventDetailActivity.class, EventDetailActivity.EVENTID), R.id.event_title));
    }

    @Test
    public void listDetailAndSignUpOnce() throws Exception {
        ListView list = openList();
        // earliest first
        assertEquals("植树节种花活动", ((TextView) list.getChildAt(0).findViewById(R.id.event_title)).getText().toString());
        assertEquals("2016/03/12 15:30:00", ((TextView) list.getChildAt(0).findViewById(R.id.event_date)).getText().toString());
        // The address is shown shortened in the list. The detail shows the full text.
        assertEquals("和孩子一起在幼儿园花...", ((TextView) list.getChildAt(0).findViewById(R.id.event_address)).getText().toString());
        assertEquals("春季亲子运动会", ((TextView) list.getChildAt(1).findViewById(R.id.event_title)).getText().toString());

        Activity detail = openRow(list, 0);
        assertEquals("植树节种花活动", text(detail, R.id.event_title));
        assertEquals("2016/03/12 15:30:00", text(detail, R.id.event_date));
        assertEquals("2016/03/10", text(detail, R.id.event_dead_line));
        assertEquals("1", text(detail, R.id.event_people_num));
        assertEquals("和孩子一起在幼儿园花坛种下一株小花。", text(detail, R.id.event_desc));

        assertEquals("报名成功", signUp(detail));
        assertEquals(1, signups().size());
        JsonObject signup = signups().get(0).getAsJsonObject();
        // Event 2 is the earliest event, shown first in the list. Teacher 1 is wangli.
        assertEquals(2, signup.get("SignupEventId").getAsInt());
        assertEquals(1, signup.get("TeacherId").getAsInt());

        // The repeated sign-up gets a different toast and adds no record.
        assertEquals("您已经报名", signUp(detail));
        assertEquals(1, signups().size());
    }
}
