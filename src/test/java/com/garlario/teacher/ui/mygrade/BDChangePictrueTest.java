/*
 * Drives the teacher picture screen. It first checks the seeded picture URL and the toast when
 * submitting without a photo. It then adds a gallery photo through addPhoto and submits it.
 * Finally it checks that the logged teacher's picture points to an upload the server serves, and
 * that the next login shows that URL.
 */
package com.garlario.teacher.ui.mygrade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.AppTestCase;
import com.garlario.teacher.R;
import com.garlario.teacher.utils.PictureConfirmActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BDChangePictrueTest extends AppTestCase {

    /** The bitmap the screen shows (the preview; Volley delivers the network picture only as the clock moves). */
    private static Bitmap shown(ImageView view) {
        // Null for no drawable or any non-bitmap drawable, so waiting on it waits for the decoded
        // preview.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    @Test
    public void anUploadedPhotoBecomesTheTeachersPicture() throws Exception {
        BDChangePictrue avatar = (BDChangePictrue) tap(loginAs("wangli", "123456"), R.id.main_avatar);
        NetworkImageView img = avatar.findViewById(R.id.img);
        assertEquals(server.url() + "files/teacher1.png", img.getImageURL());
        avatar.findViewById(R.id.btn_release).performClick();
        // Submitting with no chosen photo only shows a toast and sends nothing.
        assertEquals("请选择照片", ShadowToast.getTextOfLatestToast());

        // 从相册选择: the gallery answers PictureConfirmActivity with a picked file, confirmed.
        addPhoto(avatar, R.id.img, 0, Intent.ACTION_GET_CONTENT, "child1.png");
        // Waits until the picture screen shows the confirmed preview before submitting.
        waitFor(() -> shown(img) != null);

        avatar.findViewById(R.id.btn_release).performClick();
        waitFor(avatar::isFinishing);
        assertEquals(1, shadowOf(avatar).getResultCode());
        String picture = AppContext.getInstance().getLoggedTeacher().getPicture();
        assertEquals(server.url() + "uploads/1-teacher1.jpg", picture);
        // A 200 shows that the server really stores and serves the uploaded file at that URL.
        assertEquals(200, status(picture));

        // The stand-in keeps it on the teacher: the next login shows it.
        BDChangePictrue again = (BDChangePictrue) tap(loginAs("wangli", "123456"), R.id.main_avatar);
        assertEquals(picture, ((NetworkImageView) again.findViewById(R.id.img)).getImageURL());
    }
}
