package cn.com.torromex.http.exception;

/**
 * A failure the app itself raises inside an Rx chain (a server result code, an SDK error, no
 * network). The presenters' error handler shows its message.
 */
public class ApiException extends Exception {
    private final int code;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    /**
     * The code as text, the way result codes are compared elsewhere (e.g. "5001".equals(...)).
     */
    public String getCode() {
        return String.valueOf(code);
    }
}
