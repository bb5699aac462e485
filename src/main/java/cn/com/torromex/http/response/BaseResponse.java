package cn.com.torromex.http.response;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * The envelope every server answer shares. Subclasses add their own typed body field.
 * Serializable because some responses are passed between screens in an Intent.
 */
@Getter
@Setter
@ToString
public class BaseResponse implements Serializable {
    private boolean success;
    private String result_code;
    private String result_msg;
}
