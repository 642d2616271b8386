package com.garlario.teacher.provider.convert;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Converts a bean of type T into ContentValues for writing, and one Cursor row back into a bean.
 */
public interface BeanConverter<T> {

    /**
     *
     * @param bean Bean对象
     * @return  根据传入的Bean转化成数据库中需要的ContentValues
     */
    ContentValues convertFromBean(T bean);

    /**
     *
     * @param beans Bean对象集合
     */
    ContentValues[] convertFromBeans(T... beans);

    /**
     *
     * @param cursor 如果是从数据库做查询，查询的结果存放与cursor中
     */
    T convertFromCursor(Cursor cursor);

}
