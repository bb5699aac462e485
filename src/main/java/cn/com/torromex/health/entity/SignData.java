/*
 * Holds one signature record: its document, patient, certificate and status fields. Lombok
 * supplies accessors and toString, and getKeyValue turns the stored dataContent string into typed
 * KeyValue items.
 */
package cn.com.torromex.health.entity;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 签名返回实体
 */
@Getter
@Setter
@ToString
public class SignData implements Serializable {

    // 签名图片
    private String signImg;
    // 主键ID
    private String id;
    // 请求ApplicationCode
    private String appId;
    // 签名类型
    private String signType;
    // 数据类型 2为病历文档类签名
    private int dataType;
    // 病历分类编码
    private String docTypeCode;
    // 病历分类名称
    private String docTypeName;
    // 是否顺序签名 1是  0否
    private String isSignOrder;
    // 待签名文档名称
    private String fileName;
    // 文档总页数
    private int pageTotal;
    //图片地址与坐标，坐标以签名清单分割符(,)隔开
    private String dataContent;
    // 待签名文档uid(格式:第一页uuId,第二页uuId,...)
    private String fileUid;
    // 签名处理状态，0-清单中，1-部分签署，2-全部签署，3-无需签署
    private int signStatus;
    // 患者姓名
    private String patientName;
    // 患者年龄
    private String patientAge;
    // 患者性别
    private String patientSex;
    // 患者编号
    private String patientNo;
    // 唯一患者编号
    private String patientCardNo;
    // "待签名文档产生时间，格式：yyyyMMddHHmmss",
    private String createTime;
    // 文档更新时间，格式：yyyyMMddHHmmss
    private String updateTime;
    // 音频文件uid(格式:第一次点语音生成的uuId,第二次点语音生成的uuId,...)
    private List<String> audioFileUid;
    // 删除标识，0—正常；1-删除
    private String deleted;
    //证书ID
    private String certId ;
    //ca ID
    private String caId ;
    // 审方结果, 0 - 审方不通过， 1 -- 审方通过,
    private int valid ;
    // 处理状态，0——未处理，1——待处理，2——已处理
    private int processStatus;
    // fillData签署的JSON内容(连续字符串)
    private String fillContent;
    /**
     * Because this boolean field is named with an "is" prefix, Lombok generates isChecked() and
     * setChecked() rather than setIsChecked().
     */
    private boolean isChecked ;
    private boolean appAllowedNoPin ;

    /**
     * This is the only constructor, because the class has no builder or all-args annotation, so
     * reflective readers can instantiate it.
     */
    public SignData() {
    }

    public List<KeyValue> getKeyValue(){
        // Parses dataContent as a JSON array on every call, so later setDataContent changes show
        // up; malformed JSON makes fastjson throw.
        return JSON.parseArray(getDataContent(),KeyValue.class);
    }
}
