/*
 * Base for the news tests: it reaches the news list as a user does and talks to the test server
 * over HTTP to act as another teacher or to read stored state. openNews builds the list activity
 * from the intent the menu click started and returns its controller once the first five rows are
 * shown. list, rows and row give the pull-to-refresh list, its NewsAdapter and one freshly
 * rendered row. openRow chains these to open a detail. api logs in with the password grant on the
 * token endpoint and then makes the call, and serverNews builds on api to return one news item as
 * JSON.
 */
package com.garlario.teacher.ui.mykg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.garlario.teacher.AppTestCase;
import com.garlario.teacher.R;
import com.garlario.teacher.adapter.NewsAdapter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The news screens reached as a user does (login → 我的幼儿园 → 新闻与通知), their rows, and the
 * stand-in asked directly as another teacher's device would.
 */
abstract class NewsTestCase extends AppTestCase {

    /** Logs in and opens 我的幼儿园 → 新闻与通知 once its first page is shown. */
    protected ActivityController<KgNewsActivity> openNews() {
        Activity kg = tap(loginAs("wangli", "123456"), R.id.main_my_kg);
        kg.findViewById(R.id.kg_news).performClick();
        // The activity is built with Robolectric.buildActivity(...).setup(), which returns a
        // controller; tests reach the activity through get().
        ActivityController<KgNewsActivity> list = Robolectric.buildActivity(KgNewsActivity.class,
                shadowOf(kg).getNextStartedActivity()).setup();
        // The first page holds five rows; waiting for them makes every test start from a loaded
        // list.
        waitFor(() -> rows(list.get()).getCount() == 5);
        return list;
    }

    static PullToRefreshListView list(Activity news) {
        return (PullToRefreshListView) news.findViewById(R.id.kg_news_list);
    }

    static NewsAdapter rows(Activity news) {
        return (NewsAdapter) rows(news, R.id.kg_news_list);
    }

    static View row(Activity news, int position) {
        // The inner ListView of the pull-to-refresh widget is used as the parent when the row is
        // rendered.
        ListView lv = list(news).getRefreshableView();
        return rows(news).getView(position, null, lv);
    }

    /** Taps the row and opens the detail once it shows the news. */
    static KgNewsDetailActivity openRow(Activity news, int position) {
        // Clicking the rendered row starts the detail, which is then taken from the news screen's
        // next started activity.
        row(news, position).performClick();
        KgNewsDetailActivity detail = (KgNewsDetailActivity) start(shadowOf(news).getNextStartedActivity());
        // The detail fills in asynchronously; a non-empty title means the news has been shown.
        waitFor(() -> !text(detail.getWindow().getDecorView(), R.id.kg_news_title).isEmpty());
        return detail;
    }

    /** Logs in as the teacher and sends the call to the stand-in; answers "status body" (no body of an error). */
    protected String api(String user, String password, String method, String path) throws IOException {
        HttpURLConnection login = (HttpURLConnection) new URL(server.url() + "token").openConnection();
        // Writing a request body makes HttpURLConnection send a POST, so the form-encoded
        // credentials go in the body.
        login.setDoOutput(true);
        login.getOutputStream().write(("grant_type=password&username=" + user + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        String token = JsonParser.parseString(body(login)).getAsJsonObject().get("access_token").getAsString();
        HttpURLConnection call = call(token, method, path, null);
        // The body is read only for codes below 400, because HttpURLConnection throws when reading
        // the input stream of an error answer; an error returns, for example, "404 " with nothing
        // after the space.
        return call.getResponseCode() + " " + (call.getResponseCode() < 400 ? body(call) : "");
    }

    /** The news as the stand-in answers it to wangli. */
    protected JsonObject serverNews(int id) throws IOException {
        // Asks the news list endpoint with this id and 1 in the range part of the path, and keeps
        // the first array element.
        String answer = api("wangli", "123456", "GET", "api/News/kinder/1/range/" + id + "/1/teacher/1/child/null");
        // substring(4) drops the three-digit status and the space, so "200 [{...}]" becomes
        // "[{...}]"; an error answer leaves nothing to parse and the parse fails.
        return JsonParser.parseString(answer.substring(4)).getAsJsonArray().get(0).getAsJsonObject();
    }
}
