/*
 * Plays one video from a URI string in a black frame, with a MediaController attached to a centred
 * VideoView that init builds. setVideoUri loads the source and start plays it. pause saves the
 * position and stops playback, and resume reopens the video at that position so that start
 * continues from there.
 */
package com.garlario.teacher.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class VideoPlayer extends RelativeLayout {
    public static final String TAG = "VideoPlayer";

    private Context context;
    private VideoView video;
    private Uri mUri;
    private MediaController mMediaController;
    private int mPositionWhenPaused = -1;
    private String videouri = "";

    public VideoPlayer(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public VideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        // All three constructors end here, and each builds the view with the stored context.
        this.video = new VideoView(context);

        // Wrap width and full height, centred both ways, so the black background fills the sides.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        this.addView(video, params);
        mMediaController = new MediaController(context);
        this.video.setMediaController(mMediaController);

        this.setBackgroundColor(0xff000000);

    }

    public void setVideoUri(String urlpath) {
        // Kept as given, so getVideoUri returns the string rather than the parsed Uri.
        videouri = urlpath;
        this.video.setVideoURI(Uri.parse(urlpath));
    }

    public String getVideoUri() {
        return videouri;
    }

    public void start() {
        this.video.start();
    }

    public void pause() {
        // Read before stopPlayback, because stopPlayback releases the player.
        mPositionWhenPaused = this.video.getCurrentPosition();
        video.stopPlayback();
    }

    /**
     * Opens the video again after pause released it and seeks to the saved position; start then
     * continues from there. A value of -1 means nothing was saved. The saved position is cleared
     * after one use, so a second resume does nothing.
     */
    public void resume() {
        if (mPositionWhenPaused >= 0) {
            video.resume();
            video.seekTo(mPositionWhenPaused);
            mPositionWhenPaused = -1;
        }
    }
}
