/*
 * Sends HTTP requests over two paths that share readResponse. sendPut posts form parameters as a
 * PUT through Apache DefaultHttpClient and returns the raw body text. request uses
 * HttpURLConnection for any method and returns a ResponseModel holding the status code and body. A
 * single instance keeps the context captured on the first getInstance call, which is used only to
 * build error reports.
 */
package privaza.android.baselib.api;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.model.ResponseModel;

public class HttpRequester {

    private String TAG = "HttpConnectRequest";
    private static HttpRequester instance;
    private static Context context;
    private String codeVersionHeader = "Code-Version";


    public static HttpRequester getInstance(Context applicationContext) {
        if (instance == null) {
            // The context is stored exactly as passed on the first call; later calls keep the
            // first one.
            context = applicationContext;
            instance = new HttpRequester();
        }
        return instance;
    }


    /**
     * Sends params as a UTF-8 form-encoded PUT with fixed Api-Key, App-Id, Platform and
     * Code-Version headers. It returns an empty string when the host cannot be resolved or
     * reached; other failures start an error-report task and also return an empty string.
     */
    public String sendPut(String urlValue, List<NameValuePair> params, String Api_key, String AppId) {
        String responseString = "";
        try {
            HttpClient client = new DefaultHttpClient();
            HttpPut httpPut = new HttpPut(urlValue);
            httpPut.setHeader("Api-Key", Api_key);
            httpPut.setHeader("App-Id", AppId);
            httpPut.setHeader("Platform", "ANDROID");
            httpPut.setHeader(codeVersionHeader, "136");

            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            Logger.log("", "Requested URL : " + urlValue);

            Logger.log("", "Requested Parameters : " + params.toString());
            httpPut.setEntity(formEntity);
            HttpResponse response = client.execute(httpPut);
            InputStream inputStream = response.getEntity().getContent();

            responseString = readResponse(inputStream);

        } catch (UnknownHostException e) {
        } catch (HttpHostConnectException e) {
        } catch (Exception e) {
            //Report Error
            ErrorReportTask task = new ErrorReportTask(context, e, AppId, Api_key, "");
            task.execute();
        }
        return responseString;
    }

    /**
     * Joins the lines with no separators, so a body of "a\nb" comes back as "ab". An IOException
     * partway through returns what was read so far. Closing the reader also closes the given
     * stream.
     */
    public String readResponse(InputStream inputStream) {
        StringBuffer res = new StringBuffer("");

        BufferedReader br = null;
        String line;
        try {
            br = new BufferedReader(new InputStreamReader(inputStream));
            while ((line = br.readLine()) != null) {
                res.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return res.toString();

    }


    /**
     * request_type is passed straight to setRequestMethod, and a body is written only when
     * data_json is non-empty. requestHeaders must not be null, because its keys are iterated.
     * Returns a model with the status and body, a 408 model on a socket timeout, or null on any
     * other exception.
     */
    public ResponseModel request(String url_value, String content_type, String request_type, String authorization_header, String data_json, ContentValues requestHeaders) {

        //REQUESTS
        Logger.log("appdebug", "request_type " + request_type);
        Logger.log("appdebug", "URL " + url_value);
        if (!TextUtils.isEmpty(data_json))
            Logger.log("appdebug", "Data " + data_json);
        if (!TextUtils.isEmpty(authorization_header))
            Logger.log("appdebug", "Authorization header set");

        try {
            ResponseModel model = new ResponseModel();
            URL real_url = new URL(url_value);
            HttpURLConnection urlConnection = (HttpURLConnection) real_url.openConnection();

            urlConnection.setConnectTimeout(7000);
            urlConnection.setReadTimeout(7000);
            // Output must be enabled before getOutputStream is called, so it is turned on only
            // when there is a body to send.
            urlConnection.setDoOutput(!TextUtils.isEmpty(data_json));

            DataOutputStream wr = null;
            if (!TextUtils.isEmpty(content_type))
                urlConnection.setRequestProperty("Content-Type", content_type);
            if (!TextUtils.isEmpty(authorization_header))
                urlConnection.setRequestProperty("Authorization", "" + authorization_header);
            urlConnection.setRequestMethod(request_type);
            // These are added after Content-Type and Authorization with addRequestProperty, so a
            // key with the same name adds a second value instead of replacing the first.
            for (String key : requestHeaders.keySet()) {
                urlConnection.addRequestProperty(key, requestHeaders.get(key).toString());
            }
            if (!TextUtils.isEmpty(data_json)) {
                wr = new DataOutputStream(urlConnection.getOutputStream());
                // The payload is followed by two CRLF pairs. writeBytes sends only the low eight
                // bits of each char, so the body text is expected to be ASCII.
                wr.writeBytes(data_json + "\r\n" + "" + "\r\n");
            }

            // Reading the status sends the request with any written body and waits for the
            // server's reply.
            int response_code = urlConnection.getResponseCode();
            Logger.log("appdebug", "response_code " + response_code);
            model.setResponse_code(response_code);
            InputStream inputStream = null;
            // For a status of 400 or higher the body comes from the error stream, because
            // getInputStream throws on those codes. The error stream can be null, which is why an
            // empty string is used as the fallback.
            if (response_code >= HttpURLConnection.HTTP_BAD_REQUEST) {
                inputStream = urlConnection.getErrorStream();
            } else {
                inputStream = urlConnection.getInputStream();
            }
            String responseString = inputStream != null ? readResponse(inputStream) : "";
            model.setResponse(responseString);


            if (wr != null) {
                wr.flush();
                wr.close();
            }

            return model;
        } catch (SocketTimeoutException e) {
            Logger.log("appdebug", "SocketTimeout");
            ResponseModel model = new ResponseModel();
            // A timeout is turned into a 408 model with an empty body, so callers can branch on
            // the code instead of getting null.
            model.setResponse_code(HttpURLConnection.HTTP_CLIENT_TIMEOUT);
            model.setResponse("");
            return model;
        } catch (Exception e) {
            ErrorReportTask task = new ErrorReportTask(context, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
        }
        return null;
    }

}
