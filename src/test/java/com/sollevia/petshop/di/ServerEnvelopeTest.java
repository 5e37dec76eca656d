/*
 * Checks, without a network, how JsonConvert and JsonCallback handle the server's JSON envelope.
 * Each envelope reaches JsonConvert inside a hand-built OkHttp response. A code 0 envelope yields
 * the typed bean. Codes 401 and 700 make the conversion throw MyException, which is then passed to
 * a JsonCallback's onError and checked for its toast and bus post.
 */
package com.sollevia.petshop.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.lzy.okgo.model.Response;
import com.sollevia.petshop.bean.UserInfoBean;
import com.sollevia.petshop.bean.net.ResponseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;

/** The rules every server call rests on: envelope to bean, refused codes to a toast, 700 to the bus. */
@RunWith(RobolectricTestRunner.class)
public class ServerEnvelopeTest {

    /**
     * OkHttp's Response.Builder needs a request, protocol, code and message to build, so a
     * placeholder local URL and a 200 OK status wrap the JSON body.
     */
    private static <T> T convert(Type type, String json) throws Throwable {
        okhttp3.Response response = new okhttp3.Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), json)).build();
        return new JsonConvert<T>(type).convertResponse(response);
    }

    private static final Type USER = new TypeToken<ResponseBean<UserInfoBean>>() {}.getType();

    @Test
    public void successEnvelopeBecomesTheBean() throws Throwable {
        ResponseBean<UserInfoBean> bean = convert(USER, "{\"code\":0,\"msg\":\"ok\",\"data\":{\"name\":\"Ann\",\"headImg\":\"a.png\"}}");
        assertEquals("Ann", bean.getData().getName());
    }

    @Test
    public void refusedCodeBecomesToastAndCode700ReachesTheBus() throws Throwable {
        String[] posted = {null};
        // observeForever receives posts without a lifecycle owner, so the "700" channel is heard
        // throughout the test.
        LiveEventBus.get("700", String.class).observeForever(value -> posted[0] = value);
        // Only onError is expected here, so any call to onSuccess fails the test.
        JsonCallback<ResponseBean<UserInfoBean>> callback = new JsonCallback<ResponseBean<UserInfoBean>>() {
            @Override
            public void onSuccess(Response<ResponseBean<UserInfoBean>> response) {
                fail();
            }
        };
        // 401 comes first, so posted[0] is still null when it is checked; after the 700 envelope
        // it must be the empty string.
        for (String json : new String[]{"{\"code\":401,\"msg\":\"密码错误\"}", "{\"code\":700,\"msg\":\"请重新登录\"}"}) {
            try {
                convert(USER, json);
                fail();
            } catch (MyException e) {
                callback.onError(new Response<>(200, null, e));
                // Runs any work queued on the main looper, so the toast and bus post are in place
                // before the checks.
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(e.getErrorBean().getMsg(), ShadowToast.getTextOfLatestToast());
                assertEquals(e.getErrorBean().getCode() == 700 ? "" : null, posted[0]);
            }
        }
    }

    @Test
    public void voidEnvelopeGoesThroughBaseMessageBean() throws Throwable {
        // Here data is the string "x", but with Void as the data type the bean keeps code 3 and
        // msg, and its data is null.
        ResponseBean<Void> bean = convert(new TypeToken<ResponseBean<Void>>() {}.getType(), "{\"code\":3,\"msg\":\"已收藏\",\"data\":\"x\"}");
        assertEquals(3, bean.getCode());
        assertEquals("已收藏", bean.getMsg());
        assertNull(bean.getData());
    }
}
