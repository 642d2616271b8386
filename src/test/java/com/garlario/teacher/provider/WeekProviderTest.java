/*
 * Inserts WeekBean rows through the app's content provider, using WeekBeanConverter in both
 * directions, and queries them back by week_type. It checks that a second insert with the same id
 * replaces the stored row rather than adding one. Robolectric gives each test a fresh application,
 * so the provider starts empty.
 */
package com.garlario.teacher.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;

import com.garlario.teacher.bean.WeekBean;
import com.garlario.teacher.provider.convert.WeekBeanConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WeekProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private void insert(int id, String type, String description) {
        WeekBean week = new WeekBean();
        week.setId(id);
        week.setType(type);
        week.setDescription(description);
        week.setStartDate(new Date());
        week.setEndDate(new Date());
        // The converter turns the bean into ContentValues. The insert goes through the resolver,
        // so the provider's own conflict handling applies.
        resolver.insert(WeekBean.Week.CONTENT_URI, WeekBeanConverter.getInstance().convertFromBean(week));
    }

    private Cursor ofType(String type) {
        return resolver.query(WeekBean.Week.CONTENT_URI, WeekBean.WEEK_PROJECTION, "week_type = ?", new String[]{type}, null);
    }

    @Test
    public void aWeekWithTheSameIdReplacesTheStoredOne() {
        // The description holds JSON whose days come back as the bean's event data.
        insert(1, WeekBean.WEEK_EVENT, "{\"days\":[]}");
        insert(1, WeekBean.WEEK_EVENT, "{\"days\":[{\"title\":\"升旗仪式\"}]}");
        // try-with-resources closes the cursor even when an assertion fails.
        try (Cursor c = ofType(WeekBean.WEEK_EVENT)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("升旗仪式", WeekBeanConverter.getInstance().convertFromCursor(c).getEventData().get(0).getTitle());
        }
    }
}
