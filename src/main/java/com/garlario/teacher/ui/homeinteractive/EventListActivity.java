/*
 * Lists sign-up events from the local content provider and refreshes that store from the server.
 * onCreate starts a loader over every stored event row and also requests the kindergarten's
 * events. On success, the listener hands the converted rows to DataBulkInsertTask for the same
 * content URI, and the loader's cursor reaches the list through swapCursor. The list therefore
 * shows what is in the store, not the response itself, and stays empty until the first load
 * finishes.
 */
package com.garlario.teacher.ui.homeinteractive;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.adapter.EventAdapter;
import com.garlario.teacher.api.PageBeanRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.EventBean;
import com.garlario.teacher.bean.UserBean;
import com.garlario.teacher.provider.convert.EventBeanConverter;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.utils.DataBulkInsertTask;

import java.text.SimpleDateFormat;

public class EventListActivity extends BaseFragmentActivity implements
        View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    private ListView eventList;

    EventAdapter mEventAdapter;

    private UserBean userBean;

    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_list);

        super.customActionBar("活动报名");
        super.showBackButton();
        userBean = getAppContext().getLoggedUser(getAppContext());

        getSupportLoaderManager().initLoader(0, null, this);

        loadEvent();

    }

    @Override
    protected void initViews() {
        eventList = (ListView) findViewById(R.id.event_list);
        // The adapter starts with no cursor; onLoadFinished supplies one.
        mEventAdapter = new EventAdapter(this, null);

        eventList.setAdapter(mEventAdapter);

    }

    public void loadEvent() {
        // The path carries the logged teacher's kindergarten id followed by a fixed range segment,
        // and the reply is handled by getKGEventListener.
        PageBeanRequest<EventBean[]> request = new PageBeanRequest<EventBean[]>("api/SignupEvents/kinder/" + AppContext.getInstance().getLoggedTeacher().getKindergartenId() + "/range/null/10", new getKGEventListener(this, true));
        request.addParam("Authorization", userBean.getAccess_token());

        // Add a request to RequestQueue.
        AppContext.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    /**
     * Receives the server's event array and passes it on for storage instead of filling the
     * adapter directly.
     */
    private class getKGEventListener extends VolleyResponseAdapter<EventBean[]> {
        boolean isRefresh = true;

        public getKGEventListener(EventListActivity eventListActivity, boolean isRefresh) {
            super(eventListActivity);
            this.isRefresh = isRefresh;
        }

        @Override
        public void onSuccess(EventBean[] response) {
            System.out.println(response);

            // Beans are converted to provider values first, so the list sees them only through the
            // event content URI.
            new DataBulkInsertTask(EventListActivity.this, EventBean.Event.CONTENT_URI, EventBeanConverter.getInstance().convertFromBeans(response)).execute();

        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With no selection, arguments or sort order, this loads every stored event row in the
        // provider's default order.
        return new CursorLoader(getAppContext(),
                EventBean.Event.CONTENT_URI,
                EventBean.EVENT_PROJECTION,
                null,
                null,
                null);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Each finished load replaces the adapter's cursor, so the list redraws from the latest
        // query result.
        mEventAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
