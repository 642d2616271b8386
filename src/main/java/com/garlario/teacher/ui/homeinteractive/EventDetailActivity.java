/*
 * Shows one event read from a content provider and lets the user sign up for it over the network.
 * onCreate reads the event id from the launching intent and starts loader 0. onCreateLoader
 * queries on that id, and onLoadFinished turns the first row into an EventBean and fills the text
 * views bound in initViews. Tapping the sign-up button posts a form request through the app-wide
 * Volley queue and reports the outcome as a toast.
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
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.api.MapRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.EventBean;
import com.garlario.teacher.bean.MapBean;
import com.garlario.teacher.bean.UserBean;
import com.garlario.teacher.provider.convert.EventBeanConverter;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.utils.UIHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class EventDetailActivity extends BaseFragmentActivity implements
        View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Intent extra key under which callers pass the event id as an int.
     */
    public static final String EVENTID = "event_id";
    private TextView eventDate;
    private TextView eventTitle;
    private TextView eventDesc;

    private TextView eventDeadLine;
    private TextView eventPeopleNum;

    private Button btnSignUp;

    private UserBean userBean;

    private int eventId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_event_detail);

        super.customActionBar("活动详情");
        super.showBackButton();
        userBean = getAppContext().getLoggedUser(getAppContext());

        // Falls back to 0 when the extra is missing, and the query then asks for id 0. This must
        // run before initLoader, because onCreateLoader builds its selection from eventId.
        eventId = getIntent().getIntExtra(EVENTID, 0);

        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void initViews() {
        eventDate = (TextView) findViewById(R.id.event_date);
        eventTitle = (TextView) findViewById(R.id.event_title);
        eventDesc = (TextView) findViewById(R.id.event_desc);

        eventDeadLine = (TextView) findViewById(R.id.event_dead_line);
        eventPeopleNum = (TextView) findViewById(R.id.event_people_num);

        btnSignUp = (Button) findViewById(R.id.btn_sign_up);
        btnSignUp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sign_up:
                signUp();
                break;
            default:
                break;
        }
    }

    /**
     * Queues a form-encoded POST to api/EventSignups that carries this event's id. The reply is
     * judged only by its error key: any non-null value shows the already-signed-up toast, and
     * anything else shows success. A transport failure goes through the adapter's own onFailure
     * first and then shows the failure toast.
     */
    public void signUp() {

        MapRequest mapRequest = new MapRequest("api/EventSignups", new VolleyResponseAdapter<MapBean>(this) {
            @Override
            public void onSuccess(MapBean response) {
                if (response.get("error") != null) {
                    UIHelper.ToastMessage(EventDetailActivity.this.getAppContext(), "您已经报名");
                } else {
                    UIHelper.ToastMessage(EventDetailActivity.this.getAppContext(), "报名成功");
                }

            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                UIHelper.ToastMessage(EventDetailActivity.this.getAppContext(), "报名失败");
            }
        }, Request.Method.POST, "x-www-form-urlencoded");

        mapRequest.addParam("Authorization", userBean.getAccess_token());
        mapRequest.addParam("ChildId", 1);
        mapRequest.addParam("SignupEventId", eventId);
        mapRequest.addParam("GuardianCount", 4);
        mapRequest.addParam("Active", "true");

        // Add a request to RequestQueue.
        AppContext.getInstance().addToRequestQueue(mapRequest);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id is bound as a string argument to the placeholder rather than pasted into the SQL
        // text.
        String queryCriteria = "id = ?";
        String[] queryParams = { Integer.toString(eventId) };

        return new CursorLoader(getAppContext(),
                EventBean.Event.CONTENT_URI,
                EventBean.EVENT_PROJECTION,
                queryCriteria,
                queryParams,
                null);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null bean means no matching row, and the views then keep whatever the layout gave
        // them.
        EventBean eventBean = get(data);
        if (eventBean != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd");
            eventTitle.setText(eventBean.getTitle());
            try {
                // Parsing and re-formatting normalises the timestamp to the full date-time
                // pattern. A value holding only the date part fails here and is retried with the
                // date-only pattern. If both patterns fail, the date view keeps its old text and
                // the stack trace is printed.
                eventDate.setText(sdf.format(sdf.parse(eventBean.getTimestamp())));
            } catch (ParseException ex) {
                try {
                    eventDate.setText(sdf2.format(sdf2.parse(eventBean.getTimestamp())));
                } catch (ParseException ex2) {
                    ex2.printStackTrace();
                }
            }
            // The deadline and description are shown as stored, without reformatting.
            eventDeadLine.setText(eventBean.getSignupDeadline());
            // The count is turned into a String because setText(int) would treat an int as a
            // resource id.
            eventPeopleNum.setText(String.valueOf(eventBean.getMaxGuardians()));
            eventDesc.setText(eventBean.getDetail());
        }
    }

    /**
     * Nothing to release: the cursor is used only inside onLoadFinished and no reference to it is
     * kept.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Only the first row is converted; any later rows are ignored. No row gives null.
     */
    private EventBean get(Cursor data) {
        return !data.moveToFirst() ? null : EventBeanConverter.getInstance().convertFromCursor(data);
    }
}
