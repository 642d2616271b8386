/*
 * Binds the generic provider to the Bulletins contract's URI, table, default sort order and MIME
 * types.
 */
package com.garlario.teacher.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.garlario.teacher.bean.BulletinsBean;
import com.garlario.teacher.bean.BulletinsBean.Bulletins;

/**
 * Serves the Bulletins table.
 */
public class BulletinsProvider extends BeanContentProvider {

    public BulletinsProvider() {
        super(Bulletins.CONTENT_URI, Bulletins.TABLE_NAME, Bulletins.DEFAULT_SORT_ORDER,
                Bulletins.CONTENT_TYPE, Bulletins.CONTENT_ITEM_TYPE);
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context) {
        // Called once from onCreate; the helper opens the database on first query.
        return new BulletinsBean.BulletinsDbHelper(context);
    }
}
