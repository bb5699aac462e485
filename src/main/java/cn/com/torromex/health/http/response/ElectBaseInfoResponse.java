/*
 * Carries a response whose payload is three lists of staff records: the outer class extends
 * BaseResponse and adds one ElectBaseInfo body, which holds lists of DOCTOR, NURSE and PHARMACIST
 * objects. Every class here is a plain holder with an implicit no-argument constructor, setters
 * that assign what they are given and getters that return the stored reference, with no
 * validation, parsing or copying. Data goes in through the setters at each level and comes out
 * through the getters and a toString chain in which each level's toString calls the next level's.
 * The nested classes are static and Serializable, so they can be created and serialized without an
 * outer instance.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Adds only the body to what BaseResponse provides; with no constructor declared here, the
 * implicit one calls super(), so BaseResponse must offer an accessible no-argument constructor for
 * this class to compile.
 */
public class ElectBaseInfoResponse extends BaseResponse {

    /**
     * Stays null until setBody is called, so callers reading the lists must check for null at this
     * level before going deeper.
     */
    private ElectBaseInfo body;

    /**
     * Assigns the reference directly, so later changes the caller makes to that same ElectBaseInfo
     * object show through getBody.
     */
    public void setBody(ElectBaseInfo body) {
        this.body = body;
    }

    /**
     * Prints only the body and never calls super.toString(), so state held by BaseResponse does
     * not appear; a null body prints as body=null because string concatenation turns null into the
     * text null. Otherwise the output nests ElectBaseInfo's toString, which nests each list and
     * each record, so one call can produce a very long string.
     */
    @Override
    public String toString() {
        return "ElectBaseInfoResponse(body=" + this.getBody() + ")";
    }

    /**
     * toString reads through this getter rather than the field, so a subclass overriding it also
     * changes what toString prints.
     */
    public ElectBaseInfo getBody() {
        return this.body;
    }

    /**
     * Groups the three record lists, each of which may be null on its own since nothing sets a
     * default. An instance serializes only if the List implementations handed to the setters are
     * themselves serializable; the element classes all are, as their fields are only String,
     * Boolean, int and boolean. No serialVersionUID is declared, so the default one is computed
     * from the class structure and changing members changes it, which prevents older serialized
     * forms from being read back.
     */
    public static class ElectBaseInfo implements Serializable {

        /**
         * The field and its type share the name DOCTOR; Java tells them apart by context, so
         * List<DOCTOR> names the nested class while this.DOCTOR names the field. Because the first
         * two letters of DOCTOR are uppercase, java.beans naming rules keep the property name
         * DOCTOR as is rather than lowering its first letter.
         */
        public void setDOCTOR(List<DOCTOR> DOCTOR) {
            this.DOCTOR = DOCTOR;
        }

        public void setNURSE(List<NURSE> NURSE) {
            this.NURSE = NURSE;
        }

        public void setPHARMACIST(List<PHARMACIST> PHARMACIST) {
            this.PHARMACIST = PHARMACIST;
        }

        /**
         * Returns the stored list itself, so adding or removing entries through it changes this
         * object's contents; returns null until setDOCTOR has run.
         */
        public List<DOCTOR> getDOCTOR() {
            return this.DOCTOR;
        }

        public List<NURSE> getNURSE() {
            return this.NURSE;
        }

        public List<PHARMACIST> getPHARMACIST() {
            return this.PHARMACIST;
        }

        /**
         * Relies on each list's own toString, which for the standard List implementations prints
         * the elements in order inside brackets using each record's toString; a null list prints
         * as null and an empty one as [].
         */
        @Override
        public String toString() {
            return "ElectBaseInfoResponse.ElectBaseInfo(DOCTOR=" + this.getDOCTOR() + ", NURSE=" + this.getNURSE() + ", PHARMACIST=" + this.getPHARMACIST() + ")";
        }

        /**
         * No initializers, so each list starts as null rather than empty; iterating the result of
         * getDOCTOR, getNURSE or getPHARMACIST without a null check throws NullPointerException
         * when that list was never set.
         */
        private List<DOCTOR> DOCTOR;
        private List<NURSE> NURSE;
        private List<PHARMACIST> PHARMACIST;
    }


