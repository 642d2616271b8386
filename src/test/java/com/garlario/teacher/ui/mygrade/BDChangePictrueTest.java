package com.garlario.teacher.ui.mygrade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.AppTestCase;
import com.garlario.teacher.R;
import com.garlario.teacher.utils.PictureConfirmActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class BDChangePictrueTest extends AppTestCase {

    /** The bitmap the screen shows (the preview; Volley delivers the network picture only as the clock moves). */
    private static Bitmap shown(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    @Test
    public void anUploadedPhotoBecomesTheTeachersPicture() throws Exception {
        BDChangePictrue avatar = (BDChangePictrue) tap(loginAs("wangli", "123456"), R.id.main_avatar);
        NetworkImageView img = avatar.findViewById(R.id.img);
        assertEquals(server.url() + "files/teacher1.png", img.getImageURL());
        avatar.findViewById(R.id.btn_release).performClick();
        assertEquals("请选择照片", ShadowToast.getTextOfLatestToast());

        // 从相册选择: the gallery answers PictureConfirmActivity with a picked file, confirmed.
        img.performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult toConfirm = shadowOf(avatar).getNextStartedActivityForResult();
        PictureConfirmActivity confirm = (PictureConfirmActivity) start(toConfirm.intent);
        Intent request = shadowOf(confirm).getNextStartedActivityForResult().intent;
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Files.copy(new File("stubs/server/files/child1.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(confirm).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> ((ImageView) confirm.findViewById(R.id.picture_img)).getDrawable() != null);
        confirm.findViewById(R.id.picture_btnyes).performClick();
        shadowOf(avatar).receiveResult(toConfirm.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        waitFor(() -> shown(img) != null);

        avatar.findViewById(R.id.btn_release).performClick();
        waitFor(avatar::isFinishing);
        assertEquals(1, shadowOf(avatar).getResultCode());
        String picture = AppContext.getInstance().getLoggedTeacher().getPicture();
        assertEquals(server.url() + "uploads/1-teacher1.jpg", picture);
        assertEquals(200, ((HttpURLConnection) new URL(picture).openConnection()).getResponseCode());

        // The stand-in keeps it on the teacher: the next login shows it.
        BDChangePictrue again = (BDChangePictrue) tap(loginAs("wangli", "123456"), R.id.main_avatar);
        assertEquals(picture, ((NetworkImageView) again.findViewById(R.id.img)).getImageURL());
    }
}
