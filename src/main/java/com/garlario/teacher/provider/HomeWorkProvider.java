/*
 * Binds the generic provider to the HomeWork contract's URI, table, default sort order and MIME
 * types.
 */
package com.garlario.teacher.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.garlario.teacher.bean.HomeWorkBean;
import com.garlario.teacher.bean.HomeWorkBean.HomeWork;

/**
 * Serves the HomeWork table.
 */
public class HomeWorkProvider extends BeanContentProvider {

    public HomeWorkProvider() {
        super(HomeWork.CONTENT_URI, HomeWork.TABLE_NAME, HomeWork.DEFAULT_SORT_ORDER,
                HomeWork.CONTENT_TYPE, HomeWork.CONTENT_ITEM_TYPE);
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context) {
        // Called once from onCreate; the helper opens the database on first query.
        return new HomeWorkBean.HomeWorkDbHelper(context);
    }
}
