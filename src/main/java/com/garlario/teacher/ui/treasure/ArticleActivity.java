/*
 * Shows the article list for one category passed in the intent (1, 2 or 3), and picks the title
 * and header image from that number. On create it starts a cursor loader over the local article
 * table, filtered by category. It also asks the server for that category's articles. A successful
 * response is bulk-inserted under the same content URI the loader queries, so the list is fed from
 * the local store rather than from the network callback. The logged-in teacher's kindergarten id
 * must be available before loadArticles runs.
 */
package com.garlario.teacher.ui.treasure;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;

import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.adapter.ArticleAdapter;
import com.garlario.teacher.api.PageBeanRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.ArticleBean;
import com.garlario.teacher.bean.NewsTypeBean;
import com.garlario.teacher.bean.TeacherBean;
import com.garlario.teacher.bean.UserBean;
import com.garlario.teacher.provider.convert.ArticleBeanConverter;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.utils.DataBulkInsertTask;
import com.garlario.teacher.widget.NonScrollableListView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class ArticleActivity extends BaseFragmentActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>{

    private HashMap<String, String> tabList = new HashMap<String, String>();
    List<NewsTypeBean> newsTypeBeans;
    private NonScrollableListView articleList;
    public static final String CATEGORYID = "category_id";
    private int categoryId = 1;
    private ImageView headerImage;
    ActionBar actionBar;
    public int mNewsTypeId=1;
    ArticleAdapter articleAdapter;
    private TeacherBean teacherBean;
    private UserBean userBean;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the layout is set, because initViews also branches on categoryId to choose
        // the header image; a missing extra falls back to 1.
        categoryId = getIntent().getIntExtra(CATEGORYID,1);
        setContentView(R.layout.article_list);
        // Any value other than 1, 2 or 3 leaves the action bar title unset.
        if(categoryId == 1)
            super.customActionBar("家教智慧");
        else if(categoryId == 2){
            super.customActionBar("亲子空间");
        }else if(categoryId == 3){
            super.customActionBar("课程资源");
        }

        super.showBackButton();
        userBean = this.getAppContext().getLoggedUser(this.getAppContext());
        teacherBean = getAppContext().getLoggedTeacher();

        // The adapter starts with no cursor and gets rows only when the loader finishes;
        // articleList must already be assigned by initViews at this point.
        articleAdapter = new ArticleAdapter(ArticleActivity.this, null);
        articleList.setAdapter(articleAdapter);

        // Loader id 0 is the only loader here, and onCreateLoader ignores the id.
        getSupportLoaderManager().initLoader(0, null, this);
        loadArticles();
    }

    @Override
    protected void initViews() {
        articleList = (NonScrollableListView)findViewById(R.id.kg_article_list);

        headerImage = (ImageView)findViewById(R.id.header_image);
        if(categoryId == 1)
            headerImage.setImageDrawable(getResources().getDrawable(R.drawable.treasure_1));
        if(categoryId == 2){
            headerImage.setImageDrawable(getResources().getDrawable(R.drawable.treasure_2));
        }
        if(categoryId == 3){
            headerImage.setImageDrawable(getResources().getDrawable(R.drawable.treasure_3));
        }
    }

    public void loadArticles(){
        // The path is the kindergarten id followed by the category, e.g. kindergarten 7 and
        // category 2 give api/EducationArticles/kinder/7/category/2; teacherBean must be non-null.
        PageBeanRequest<ArticleBean[]> request = new PageBeanRequest<ArticleBean[]>("api/EducationArticles/kinder/"+teacherBean.getKindergartenId()+"/category/"+categoryId, new getKGNewsListener(this, true));
        AppContext.getInstance().addToRequestQueue(request);
    }

    private class getKGNewsListener extends VolleyResponseAdapter<ArticleBean[]> {
        boolean isRefresh = true;
        public getKGNewsListener(ArticleActivity articleActivity, boolean refresh) {
            super(articleActivity);
            this.isRefresh = refresh;
        }

        @Override
        public void onSuccess(ArticleBean[] response) {

            // An empty array writes nothing, so rows already stored stay as they are.
            if(response.length!=0){
                // The beans are converted to rows and inserted in the background under the article
                // URI that onCreateLoader queries, so they reach the list through the loader, not
                // through this callback.
                new DataBulkInsertTask(ArticleActivity.this,ArticleBean.Article.CONTENT_URI, ArticleBeanConverter.getInstance().convertFromBeans(response)).execute();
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
        String where = "category_id = ?";
        // The category number is bound as a string selection argument, e.g. "3".
        String[] whereargs = new String[] {Integer.toString(categoryId)};
        // Newest date_time comes first, and rows with equal dates are ordered by ascending id.
        return new CursorLoader(getAppContext(), ArticleBean.Article.CONTENT_URI, ArticleBean.ARTICLE_PROJECTION,
                where, whereargs, "date_time desc,id");
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty result does not replace the adapter's cursor, so the list keeps whatever it
        // showed before.
        if (data.getCount() != 0) {
            articleAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
