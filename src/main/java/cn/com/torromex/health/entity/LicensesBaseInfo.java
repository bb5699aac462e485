/*
 * Holds one license record as a plain serializable bean: shared record fields (id, deleted flag,
 * create and update times, user and upload ids, code and review status) followed by three groups
 * of holder details, prefixed doctor, nurse and pharmacist. Lombok's @Data generates a getter and
 * setter for every field, plus equals, hashCode and toString built from all of them, so any field
 * change alters equality and hash. Do not mutate an instance while it sits in a hash-based set or
 * map key. Dates and times are kept as unparsed Strings, so their format is whatever callers
 * store. Unset fields start at Java defaults: null for Strings, false for deleted, and 0 for
 * status. No serialVersionUID is declared, so Java derives one from the class shape, and adding,
 * removing or renaming a field changes it for serialized instances.
 */
package cn.com.torromex.health.entity;

import java.io.Serializable;

import lombok.Data;

/**
 * 行医证件和执业执照业务的基本信息.
 */

@Data
public class LicensesBaseInfo implements Serializable {
  /**
   * 工作证信息主键Id
   */
  private String id;

  /**
   * 数据是否删除
   */
  private boolean deleted;

  /**
   * 数据创建时间
   */
  private String createTime;

  /**
   * 数据更新时间
   */
  private String updateTime;

  /**
   * minke注册id
   */
  private String minkeRegisterId;

  /**
   * 工作证数据
   */
  private String doctorWorkcode;

  /**
   * 工作证编码
   */
  private String doctorCpetcode;

  /**
   * 工作地区编码
   */
  private String doctorAreacode;

  /**
   * 工作证身份证信息
   */
  private String doctorIdcard;

  /**
   * 工作执业范围
   */
  private String doctorParcticescope;

  /**
   * 工作人员级别
   */
  private String doctorParcticelevel;

  /**
   * 工作执业类别
   */
  private String doctorParcticeclass;

  /**
   * 工作地址区域信息
   */
  private String doctorAreaname;

  /**
   * 工作性别
   */
  private String doctorSex;

  /**
   * 工作姓名
   */
  private String doctorName;

  /**
   * 工作执业证入职时间
   */
  private String doctorProenter;

  /**
   * 工作执照机构信息
   */
  private String doctorOrganname;

  /**
   * 工作执业机构编码
   */
  private String doctorOrgancode;

  /**
   * 工作发证时间
   */
  private String doctorWorkdate;

  /**
   * 工作执证生日信息 
   */
  private String doctorBirthday;

  /**
   * 工作编号证书
   */
  private String doctorWorkcpet;

  /**
   * 工作证个人头像
   */
  private String doctorPhoto;

  /**
   * 工作证二维码
   */
  private String doctorQrcode;

  /**
   * 工作证工作单位
   */
  private String doctorUnitname;

  /**
   * 工作证民族信息
   */
  private String doctorNational;

  /**
   * minke执业机构id
   */
  private String minkeOrganid;

  /**
   * minke医生id
   */
  private String minkeMedicalId;

  /**
   * 备注
   */
  private String remark;

  /**
   * 用户id
   */
  private String userId;

  /**
   * 照片的UID
   */
  private String photoUid;

  /**
   * 执业证件照片UID
   */
  private String licenseUid;

  /**
   * 更新数据UID
   */
  private String updateDataUid;

  /**
   * Free-form String with no check in this class; it starts as null until a caller sets it, so
   * readers must allow for a missing value. Like every other field, it feeds the generated equals
   * and hashCode.
   */
  private String category;

  /**
   * 执业证编号
   */
  private String code;

  /**
   * 执业资格审核状态
   */
  private int status;

  /**
   * 护士证id
   */
  private String minkeNurseId;

  /**
   * 护士证
   */
  private String nurseCertcode;

  /**
   * 护士证所在地区代码
   */
  private String nurseAreacode;

  /**
   * 护士证有效期
   */
  private String nurseValiddate;

  /**
   * 护士身份证信息
   */
  private String nurseIdcard;

  /**
   * 护士技术职务
   */
  private String nurseTechpost;

  /**
   * 护士所在地区名称
   */
  private String nurseAreaname;

  /**
   * 护士性别
   */
  private String nurseSex;

  /**
   * 护士名字
   */
  private String nurseName;

  /**
   * 护士所属机构编码
   */
  private String nurseOrgancode;

  /**
   * 护士所属机构
   */
  private String nurseOrganname;

  /**
   * 护士发证通过时间
   */
  private String nursePassdate;

  /**
   * 护士出生日期
   */
  private String nurseBirthday;

  /**
   * 护士证二维码
   */
  private String nurseQrcode;

  /**
   * 护士证国家信息
   */
  private String nurseNational;

  /**
   * 护士分配在哪个分类职位
   */
  private String nurseWorkclass;

  /**
   * 护士分配在哪个科室的职位
   */
  private String nurseWorkoffice;

  /**
   * 护士证护士族群信息
   */
  private String nurseNation;

  /**
   * 护士证所在单位信息
   */
  private String nurseUnitname;

  /**
   * 护士证上传的个人证件照信息
   */
  private String nursePhoto;

  /**
   *药师证
   */
  private String pharmacistWorkcode;

  /**
   *药师证编号
   */
  private String pharmacistCpetcode;

  /**
   *药师证身份证编号
   */
  private String pharmacistIdcard;

  /**
   *药师证执业范围
   */
  private String pharmacistParcticescope;

  /**
   *药师证执业级别
   */
  private String pharmacistParcticelevel;

  /**
   *药师证执业类别
   */
  private String pharmacistParcticeclass;

  /**
   *药师证所在地区
   */
  private String pharmacistAreaname;

  /**
   *药师证持证人性别
   */
  private String pharmacistSex;

  /**
   *药师证持证人姓名
   */
  private String pharmacistName;

  /**
   *药师证持证人入职时间
   */
  private String pharmacistProenter;

  /**
   *药师证所属机构信息
   */
  private String pharmacistOrganname;

  /**
   *药师证机构编号
   */
  private String pharmacistOrgancode;

  /**
   *药师证工作时间、发证时间
   */
  private String pharmacistWorkdate;

  /**
   *药师证出生年月时间信息
   */
  private String pharmacistBirthday;

  /**
   *药师证证书编号
   */
  private String pharmacistWorkcpet;

  /**
   *药师证有效期
   */
  private String pharmacistValiddate;

  /**
   *药师证单位
   */
  private String pharmacistUnitname;

  /**
   *药师证国家信息
   */
  private String pharmacistNational;

}
