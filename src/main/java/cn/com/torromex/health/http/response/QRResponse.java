/*
 * Wraps a body holding a qr string, an imgUid string and a Licenses entity, so one response
 * carries both text values and a full Licenses object.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.health.entity.Licenses;
import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

public class QRResponse extends BaseResponse {

    private QR body;

    @Override
    public String toString() {
        return "QRResponse(body=" + this.getBody() + ")";
    }

    public void setBody(QR body) {
        this.body = body;
    }

    public QR getBody() {
        return this.body;
    }

    public static class QR implements Serializable {
        private String qr;
        private String imgUid;
        /**
         * toString includes ci through string concatenation, so its text comes from the Licenses
         * toString and reads null when unset.
         */
        private Licenses ci;

        @Override
        public String toString() {
            return "QRResponse.QR(qr=" + this.getQr() + ", imgUid=" + this.getImgUid() + ", ci=" + this.getCi() + ")";
        }

        public void setCi(Licenses ci) {
            this.ci = ci;
        }

        public void setImgUid(String imgUid) {
            this.imgUid = imgUid;
        }

        public void setQr(String qr) {
            this.qr = qr;
        }

        public String getQr() {
            return this.qr;
        }

        public String getImgUid() {
            return this.imgUid;
        }

        public Licenses getCi() {
            return this.ci;
        }

    }
}
