/*
 * Keeps the unread-push indicator buttons of open activities in step with locally stored push
 * messages. Refresh reads the highest stored message ID for the logged teacher and posts it as a
 * PostPushInfo request. On success it inserts the returned beans through the content provider. It
 * then counts the unread rows matching Tags and passes the outcome to SetMessage. SetMessage
 * records the flag in static state and repaints every registered button, and AddView registers a
 * button and paints it from that last recorded flag.
 */
package com.garlario.teacher.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.Request;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.api.BeanRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.PostPushInfo;
import com.garlario.teacher.bean.PushInfoBean;
import com.garlario.teacher.provider.convert.PushInfoBeanConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PushInfoManager {

    /**
     * Comma-separated tag list; it is sent with each request and also used to match the unread
     * local rows.
     */
    public static String Tags = "";
    /**
     * The single instance; it exists only to own the activity-to-button map.
     */
    static PushInfoManager pm = new PushInfoManager();
    /**
     * The last unread state reported to SetMessage; AddView uses it to paint newly registered
     * buttons.
     */
    static boolean ishas = false;
    /**
     * Keyed by activity, so registering again for the same activity replaces its button; entries
     * are removed only in SetMessage once the activity is finishing or destroyed.
     */
    private HashMap<Activity, View> map = new HashMap<>();

    private PushInfoManager() {

    }

    public static void Refresh() {
        if (AppContext.getInstance().getLoggedUser() != null) {
            Cursor cur = AppContext.getInstance().getContentResolver().query(PushInfoBean.PushInfo.CONTENT_URI, new String[]{"max(ID) as ID"}, "LoggedID=?", new String[]{AppContext.getInstance().getLoggedTeacher().getId() + ""}, null);
            cur.moveToFirst();
            Integer lastid = cur.getInt(0);
            cur.close();
            // A zero maximum means no messages are stored for this teacher, so no last index is
            // sent and the request asks for 20 messages instead.
            if (lastid != null) {
                if (lastid == 0) {
                    lastid = null;
                }
            }
            PostPushInfo bean = new PostPushInfo();
            bean.setCount(lastid == null ? 20 : null);
            bean.setLastIndex(lastid);
            bean.setTags(Tags);

            String url = "api/PushInfo/PostPushInfo";
            BeanRequest<PushInfoBean[]> request = new BeanRequest<>(url, new VolleyResponseAdapter<PushInfoBean[]>(AppContext.getInstance()) {
                @Override
                public void onFailure(String errorCode, String errorMessage) {
                    super.onFailure(errorCode, errorMessage);
                }

                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void onSuccess(PushInfoBean[] response) {
                    ContentResolver res = AppContext.getInstance().getContentResolver();
                    if (response != null && response.length > 0) {
                        for (ContentValues values : PushInfoBeanConverter.getInstance().convertFromBeans(response)) {
                            res.insert(PushInfoBean.PushInfo.CONTENT_URI, values);
                        }
                    }
                    // Example: Tags "a,b" gives "( tags like ? or tags like ?) and
                    // ifnull(Read,0)=0 and LoggedID=? " with arguments "%a%", "%b%" and the teacher's id.
                    String[] tags = Tags.split(",");
                    String selection = "";
                    List<String> selectionArgs = new ArrayList<>();
                    for (int i = 0; i < tags.length; i++) {
                        selection += " or tags like ?";
                        selectionArgs.add("%" + tags[i] + "%");
                    }
                    selectionArgs.add(AppContext.getInstance().getLoggedTeacher().getId() + "");
                    if (selection.length() > 0) {
                        // substring(3) removes the leading " or" from the first clause, leaving
                        // the clauses joined by "or" inside the parentheses.
                        selection = "(" + selection.substring(3) + ") and ifnull(Read,0)=0 and LoggedID=? ";
                    } else {
                        selection = "ifnull(Read,0)=0 and LoggedID=? ";
                    }
                    Cursor cur = res.query(PushInfoBean.PushInfo.CONTENT_URI, new String[]{"ID"}, selection, selectionArgs.toArray(new String[selectionArgs.size()]), null);
                    SetMessage(cur.getCount() > 0);
                    cur.close();
                }
            }, Request.Method.POST, "json");
            request.setBean(bean);
            AppContext.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * The view must be a Button that already has layout params, because they are read and changed
     * in place here and would be null otherwise.
     */
    public static void AddView(Activity context, View view) {
        ((Button) view).setText("");
        ViewGroup.LayoutParams lp = ((Button) view).getLayoutParams();
        // The button is sized to 21 by 33 dp; at density 1.5, 21 dp becomes 32 px.
        lp.height = dipTopx(context, 21);
        lp.width = dipTopx(context, 33);
        view.setLayoutParams(lp);
        if (ishas) {
            view.setBackgroundResource(R.drawable.push_yes);
        } else {
            view.setBackgroundResource(R.drawable.push_no);
        }
        pm.map.put(context, view);
    }

    public static void SetMessage(boolean ishas) {
        PushInfoManager.ishas = ishas;
        // The key set is copied so that entries can be removed while looping without a
        // ConcurrentModificationException.
        Set<Activity> activities = new HashSet<>(pm.map.keySet());
        for (Activity activity : activities) {
            if (activity.isFinishing() || activity.isDestroyed()) {
                pm.map.remove(activity);
            } else {
                if (ishas) {
                    pm.map.get(activity).setBackgroundResource(R.drawable.push_yes);
                } else {
                    pm.map.get(activity).setBackgroundResource(R.drawable.push_no);
                }
            }
        }
        activities.clear();
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    private static int dipTopx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 21 dp at
        // density 2.0 gives 42.5, which becomes 42.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    private static int pxTodip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The same rounding in reverse: 32 px at density 1.5 gives 21.33 plus 0.5, which becomes
        // 21 dp.
        return (int) (pxValue / scale + 0.5f);
    }
}
