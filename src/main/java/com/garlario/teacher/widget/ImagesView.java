/*
 * Shows pictures given as URLs in a switcher with left and right arrows and an optional thumbnail
 * strip, and exposes the URLs as a Collection<String>. Each URL added makes two network image
 * views, a thumbnail in imagesmin for the gallery adapter and a full-size view in images for the
 * switcher, so imagesurl, imagesmin and images stay in step by index. CurrIndex marks the picture
 * on screen and ShowIndex moves it, setting the arrows and the slide direction; each mutating
 * method ends with refresh. Touches on the switcher and on the full-size views feed a
 * GestureDetector, where a drag turns one picture and a tap fires listeners or opens the
 * full-screen viewer.
 */
package com.garlario.teacher.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.bean.PhotoBean;
import com.garlario.teacher.ui.FullscreenNetworkImageActivity;
import com.garlario.teacher.utils.UIHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * size and isEmpty count images, while contains, iterator and toArray read imagesurl; the two
 * agree because each add and remove changes both lists at the same index.
 */
public class ImagesView extends LinearLayout implements Collection<String>, View.OnTouchListener,
        GestureDetector.OnGestureListener {
    /**
     * 显示样式
     */
    public enum StyleType {
        /**
         * [<] image [>]
         * thumbnail
         */
        All,
        /**
         * [<] image [>]
         */
        LeftRight,
        /**
         * thumbnail
         */
        Thumbnail
    }

    private LinearLayout layout;
    private ImageSwitcher isImageS;
    private ImageView btnleft;
    private ImageView btnright;
    
    private Gallery gallery;
    private ImageAdapter adapter;


    /**
     * Cleared in onDown and set by the first onScroll, so one drag turns at most one picture.
     */
    boolean scrollHandled = false;

    /**
     * Full-size views for the switcher; imagesmin holds the thumbnails and imagesurl the URLs,
     * with one index per picture across all three.
     */
    private List<ImageView> images = null;
    private List<ImageView> imagesmin = null;

    private List<String> imagesurl = null;

    /**
     * Stays -1 until the first ShowIndex. init's refresh call sets it to 0 with an empty list.
     */
    private int CurrIndex = -1;
    private GestureDetector gesture;
    private OnClickListener clicklistener;
    private OnClickListener itemclicklistener;
    private OnLongClickListener longClickListener;
    private StyleType styletype;
    private boolean allowClickImg = false;
    private String description = "";
    private String date = "";
    /**
     * Last view passed to onTouch, either the switcher or a full-size image; onSingleTapUp reads
     * it to pick a listener.
     */
    private View eventView;

    final int[] downX = new int[1];
    final int[] upX = new int[1];
    /**
     * Reused by addUrl; after each call it holds the full-size view just added.
     */
    NetworkImageView iv = null;

    public ImagesView(Context context) {
        super(context);
        init();

    }

    public ImagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(11)
    public ImagesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public StyleType GetStyleType() {
        return this.styletype;
    }

    @Override
    public void setOnClickListener(OnClickListener clicklistener) {
        // Stored rather than passed to super, so this listener fires only from onSingleTapUp on a
        // tap on the switcher itself.
        this.clicklistener = clicklistener;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        this.longClickListener = l;
        // Also registered on the layout itself; presses that reach the gesture detector call it
        // from onLongPress instead.
        super.setOnLongClickListener(l);
    }

    public void setOnItemClickListener(OnClickListener itemclicklistener) {
        this.itemclicklistener = itemclicklistener;
    }

    /**
     * 
     * @param isAllowClickImg 允许点击大图
     * @param Description 图片描述
     * @param Date 上传日期
     */
    public void setAllowClickImg(boolean isAllowClickImg, String Description, String Date) {

        this.allowClickImg = isAllowClickImg;
        this.description = Description;
        this.date = Date;
    }

    public void SetStyleType(StyleType type) {
        this.styletype = type;
        // Only visibility changes here; a later ShowIndex sets each arrow again from the current
        // position, whatever the style.
        switch (type) {
        case All:
            this.gallery.setVisibility(View.VISIBLE);
            this.btnleft.setVisibility(View.VISIBLE);
            this.btnright.setVisibility(View.VISIBLE);
            break;
        case Thumbnail:
            this.gallery.setVisibility(View.VISIBLE);
            this.btnleft.setVisibility(View.GONE);
            this.btnright.setVisibility(View.GONE);
            break;
        case LeftRight:
            this.gallery.setVisibility(View.GONE);
            this.btnleft.setVisibility(View.VISIBLE);
            this.btnright.setVisibility(View.VISIBLE);
            break;
        }
    }

    private void setbuttonimg(boolean isleft, boolean isEnabled) {
        // A disabled arrow is also hidden with GONE, so it keeps no space.
        if (isleft) {
            if (isEnabled)
                this.btnleft.setVisibility(View.VISIBLE);
            else
                this.btnleft.setVisibility(View.GONE);
            this.btnleft.setEnabled(isEnabled);

        } else {
            if (isEnabled)
                this.btnright.setVisibility(View.VISIBLE);
            else
                this.btnright.setVisibility(View.GONE);
            this.btnright.setEnabled(isEnabled);
        }
    }

    public void ShowIndex(int index) {
        if (this.images != null) {

            // With no pictures or only one, both arrows go and the switcher is filled directly,
            // with no animation.
            if (this.images.size() == 0) {
                setbuttonimg(true, false);
                setbuttonimg(false, false);
                isImageS.removeAllViews();
                CurrIndex = 0;
            } else if (this.images.size() == 1) {
                setbuttonimg(true, false);
                setbuttonimg(false, false);
                isImageS.removeAllViews();
                isImageS.addView(this.images.get(0));
                CurrIndex = 0;
            } else {
                // Wraps one step each way: with 3 pictures, -1 becomes 2 and 3 becomes 0, so index
                // is expected to be at least -size.
                if (index < 0) {
                    index = images.size() + index;
                }
                index = index % images.size();
                // The left arrow is hidden on the first picture and the right one on the last.
                setbuttonimg(true, index != 0);
                setbuttonimg(false, index != images.size() - 1);
                // The same index does nothing, which lets refresh keep the screen still; a higher
                // index slides forward and a lower one slides back.
                if (index!= CurrIndex) {
                    ImageView iv = this.images.get(index);
                    Show(index >= CurrIndex, iv);
                    CurrIndex = index;
                }
            }
        }
    }

    /**
     * Direction of the previous Show, used to tell which of two switcher children is off screen.
     */
    boolean isnextold = true;

    private void Show(boolean isnext, ImageView iv) {
        // The switcher keeps at most two children. After a forward turn the current picture is
        // child 1, after a backward turn child 0, so each branch removes the child the last turn
        // moved out and keeps the current one so it can animate away.
        int count = isImageS.getChildCount();
        if (isnextold == isnext && count == 2) {
            if (isnext) {
                isImageS.removeViewAt(0);
            } else if (!isnext) {
                isImageS.removeViewAt(1);
            }
        } else if (count == 2) {
            if (!isnext) {
                isImageS.removeViewAt(0);
            } else {
                isImageS.removeViewAt(1);
            }
        }
        // Forward appends the new view and shows next; backward inserts it at 0 and shows
        // previous, so the slide matches the direction.
        if (isnext) {
            isImageS.setInAnimation(AnimationUtils.loadAnimation(this.getContext(),R.anim.slide_in_right));
            isImageS.setOutAnimation(AnimationUtils.loadAnimation(this.getContext(),R.anim.slide_out_left));
            isImageS.addView(iv);
            isImageS.showNext();
        } else {
            isImageS.setInAnimation(AnimationUtils.loadAnimation(this.getContext(),android.R.anim.slide_in_left));
            isImageS.setOutAnimation(AnimationUtils.loadAnimation(this.getContext(),android.R.anim.slide_out_right));
            isImageS.addView(iv, 0);
            isImageS.showPrevious();
        }
        isnextold = isnext;
    }

    /**
     * Order matters. The layout must be inflated before the lookups, the views must be found
     * before SetStyleType, and the lists must exist before the adapter and refresh.
     */
    private void init() {

        // With attachToRoot true, inflate returns this view, so lookups on layout and on this find
        // the same children.
        layout = (LinearLayout) LayoutInflater.from(this.getContext()).inflate(R.layout.imagesview, this, true);
        isImageS = (ImageSwitcher) layout.findViewById(R.id.isImageS);

        // These are only defaults; Show sets the pair again on each turn.
        isImageS.setInAnimation(AnimationUtils.loadAnimation(this.getContext(),android.R.anim.slide_in_left));
        isImageS.setOutAnimation(AnimationUtils.loadAnimation(this.getContext(),android.R.anim.slide_out_right));

        gallery = (Gallery) this.findViewById(R.id.gallery);
        btnleft = (ImageView) this.findViewById(R.id.isbtnLeft);
        btnright = (ImageView) this.findViewById(R.id.isbtnRight);
        btnleft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrows are hidden at the ends, so these steps never reach the wrap in
                // ShowIndex; drags can reach it.
                ShowIndex(CurrIndex - 1);

            }
        });
        btnright.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowIndex(CurrIndex + 1);
            }
        });

        // The detector calls back into this class's onDown, onScroll, onSingleTapUp and the other
        // gesture methods.
        gesture = new GestureDetector(this.getContext(), this);

        images = new ArrayList<ImageView>();
        imagesurl = new ArrayList<String>();
        imagesmin = new ArrayList<ImageView>();

        // The adapter holds the same imagesmin list, so new thumbnails appear once refresh calls
        // notifyDataSetChanged.
        adapter = new ImageAdapter(this.getContext(), imagesmin);
        gallery.setAdapter(adapter);
        // The default style hides the thumbnail strip.
        SetStyleType(StyleType.LeftRight);

        isImageS.setOnTouchListener(this);
        refresh();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        scrollHandled = false;
        // Returning false here does not end the gesture, because onTouch consumes every event
        // whatever the detector returns.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Turning is done in onScroll, so flings are ignored.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

        if (this.longClickListener != null)
            this.longClickListener.onLongClick(ImagesView.this);

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        if (!scrollHandled) {
            scrollHandled = true;
            // distanceX is previous x minus current x, so a drag to the right is negative and goes
            // back. scrollHandled is already set, so a first step of 20 px or less uses up the
            // gesture without turning.
            if ((-1) * distanceX > 20) {
                ShowIndex(CurrIndex - 1);
            } else if (distanceX > 20) {
                ShowIndex(CurrIndex + 1);
            }
        }

        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * 图片点击事件
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Log.e("test", "up");
        View v = eventView;
        // Full-size views consume their own touches, so a tap on a picture reports that picture
        // rather than the switcher and takes the second branch, even when a click listener is set.
        if (this.clicklistener != null && v == this.isImageS)
            this.clicklistener.onClick(v);
        else if (this.itemclicklistener != null || this.allowClickImg) {

            if (this.allowClickImg) {
                List<PhotoBean> photoBeans = new ArrayList<PhotoBean>();
                PhotoBean photoBean = new PhotoBean();
                // images and imagesurl share indexes, so this finds the tapped picture's URL; a
                // view not in images gives -1 and opens nothing.
                int index = this.images.indexOf(v);
                if (index >= 0) {
                    photoBean.setUrl(this.imagesurl.get(index));
                    // A weight of 20 in truncate_cn terms is about 40 ASCII or 20 wide characters
                    // before "...".
                    photoBean.setDescription(UIHelper.truncate_cn(description, 20, "..."));
                    photoBean.setDate(date);

                    photoBeans.add(photoBean);
                    Intent fullImageIntent = new Intent(this.getContext(), FullscreenNetworkImageActivity.class);
                    fullImageIntent.putExtra("photo", (Serializable) photoBeans);
                    // Needed when getContext is not an Activity, because starting an activity from
                    // another context requires a new task.
                    fullImageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.getContext().startActivity(fullImageIntent);
                }
            }

            // Runs after the viewer has started, with the tapped view as its argument.
            if (this.itemclicklistener != null)
                this.itemclicklistener.onClick(v);
                
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Stored before the detector runs, so onSingleTapUp sees which view was touched.
        this.eventView = v;
        if (this.gesture.onTouchEvent(event)) {
        }
        // Always consume the touch event
        return true;
    }
    
    /**
     * notifyDataSetChanged updates the thumbnail strip, then ShowIndex(CurrIndex) fixes the arrows
     * and the switcher for the new size; for example the first add turns an empty switcher into
     * one showing picture 0.
     */
    private void refresh() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        ShowIndex(CurrIndex);
    }


    /**
     * getView returns the stored thumbnail and ignores convertView, so each position is always
     * drawn by the same view instance.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;
        List<ImageView> images;

        public ImageAdapter(Context c, List<ImageView> images) {
            mContext = c;
            this.images = images;
        }

        @Override
        public int getCount() {
            return this.images.size();
        }

        @Override
        public Object getItem(int position) {
            return this.images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            return this.images.get(position);
        }
    }

    @Override
    public boolean add(String url) {
        // addUrl returns the new view, so add reports true on every call, duplicates included.
        return (this.addUrl(url) != null);
    }

    /**
     * The thumbnail is made first and a click on it shows its own position; the full-size view
     * then takes this class as its touch listener, so drags and taps on it reach the detector.
     */
    public NetworkImageView addUrl(String url) {
        this.imagesurl.add(url);
        iv = new NetworkImageView(this.getContext());
        iv.setImageUrl(url, AppContext.getInstance().getDiskCacheImageLoader());
        // 40 dip wide and as tall as the strip; at density 1.5 that is 60 px.
        Gallery.LayoutParams lp = new Gallery.LayoutParams(dipTopx(this.getContext(), 40), Gallery.LayoutParams.FILL_PARENT);
        iv.setLayoutParams(lp);
        iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A thumbnail's position in imagesmin equals its picture's position in images, so
                // the matching picture is shown.
                ShowIndex(imagesmin.indexOf(v));

            }
        });
        this.imagesmin.add(iv);

        iv = new NetworkImageView(this.getContext());
        iv.setImageUrl(url, AppContext.getInstance().getDiskCacheImageLoader());

        this.images.add(iv);
        iv.setOnTouchListener(this);
        refresh();

        // Returns the full-size view, not the thumbnail.
        return iv;
    }

    public void setUrls(String imgurls) {
        // Only CRLF separates URLs; a bare LF stays inside a URL, and split drops trailing empty
        // parts.
        String[] urls = imgurls.split("\r\n");

        for (String url : urls) {
            this.addUrl(url);
        }
    }

    @Override
    public boolean addAll(Collection<? extends String> urls) {
        // add() already stores each url in imagesurl
        boolean re = !urls.isEmpty();

        for (String url : urls) {
            this.add(url);
        }
        // Each add has already refreshed, so this call only repeats the final state.
        refresh();
        return re;
    }

    @Override
    public void clear() {

        // Touch listeners are detached before the views are dropped. refresh then empties the
        // switcher and sets CurrIndex to 0.
        for(ImageView view:images){
          view.setOnTouchListener(null);
          
        }

        images.clear();
        imagesmin.clear();
        imagesurl.clear();
        refresh();
    }

    @Override
    public boolean contains(Object object) {
        // Membership and iteration are over URLs, and equal URLs may appear more than once.
        return imagesurl.contains(object);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return imagesurl.containsAll(collection);
    }

    @Override
    public boolean isEmpty() {
        return images.isEmpty();
    }

    @NonNull
    @Override
    public Iterator<String> iterator() {
        return imagesurl.iterator();
    }

    @Override
    public boolean remove(Object object) {
        // The index is taken first so that the same position leaves all three lists. Only the
        // first equal URL is removed. CurrIndex follows the shown picture when one before it goes;
        // when the shown one goes, the picture taking its place shows, wrapping to 0 after the
        // third of three is removed.
        int index=imagesurl.indexOf(object);
        if(index>=0){
            images.get(index).setOnTouchListener(null);
            imagesmin.remove(index);
            images.remove(index);
            if (index < CurrIndex) {
                CurrIndex--;
            } else if (index == CurrIndex && images.size() > 1) {
                CurrIndex = index % images.size();
                // Filled directly without animation; refresh then sees the same index and leaves
                // the screen as it is.
                isImageS.removeAllViews();
                isImageS.addView(images.get(CurrIndex));
            }
        }
        // Also runs when the URL was absent, and then returns false.
        boolean re = imagesurl.remove(object);
        refresh();
        return re;
    }

    @Override
    public boolean removeAll(Collection<?> objects) {
        boolean re = false;
        for (Object object : objects) {
            // Each element removes one equal URL, so an element listed twice removes two copies
            // when both exist.
            re |= remove(object);
        }
        refresh();
        return re;
    }

    @Override
    public boolean retainAll(Collection<?> objects) {
        boolean re = false;
        // Loops over a copy, because remove changes imagesurl during the loop.
        for (String url : new ArrayList<String>(imagesurl)) {
            if (!objects.contains(url)) {
                re |= remove(url);
            }
        }
        refresh();
        return re;
    }

    @Override
    public int size() {
        return images.size();
    }

    @NonNull
    @Override
    public Object[] toArray() {
        return imagesurl.toArray();
    }

    @NonNull
    @Override
    public <T> T[] toArray(T[] array) {
        return imagesurl.toArray(array);
    }

    /**
     * px 转 dip
     */
    private static int pxTodip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * dip 转 px
     */
    private static int dipTopx(Context context, float dipValue) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 10 dip at density 1.33 gives
        // 13.3 + 0.5 = 13.8, so 13 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

}
