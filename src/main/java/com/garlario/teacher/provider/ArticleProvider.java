/*
 * Binds the generic provider to the Article contract's URI, table, sort order and MIME types.
 */
package com.garlario.teacher.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.garlario.teacher.bean.ArticleBean;
import com.garlario.teacher.bean.ArticleBean.Article;

/**
 * Serves the Article table.
 */
public class ArticleProvider extends BeanContentProvider {

    public ArticleProvider() {
        super(Article.CONTENT_URI, Article.TABLE_NAME, Article.DEFAULT_SORT_ORDER,
                Article.CONTENT_TYPE, Article.CONTENT_ITEM_TYPE);
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context) {
        // Called once from onCreate; the helper opens the database on first query.
        return new ArticleBean.ArticleDbHelper(context);
    }
}
