package privaza.android.baselib.api;

import org.apache.http.Header;

/**
 * Response handler with empty default callbacks; subclasses override the ones they need.
 */
public abstract class BaseResponseHandler extends com.e.a.a.d_2 {

    /**
     * All callbacks are empty, so a subclass that overrides none of them ignores every result.
     */
    @Override
    public void a(int statusCode) {}

    @Override
    public void a(int statusCode, Header[] headers, byte[] responseBody) {}

    @Override
    public void a(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {}
}
