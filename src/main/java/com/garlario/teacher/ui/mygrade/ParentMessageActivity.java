/*
 * Shows parent messages for one class and keeps them in step with the server through the local
 * content provider. Loader 0 feeds the full message list to the adapter. Loader 102 reads the
 * highest and lowest stored IDs and loader 200 reads the lowest; their results set lastId and
 * minId and then call loadParentMessage. That method fetches newer messages, or an older page of
 * 20, and stores them through getCommunicationListener. On a refresh it also asks the server which
 * stored messages in the minId to lastId range are still unreplied and updates teacher_replied to
 * match.
 */
package com.garlario.teacher.ui.mygrade;

import android.annotation.TargetApi;
import android.content.ContentValues;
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
import com.garlario.teacher.adapter.ParentMessageAdapter;
import com.garlario.teacher.api.PageBeanRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.CommunicationBean;
import com.garlario.teacher.bean.GradeBean;
import com.garlario.teacher.bean.TeacherBean;
import com.garlario.teacher.bean.UserBean;
import com.garlario.teacher.provider.convert.CommunicationBeanConverter;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.utils.DataBulkInsertTask;
import com.garlario.teacher.utils.UIHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;

public class ParentMessageActivity extends BaseFragmentActivity implements
        View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>, PullToRefreshBase.OnRefreshListener<ListView> {

    private PullToRefreshListView communicationList;
    private TeacherBean teacherBean;
    private GradeBean gradeBean;
    private UserBean userBean;
    ParentMessageAdapter parentMessageAdapter;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Paging anchor for the next fetch: set from loader 102 (highest ID) or loader 200 (lowest
     * ID), and overwritten by the fetch listener with the ID of the last returned message.
     */
    private Integer lastId = null;
    /**
     * Lowest local message ID, used with lastId as the range for the reply-status sync.
     */
    private Integer minId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parent_message_list);
        super.customActionBar("家长留言");
        super.showBackButton();
        userBean = getAppContext().getLoggedUser(this.getAppContext());
        parentMessageAdapter = new ParentMessageAdapter(this, null);
        communicationList.setAdapter(parentMessageAdapter);
        teacherBean = getAppContext().getLoggedTeacher();
        // The class must arrive as a serializable extra; its id is used in every query and URL
        // below.
        gradeBean = (GradeBean) getIntent().getSerializableExtra(MyGradeActivity.GRADE);
        getSupportLoaderManager().initLoader(0, null, this);
        // Restarting loader 102 starts the first fetch of newer messages right away, because its
        // result calls loadParentMessage(true).
        getSupportLoaderManager().restartLoader(102, null, this);
        communicationList.setOnRefreshListener(this);
    }

    public void loadParentMessage(Boolean refresh) {
        // A zero ID is treated as no ID, which selects the first-page URL form below.
        if (lastId != null && lastId == 0) {
            lastId = null;
        }
        if (minId != null && minId == 0) {
            minId = null;
        }
        // With no known ID, e.g. ".../range/null/20/correlation"; with lastId 57,
        // ".../range/57/null/correlation".
        String url = "api/GuardianToTeacherCommunications/teacher/" + teacherBean.getId() + "/class/" + gradeBean.getId() + "/range/" + (lastId == null ? "null" + "/20" : lastId + "/null") + "/correlation";
        // An older page (refresh false) anchors at lastId with a count of 20, e.g. a lowest stored
        // ID of 12 gives ".../range/12/20/correlation".
        if (lastId != null && refresh == false) {
            url = "api/GuardianToTeacherCommunications/teacher/" + teacherBean.getId() + "/class/" + gradeBean.getId() + "/range/" + (lastId == null ? "null" : lastId) + "/20/correlation";
        }
        PageBeanRequest<CommunicationBean[]> request = new PageBeanRequest<CommunicationBean[]>(url, new getCommunicationListener(this, refresh, gradeBean.getId()));
        request.addParam("Authorization", userBean.getAccess_token());
        AppContext.getInstance().addToRequestQueue(request);
        // The reply-status sync runs only on a refresh with both bounds known, e.g. class 5 with
        // minId 10 and lastId 15 gives ".../class/5/min/10/max/15/NotReplied".
        if (refresh && lastId != null && minId != null) {
            String url2 = "api/GuardianToTeacherCommunications/class/" + gradeBean.getId() + "/min/" + minId + "/max/" + lastId + "/NotReplied";
            // Copied now because the fields can change before the response arrives, e.g. when
            // lastId is overwritten by the fetch listener.
            final String minid = minId.toString();
            final String maxid = lastId.toString();
            PageBeanRequest<String[]> notRepliedRequest = new PageBeanRequest<String[]>(url2, new VolleyResponseAdapter<String[]>(this) {
                @Override
                public void onSuccess(String[] response) {
                    // The response lists the IDs not yet replied to. With min 10, max 15 and
                    // ["12","14"], ids becomes ",?,?" and rangeArgs ["10","15","12","14"]; rows
                    // 10, 11, 13 and 15 get teacher_replied 1 and rows 12 and 14 get 0. An empty
                    // response updates nothing, which also keeps substring(1) from running on an
                    // empty string.
                    if(response.length!=0){
                        ContentValues cv = new ContentValues();
                        cv.put("teacher_replied", "1");
                        // ids from the server are bound as arguments, one placeholder each
                        String ids = "";
                        String[] rangeArgs = new String[response.length + 2];
                        rangeArgs[0] = minid;
                        rangeArgs[1] = maxid;
                        for (int i = 0; i < response.length; i++) {
                            ids = ids + ",?";
                            rangeArgs[i + 2] = response[i];
                        }
                        getContentResolver().update(CommunicationBean.Communication.CONTENT_URI, cv, "id>=? and id<=? and id not in(" + ids.substring(1) + ") and classid=" + gradeBean.getId() + " and teacher_id=" + teacherBean.getId(), rangeArgs);
                        cv.clear();
                        cv.put("teacher_replied", "0");
                        // Here the response array alone supplies the arguments, one for each
                        // placeholder.
                        getContentResolver().update(CommunicationBean.Communication.CONTENT_URI, cv, " id in(" + ids.substring(1) + ") and classid=" + gradeBean.getId() + " and teacher_id=" + teacherBean.getId(), response);
                    }
                }
            });
            notRepliedRequest.addParam("Authorization", userBean.getAccess_token());
            AppContext.getInstance().addToRequestQueue(notRepliedRequest);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pulling from the end loads older messages through loader 200 (lowest ID); every other
        // mode refreshes newer ones through loader 102 (highest and lowest IDs).
        switch (communicationList.getCurrentMode()) {
            case PULL_FROM_END:
                getSupportLoaderManager().restartLoader(200, null, this);
                break;
            case BOTH:
            case PULL_FROM_START:
            default:
                getSupportLoaderManager().restartLoader(102, null, this);
                break;
        }
    }

    @Override
    protected void initViews() {
        communicationList = (PullToRefreshListView) findViewById(R.id.parent_message_list);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> cursorLoader;
        // All three loaders share this filter, so the ID bounds and the shown list cover the same
        // rows: always the class, plus teacher_id unless isRole returns true for this class.
        String SELECTION = "classid=" + gradeBean.getId();
        if (!this.teacherBean.isRole(this.gradeBean.getId())) {
            SELECTION += " and teacher_id=" + this.teacherBean.getId();
        }
        if (id == 102) {
            // This aggregate query returns one row: column 0 is the highest ID and column 1 the
            // lowest, read in that order by onLoadFinished.
            String[] PROJECTION = new String[]{"max(ID) as ID,min(ID) as minID"};
            cursorLoader = new CursorLoader(ParentMessageActivity.this, CommunicationBean.Communication.CONTENT_URI, PROJECTION, SELECTION, null, null);
        } else if (id == 200) {
            String[] PROJECTION = new String[]{"min(ID) as ID"};
            cursorLoader = new CursorLoader(ParentMessageActivity.this, CommunicationBean.Communication.CONTENT_URI, PROJECTION, SELECTION, null, null);
        } else {
            cursorLoader = new CursorLoader(ParentMessageActivity.this, CommunicationBean.Communication.CONTENT_URI, CommunicationBean.COMMUNICATION_PROJECTION, SELECTION, null, null);
        }
        return cursorLoader;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == 102) {
            // A row holds the ID bounds; without one, lastId is cleared and the fetch uses the
            // first-page URL form.
            if (data.moveToNext()) {
                lastId = data.getInt(0);
                minId = data.getInt(1);
            } else {
                // Only lastId is cleared; minId keeps its previous value.
                lastId = null;
            }
            loadParentMessage(true);
            // Resetting stops this one-shot loader, so later changes to its data do not deliver
            // another ID cursor and start another fetch; the next pull restarts it.
            loader.reset();
        } else if (loader.getId() == 200) {
            if (data.moveToNext()) {
                lastId = data.getInt(0);
            } else {
                lastId = null;
            }
            loadParentMessage(false);
            loader.reset();
        } else if (data.getCount() != 0) {
            // Only loader 0 reaches this branch, and an empty cursor is not swapped in, so the
            // list already shown stays.
            parentMessageAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private class getCommunicationListener extends VolleyResponseAdapter<CommunicationBean[]> {

        boolean isRefresh = true;
        Integer classid = 0;
        ParentMessageActivity activity = null;

        public getCommunicationListener(ParentMessageActivity activity, boolean refresh, int classid) {
            super(activity);
            isRefresh = refresh;
            this.classid = classid;
            this.activity = activity;
        }

        @Override
        public void onSuccess(CommunicationBean[] response) {
            // An empty result raises a toast only when paging older messages, telling the user
            // there are none left; an empty refresh stays silent.
            if (response.length == 0) {
                if (isRefresh == false) {
                    UIHelper.ToastMessage(ParentMessageActivity.this.getAppContext(), "没有留言了");
                }
            }
            if (response.length != 0) {
                CommunicationBean communicationBean = response[response.length - 1];
                // The last element's ID becomes lastId, though loader 102 or 200 sets it again
                // before the next fetch.
                lastId = communicationBean.getId();
            }
            for (CommunicationBean cb : response) {
                // The class id is written into every message so that loader 0's classid filter
                // matches the inserted rows.
                cb.setClassID(classid);
            }
            new DataBulkInsertTask(ParentMessageActivity.this, CommunicationBean.Communication.CONTENT_URI, CommunicationBeanConverter.getInstance().convertFromBeans(response)).execute();
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            // Ends the pull-to-refresh indicator once the request completes.
            ParentMessageActivity.this.communicationList.onRefreshComplete();
        }
    }
}
