package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;
import lombok.ToString;

/**
 * 账号激活响应：只用到 success/result_code/result_msg
 */
@ToString
public class ActiveResponse extends BaseResponse {
}
