/*
 * Wraps one AsyncHttpClient with a two-minute timeout and sends GET and JSON POST requests through
 * it, each reporting to the single BaseResponseHandler given to the constructor. Headers and Basic
 * credentials added with addHeader or setBasicAuth stay on the client and go with every later
 * request, so add them before calling get or post.
 */
package privaza.android.baselib.api;

import android.content.Context;
import android.util.Base64;

import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.entity.StringEntity;

import privaza.android.baselib.prefs.Logger;


public class AsyncRequestSender {

    private final String tag = "NetworkRequestSender";
    AsyncHttpClient client = null;
    BaseResponseHandler callback = null;

    public AsyncRequestSender(BaseResponseHandler callback) {
        client = new AsyncHttpClient();
        client.setTimeout(120 * 1000);

        this.callback = callback;
    }


    public void get(String url) {
        Logger.log("appdebug", "GET " + url);
        client.get(url, callback);
    }

    /**
     * If the StringEntity cannot be built, the exception is only printed, no request is sent and
     * the callback is never called.
     */
    public void post(Context context, String url, String data_json) {
        try {
            Logger.log("appdebug", "POST " + url);
            StringEntity stringEntity = new StringEntity(data_json);
            client.post(context, url, stringEntity, "application/json", callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addHeader(String key, String value) {
        client.addHeader(key, value);
    }

    public void setBasicAuth(String key, String value) {
        // The pair is joined as key:value and Base64-encoded with NO_WRAP, so the header value has
        // no trailing newline.
        String base_token = key + ":" + value;
        client.addHeader("Authorization", "Basic " + Base64.encodeToString(base_token.getBytes(), Base64.NO_WRAP));
    }


}
