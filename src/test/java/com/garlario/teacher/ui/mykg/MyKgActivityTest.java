/*
 * Covers the kindergarten screens reached from the main screen's main_my_kg: the introduction with
 * its pictures and full-screen view, the week's events and meals, and their empty states when the
 * server holds no schedules. openMyKg logs in and opens the menu afresh for each test. visibleRows
 * keeps only the rows that are shown, because these adapters keep entries for days with nothing to
 * show and hide their views. touch builds raw motion events so a picture can be tapped the way a
 * finger would.
 */
package com.garlario.teacher.ui.mykg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageSwitcher;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.garlario.teacher.AppTestCase;
import com.garlario.teacher.R;
import com.garlario.teacher.bean.PhotoBean;
import com.garlario.teacher.ui.FullscreenNetworkImageActivity;
import com.garlario.teacher.widget.ImagesView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class MyKgActivityTest extends AppTestCase {

    private MyKgActivity openMyKg() {
        return (MyKgActivity) tap(loginAs("wangli", "123456"), R.id.main_my_kg);
    }

    /** The visible rows of the week list, as the screen's adapter draws them. */
    private static List<View> visibleRows(ListView list) {
        // The list has a header, so the ArrayAdapter is reached by unwrapping the
        // HeaderViewListAdapter.
        ArrayAdapter<?> adapter = (ArrayAdapter<?>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is rendered anew, with no recycled view, so its visibility comes from the
            // adapter's current data.
            View row = adapter.getView(i, null, list);
            if (shown(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static void touch(View view, int action) {
        // Down time and event time are the same moment, at point (10, 10) with no modifier state;
        // a down followed by an up makes a tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    @Test
    public void introShowsDescriptionAndPicturesAndATappedPictureOpensFullScreen() {
        KgIntroActivity intro = (KgIntroActivity) tap(openMyKg(), R.id.kg_intro);
        ImagesView images = intro.findViewById(R.id.kg_image);
        // The pictures arrive asynchronously; two of them mean the intro's data has loaded.
        waitFor(() -> images.size() == 2);
        assertEquals("阳光幼儿园创办于2005年，现有六个班级，二十名教师。", text(intro, R.id.txt_kg_intro));
        assertEquals(View.VISIBLE, images.getVisibility());
        // The switcher's current view is the picture in front, a NetworkImageView whose drawable
        // is set once its image has loaded.
        NetworkImageView shown = (NetworkImageView) ((ImageSwitcher) images.findViewById(R.id.isImageS)).getCurrentView();
        // the image loader hands out its answers 100 ms later
        waitFor(() -> {
            // Each poll lets the main looper run tasks due within the next 100 ms, so the delayed
            // image answer can be delivered before the drawable is checked again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shown.getDrawable() != null;
        });

        // The tap reaches the picture as raw down and up events dispatched to the view.
        touch(shown, MotionEvent.ACTION_DOWN);
        touch(shown, MotionEvent.ACTION_UP);
        FullscreenNetworkImageActivity full = (FullscreenNetworkImageActivity) start(shadowOf(intro).getNextStartedActivity());
        @SuppressWarnings("unchecked")
        List<PhotoBean> photos = (List<PhotoBean>) full.getIntent().getSerializableExtra("photo");
        assertEquals(server.url() + "files/kg1.png", photos.get(0).getUrl());
        assertEquals("阳光幼儿园", text(full, R.id.fullscreen_description));
    }

    @Test
    public void weekEventsShowTheDaysWithAnEvent() {
        WeekEventActivity events = (WeekEventActivity) tap(openMyKg(), R.id.kg_events);
        waitFor(() -> events.findViewById(R.id.no_data).getVisibility() == View.GONE);
        List<View> rows = visibleRows(events.findViewById(R.id.week_list));
        // Only three of the adapter's entries are shown, the days that have an event.
        assertEquals(3, rows.size());
        assertEquals("升旗仪式", text(rows.get(0), R.id.event_title));
        // The time line is the weekday, two spaces, then the current week's Monday in yyyy-MM-dd
        // form.
        assertEquals("星期一  " + LocalDate.now().with(DayOfWeek.MONDAY), text(rows.get(0), R.id.event_time));
        assertEquals("负责人：李园长", text(rows.get(0), R.id.event_leader));
        assertEquals("亲子运动会", text(rows.get(1), R.id.event_title));
        assertEquals("请家长九点前到校，穿运动鞋。", text(rows.get(1), R.id.event_content));
    }

    @Test
    public void weekMealsShowTheDaysAndSlotsServed() {
        WeekMealActivity meals = (WeekMealActivity) tap(openMyKg(), R.id.kg_meal);
        waitFor(() -> meals.findViewById(R.id.no_data).getVisibility() == View.GONE);
        List<View> rows = visibleRows(meals.findViewById(R.id.week_list));
        assertEquals(4, rows.size());
        assertEquals("星期一", text(rows.get(0), R.id.week_day));
        assertEquals(LocalDate.now().with(DayOfWeek.MONDAY).toString(), text(rows.get(0), R.id.day_date));
        assertEquals("早餐：小米粥、鸡蛋", text(rows.get(0), R.id.breakfast));
        // A meal not served that day is hidden in the row rather than shown empty.
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.dinner).getVisibility());
        // Row index 2 is Thursday, so one of the days between Monday and Thursday was filtered out
        // as not shown.
        assertEquals("星期四", text(rows.get(2), R.id.week_day));
    }

    @Test
    public void aKindergartenWithoutAWeekShowsNoEventsAndNoMeals() throws Exception {
        // Both keys are removed before the screens open, so the server answers with no schedule
        // for this week.
        server.data.remove("weeklyEventSchedules");
        server.data.remove("weeklyMealSchedules");
        MyKgActivity kg = openMyKg();

        WeekEventActivity events = (WeekEventActivity) tap(kg, R.id.kg_events);
        // An empty week sets the no_data text and also shows a toast, checked separately for each
        // screen.
        waitFor(() -> "暂无活动".equals(text(events, R.id.no_data)));
        assertEquals("本周暂无活动", ShadowToast.getTextOfLatestToast());

        WeekMealActivity meals = (WeekMealActivity) tap(kg, R.id.kg_meal);
        waitFor(() -> "暂无美食".equals(text(meals, R.id.no_data)));
        assertEquals("本周暂无美食", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, meals.findViewById(R.id.no_data).getVisibility());
    }
}
