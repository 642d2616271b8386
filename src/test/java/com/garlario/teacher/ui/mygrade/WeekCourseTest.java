/*
 * Checks the class's week plan screen for two teachers, each with a single class, so classMenu
 * lands straight on that class's menu. weekPlan opens the plan and waits until five day entries
 * are loaded. days() unwraps the header adapter so positions count from the first day. The tests
 * check the plan's texts and the hiding of empty days and empty sections.
 */
package com.garlario.teacher.ui.mygrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garlario.teacher.AppTestCase;
import com.garlario.teacher.R;

import org.junit.Test;

import java.time.DayOfWeek;
import java.time.LocalDate;

public class WeekCourseTest extends AppTestCase {

    /** 一周计划 of the teacher's class (her only class opens its menu at once), its days shown. */
    private Activity weekPlan(String name, String password) {
        Activity week = tap(classMenu(name, password), R.id.week_schedule);
        // The plan loads asynchronously; five entries in the wrapped adapter mean the days have
        // arrived.
        waitFor(() -> days(week).getCount() == 5);
        return week;
    }

    /** The days under the list's header. */
    private static ListAdapter days(Activity week) {
        // The list carries a header, so its adapter is a HeaderViewListAdapter; unwrapping it puts
        // the first day at position 0.
        return ((HeaderViewListAdapter) ((ListView) week.findViewById(R.id.week_list)).getAdapter()).getWrappedAdapter();
    }

    @Test
    public void showsTheWeeksPlanWithoutEmptyDays() {
        Activity week = weekPlan("wangli", "123456");
        assertEquals("春天来了", text(week.getWindow().getDecorView(), R.id.course_subject));
        assertEquals("认识春天的花草，学会爱护植物。", text(week.getWindow().getDecorView(), R.id.course_important));
        assertEquals("周末带孩子到公园找一找春天。", text(week.getWindow().getDecorView(), R.id.parent_content));

        ListView list = week.findViewById(R.id.week_list);
        View monday = days(week).getView(0, null, list);
        // with(DayOfWeek.MONDAY) stays within the current ISO week; on a Wednesday it gives the
        // Monday two days earlier, on a Sunday the Monday six days earlier.
        assertEquals(LocalDate.now().with(DayOfWeek.MONDAY).toString(), text(monday, R.id.day_date));
        assertEquals("星期一", text(monday, R.id.week_day));
        assertEquals("语言：春天的歌", text(monday, R.id.course));
        // Empty days stay in the adapter with their views hidden rather than removed, which is why
        // the count is still five.
        assertFalse(shown(days(week).getView(2, null, list)));
        assertTrue(shown(days(week).getView(3, null, list)));
    }

    @Test
    public void emptyMainAndParentsAreHidden() {
        Activity week = weekPlan("zhaomin", "654321");
        assertEquals("我爱运动", text(week.getWindow().getDecorView(), R.id.course_subject));
        // This teacher's plan has no main content and no parents' part, so both whole sections are
        // hidden, not left empty.
        assertEquals(View.GONE, week.findViewById(R.id.course_important_header).getVisibility());
        assertEquals(View.GONE, week.findViewById(R.id.parent_layout).getVisibility());
    }
}
