/*
 * Binds the generic provider to the FootStep contract's URI, table, default sort order and MIME
 * types.
 */
package com.garlario.teacher.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.garlario.teacher.bean.FootStepBean;
import com.garlario.teacher.bean.FootStepBean.FootStep;

/**
 * Serves the FootStep table.
 */
public class FootStepProvider extends BeanContentProvider {

    public FootStepProvider() {
        super(FootStep.CONTENT_URI, FootStep.TABLE_NAME, FootStep.DEFAULT_SORT_ORDER,
                FootStep.CONTENT_TYPE, FootStep.CONTENT_ITEM_TYPE);
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context) {
        // Called once from onCreate; the helper opens the database on first query.
        return new FootStepBean.FootStepDbHelper(context);
    }
}