    /**
     * One nurse record. Every value except deleted, status and licensed is a String kept verbatim,
     * so date-like fields such as nurseBirthday, nurseValiddate and createTime hold whatever
     * format the setter received and nothing here checks them. deleted is a boxed Boolean that may
     * be null, while status and licensed are primitives defaulting to 0 and false, so an unset
     * value cannot be told apart from an explicit 0 or false.
     */
    public static class NURSE implements Serializable {

        public void setCategory(String category) {
            this.category = category;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        /**
         * Accepts and stores null; DOCTOR.setDeleted takes a primitive instead, where passing a
         * null Boolean throws NullPointerException on unboxing.
         */
        public void setDeleted(Boolean deleted) {
            this.deleted = deleted;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLicenseUid(String licenseUid) {
            this.licenseUid = licenseUid;
        }

        /**
         * Takes a primitive boolean, so a caller passing a Boolean object that is null gets a
         * NullPointerException on unboxing before this body runs.
         */
        public void setLicensed(boolean licensed) {
            this.licensed = licensed;
        }

        public void setMinkeMedicalId(String minkeMedicalId) {
            this.minkeMedicalId = minkeMedicalId;
        }

        public void setMinkeNurseId(String minkeNurseId) {
            this.minkeNurseId = minkeNurseId;
        }

        public void setMinkeOrganid(String minkeOrganid) {
            this.minkeOrganid = minkeOrganid;
        }

        public void setNurseAreacode(String nurseAreacode) {
            this.nurseAreacode = nurseAreacode;
        }

        public void setNurseAreaname(String nurseAreaname) {
            this.nurseAreaname = nurseAreaname;
        }

        /**
         * Stored as raw text; compare or sort such values only after parsing them in the caller,
         * because string order matches numeric order only when every value uses one zero-padded
         * layout, and as strings 12 sorts before 3 even though 12 is larger.
         */
        public void setNurseBirthday(String nurseBirthday) {
            this.nurseBirthday = nurseBirthday;
        }

        public void setNurseCertcode(String nurseCertcode) {
            this.nurseCertcode = nurseCertcode;
        }

        public void setNurseIdcard(String nurseIdcard) {
            this.nurseIdcard = nurseIdcard;
        }

        public void setNurseName(String nurseName) {
            this.nurseName = nurseName;
        }

        public void setNurseNation(String nurseNation) {
            this.nurseNation = nurseNation;
        }

        public void setNurseNational(String nurseNational) {
            this.nurseNational = nurseNational;
        }

        public void setNurseOrgancode(String nurseOrgancode) {
            this.nurseOrgancode = nurseOrgancode;
        }

        public void setNurseOrganname(String nurseOrganname) {
            this.nurseOrganname = nurseOrganname;
        }

        public void setNursePassdate(String nursePassdate) {
            this.nursePassdate = nursePassdate;
        }

        public void setNursePhoto(String nursePhoto) {
            this.nursePhoto = nursePhoto;
        }

        public void setNurseQrcode(String nurseQrcode) {
            this.nurseQrcode = nurseQrcode;
        }

        public void setNurseSex(String nurseSex) {
            this.nurseSex = nurseSex;
        }

        public void setNurseTechpost(String nurseTechpost) {
            this.nurseTechpost = nurseTechpost;
        }

        public void setNurseUnitname(String nurseUnitname) {
            this.nurseUnitname = nurseUnitname;
        }

        public void setNurseValiddate(String nurseValiddate) {
            this.nurseValiddate = nurseValiddate;
        }

        public void setNurseWorkclass(String nurseWorkclass) {
            this.nurseWorkclass = nurseWorkclass;
        }

        public void setNurseWorkoffice(String nurseWorkoffice) {
            this.nurseWorkoffice = nurseWorkoffice;
        }

        public void setPhotoUid(String photoUid) {
            this.photoUid = photoUid;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        /**
         * No range check: any int, including a negative one, is kept, and a record where this is
         * never called reports 0.
         */
        public void setStatus(int status) {
            this.status = status;
        }

        public void setUpdateDataUid(String updateDataUid) {
            this.updateDataUid = updateDataUid;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getId() {
            return this.id;
        }

        /**
         * May return null; assigning the result to a boolean or using it directly in an if
         * condition unboxes it and throws NullPointerException when it is null, so test for null
         * or use Boolean.TRUE.equals(getDeleted()).
         */
        public Boolean getDeleted() {
            return this.deleted;
        }

        public String getCreateTime() {
            return this.createTime;
        }

        public String getUpdateTime() {
            return this.updateTime;
        }

        public String getMinkeNurseId() {
            return this.minkeNurseId;
        }

        public String getNurseCertcode() {
            return this.nurseCertcode;
        }

        public String getNurseAreacode() {
            return this.nurseAreacode;
        }

        public String getNurseValiddate() {
            return this.nurseValiddate;
        }

        public String getNurseIdcard() {
            return this.nurseIdcard;
        }

        public String getNurseTechpost() {
            return this.nurseTechpost;
        }

        public String getNurseAreaname() {
            return this.nurseAreaname;
        }

        public String getNurseSex() {
            return this.nurseSex;
        }

        public String getNurseName() {
            return this.nurseName;
        }

        public String getNurseOrgancode() {
            return this.nurseOrgancode;
        }

        public String getNurseOrganname() {
            return this.nurseOrganname;
        }

        public String getNursePassdate() {
            return this.nursePassdate;
        }

        public String getNurseBirthday() {
            return this.nurseBirthday;
        }

        public String getNurseQrcode() {
            return this.nurseQrcode;
        }

        public String getNurseNational() {
            return this.nurseNational;
        }

        public String getNurseWorkclass() {
            return this.nurseWorkclass;
        }

        public String getNurseWorkoffice() {
            return this.nurseWorkoffice;
        }

        public String getNurseNation() {
            return this.nurseNation;
        }

        public String getNurseUnitname() {
            return this.nurseUnitname;
        }

        public String getMinkeOrganid() {
            return this.minkeOrganid;
        }

        public String getMinkeMedicalId() {
            return this.minkeMedicalId;
        }

        public String getRemark() {
            return this.remark;
        }

        public String getUserId() {
            return this.userId;
        }

        public String getPhotoUid() {
            return this.photoUid;
        }

        public String getLicenseUid() {
            return this.licenseUid;
        }

        public String getUpdateDataUid() {
            return this.updateDataUid;
        }

        public String getCategory() {
            return this.category;
        }

        public String getCode() {
            return this.code;
        }

        public int getStatus() {
            return this.status;
        }

        public String getNursePhoto() {
            return this.nursePhoto;
        }

        /**
         * Uses the is prefix because the field is a primitive boolean; java.beans treats
         * isLicensed as the read method for the property licensed.
         */
        public boolean isLicensed() {
            return this.licensed;
        }

        /**
         * Builds the text from the getters in field declaration order, not the alphabetical setter
         * order, and a new field appears only if added here by hand. Every value, including
         * nurseIdcard and nurseBirthday, is written out, so logging a record writes those values
         * too; null strings print as null, and deleted prints true, false or null.
         */
        @Override
        public String toString() {
            return "ElectBaseInfoResponse.NURSE(id=" + this.getId() + ", deleted=" + this.getDeleted() + ", createTime=" + this.getCreateTime() + ", updateTime=" + this.getUpdateTime() + ", minkeNurseId=" + this.getMinkeNurseId() + ", nurseCertcode=" + this.getNurseCertcode() + ", nurseAreacode=" + this.getNurseAreacode() + ", nurseValiddate=" +
                    this.getNurseValiddate() + ", nurseIdcard=" + this.getNurseIdcard() + ", nurseTechpost=" + this.getNurseTechpost() + ", nurseAreaname=" + this.getNurseAreaname() + ", nurseSex=" + this.getNurseSex() + ", nurseName=" + this.getNurseName() + ", nurseOrgancode=" + this.getNurseOrgancode() + ", nurseOrganname=" + this.getNurseOrganname() +
                    ", nursePassdate=" + this.getNursePassdate() + ", nurseBirthday=" + this.getNurseBirthday() + ", nurseQrcode=" + this.getNurseQrcode() + ", nurseNational=" + this.getNurseNational() + ", nurseWorkclass=" + this.getNurseWorkclass() + ", nurseWorkoffice=" + this.getNurseWorkoffice() + ", nurseNation=" + this.getNurseNation() + ", nurseUnitname=" + this.getNurseUnitname() + ", minkeOrganid=" + this.getMinkeOrganid() + ", minkeMedicalId=" + this.getMinkeMedicalId() + ", remark=" + this.getRemark() + ", userId=" + this.getUserId() + ", photoUid=" + this.getPhotoUid() + ", licenseUid=" + this.getLicenseUid() + ", updateDataUid=" + this.getUpdateDataUid() + ", category=" +
                    this.getCategory() + ", code=" + this.getCode() + ", status=" + this.getStatus() + ", nursePhoto=" + this.getNursePhoto() + ", licensed=" + this.isLicensed() + ")";
        }

        /**
         * String values are immutable, so sharing these references between records or with the
         * caller cannot change a stored value behind this object's back.
         */
        private String id;
        private Boolean deleted;
        private String createTime;
        private String updateTime;
        private String minkeNurseId;
        private String nurseCertcode;
        private String nurseAreacode;
        private String nurseValiddate;
        private String nurseIdcard;
        private String nurseTechpost;
        private String nurseAreaname;
        private String nurseSex;
        private String nurseName;
        private String nurseOrgancode;
        private String nurseOrganname;
        private String nursePassdate;
        private String nurseBirthday;
        private String nurseQrcode;
        private String nurseNational;
        private String nurseWorkclass;
        private String nurseWorkoffice;
        private String nurseNation;
        private String nurseUnitname;
        private String minkeOrganid;
        private String minkeMedicalId;
        private String remark;
        private String userId;
        private String photoUid;
        private String licenseUid;
        private String updateDataUid;
        private String category;
        private String code;
        private int status;
        private String nursePhoto;
        private boolean licensed;
    }
    /**
     * One pharmacist record, built like NURSE: Strings kept verbatim, a nullable Boolean deleted,
     * and primitive status and licensed that default to 0 and false. It has no userId, QR code or
     * area code field and none of the minke identifiers, so code treating the three record types
     * alike cannot read those from a pharmacist. The three classes share no supertype besides
     * Object and Serializable, so common handling must go through each class's own getters.
     */
    public static class PHARMACIST implements Serializable {

        public void setCategory(String category) {
            this.category = category;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        /**
         * Nullable as in NURSE; only DOCTOR uses a primitive for this value.
         */
        public void setDeleted(Boolean deleted) {
            this.deleted = deleted;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLicenseUid(String licenseUid) {
            this.licenseUid = licenseUid;
        }

        public void setLicensed(boolean licensed) {
            this.licensed = licensed;
        }

        public void setPharmacistAreaname(String pharmacistAreaname) {
            this.pharmacistAreaname = pharmacistAreaname;
        }

        public void setPharmacistBirthday(String pharmacistBirthday) {
            this.pharmacistBirthday = pharmacistBirthday;
        }

        public void setPharmacistCpetcode(String pharmacistCpetcode) {
            this.pharmacistCpetcode = pharmacistCpetcode;
        }

        public void setPharmacistIdcard(String pharmacistIdcard) {
            this.pharmacistIdcard = pharmacistIdcard;
        }

        public void setPharmacistName(String pharmacistName) {
            this.pharmacistName = pharmacistName;
        }

        public void setPharmacistNational(String pharmacistNational) {
            this.pharmacistNational = pharmacistNational;
        }

        public void setPharmacistOrgancode(String pharmacistOrgancode) {
            this.pharmacistOrgancode = pharmacistOrgancode;
        }

        public void setPharmacistOrganname(String pharmacistOrganname) {
            this.pharmacistOrganname = pharmacistOrganname;
        }

        public void setPharmacistParcticeclass(String pharmacistParcticeclass) {
            this.pharmacistParcticeclass = pharmacistParcticeclass;
        }

        public void setPharmacistParcticelevel(String pharmacistParcticelevel) {
            this.pharmacistParcticelevel = pharmacistParcticelevel;
        }

        public void setPharmacistParcticescope(String pharmacistParcticescope) {
            this.pharmacistParcticescope = pharmacistParcticescope;
        }

        public void setPharmacistProenter(String pharmacistProenter) {
            this.pharmacistProenter = pharmacistProenter;
        }

        public void setPharmacistSex(String pharmacistSex) {
            this.pharmacistSex = pharmacistSex;
        }

        public void setPharmacistUnitname(String pharmacistUnitname) {
            this.pharmacistUnitname = pharmacistUnitname;
        }

        public void setPharmacistValiddate(String pharmacistValiddate) {
            this.pharmacistValiddate = pharmacistValiddate;
        }

        public void setPharmacistWorkcode(String pharmacistWorkcode) {
            this.pharmacistWorkcode = pharmacistWorkcode;
        }

        public void setPharmacistWorkcpet(String pharmacistWorkcpet) {
            this.pharmacistWorkcpet = pharmacistWorkcpet;
        }

        public void setPharmacistWorkdate(String pharmacistWorkdate) {
            this.pharmacistWorkdate = pharmacistWorkdate;
        }

        public void setPhotoUid(String photoUid) {
            this.photoUid = photoUid;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setUpdateDataUid(String updateDataUid) {
            this.updateDataUid = updateDataUid;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public String getId() {
            return this.id;
        }

        /**
         * Same rule as NURSE.getDeleted: may return null, and unboxing a null result throws
         * NullPointerException.
         */
        public Boolean getDeleted() {
            return this.deleted;
        }

        public String getCreateTime() {
            return this.createTime;
        }

        public String getUpdateTime() {
            return this.updateTime;
        }

        public String getPharmacistWorkcode() {
            return this.pharmacistWorkcode;
        }

        public String getPharmacistCpetcode() {
            return this.pharmacistCpetcode;
        }

        public String getPharmacistIdcard() {
            return this.pharmacistIdcard;
        }

        public String getPharmacistParcticescope() {
            return this.pharmacistParcticescope;
        }

        public String getPharmacistParcticelevel() {
            return this.pharmacistParcticelevel;
        }

        public String getPharmacistParcticeclass() {
            return this.pharmacistParcticeclass;
        }

        public String getPharmacistAreaname() {
            return this.pharmacistAreaname;
        }

        public String getPharmacistSex() {
            return this.pharmacistSex;
        }

        public String getPharmacistName() {
            return this.pharmacistName;
        }

        public String getPharmacistProenter() {
            return this.pharmacistProenter;
        }

        public String getPharmacistOrganname() {
            return this.pharmacistOrganname;
        }

        public String getPharmacistOrgancode() {
            return this.pharmacistOrgancode;
        }

        public String getPharmacistWorkdate() {
            return this.pharmacistWorkdate;
        }

        public String getPharmacistBirthday() {
            return this.pharmacistBirthday;
        }

        public String getPharmacistWorkcpet() {
            return this.pharmacistWorkcpet;
        }

        public String getPharmacistValiddate() {
            return this.pharmacistValiddate;
        }

        public String getPharmacistUnitname() {
            return this.pharmacistUnitname;
        }

        public String getPharmacistNational() {
            return this.pharmacistNational;
        }

        public String getRemark() {
            return this.remark;
        }

        public String getPhotoUid() {
            return this.photoUid;
        }

        public String getLicenseUid() {
            return this.licenseUid;
        }

        public String getUpdateDataUid() {
            return this.updateDataUid;
        }

        public String getCategory() {
            return this.category;
        }

        public String getCode() {
            return this.code;
        }

        public int getStatus() {
            return this.status;
        }

        public boolean isLicensed() {
            return this.licensed;
        }

        /**
         * Follows field declaration order; pharmacistIdcard and pharmacistBirthday are printed in
         * full with everything else, while status prints as a number and licensed as true or
         * false, never null, because both are primitives.
         */
        @Override
        public String toString() {
            return "ElectBaseInfoResponse.PHARMACIST(id=" + this.getId() + ", deleted=" + this.getDeleted() + ", createTime=" + this.getCreateTime() + ", updateTime=" + this.getUpdateTime() + ", pharmacistWorkcode=" + this.getPharmacistWorkcode() + ", pharmacistCpetcode=" + this.getPharmacistCpetcode() + ", pharmacistIdcard=" + this.getPharmacistIdcard() + ", pharmacistParcticescope=" + this.getPharmacistParcticescope() + ", pharmacistParcticelevel=" + this.getPharmacistParcticelevel() + ", pharmacistParcticeclass=" + this.getPharmacistParcticeclass() + ", pharmacistAreaname=" + this.getPharmacistAreaname() + ", pharmacistSex=" + this.getPharmacistSex() + ", pharmacistName=" + this.getPharmacistName() + ", pharmacistProenter=" + this.getPharmacistProenter() + ", pharmacistOrganname=" + this.getPharmacistOrganname() + ", pharmacistOrgancode=" + this.getPharmacistOrgancode() + ", pharmacistWorkdate=" + this.getPharmacistWorkdate() + ", pharmacistBirthday=" + this.getPharmacistBirthday() + ", pharmacistWorkcpet=" + this.getPharmacistWorkcpet() + ", pharmacistValiddate=" + this.getPharmacistValiddate() + ", pharmacistUnitname=" + this.getPharmacistUnitname() + ", pharmacistNational=" + this.getPharmacistNational() + ", remark=" + this.getRemark() + ", photoUid=" + this.getPhotoUid() + ", licenseUid=" + this.getLicenseUid() + ", updateDataUid=" + this.getUpdateDataUid() + ", category=" + this.getCategory() + ", code=" + this.getCode() + ", status=" +
                    this.getStatus() + ", licensed=" + this.isLicensed() + ")";
        }

        /**
         * Fields are in the order toString prints them; keep the two in step when adding or
         * removing a field.
         */
        private String id;
        private Boolean deleted;
        private String createTime;
        private String updateTime;
        private String pharmacistWorkcode;
        private String pharmacistCpetcode;
        private String pharmacistIdcard;
        private String pharmacistParcticescope;
        private String pharmacistParcticelevel;
        private String pharmacistParcticeclass;
        private String pharmacistAreaname;
        private String pharmacistSex;
        private String pharmacistName;
        private String pharmacistProenter;
        private String pharmacistOrganname;
        private String pharmacistOrgancode;
        private String pharmacistWorkdate;
        private String pharmacistBirthday;
        private String pharmacistWorkcpet;
        private String pharmacistValiddate;
        private String pharmacistUnitname;
        private String pharmacistNational;
        private String remark;
        private String photoUid;
        private String licenseUid;
        private String updateDataUid;
        private String category;
        private String code;
        private int status;
        private boolean licensed;
    }

    /**
     * One doctor record, the widest of the three, with a minkeRegisterId that neither other class
     * has. Unlike NURSE and PHARMACIST, deleted is a primitive boolean read through isDeleted, so
     * it defaults to false and is never null; a record whose setDeleted is never called reads as
     * not deleted. Code written against getDeleted on the other two types does not compile against
     * this one, since no such getter exists here.
     */
    public static class DOCTOR implements Serializable {

        public void setCategory(String category) {
            this.category = category;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        /**
         * Primitive parameter: a null Boolean passed here throws NullPointerException on unboxing,
         * whereas the NURSE and PHARMACIST setters would store it.
         */
        public void setDeleted(boolean deleted) {
            this.deleted = deleted;
        }

        public void setDoctorAreacode(String doctorAreacode) {
            this.doctorAreacode = doctorAreacode;
        }

        public void setDoctorAreaname(String doctorAreaname) {
            this.doctorAreaname = doctorAreaname;
        }

        public void setDoctorBirthday(String doctorBirthday) {
            this.doctorBirthday = doctorBirthday;
        }

        public void setDoctorCpetcode(String doctorCpetcode) {
            this.doctorCpetcode = doctorCpetcode;
        }

        public void setDoctorIdcard(String doctorIdcard) {
            this.doctorIdcard = doctorIdcard;
        }

        public void setDoctorName(String doctorName) {
            this.doctorName = doctorName;
        }

        public void setDoctorNational(String doctorNational) {
            this.doctorNational = doctorNational;
        }

        public void setDoctorOrgancode(String doctorOrgancode) {
            this.doctorOrgancode = doctorOrgancode;
        }

        public void setDoctorOrganname(String doctorOrganname) {
            this.doctorOrganname = doctorOrganname;
        }

        public void setDoctorParcticeclass(String doctorParcticeclass) {
            this.doctorParcticeclass = doctorParcticeclass;
        }

        public void setDoctorParcticelevel(String doctorParcticelevel) {
            this.doctorParcticelevel = doctorParcticelevel;
        }

        public void setDoctorParcticescope(String doctorParcticescope) {
            this.doctorParcticescope = doctorParcticescope;
        }

        public void setDoctorPhoto(String doctorPhoto) {
            this.doctorPhoto = doctorPhoto;
        }

        public void setDoctorProenter(String doctorProenter) {
            this.doctorProenter = doctorProenter;
        }

        public void setDoctorQrcode(String doctorQrcode) {
            this.doctorQrcode = doctorQrcode;
        }

        public void setDoctorSex(String doctorSex) {
            this.doctorSex = doctorSex;
        }

        public void setDoctorUnitname(String doctorUnitname) {
            this.doctorUnitname = doctorUnitname;
        }

        public void setDoctorWorkcode(String doctorWorkcode) {
            this.doctorWorkcode = doctorWorkcode;
        }

        public void setDoctorWorkcpet(String doctorWorkcpet) {
            this.doctorWorkcpet = doctorWorkcpet;
        }

        public void setDoctorWorkdate(String doctorWorkdate) {
            this.doctorWorkdate = doctorWorkdate;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLicenseUid(String licenseUid) {
            this.licenseUid = licenseUid;
        }

        public void setLicensed(boolean licensed) {
            this.licensed = licensed;
        }

        public void setMinkeMedicalId(String minkeMedicalId) {
            this.minkeMedicalId = minkeMedicalId;
        }

        public void setMinkeOrganid(String minkeOrganid) {
            this.minkeOrganid = minkeOrganid;
        }

        public void setMinkeRegisterId(String minkeRegisterId) {
            this.minkeRegisterId = minkeRegisterId;
        }

        public void setPhotoUid(String photoUid) {
            this.photoUid = photoUid;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setUpdateDataUid(String updateDataUid) {
            this.updateDataUid = updateDataUid;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getId() {
            return this.id;
        }

        /**
         * Named with is because the field is primitive; bean-style tools still see a property
         * called deleted, as on the other two types, but through a different method name.
         */
        public boolean isDeleted() {
            return this.deleted;
        }

        public String getCreateTime() {
            return this.createTime;
        }

        public String getUpdateTime() {
            return this.updateTime;
        }

        public String getMinkeRegisterId() {
            return this.minkeRegisterId;
        }

        public String getDoctorWorkcode() {
            return this.doctorWorkcode;
        }

        public String getDoctorCpetcode() {
            return this.doctorCpetcode;
        }

        public String getDoctorAreacode() {
            return this.doctorAreacode;
        }

        public String getDoctorIdcard() {
            return this.doctorIdcard;
        }

        public String getDoctorParcticescope() {
            return this.doctorParcticescope;
        }

        public String getDoctorParcticelevel() {
            return this.doctorParcticelevel;
        }

        public String getDoctorParcticeclass() {
            return this.doctorParcticeclass;
        }

        public String getDoctorAreaname() {
            return this.doctorAreaname;
        }

        public String getDoctorSex() {
            return this.doctorSex;
        }

        public String getDoctorName() {
            return this.doctorName;
        }

        public String getDoctorProenter() {
            return this.doctorProenter;
        }

        public String getDoctorOrganname() {
            return this.doctorOrganname;
        }

        public String getDoctorOrgancode() {
            return this.doctorOrgancode;
        }

        public String getDoctorWorkdate() {
            return this.doctorWorkdate;
        }

        public String getDoctorBirthday() {
            return this.doctorBirthday;
        }

        public String getDoctorWorkcpet() {
            return this.doctorWorkcpet;
        }

        public String getDoctorPhoto() {
            return this.doctorPhoto;
        }

        public String getDoctorQrcode() {
            return this.doctorQrcode;
        }

        public String getDoctorUnitname() {
            return this.doctorUnitname;
        }

        public String getDoctorNational() {
            return this.doctorNational;
        }

        public String getMinkeOrganid() {
            return this.minkeOrganid;
        }

        public String getMinkeMedicalId() {
            return this.minkeMedicalId;
        }

        public String getRemark() {
            return this.remark;
        }

        public String getUserId() {
            return this.userId;
        }

        public String getPhotoUid() {
            return this.photoUid;
        }

        public String getLicenseUid() {
            return this.licenseUid;
        }

        public String getUpdateDataUid() {
            return this.updateDataUid;
        }

        public String getCategory() {
            return this.category;
        }

        public String getCode() {
            return this.code;
        }

        public int getStatus() {
            return this.status;
        }

        public boolean isLicensed() {
            return this.licensed;
        }

        /**
         * Same scheme as the other records: getters in field declaration order, deleted read via
         * isDeleted so it prints only true or false, and doctorIdcard and doctorBirthday printed
         * with the rest.
         */
        @Override
        public String toString() {
            return "ElectBaseInfoResponse.DOCTOR(id=" + this.getId() + ", deleted=" + this.isDeleted() + ", createTime=" + this.getCreateTime() + ", updateTime=" + this.getUpdateTime() + ", minkeRegisterId=" + this.getMinkeRegisterId() + ", doctorWorkcode=" + this.getDoctorWorkcode() + ", doctorCpetcode=" + this.getDoctorCpetcode() + ", doctorAreacode=" + this.getDoctorAreacode() + ", doctorIdcard=" + this.getDoctorIdcard() + ", doctorParcticescope=" + this.getDoctorParcticescope() + ", doctorParcticelevel=" +
                    this.getDoctorParcticelevel() + ", doctorParcticeclass=" + this.getDoctorParcticeclass() + ", doctorAreaname=" + this.getDoctorAreaname() + ", doctorSex=" + this.getDoctorSex() + ", doctorName=" + this.getDoctorName() + ", doctorProenter=" + this.getDoctorProenter() + ", doctorOrganname=" + this.getDoctorOrganname() + ", doctorOrgancode=" + this.getDoctorOrgancode() + ", doctorWorkdate=" + this.getDoctorWorkdate() + ", doctorBirthday=" + this.getDoctorBirthday() + ", doctorWorkcpet=" + this.getDoctorWorkcpet() + ", doctorPhoto=" + this.getDoctorPhoto() +
                    ", doctorQrcode=" + this.getDoctorQrcode() + ", doctorUnitname=" + this.getDoctorUnitname() + ", doctorNational=" + this.getDoctorNational() + ", minkeOrganid=" + this.getMinkeOrganid() + ", minkeMedicalId=" + this.getMinkeMedicalId() + ", remark=" + this.getRemark() + ", userId=" + this.getUserId() + ", photoUid=" + this.getPhotoUid() + ", licenseUid=" + this.getLicenseUid() + ", updateDataUid=" + this.getUpdateDataUid() + ", category=" + this.getCategory() + ", code=" + this.getCode() + ", status=" + this.getStatus() +
                    ", licensed=" + this.isLicensed() + ")";
        }

        private String id;
        /**
         * Changing this to Boolean would change the signatures of setDeleted and isDeleted for
         * every caller, so keep the field and both accessors in step.
         */
        private boolean deleted;
        private String createTime;
        private String updateTime;
        private String minkeRegisterId;
        private String doctorWorkcode;
        private String doctorCpetcode;
        private String doctorAreacode;
        private String doctorIdcard;
        private String doctorParcticescope;
        private String doctorParcticelevel;
        private String doctorParcticeclass;
        private String doctorAreaname;
        private String doctorSex;
        private String doctorName;
        private String doctorProenter;
        private String doctorOrganname;
        private String doctorOrgancode;
        private String doctorWorkdate;
        private String doctorBirthday;
        private String doctorWorkcpet;
        private String doctorPhoto;
        private String doctorQrcode;
        private String doctorUnitname;
        private String doctorNational;
        private String minkeOrganid;
        private String minkeMedicalId;
        private String remark;
        private String userId;
        private String photoUid;
        private String licenseUid;
        private String updateDataUid;
        private String category;
        private String code;
        private int status;
        /**
         * Last field, and toString ends with it, so a field added after it must also be appended
         * there by hand.
         */
        private boolean licensed;
    }
}
