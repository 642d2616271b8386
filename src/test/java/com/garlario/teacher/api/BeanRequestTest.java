/*
 * Sends BeanRequest and MultipartRequest objects through the app's Volley queue to the server and
 * checks what reaches the callbacks. On failure that is the server's status and message. On
 * success it is the parsed bean, and a token is attached only after a login. A multipart body
 * built twice must still hold each part once.
 */
package com.garlario.teacher.api;

import static org.junit.Assert.assertEquals;

import com.garlario.teacher.AppContext;
import com.garlario.teacher.AppTestCase;
import com.garlario.teacher.bean.HomeWorkBean;
import com.garlario.teacher.bean.TeacherBean;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class BeanRequestTest extends AppTestCase {

    /** Records what the request delivers. */
    static class Result<T extends java.io.Serializable> extends VolleyResponseAdapter<T> {
        T bean;
        String status;
        String message;
        boolean done;

        Result() {
            super(AppContext.getInstance());
        }

        @Override
        public void onSuccess(T t) {
            bean = t;
        }

        @Override
        public void onFailure(String statusCode, String data) {
            status = statusCode;
            message = data;
        }

        @Override
        public void onComplete() {
            done = true;
        }
    }

    /**
     * waitFor idles the main looper, where Volley delivers results, until onComplete has run.
     */
    private static <T extends java.io.Serializable> Result<T> send(BeanRequest<T> request, Result<T> result) {
        AppContext.getInstance().addToRequestQueue(request);
        waitFor(() -> result.done);
        return result;
    }

    @Test
    public void theServersStatusAndMessageReachTheFailure() {
        Result<TeacherBean> result = new Result<TeacherBean>() {};
        // A wrong password for wangli. The server's 400 status and its message text must arrive
        // unchanged in onFailure.
        BeanRequest<TeacherBean> request = new BeanRequest<>("token", result, 1, "x-www-form-urlencoded");
        request.addParam("grant_type", "password");
        request.addParam("username", "wangli");
        request.addParam("password", "wrong");
        send(request, result);
        assertEquals("400", result.status);
        assertEquals("用户名或密码不正确", result.message);
    }

    @Test
    public void aRetriedUploadSendsEachPartOnce() throws Exception {
        MultipartRequest upload = new MultipartRequest(server.url() + "api/Homeworks/1/Image/png", null, null,
                new File("stubs/server/files/homework1.png"), "png");
        upload.setBean(new HomeWorkBean());
        // This first body is built only to be discarded, as on a first attempt.
        upload.getBody();
        // Volley asks for the body again when it retries after a timeout
        String again = new String(upload.getBody(), StandardCharsets.ISO_8859_1);
        // Equal first and last indexes mean the file part's header appears at most once in the
        // rebuilt body.
        assertEquals(again.indexOf("name=\"file\""), again.lastIndexOf("name=\"file\""));
    }

    @Test
    public void theTokenIsSentOnlyOnceLoggedIn() {
        Result<TeacherBean> anonymous = new Result<TeacherBean>() {};
        // Sent before any login, so the request carries no token and the server answers 401.
        send(new BeanRequest<>("api/myidentity/teacher", anonymous, 0), anonymous);
        assertEquals("401", anonymous.status);

        loginAs("zhaomin", "654321");
        Result<TeacherBean> logged = new Result<TeacherBean>() {};
        // The same request after loginAs now carries zhaomin's token and returns her teacher
        // record.
        send(new BeanRequest<>("api/myidentity/teacher", logged, 0), logged);
        assertEquals("赵敏", logged.bean.getName());
        assertEquals(2, logged.bean.getMyClassAndRole().get(0).getClassId());
    }
}
