/*
 * Returns one signing log entry as a LogDetails body: its type, text to sign, transaction id, page
 * count and file uid.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class LogDetailsResponse extends BaseResponse {

  @Setter
  @Getter
  private LogDetails body;

  public static class LogDetails implements Serializable {

    @Setter
    @Getter
    private String type;
    @Setter
    @Getter
    private String toSign;
    @Setter
    @Getter
    private String transId;
    /**
     * pageTotal is a primitive int and reads 0 when left unset.
     */
    @Setter
    @Getter
    private int pageTotal;
    @Setter
    @Getter
    private String fileUid;

    /**
     * Mirrors Lombok's toString format by hand, so any new field has to be added here as well.
     */
    @Override
    public String toString() {
      return "LogDetailsResponse.LogDetails(type=" + this.getType() + ", toSign=" + this.getToSign() + ", transId=" + this.getTransId() + ", pageTotal=" + this.getPageTotal() + ", fileUid=" + this.getFileUid() + ")";
    }
  }
}
