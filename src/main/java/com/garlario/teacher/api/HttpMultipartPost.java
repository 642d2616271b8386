/*
 * Uploads local files together with string fields as one multipart/form-data POST on an AsyncTask,
 * showing a horizontal progress dialog and handing a string map back to the launching Activity.
 * onPreExecute creates the dialog and the Gson parser. doInBackground calls sendFile up to three
 * times until a non-empty response arrives, and mergeFileUploadResult turns that JSON into the
 * map. sendFile first sizes the body with countContentLength for fixed-length streaming, so both
 * methods must emit exactly the same parts. Any failure yields a map holding only the ERROR key,
 * which isResultError tests.
 */
package com.garlario.teacher.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;

import com.garlario.teacher.AppConfig;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;

public class HttpMultipartPost extends
        AsyncTask<NameValuePair, Integer, Map<String, String>> {
    
    /**
     * Key of the single entry in a failure map; isResultError checks for it.
     */
    private static final String KEY_ERR = "ERROR";
    ProgressDialog pd;
    Activity mContext;
    Map<String, String> mParams;
    String mPath;
    /**
     * Number of files expected. It sizes the per-file arrays in sendFile, so it must be at least
     * the number of files passed to execute, and the dialog shows it as the denominator.
     */
    int mTotal;
    long totalSize;
    HttpURLConnection connection;
    final String end = "\r\n";
    final String twoHyphens = "--";
    /**
     * Fixed for the lifetime of the task, so every retry and countContentLength use the same
     * separator.
     */
    final String boundary = "===" + System.currentTimeMillis() + "===";
    final int mRetryCount = 3;
    long mContentLength = 0L;
    /**
     * When null, file parts are named photo_0, photo_1 and so on; when set, every file part uses
     * this one name.
     */
    String mFileFieldName = null;
    Map<String, String> mHeaders;
    
    ResultStatusListener resultStatusListener;
    Gson gson;

    /**
     * Weak, so a pending upload does not keep the Activity alive; if the Activity has been
     * collected, the result is dropped.
     */
    private WeakReference<OnFinishUploadListener> mWeakUploadListener;

    public interface OnFinishUploadListener {
        public void onFinishUpload(Map<String, String> result);
    }

    /**
     * Each NameValuePair later passed to execute carries the filename sent to the server as its
     * name and the local file path as its value. The context must implement
     * OnFinishUploadListener; otherwise construction fails with a RuntimeException naming it.
     */
    public HttpMultipartPost(Activity context, String path,
            Map<String, String> params, int total) {
        mContext = context;
        mPath = path;
        mParams = params;
        mTotal = total;
        try {
            mWeakUploadListener = new WeakReference<OnFinishUploadListener>(
                    (OnFinishUploadListener) context);
        } catch (ClassCastException e) {
            throw new RuntimeException(context
                    + " must implement OnFinishUploadListener");
        }
    }

    public void setFileFieldName(String fileFieldName) {
        this.mFileFieldName = fileFieldName;
    }
    
    @SuppressLint("NewApi")
    @Override
    protected void onPreExecute() {

        disableConnectionReuseIfNecessary();

        // Runs on the UI thread before doInBackground; the listener and Gson created here are used
        // later by mergeFileUploadResult on the worker thread.
        resultStatusListener = new ResultStatusListener();
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

        pd = new ProgressDialog(mContext, R.style.Theme_Garlario_Progress);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("图片上传中(0/" + mTotal + ")...");
        // Not cancelable, so it stays up until onPostExecute dismisses it.
        pd.setCancelable(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Shows primary progress as kilobytes; the method exists only from API 11, which the
            // version check guards.
            pd.setProgressNumberFormat("%1d kb/%2d kb");
        }
        pd.show();
        
        
    }

    @Override
    protected Map<String, String> doInBackground(NameValuePair... files) {
        String returnedString = "";
        
        Map<String, String> returnResult = null;
        int count = 0;
        // sendFile returns an empty string on any exception, which triggers another try. For
        // example, a first attempt that throws and a second that returns JSON ends the loop after
        // two calls.
        while (returnedString.length() == 0 && count < mRetryCount) {
            returnedString = sendFile(files, mParams);
            count++;
        }

        if (returnedString.length() > 0) {
            returnResult = mergeFileUploadResult(returnResult, returnedString);
        }

        // Reached when all three attempts came back empty or parsing gave null, so onPostExecute
        // always gets a non-null map.
        if (returnResult == null) {
            returnResult = new HashMap<String, String>();
            returnResult.put(KEY_ERR, "上传文件失败，请重试");
        }
        return returnResult;
    }

    private Map<String, String> mergeFileUploadResult(
            Map<String, String> returnResult, String returnedString) {
        String exceptionMessage = "";
        try {

            // The response passes through resultStatusListener.process first; the base version
            // returns it unchanged.
            String processedString = resultStatusListener.process(returnedString);

            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            returnResult = gson.fromJson(processedString, type);

            System.out.println(returnResult);

        } catch (JsonSyntaxException jse) {
            // The raw response is appended so the error entry shows what failed to parse.
            exceptionMessage = "Gson parse error:" + jse.getMessage() + "-"
                    + returnedString;
        } catch (Exception ex) {
            // Any other exception, including a VolleyError thrown by process, reports its message,
            // or a fallback text when that message is empty.
            exceptionMessage = ex.getMessage();
            if (StringUtils.isEmpty(exceptionMessage)) {
                exceptionMessage = "photo upload result process error - "
                        + ex.getStackTrace();
            }
        }

        // Any recorded error discards the parsed map and returns a one-entry map under KEY_ERR.
        if (exceptionMessage.length() > 0) {
            Map<String, String> errorMap = new HashMap<String, String>();
            errorMap.put(KEY_ERR, exceptionMessage);
            return errorMap;
        } else {
            return returnResult;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Values come from sendFile: index 0 is kilobytes sent across all files, index 1 is
        // kilobytes of the current file, and index 2 is the 1-based number of the file being sent.
        pd.setProgress(progress[0]);
        pd.setSecondaryProgress(progress[1]);
        pd.setMessage("图片上传中(" + progress[2] + "/" + mTotal + ")...");

    }

    @Override
    protected void onPostExecute(Map<String, String> result) {
        // The dialog is closed on every outcome; then the result, error or not, goes to the
        // listener if the Activity still exists.
        pd.dismiss();
        log(result.toString());
        if (HttpMultipartPost.isResultError(result)) {
            String errorMessage = result.get(KEY_ERR);

        }

        OnFinishUploadListener listener = mWeakUploadListener.get();
        if (listener != null) {
            listener.onFinishUpload(result);
        }

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * Sends one complete multipart request and returns the trimmed response body, or an empty
     * string if anything throws. Field parts go first, then one part per file, then the closing
     * boundary.
     */
    private String sendFile(NameValuePair[] files, Map<String, String> params) {
        String returnString = "";
        int bytesRead, bytesAvailable, bufferSize;
        // The cast binds before the multiplication, so the chunk size is 15 to 19 whole kilobytes;
        // for example, a random 0.6 gives (int) 18.0 * 1024 = 18432 bytes.
        int maxBufferSize = (int) (15 + 5 * Math.random()) * 1024;
        System.out.println("upload read buffer size :" + maxBufferSize);

        FileInputStream fileInputStream = null;
        try {
            URL url = new URL(AppConfig.getHostUrl() + mPath);
            connection = (HttpURLConnection) url.openConnection();

            // Computed before the output stream opens because fixed-length streaming must be set
            // first; the int cast limits the body to Integer.MAX_VALUE bytes.
            mContentLength = countContentLength(files, params);

            connection.setFixedLengthStreamingMode((int) mContentLength);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");

            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + boundary);
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setRequestProperty("Content-Length", String.valueOf(mContentLength));
            // Needs a logged-in user in the application context to supply the bearer token.
            connection.setRequestProperty("Authorization", "Bearer " + ((AppContext) mContext.getApplicationContext()).getLoggedUser().getAccess_token());

            DataOutputStream outputStream = new DataOutputStream(
                    connection.getOutputStream());
            
            
            // Upload POST Data
            if (params != null && params.size() > 0) {
                // Each field becomes a boundary line, a Content-Disposition line, a blank line,
                // the URL-encoded value and a CRLF, matching what countContentLength adds up.
                Iterator<Map.Entry<String, String>> it = params.entrySet()
                        .iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> pair = it.next();

                    outputStream.writeBytes(twoHyphens + boundary + end);
                    outputStream
                            .writeBytes("Content-Disposition: form-data; name=\""
                                    + pair.getKey() + "\"" + end);
                    outputStream.writeBytes(end);
                    outputStream.writeBytes(encode(pair.getValue()));
                    outputStream.writeBytes(end);
                }
            
                // Resets the dialog to zero once the fields are written.
                publishProgress(0, 0, 0);
            }

            // The first pass sums the file sizes so the dialog maximum is known before any file
            // byte is sent.
            File[] fileTmps = new File[mTotal];
            long[] fileSizeArr = new long[mTotal];
            int fileIdx = 0;
            totalSize = 0;
            for (NameValuePair photo : files) {
                fileTmps[fileIdx] = new File(photo.getValue());
                fileSizeArr[fileIdx] = fileTmps[fileIdx].length();
                totalSize += fileSizeArr[fileIdx];

                fileIdx++;
            }
            // The maximum is in kilobytes; for example, files of 300000 and 212000 bytes give
            // 512000 / 1024 = 500.
            pd.setMax((int) (totalSize / 1024));
            
            fileIdx = 0;
            int alreadyUploadSize = 0;
            for (NameValuePair photo : files) {

                outputStream.writeBytes(twoHyphens + boundary + end);

                String photoInputName = "photo_" + fileIdx;
                if( this.mFileFieldName != null ) {
                    photoInputName = this.mFileFieldName;
                }
                outputStream
                        .writeBytes("Content-Disposition: form-data; name=\""
                                + photoInputName + "\"; filename=\"" + photo.getName()
                                + "\"" + end);
                outputStream.writeBytes("Content-Type: image/jpeg" + end);
                outputStream.writeBytes(end);

                fileInputStream = new FileInputStream(fileTmps[fileIdx]);

                // For a file stream, available() is taken as the remaining byte count; reading
                // stops once it reaches 0, since a zero-length read returns 0. A 40000-byte file
                // with an 18432-byte buffer goes out as 18432, 18432 and 3136 bytes.
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                int photoUploadSize = 0;
                while (bytesRead > 0) {
                    outputStream.write(buffer, 0, bufferSize);
                    photoUploadSize += bufferSize;
                    alreadyUploadSize += bufferSize;

                    Thread.sleep(1);

                    // Published after each chunk, in whole kilobytes, together with the 1-based
                    // file number.
                    publishProgress(alreadyUploadSize / 1024,
                            photoUploadSize / 1024, fileIdx + 1);

                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);

                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
                // Closed here for each file; the finally block only covers the last stream opened.
                fileInputStream.close();
            
                outputStream.writeBytes(end);
                // The last file part ends the body with this closing boundary, and
                // countContentLength adds the same line once.
                if (fileIdx == files.length - 1)
                    outputStream.writeBytes(twoHyphens + boundary + twoHyphens
                            + end);
                
                fileIdx++;
            }
            // Closing the output completes the fixed-length body and the request.
            outputStream.flush();
            outputStream.close();

            // Fills the dialog to its maximum once all bytes are written.
            publishProgress((int) (totalSize / 1024), 0, fileIdx);

            log("UPLOAD FINISHED");

            InputStream is;
            // getInputStream throws for an HTTP error status, so the error stream is read instead
            // and the server's error body is still returned for parsing.
            try {
                is = connection.getInputStream();
            } catch (IOException e) {
                log("STREAM ERROR");
                is = connection.getErrorStream();
            }

            // The response text is decoded as UTF-8.
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            StringBuffer b = new StringBuffer();

            // Reads character by character until end of stream; leading and trailing whitespace is
            // trimmed afterwards.
            for (;;) {
                int ch = reader.read();
                if (ch == -1) {
                    break;
                }
                b.append((char) ch);
            }

            returnString = b.toString().trim();

            publishProgress((int) (totalSize / 1024), 0, fileIdx);
            log("RESPONSE RETURNED");
            is.close();
            log("STREAM CLOSED");

        } catch (Exception ex) {
            // Any failure, such as a bad URL or a missing file, ends here, so the caller sees an
            // empty string and retries.
            ex.printStackTrace();
        } finally {

            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The connection is closed after each attempt, and the next attempt opens a fresh one.
            connection.disconnect();
            log("SOCKET CLOSED");
        }

        return returnString;
    }

    /**
     * Predicts the exact body size by building the same header strings as sendFile. String length
     * equals the bytes written because writeBytes emits one byte per char. Any change to the part
     * layout in one method must be repeated in the other.
     */
    private long countContentLength(NameValuePair[] files,
            Map<String, String> params) {
        long length = 0;
        if (params != null && params.size() > 0) {
            Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> pair = it.next();

                length += (twoHyphens + boundary + end).length();
                length += ("Content-Disposition: form-data; name=\""
                        + pair.getKey() + "\"" + end).length();
                length += end.length();
                // The encoded value is counted rather than the raw one, since that is what
                // sendFile writes.
                length += encode(pair.getValue()).length();
                length += end.length();
            }

        }

        int photoSuffix = 0;
        for (NameValuePair photo : files) {
            length += (twoHyphens + boundary + end).length();
            String photoInputName = "photo_" + photoSuffix;
            if( this.mFileFieldName != null ) {
                photoInputName = this.mFileFieldName;
            }
            length += ("Content-Disposition: form-data; name=\"" + photoInputName + "\"; filename=\""
                    + photo.getName() + "\"" + end).length();
            length += ("Content-Type: image/jpeg" + end).length();
            length += end.length();

            File f = new File(photo.getValue());
            // The file size is read again here, so the file must not change before sendFile
            // streams it.
            length += f.length();

            length += end.length();
            // The closing boundary is counted once, after the last file only.
            if (photoSuffix == files.length - 1)
                length += (twoHyphens + boundary + twoHyphens + end).length();
            photoSuffix++;

        }

        return length;
    }
    
    /**
     * URL-encodes a field value as UTF-8, so the result is ASCII; on an encoding exception the raw
     * value is kept.
     */
    private String encode(String value) {
        try {
            value = URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            // ignore
        }
        return value;
    }

    private void disableConnectionReuseIfNecessary() {
        // Turn off HTTP keep-alive below API level 8
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * Prints the message with a local timestamp to standard output.
     */
    private void log(String message) {
        SimpleDateFormat smf = new SimpleDateFormat("yyyy年MM月dd日 hh时mm分ss秒",
                Locale.getDefault());
        smf.format(System.currentTimeMillis());
        System.out.println(message + " - "
                + smf.format(System.currentTimeMillis()));
    }

    /**
     * True only for a non-null map whose ERROR entry is non-null; a successful result map without
     * that key gives false.
     */
    public static boolean isResultError(Map<String, String> uploadResult) {
        return uploadResult != null && uploadResult.get(KEY_ERR) != null;
    }



}
