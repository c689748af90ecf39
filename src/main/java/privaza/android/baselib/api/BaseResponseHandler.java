package privaza.android.baselib.api;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Response handler with empty default callbacks; subclasses override the ones they need.
 */
public abstract class BaseResponseHandler extends AsyncHttpResponseHandler {

    /**
     * All callbacks are empty, so a subclass that overrides none of them ignores every result.
     */
    @Override
    public void onRetry(int statusCode) {}

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {}

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {}
}
