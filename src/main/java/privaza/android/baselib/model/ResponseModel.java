package privaza.android.baselib.model;

/**
 * Result of an HTTP request: the status code and the body.
 */
public class ResponseModel {

    public String response;
    public String responseCodeString;
    public int response_code;

    public void setResponse(String response) {
        this.response = response;
    }

    public void setResponseCodeString(String responseCodeString) {
        this.responseCodeString = responseCodeString;
    }

    public void setResponse_code(int response_code) {
        this.response_code = response_code;
    }
}
