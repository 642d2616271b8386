/*
 * Shows a week's meal plan, one row per day, from a list of WeekDayMealBean. getView reuses rows
 * through a ViewHolder in the view's tag and always sets the weekday and date. It then shows each
 * of nine meal and fruit slots only when its text is non-empty, prefixed with a Chinese label.
 * Every empty slot raises hiddenCount, and the day's whole layout is hidden when all nine are
 * empty.
 */
package com.garlario.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlario.teacher.R;
import com.garlario.teacher.bean.WeekDayMealBean;

public class WeekMealAdapter  extends ArrayAdapter<WeekDayMealBean> {
    /**
     * One field per slot, plus the row layout and the two header texts. All are looked up once
     * when a row is inflated.
     */
    static class ViewHolder {
        TextView dayDate;
        TextView weekDay;
        TextView breakfast;
        TextView snack1;
        TextView lunch;
        TextView snack2;
        TextView beforelunchfruit;
        TextView afterlunchfruit;
        TextView beforedinnerfruit;
        TextView dinner;
        TextView afterdinnerfruit;
        LinearLayout mealLayout;

    }
    private Activity mActivity;
    /**
     * The resource id only goes to the superclass. getView always inflates item_week_meal.
     */
    public WeekMealAdapter(Activity activity,
                       int resource) {
        super(activity, resource);
        this.mActivity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_week_meal, parent,
                    false);
            viewHolder.mealLayout = (LinearLayout)convertView.findViewById(R.id.meal_layout);
            viewHolder.dayDate = (TextView) convertView.findViewById(R.id.day_date);
            viewHolder.weekDay = (TextView) convertView.findViewById(R.id.week_day);
            viewHolder.breakfast = (TextView) convertView.findViewById(R.id.breakfast);
            viewHolder.snack1 = (TextView) convertView.findViewById(R.id.snack1);
            viewHolder.lunch = (TextView) convertView.findViewById(R.id.lunch);
            viewHolder.snack2 = (TextView) convertView.findViewById(R.id.snack2);
            viewHolder.beforelunchfruit = (TextView) convertView.findViewById(R.id.beforelunchfruit);
            viewHolder.afterlunchfruit = (TextView) convertView.findViewById(R.id.afterlunchfruit);
            viewHolder.beforedinnerfruit = (TextView) convertView.findViewById(R.id.beforedinnerfruit);
            viewHolder.dinner = (TextView) convertView.findViewById(R.id.dinner);
            viewHolder.afterdinnerfruit = (TextView) convertView.findViewById(R.id.afterdinnerfruit);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        WeekDayMealBean weekDayMealBean = this.getItem(position);
        // Header texts are set before the slot checks and regardless of their outcome, so even a
        // fully collapsed day holds current values.
        viewHolder.weekDay.setText(weekDayMealBean.getWeekday());
        viewHolder.dayDate.setText(weekDayMealBean.getDate());
        // Counts the slots left GONE in this call. It starts at zero each time, so a recycled
        // row's earlier result has no effect.
        int hiddenCount = 0;
        // Each check treats null and empty alike: "".equals(null) is false, so a null value
        // reaches the null test and fails it. Every slot is set VISIBLE or GONE explicitly,
        // because a recycled row carries the previous day's visibility.
        if (!"".equals(weekDayMealBean.getBreakfast()) && weekDayMealBean.getBreakfast() != null) {
            viewHolder.breakfast.setVisibility(View.VISIBLE);
            viewHolder.breakfast.setText("早餐："+weekDayMealBean.getBreakfast());
        }else
        {
            viewHolder.breakfast.setVisibility(View.GONE);
            hiddenCount++;
        }
        if (!"".equals(weekDayMealBean.getSnack1()) && weekDayMealBean.getSnack1()!= null) {
            viewHolder.snack1.setVisibility(View.VISIBLE);
            viewHolder.snack1.setText("早点："+weekDayMealBean.getSnack1());
        }else
        {
            viewHolder.snack1.setVisibility(View.GONE);
            hiddenCount++;
        }
        if (!"".equals(weekDayMealBean.getBeforelunchfruit()) && weekDayMealBean.getBeforelunchfruit() != null) {
            viewHolder.beforelunchfruit.setVisibility(View.VISIBLE);
            viewHolder.beforelunchfruit.setText("餐前水果："+weekDayMealBean.getBeforelunchfruit());
        }else
        {
            viewHolder.beforelunchfruit.setVisibility(View.GONE);
            hiddenCount++;
        }
        if (!"".equals(weekDayMealBean.getLunch()) && weekDayMealBean.getLunch() != null) {
            viewHolder.lunch.setVisibility(View.VISIBLE);
            viewHolder.lunch.setText("午餐："+weekDayMealBean.getLunch());
        }else
        {
            viewHolder.lunch.setVisibility(View.GONE);
            hiddenCount++;
        }
        if (!"".equals(weekDayMealBean.getAfterlunchfruit()) && weekDayMealBean.getAfterlunchfruit() != null) {
            viewHolder.afterlunchfruit.setVisibility(View.VISIBLE);
            viewHolder.afterlunchfruit.setText("餐后水果："+weekDayMealBean.getAfterlunchfruit());
        }else
        {
            viewHolder.afterlunchfruit.setVisibility(View.GONE);
            hiddenCount++;
        }
        if (!"".equals(weekDayMealBean.getSnack2()) && weekDayMealBean.getSnack2() != null) {
            viewHolder.snack2.setVisibility(View.VISIBLE);
            viewHolder.snack2.setText("点心："+weekDayMealBean.getSnack2());
        }else
        {
            viewHolder.snack2.setVisibility(View.GONE);
            hiddenCount++;
        }
        // This slot shares its label with the before-lunch fruit, and the after-dinner fruit
        // shares the after-lunch label. These pairs are told apart on screen only by their place
        // in the row.
        if (!"".equals(weekDayMealBean.getBeforedinnerfruit()) && weekDayMealBean.getBeforedinnerfruit() != null) {
            viewHolder.beforedinnerfruit.setVisibility(View.VISIBLE);
            viewHolder.beforedinnerfruit.setText("餐前水果："+weekDayMealBean.getBeforedinnerfruit());
        }else
        {
            viewHolder.beforedinnerfruit.setVisibility(View.GONE);
            hiddenCount++;
        }
        if (!"".equals(weekDayMealBean.getDinner()) && weekDayMealBean.getDinner() != null) {
            viewHolder.dinner.setVisibility(View.VISIBLE);
            viewHolder.dinner.setText("晚餐："+weekDayMealBean.getDinner());
        }else
        {
            viewHolder.dinner.setVisibility(View.GONE);
            hiddenCount++;
        }
        if (!"".equals(weekDayMealBean.getAfterdinnerfruit()) && weekDayMealBean.getAfterdinnerfruit() != null) {
            viewHolder.afterdinnerfruit.setVisibility(View.VISIBLE);
            viewHolder.afterdinnerfruit.setText("餐后水果："+weekDayMealBean.getAfterdinnerfruit());
        }else
        {
            viewHolder.afterdinnerfruit.setVisibility(View.GONE);
            hiddenCount++;
        }
        // 9 must equal the number of slot checks above. With one slot removed the count tops out
        // at 8 and the day never hides; with one added, a day with a single filled slot would
        // hide. For example, a day with only lunch gives hiddenCount 8, so the row stays visible.
        if (hiddenCount == 9) {
            // For example, a day whose nine slots are all empty reaches 9 and collapses
            // completely, header included.
            viewHolder.mealLayout.setVisibility(View.GONE);
        }else
        {
            // VISIBLE must be restored because the recycled row may have been collapsed for an
            // earlier empty day.
            viewHolder.mealLayout.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
