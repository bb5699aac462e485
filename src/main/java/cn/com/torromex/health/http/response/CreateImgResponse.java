/*
 * Wraps one Body holding a single img string as the response body. Both setters store what they
 * are given, and toString nests Body's text inside the wrapper's.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

/**
 * 验证码响应
 */
public class CreateImgResponse extends BaseResponse {


    private Body body;

    @Override
    public String toString() {
        return "CreateImgResponse(body=" + getBody() + ")";
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public Body getBody() {
        return this.body;
    }

    public static class Body implements Serializable {

        /**
         * 验证码图片 base64
         */
        private String img;

        @Override
        public String toString() {
            // Includes the whole img string, so the length of this text grows with the encoded
            // image.
            return "CreateImgResponse.Body(img=" + getImg() + ")";
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getImg() {
            return this.img;
        }
    }
}
