/*
 * Shares a piece of content either through ShareSDK's OnekeyShare or through the Android share
 * chooser. The static share overloads create one ShareInfo per view, store it as the view's tag
 * and add a long-click listener. A long click calls share(View), which downloads the web image
 * URLs with a Volley ImageLoader. Each bitmap is saved as a JPEG in the external cache directory,
 * and once every slot in reurls is filled, shareactive opens the chooser. The public share()
 * instead builds a ShareSDK link share at once. issharerun blocks a second share until
 * shareactivesdk or shareactive clears it.
 */
package com.garlario.teacher.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.garlario.teacher.AppConfig;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ShareInfo {
    /**
     * Filled on first use by getDirpath and reused afterwards.
     */
    private static String dirpath="";
    /**
     * Optional override; while it is null, getImageLoader falls back to the application's
     * disk-cache loader.
     */
    private static ImageLoader imageLoader;
    private Context context;
    private String title;
    private String text;
    private String[] urls;
    /**
     * Local file paths parallel to urls: null means still loading, and an empty string means the
     * download failed.
     */
    private String[] reurls;
    private String id,type;
    private View view;
    private View[] views;
    private ImageView iv;
    private boolean issharerun=false;



    public ShareInfo(View view, String title, String text, String[] urls,String type,String id) {
        this.title = title;
        this.text = text;
        this.type=type;
        this.id=id;
        // The context comes from the view, so the view must be non-null.
        this.context =view.getContext();
        this.view = view;
        this.urls = urls;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setUrls(String[] urls) {
        this.urls = urls;
    }

    public String[] getUrls() {
        return urls;
    }

    public void setView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public void setViews(View[] views) {
        this.views = views;
    }

    public View[] getViews() {
        return views;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public static void init(Context context) {
        ShareSDK.initSDK(context);
    }

    public void share() {
        if (!issharerun) {
            issharerun = true;
            // Clearing the view means the ShareSDK path ignores the long-pressed view and
            // downloads no images.
            view=null;
            shareactivesdk();
        }
    }

    private void share(View view) {
        if (!issharerun) {
            this.view = view;
            issharerun = true;
            loadImageUrl(this);
        }
    }
    private void shareactivesdk(){
        ShareSDK.deleteCache();
        ShareSDK.closeDebug();
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setSilent(false);
        // The p query parameter is MD5Util's hash of the text "type<type>&id<id>"; for type "1"
        // and id "5" that text is "type1&id5".
        String p= MD5Util.MD5("type"+type+"&id"+id);
        String title=String.format("【%s】%s", AppContext.getInstance().getKindergartenName(),getTitle());
        String text= String.format("%s\r\n园E家" +
                "\r\nCopyright © 2016.Example Corp.",getText());
        // Longer texts become 37 characters plus "...", so the shared text is never more than 40
        // characters.
        if(text.length()>40) text=text.substring(0,37)+"...";
        String url= String.format("http://share.example/parent/ShareInfo?type=%s&id=%s&p=%s",getType(),getId(),p);
        oks.setTitle(title);
        oks.setTitleUrl(url);
        oks.setText(text);
        oks.setUrl(url);
        oks.setSite(url);
        oks.setSiteUrl(url);
        // The first URL is used as the share image if it is non-empty; otherwise the host's
        // sharebg.png is used.
        if (urls!=null && urls.length > 0 && !TextUtils.isEmpty(urls[0])) {
            oks.setImageUrl(urls[0]);
        }else{
            oks.setImageUrl(AppConfig.getHostUrl() + "/images/sharebg.png");
        }
        oks.show(context);
        issharerun = false;
    }

    private void shareactive() {
        String title=String.format("【%s】%s", AppContext.getInstance().getKindergartenName(),getTitle());
        String text= String.format("%s\r\n园E家" +
                "\r\nCopyright © 2016.Example Corp.",getText());
        ArrayList<Uri> uriList = new ArrayList<>();
        Intent shareIntent;
        String titledialog;
        // Empty entries, which come from failed downloads, are skipped, so only saved files are
        // attached.
        if (reurls != null && reurls.length > 0) {
            for (int i = 0; i < reurls.length; i++) {
                if (!TextUtils.isEmpty(reurls[i])) {
                    uriList.add(Uri.fromFile(new File(reurls[i])));
                }
            }
        }
        // At least one file gives a multi-image share; with none, a plain-text share is sent
        // instead.
        if (uriList.size() > 0) {
            shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("image/*");
            titledialog = "分享图片到...";
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        } else {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            titledialog = "分享文字到...";
        }
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        if (!TextUtils.isEmpty(text)) {
            // 添加分享内容
            shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s%s%s", title, TextUtils.isEmpty(title) ? "" : "\r\n", text));
        }
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(Intent.createChooser(shareIntent, titledialog));
        issharerun = false;
    }

    private static String getDirpath() {
        if (TextUtils.isEmpty(dirpath)) {
            dirpath =AppContext.getExternalCacheDIR().getAbsolutePath();
        }
        return dirpath;
    }

    public static ImageLoader getImageLoader() {
        return imageLoader == null ? AppContext.getInstance().getDiskCacheImageLoader() : imageLoader;
    }

    public static void setImageLoader(ImageLoader imageLoader) {
        ShareInfo.imageLoader = imageLoader;
    }

    /**
     * The unbraced if governs only the loop: while any slot is null it returns, and the last
     * callback to fill a slot triggers the share. For example, with three URLs the third completed
     * download shares.
     */
    private static void finishloadUrl(ShareInfo info) {
        if (info.urls != null && info.urls.length > 0 && (info.view == null || !(info.view instanceof TextView)))
            for (int i = 0; i < info.reurls.length; i++) {
                if (info.reurls[i] == null) return;
            }
        info.shareactive();
    }

    private static void loadImageUrl(final ShareInfo info) {
        // With no URLs, or when the pressed view is a TextView, nothing is downloaded and
        // finishloadUrl goes straight to shareactive.
        if (info.urls == null || info.urls.length == 0||(info.view!=null&&info.view instanceof TextView)) {
            finishloadUrl(info);
            return;
        }
        // A one-element array lets the anonymous listener change the flag, so the waiting toast
        // appears at most once per share.
        final boolean[] waitingToastShown = {false};
        info.reurls = new String[info.urls.length];
        ImageLoader imageLoader = getImageLoader();
        for (int i = 0; i < info.urls.length; i++) {
            // Strings that are not web URLs are treated as local paths and copied as they are.
            if (!Patterns.WEB_URL.matcher(info.urls[i]).matches()) {
                info.reurls[i] = info.urls[i];
                finishloadUrl(info);
                continue;
            }
            final int finalI = i;
            imageLoader.get(info.urls[i], new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                    Bitmap img = imageContainer.getBitmap();
                    // A null bitmap means the download is still pending; the loader calls again
                    // when it finishes.
                    if (img == null) {
                        if (!waitingToastShown[0]) {
                            waitingToastShown[0] = true;
                            UIHelper.ToastMessage(info.context, "图片还没有加载完成，正在等待图片下载完成！");
                        }
                    } else {
                        info.reurls[finalI] = saveImage(img, finalI);
                        finishloadUrl(info);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A failure marks the slot done with an empty path, so the share can still go
                    // ahead without that image.
                    info.reurls[finalI] = "";
                    finishloadUrl(info);
                }
            });
        }
    }


    private static String saveImage(Bitmap img,int i) {
        String reurl = "";
        if (img == null) {
            return reurl;
        }
        // Files are named by index, so img0.jpg and the rest are overwritten by every share.
        File f = new File(getDirpath(), "img"+i+".jpg");
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            img.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // The path is set only after the write succeeds; on an IOException the empty string is
            // returned.
            reurl = f.getAbsolutePath();
        } catch (IOException e) {

        }
        return reurl;
    }

    public static void share(String title, String text, String urls,String type,String id, View... views) {
        // The string is split on "\r\n", so "a\r\nb" gives two URLs; null or empty gives none.
        share(title, text, urls == null || urls.length() == 0 ? new String[0] : urls.split("\r\n"),type,id, views);
    }

    public static void share(String title, String text, String[] urls,String type,String id, View... views) {
        if (views == null || views.length == 0) return;
        for (int i = 0; i < views.length; i++) {
            ShareInfo info = new ShareInfo(views[i], title, text, urls,type,id);
            views[i].setTag(R.id.tag_first, info);
            views[i].setLongClickable(true);
            views[i].setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ShareInfo info = (ShareInfo) v.getTag(R.id.tag_first);
                    info.share(v);
                    // Returning false leaves the long click unconsumed, so other handling of the
                    // event still runs.
                    return false;
                }
            });
        }
    }
}
