/*
 * Opens the survey screen from wangli's main screen, waits until choiceGroup lays out five rows,
 * and checks each row's text in order, which requires every row to be a TextView.
 */
package com.garlario.teacher.ui.homeinteractive;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.garlario.teacher.AppTestCase;
import com.garlario.teacher.R;

import org.junit.Test;

public class SurveyActivityTest extends AppTestCase {

    @Test
    public void showsTheSurveysChoices() {
        Activity survey = tap(loginAs("wangli", "123456"), R.id.main_survey);
        ListView choices = survey.findViewById(R.id.choiceGroup);
        waitFor(() -> choices.getChildCount() == 5);
        String[] expected = {"很满意", "一般", "不满意", "希望", "不需要"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((TextView) choices.getChildAt(i)).getText().toString());
        }
    }
}
