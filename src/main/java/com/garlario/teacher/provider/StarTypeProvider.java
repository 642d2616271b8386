/*
 * Serves StarType rows through BeanContentProvider: the constructor passes the table's URI, name,
 * default sort and MIME types, and createOpenHelper supplies its database helper.
 */
package com.garlario.teacher.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.garlario.teacher.bean.StarTypeBean;
import com.garlario.teacher.bean.StarTypeBean.StarType;

/**
 * Serves the StarType table.
 */
public class StarTypeProvider extends BeanContentProvider {

    public StarTypeProvider() {
        super(StarType.CONTENT_URI, StarType.TABLE_NAME, StarType.DEFAULT_SORT_ORDER,
                StarType.CONTENT_TYPE, StarType.CONTENT_ITEM_TYPE);
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context) {
        // Returns a new StarTypeDbHelper each time it is called.
        return new StarTypeBean.StarTypeDbHelper(context);
    }
}
