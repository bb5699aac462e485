/*
 * Returns one page of signing log entries: the body is a LogList that wraps the Log records of
 * that page together with its paging values. Each Log holds a transaction's certificate id,
 * signature, timestamp signature, original text, hash algorithm, seal and file data. Both nested
 * classes write toString by hand in Lombok's format, so their field lists have to be kept in step
 * there.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class LogResponse extends BaseResponse {
  @Setter
  @Getter
  private LogList body;

  public static class LogList implements Serializable {
    @Setter
    @Getter
    private List<Log> list;
    /**
     * pageAt, pageSize, totalPage and totalRow are all strings, so callers must parse them before
     * doing any arithmetic.
     */
    @Setter
    @Getter
    private String pageAt;
    @Setter
    @Getter
    private String pageSize;
    @Setter
    @Getter
    private String totalPage;
    @Setter
    @Getter
    private String totalRow;

    @Override
    public String toString() {
      return "LogResponse.LogList(list=" + this.getList() + ", pageAt=" + this.getPageAt() + ", pageSize=" + this.getPageSize() + ", totalPage=" + this.getTotalPage() + ", totalRow=" + this.getTotalRow() + ")";
    }
  }

  public static class Log implements Serializable {
    //唯一标识
    @Setter
    @Getter
    private String id;
    @Setter
    @Getter
    private String createTime;
    @Setter
    @Getter
    private String updateTime;
    /**
     * deleted is a String here, whereas HospitalResponse.Hospital keeps its flag as a boolean.
     */
    @Setter
    @Getter
    private String deleted;
    //交易ID
    @Setter
    @Getter
    private String transId;
    //证书ID
    @Setter
    @Getter
    private String certId;
    //签名内容
    @Setter
    @Getter
    private String signature;
    //时间戳服务签名
    @Setter
    @Getter
    private String timestampSig;
    //签名原文
    @Setter
    @Getter
    private String toSign;
    //签名哈希算法
    @Setter
    @Getter
    private String hash;
    //印章id
    @Setter
    @Getter
    private String sealId;
    //原始文件hash
    @Setter
    @Getter
    private String fileHash;
    /**
     * fileBase64 holds the file as text, and toString prints it in full along with signature and
     * toSign, so a printed Log can be long.
     */
    @Setter
    @Getter
    private String fileBase64;
    //业务类型
    @Setter
    @Getter
    private String busiType;
    //护考证编号
    @Setter
    @Getter
    private String nurseNo;
    //印章链接
    @Setter
    @Getter
    private String imgUid;
    @Setter
    @Getter
    private String name;
    //商户id
    @Setter
    @Getter
    private String appId;
    @Setter
    @Getter
    private String dataType;
    @Setter
    @Getter
    private String signDate;

    /**
     * Lists every field in declaration order. A field added above stays out of the output until it
     * is also added here.
     */
    @Override
    public String toString() {
      return "LogResponse.Log(id=" + this.getId() + ", createTime=" + this.getCreateTime() + ", updateTime=" + this.getUpdateTime() + ", deleted=" + this.getDeleted() + ", transId=" + this.getTransId() + ", certId=" + this.getCertId() + ", signature=" + this.getSignature() + ", timestampSig=" + this.getTimestampSig() + ", toSign=" + this.getToSign() + ", hash=" + this.getHash() + ", sealId=" + this.getSealId() + ", fileHash=" + this.getFileHash() + ", fileBase64=" + this.getFileBase64() + ", busiType=" + this.getBusiType() + ", nurseNo=" + this.getNurseNo() + ", imgUid=" + this.getImgUid() + ", name=" + this.getName() + ", appId=" + this.getAppId() + ", dataType=" + this.getDataType() + ", signDate=" + this.getSignDate() + ")";
    }
  }
}
