/*
 * Compresses image files on a background thread and returns name/path pairs for the results. Each
 * input pair's value is read as a file path, and ImageUtils.compressAndRotateImageFile writes the
 * output at LOW quality. Each output pair holds the new file's name and absolute path, and inputs
 * whose compression returns null are dropped. The listener receives the list on the main thread
 * after any dialog is dismissed.
 */
package com.garlario.teacher.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.garlario.teacher.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * AsyncTask to compress multiple images.
 * To keep track of compression progress when compressing multiple images, a {@link ProgressDialog} will appear,
 * when the task finishes the {@link OnTaskFinishedListener} is notified.
 * In case there's only one image to compress, {@link ProgressDialog} will not get displayed
 */
public class ImagesCompressionWorkerTask extends AsyncTask<NameValuePair, Integer , List<NameValuePair>> {

    public static interface OnTaskFinishedListener {
        void onTaskFinished(List<NameValuePair> compressedImages);
    }

    private Activity mContext;
    private ImageUtils.ImageQuality mImageQuality;
    /**
     * mTotal decides whether a dialog is shown and sets its maximum; it is not checked against the
     * number of params.
     */
    private int mTotal;
    /**
     * Only the first message uses initProgress; later updates count from 1. With initProgress 3,
     * total 5 and two images, the dialog reads 3 of 5, then 1 of 5, then 2 of 5.
     */
    private int mInitProgress;
    private ProgressDialog mProgressDialog;
    private OnTaskFinishedListener mOnTaskFinishedListener;

    public ImagesCompressionWorkerTask(Activity context, int total, int initProgress) {
        mContext = context;
        mTotal = total;
        mImageQuality = ImageUtils.ImageQuality.LOW;
        mInitProgress = initProgress;
    }

    public ImagesCompressionWorkerTask(Activity context, int total) {
        this(context, total, 0);
    }

    @Override
    protected void onPreExecute() {
        if(isMultiImageCompression()) {
            mProgressDialog = new ProgressDialog(mContext,R.style.Theme_Garlario_Progress);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setMessage(String.format(mContext.getString(R.string.compress_image_process_dialog),
                    mInitProgress, mTotal));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    @Override
    protected List<NameValuePair> doInBackground(NameValuePair... params) {
        List<NameValuePair> compressedImageFiles = new ArrayList<NameValuePair>();

        if(mProgressDialog != null) {
            mProgressDialog.setMax(mTotal);
        }

        for(int i=0; i<params.length; i++) {
            NameValuePair file = params[i];
            File compressedImageFile = ImageUtils
                    .compressAndRotateImageFile(mContext, new File(file.getValue()), mImageQuality);
            if (compressedImageFile != null) {
                compressedImageFiles.add(new BasicNameValuePair(compressedImageFile.getName(), compressedImageFile.getAbsolutePath()));
            }
            // Progress is published even when compression returned null, so the count tracks
            // inputs processed, not outputs kept.
            publishProgress(i+1);
        }

        return compressedImageFiles;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if(mProgressDialog !=null) {
            mProgressDialog.setProgress(values[0]);
            mProgressDialog.setMessage(String.format(mContext.getString(R.string.compress_image_process_dialog),
                    values[0], mTotal));
        }
    }

    @Override
    protected void onPostExecute(List<NameValuePair> nameValuePairs) {
        super.onPostExecute(nameValuePairs);
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if(mOnTaskFinishedListener != null) {
            mOnTaskFinishedListener.onTaskFinished(nameValuePairs);
        }
    }

    public void setOnTaskFinishedListener(OnTaskFinishedListener listener) {
        mOnTaskFinishedListener = listener;
    }

    private boolean isMultiImageCompression() {
        return mTotal > 1;
    }
}
