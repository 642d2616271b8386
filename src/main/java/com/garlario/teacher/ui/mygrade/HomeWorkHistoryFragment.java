/*
 * A fragment version of the class homework history list. It reads its class from the arguments set
 * by the GradeBean constructor, shows stored homework through a CursorLoader filtered by class id,
 * and fetches the class's homework from the server into the same provider. The adapter is made in
 * onCreate but attached to the list only in onViewCreated, once the view exists.
 */
package com.garlario.teacher.ui.mygrade;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.adapter.HomeWorkHistoryAdapter;
import com.garlario.teacher.api.PageBeanRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.GradeBean;
import com.garlario.teacher.bean.HomeWorkBean;
import com.garlario.teacher.bean.UserBean;
import com.garlario.teacher.provider.convert.HomeWorkBeanConverter;
import com.garlario.teacher.ui.BaseFragment;
import com.garlario.teacher.utils.DataBulkInsertTask;

import java.text.SimpleDateFormat;

public class HomeWorkHistoryFragment extends BaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    private ListView homeWorkHistoryList;
    private HomeWorkHistoryAdapter mHomeWorkHistoryAdapter;
    private UserBean userBean;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
    private GradeBean gradeBean;
    /**
     * Android recreates fragments through this no-arg constructor; the grade comes back from the
     * arguments.
     */
    public HomeWorkHistoryFragment(){
    }
    /**
     * Stores the class in the arguments rather than a field, so it is still there when Android
     * recreates the fragment through the no-arg constructor.
     */
    public HomeWorkHistoryFragment(GradeBean gradeBean){
        Bundle args = new Bundle();
        args.putSerializable(MyGradeActivity.GRADE, gradeBean);
        setArguments(args);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding the grade; with none, getArguments() returns null and this
        // line throws.
        gradeBean = (GradeBean) getArguments().getSerializable(MyGradeActivity.GRADE);
        userBean=getAppContext().getLoggedUser(getAppContext());

        // The adapter is created here, before any view exists, with no cursor until the loader
        // delivers one.
        mHomeWorkHistoryAdapter = new HomeWorkHistoryAdapter(getActivity(), null);
        // Registered with the host activity's LoaderManager under id 0, not with the fragment's
        // own.
        getActivity().getSupportLoaderManager().initLoader(0, null, this);
        loadHomeWork();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the layout's root layout parameters are not applied from
        // a container.
        return inflater.inflate(R.layout.history_home_work_list,null);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        homeWorkHistoryList=(ListView)view.findViewById(R.id.history_home_work_list);
        // The adapter made in onCreate is attached only now that the list view exists.
        homeWorkHistoryList.setAdapter(mHomeWorkHistoryAdapter);
    }
    public void loadHomeWork() {

        // The same class endpoint as the activity version; the reply goes to the provider, not to
        // the adapter.
        PageBeanRequest<HomeWorkBean[]> request=new PageBeanRequest<HomeWorkBean[]>("api/Homeworks/class"+"/"+gradeBean.getId() ,
                new getHomeWorkListener(this,true));
        AppContext.getInstance().addToRequestQueue(request);
    }


    private class getHomeWorkListener extends VolleyResponseAdapter<HomeWorkBean[]> {
        boolean isRefresh = true;
        public getHomeWorkListener(HomeWorkHistoryFragment fragment,boolean refresh) {
            // The adapter base is given the host activity, not the fragment passed in.
            super(getActivity());
            isRefresh = refresh;

        }

        @Override
        public void onSuccess(HomeWorkBean[] response) {
            // An empty or null reply writes nothing, and rows already stored stay visible.
            if(response==null || response.length == 0){

            }
            else {
                new DataBulkInsertTask<HomeWorkBean>(getActivity(), HomeWorkBean.HomeWork.CONTENT_URI, HomeWorkBeanConverter.getInstance().convertFromBeans(response)).execute();
            }

        }
        @Override
        public void onFailure(String message) {
            super.onFailure(message);

        }
    }
    @Override
    public void onClick(View view) {

    }
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Matches the activity version, so both show the same stored rows for a class.
        String selection = "class_id = ?";
        String[] selectionArgs = {Integer.toString(gradeBean.getId())};

        return new CursorLoader(getAppContext(), HomeWorkBean.HomeWork.CONTENT_URI, HomeWorkBean.HOMEWORK_PROJECTION,
                    selection, selectionArgs, null);

    }
    @TargetApi(11)
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mHomeWorkHistoryAdapter.swapCursor(data);

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
