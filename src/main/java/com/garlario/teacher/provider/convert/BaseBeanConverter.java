/*
 * Gives each converter a batch form: convertFromBeans calls the subclass's convertFromBean on each
 * bean in order, so result index i matches beans[i], and passing no beans yields an empty array.
 */
package com.garlario.teacher.provider.convert;

import android.content.ContentValues;

public abstract class BaseBeanConverter<T> implements BeanConverter<T> {

    /**
     *
     * 接受集合，将传入的Bean转化成数据库中需要的ContentValues
     */
    @Override
    public ContentValues[] convertFromBeans(T... beans) {
        ContentValues[] contents = new ContentValues[beans.length];

        for (int i = 0; i < beans.length; i++) {
            contents[i] = convertFromBean(beans[i]);
        }

        return contents;
    }

}
