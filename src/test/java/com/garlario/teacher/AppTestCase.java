/*
 * Base class for Robolectric tests that drive the app's screens end to end against an ApiServer.
 * Before each test it starts a fresh server with the seed data, publishes its URL in the
 * teacher.host and teacher.updates properties, and narrows the support library's loader pool to
 * one thread. After each test it stops the server. The helpers build activities from the intents
 * that screens start, tap views, read texts and list rows, and pump the main looper through
 * waitFor until loaders, Volley calls or pull-to-refresh have settled. call, body and status talk
 * to the server over plain HTTP, without going through the app.
 */
package com.garlario.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.garlario.teacher.ui.MainActivity;
import com.garlario.teacher.ui.user.LoginActivity;
import com.garlario.teacher.utils.PictureConfirmActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import schoolapi.ApiServer;

/**
 * Runs the app under Robolectric against the web API stand-in, started on a free port with the
 * seed data and named to the app through AppConfig's settings (the web API and the update server).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Replaced by startServer before every test, so each test starts from the seed data.
     * Subclasses read its url() and its data.
     */
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick any free port, so the address is known only through
        // server.url().
        server = new ApiServer(0, ApiServer.SEED);
        // Set again for every test because each new server gets a new port. Both settings name the
        // same server.
        System.setProperty("teacher.host", server.url());
        System.setProperty("teacher.updates", server.url());
    }

    /**
     * Runs the loaders' queries and the AsyncTasks (the inserts that feed them) on one background
     * thread, one at a time. A CursorLoader watches for changes only after its query, so an insert
     * of the stand-in's instant answer landing in between would go unseen and leave the list as
     * first read; on a device the answer comes long after the query.
     */
    @Before
    public void oneBackgroundThread() throws Exception {
        // THREAD_POOL_EXECUTOR is a private static field, so it is made accessible and read with
        // get(null).
        Field pool = Class.forName("android.support.v4.content.ModernAsyncTask").getDeclaredField("THREAD_POOL_EXECUTOR");
        pool.setAccessible(true);
        ThreadPoolExecutor background = (ThreadPoolExecutor) pool.get(null);
        // With a core and maximum size of 1, a loader's query and a later insert can never
        // overlap, which keeps the order described above.
        background.setCorePoolSize(1);
        background.setMaximumPoolSize(1);
        // A pool at its maximum rejects a task when its queue is full. Instead of throwing, this
        // handler blocks on put until the queue has room, so no task is dropped.
        background.setRejectedExecutionHandler((task, full) -> {
            try {
                full.getQueue().put(task);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        // Robolectric's paused AsyncTask shadow gets the same executor, so plain AsyncTasks queue
        // behind the loaders on the one thread.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @After
    public void stopServer() {
        // The teacher.* properties still name this stopped server until the next startServer
        // overwrites them.
        server.stop();
    }

    /** Runs the main looper until the condition holds; fails after twenty seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time. The condition is tested before each round, so one that
        // already holds returns at once after a single idle.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Running the posted main-thread work and then sleeping 10 ms gives background threads
            // (the loader pool, Volley and the server) time to post their results.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last idle after the condition holds, so callbacks posted together with the change
        // run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the login screen and taps the button, as a user would. */
    protected static void typeLogin(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.txt_login_username)).setText(name);
        ((EditText) login.findViewById(R.id.txt_login_password)).setText(password);
        // performClick runs the button's listener synchronously, but the server's answer comes
        // later, so callers must wait for its effects.
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Logs in through the login screen and opens the main screen it starts. */
    protected MainActivity loginAs(String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeLogin(login, name, password);
        // The login screen's finishing marks a handled answer and a recorded next intent. If it
        // never finishes, waitFor fails after twenty seconds.
        waitFor(() -> login.isFinishing());
        // The cast fails if the started intent is for any screen other than MainActivity.
        return (MainActivity) start(shadowOf(login).getNextStartedActivity());
    }

    /** Starts the activity of the intent, as the system would. */
    protected static Activity start(Intent intent) {
        return started(intent).get();
    }

    /** Starts the activity of the intent; its controller's recreate() turns the screen. */
    protected static ActivityController<? extends Activity> started(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and visible, as a launch
            // would.
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            // Rethrown unchecked so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** Opens the screen for an item id that is not stored on the device, once its query is answered. */
    protected static Activity openUnstored(Class<? extends FragmentActivity> screen, String idExtra) {
        // The id 999 goes in as an int extra under the screen's own key.
        FragmentActivity detail = (FragmentActivity) start(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(idExtra, 999));
        // Waits only until the screen's loaders stop. The screen is returned whatever it then
        // shows.
        waitFor(() -> !detail.getSupportLoaderManager().hasRunningLoaders());
        return detail;
    }

    /** Taps the view and starts the activity the tap asked for. */
    protected static Activity tap(Activity from, int viewId) {
        View view = from.findViewById(viewId);
        view.performClick();
        // The click must have started an activity. Otherwise getNextStartedActivity returns null
        // and start fails.
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** The class menu of the teacher's only class, which 我的班级 opens at once. */
    protected Activity classMenu(String name, String password) {
        // 我的班级 goes to a grades screen that forwards at once. Waiting for it to finish makes its
        // next intent available.
        Activity grades = tap(loginAs(name, password), R.id.main_my_grade);
        waitFor(grades::isFinishing);
        return start(shadowOf(grades).getNextStartedActivity());
    }

    /**
     * Fails with a NullPointerException if no view has the id, and with a ClassCastException if
     * the view is not a TextView.
     */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole decor view, so views outside the content layout, such as action bar
     * titles, are found too.
     */
    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The row (or cell) of the list whose view with the id shows the text, or null. */
    protected static View row(AbsListView list, int id, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // With no recycled view passed, each row is built afresh from the adapter's current
            // data, including rows the list has not laid out. The first match wins.
            View row = adapter.getView(i, null, list);
            TextView view = row.findViewById(id);
            // Rows without a view of that id are skipped, not treated as failures.
            if (view != null && view.getText().toString().equals(text)) {
                return row;
            }
        }
        return null;
    }

    /** Whether the row takes any height when a list lays it out (a list lays out a hidden row too). */
    protected static boolean shown(View row) {
        // The row is given an exact width of 480 px and an unspecified height, so its own content
        // decides the height. A GONE row measures 0.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return row.getMeasuredHeight() > 0;
    }

    /** The pull-to-refresh list's own adapter, inside its headers. */
    protected static ListAdapter rows(Activity screen, int listId) {
        PullToRefreshListView list = screen.findViewById(listId);
        // The library's ListView wraps the screen's adapter in a HeaderViewListAdapter. Unwrapping
        // gives counts and rows without the header and footer views.
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /** Runs the main looper until every call the app has sent is answered. */
    protected static void waitForAnswers() throws ReflectiveOperationException {
        // Volley keeps in-flight requests in RequestQueue's private mCurrentRequests. The set is
        // read from the app's own queue.
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        Set<?> calls = (Set<?>) current.get(AppContext.getInstance().getRequestQueue());
        waitFor(() -> {
            // Requests finish on Volley's threads, so the set is read under its own lock.
            synchronized (calls) {
                return calls.isEmpty();
            }
        });
    }

    /**
     * Pulls the list from its start (down) or its end (up) and lets go, as the library's
     * onTouchEvent does: refreshing from that end, then the screen's OnRefreshListener or
     * OnRefreshListener2 called, once the screen's own loads are answered. Waits until the
     * screen ends the refresh.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static void pull(PullToRefreshBase<?> list, PullToRefreshBase.Mode mode) {
        try {
            // Waits first, so the refresh is not started while the screen's first loads are still
            // pending.
            waitForAnswers();
            Field current = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
            current.setAccessible(true);
            // mCurrentMode tells the library and the screen which end is refreshing.
            current.set(list, mode);
            Method state = PullToRefreshBase.class.getDeclaredMethod("setState", PullToRefreshBase.State.class, boolean[].class);
            state.setAccessible(true);
            // setState's second parameter is a boolean varargs, so reflection looks it up as
            // boolean[] and passes an array.
            state.invoke(list, PullToRefreshBase.State.REFRESHING, new boolean[]{true});
            Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
            Field listener2 = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            listener.setAccessible(true);
            listener2.setAccessible(true);
            // A single OnRefreshListener is used for either end. Otherwise the mode picks the
            // pull-down or pull-up callback of OnRefreshListener2. If neither is set, this fails
            // with a NullPointerException.
            if (listener.get(list) != null) {
                ((PullToRefreshBase.OnRefreshListener) listener.get(list)).onRefresh(list);
            } else if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
                ((PullToRefreshBase.OnRefreshListener2) listener2.get(list)).onPullDownToRefresh(list);
            } else {
                ((PullToRefreshBase.OnRefreshListener2) listener2.get(list)).onPullUpToRefresh(list);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Returns once the screen has ended the refresh. A screen that never ends it fails after
        // twenty seconds.
        waitFor(() -> !list.isRefreshing());
    }

    /** The gallery's answer: a picked copy of the stand-in's picture file, as a file:// Uri. */
    protected static Intent picked(String file) throws IOException {
        // Every call writes the same picked.png in the app's cache, replacing any earlier copy.
        return new Intent().setData(Uri.fromFile(copy(file, new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png"))));
    }

    private static File copy(String file, File to) throws IOException {
        // The source path is relative to the working directory, and an existing target is
        // overwritten.
        Files.copy(new File("stubs/server/files/" + file).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return to;
    }

    /**
     * Taps the photo view and the dialog's item; the host answers PictureConfirmActivity's request
     * (of the action) as the gallery (a picked copy of the file) or the camera (the file it was
     * asked to write) would, and the preview is confirmed and handed back to the screen.
     */
    protected static void addPhoto(Activity screen, int photoId, int item, String action, String file) throws IOException {
        screen.findViewById(photoId).performClick();
        // Assumes the latest dialog is an AlertDialog with items. item picks the source by its
        // position.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        // The screen starts PictureConfirmActivity for a result. Its intent is kept to hand the
        // result back at the end.
        ShadowActivity.IntentForResult toConfirm = shadowOf(screen).getNextStartedActivityForResult();
        PictureConfirmActivity confirm = (PictureConfirmActivity) start(toConfirm.intent);
        // When created, PictureConfirmActivity immediately asks the gallery or camera for a
        // result. That request is checked against the expected action.
        Intent request = shadowOf(confirm).getNextStartedActivityForResult().intent;
        assertEquals(action, request.getAction());
        // Only a camera-style request carries EXTRA_OUTPUT. The file is written there, as a camera
        // would, and the result then carries no data.
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            copy(file, new File(output.getPath()));
        }
        // With no output Uri, the result instead carries the gallery-style picked copy.
        shadowOf(confirm).receiveResult(request, Activity.RESULT_OK, output != null ? null : picked(file));
        // Waits until the preview has been decoded into the ImageView before confirming.
        waitFor(() -> ((ImageView) confirm.findViewById(R.id.picture_img)).getDrawable() != null);
        confirm.findViewById(R.id.picture_btnyes).performClick();
        // Passes the confirm screen's result code and intent to the original screen, as the system
        // would after it finished.
        shadowOf(screen).receiveResult(toConfirm.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
    }

    /** Sends the call with the token (and the JSON body, if any) to the stand-in; the answered connection. */
    protected HttpURLConnection call(String token, String method, String path, String json) throws IOException {
        // path is appended directly to server.url(), so it takes no leading slash.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + token);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request and reads the status without throwing on 4xx or 5xx,
        // so callers can inspect error answers.
        c.getResponseCode();
        return c;
    }

    /** The answer's body; fails on an error status. */
    protected static String body(HttpURLConnection c) throws IOException {
        try (InputStream in = c.getInputStream()) {
            // getInputStream throws IOException for an error status, which is how this fails on
            // one.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The status the stand-in answers a plain GET of the URL with. */
    protected static int status(String url) throws IOException {
        // Follows the platform's default redirect handling and returns the final status.
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }
}
