/*
 * Carries one record of text fields as the body of a response that extends BaseResponse. A nested
 * OrgCi is filled through its setters and attached with setBody, and code reading the response
 * gets it back through getBody and the getters. No field is checked, converted or defaulted, so
 * each value is exactly the String that was set and stays null until set. The two toString methods
 * chain: the outer one prints the nested one, which lists all 56 fields in declaration order.
 */
package cn.com.torromex.health.http.response;

import cn.com.torromex.http.response.BaseResponse;

import java.io.Serializable;

/**
 * The body field is the only state this class adds. Its toString prints only that body, so
 * whatever BaseResponse itself holds does not appear in the output.
 */
public class OrgCiResponse extends BaseResponse {

    /**
     * Null until setBody is called. getBody then returns null, and toString prints body=null
     * rather than failing, because string concatenation turns a null reference into the text null.
     */
    private OrgCi body;

    @Override
    public String toString() {
        // Reads through getBody rather than the field, so a subclass overriding getBody would
        // change what is printed. The nested OrgCi's own toString supplies the field list.
        return "OrgCiResponse(body=" + this.getBody() + ")";
    }

    /**
     * Stores the reference as given, without copying, so later setter calls on the same OrgCi
     * object are visible through this response as well.
     */
    public void setBody(OrgCi body) {
        this.body = body;
    }

    /**
     * Returns the same OrgCi instance that was set, or null, so callers must check for null before
     * reading fields from it.
     */
    public OrgCi getBody() {
        return this.body;
    }

    /**
     * Implements Serializable and declares only String fields, so an instance can go through Java
     * serialization as a whole. It has no constructor of its own, so the implicit no-argument one
     * leaves every field null until a setter runs.
     */
    public static class OrgCi implements Serializable {
        /**
         * Every field below is a String with no initial value. Nothing in this class trims,
         * validates or converts text, so whatever was set is returned unchanged.
         */
        private String id;
        private String orgId;
        private String orgCode;
        private String name;
        /**
         * Held as free text, not a boolean. Code that tests it must compare strings itself,
         * because nothing here maps it to true or false.
         */
        private String valid;
        private String fileUid;
        /**
         * Stored and returned as given. Nothing here computes it or checks it against fileUid or
         * any other field, so keeping them consistent is up to whoever sets them.
         */
        private String hash;
        private String uuidFlag;
        /**
         * pageTotal, pageWidth and pageHeight are Strings, so a caller that needs numbers must
         * parse them and handle null. For example, Integer.parseInt on a null value throws
         * NumberFormatException.
         */
        private String pageTotal;
        private String pageWidth;
        private String pageHeight;
        /**
         * A String here, unlike the int deleted flag in PinFreeStatusResponse, so an unset value
         * reads as null rather than 0.
         */
        private String deleted;
        /**
         * createTime and updateTime are kept as text with no format enforced. Ordering them needs
         * parsing, and comparing the raw strings only gives a time order if both use the same
         * fixed-width layout.
         */
        private String createTime;
        private String updateTime;
        /**
         * Separate from id and orgId above. Nothing links these identifiers, so setting one never
         * fills or checks another.
         */
        private String minkeMedicalId;
        private String medicalRegisternumber;
        private String medicalSpecialtiesname;
        private String medicalAreaname;
        private String medicalLegalrepresentative;
        private String medicalName;
        /**
         * medicalEnddate and medicalBegindate are not checked against each other, so an end that
         * precedes the begin is accepted and returned as is.
         */
        private String medicalEnddate;
        private String medicalBegindate;
        private String medicalUscc;
        private String medicalAdress;
        private String medicalIssuingauthoritycode;
        private String medicalIssuingauthority;
        /**
         * Like the other date-named fields, this is unparsed text. Any comparison with the current
         * date needs the caller to parse it first.
         */
        private String medicalPassdate;
        private String medicalChargerepresentative;
        private String medicalRelationship;
        private String medicalPostcode;
        private String medicalSetunitname;
        private String medicalNaturebusiness;
        private String medicalSetformedname;
        private String medicalPltname;
        private String medicalTelnum;
        /**
         * medicalToothchairamount, medicalMoneyregistered, medicalBedAmount and medicalMoneyfix
         * are all Strings. Any arithmetic on them needs parsing, and the caller must choose the
         * parse that fits the text it receives, since no numeric type here signals one.
         */
        private String medicalToothchairamount;
        private String medicalMoneyregistered;
        private String medicalCategory;
        private String medicalSecondname;
        private String medicalServicetype;
        private String medicalServiceobject;
        private String medicalPasscode;
        private String medicalOwnership;
        private String medicalBedAmount;
        private String medicalCltechname;
        private String medicalMoneyfix;
        private String medicalLevel;
        private String medicalRankname;
        private String medicalFax;
        private String medicalAdminunitname;
        private String medicalAreabusi;
        /**
         * The digit in the name carries into the accessors, getMedical2dcode and setMedical2dcode,
         * so any code matching by property name must use medical2dcode exactly.
         */
        private String medical2dcode;
        /**
         * Another date-named field held as text. Nothing derives it from medicalPassdate or the
         * begin and end dates.
         */
        private String medicalNextcheckdate;
        private String medicalComment;
        /**
         * Independent of orgId near the top of the list. Nothing keeps the two equal or checks one
         * against the other.
         */
        private String minkeOrganid;
        /**
         * Last in both the declaration list and the toString output, which ends with its value
         * followed by a closing parenthesis.
         */
        private String medicalAreacode;

        @Override
        public String toString() {
            // Concatenates each getter in declaration order after the nested class name, and a
            // null field prints as null. For example, with only id set to 7 the output begins
            // OrgCiResponse.OrgCi(id=7, orgId=null, orgCode=null. A new field must also be added
            // here by hand, because nothing generates this list.
            return "OrgCiResponse.OrgCi(id=" + this.getId() + ", orgId=" + this.getOrgId() + ", orgCode=" +
                    this.getOrgCode() + ", name=" + this.getName() + ", valid=" + this.getValid() + ", fileUid=" +
                    this.getFileUid() + ", hash=" + this.getHash() + ", uuidFlag=" + this.getUuidFlag() +
                    ", pageTotal=" +
                    this.getPageTotal() + ", pageWidth=" + this.getPageWidth() + ", pageHeight=" + this.getPageHeight() +
                    ", deleted=" + this.getDeleted() + ", createTime=" + this.getCreateTime() + ", updateTime=" +
                    this.getUpdateTime() + ", minkeMedicalId=" + this.getMinkeMedicalId() + ", medicalRegisternumber=" +
                    this.getMedicalRegisternumber() + ", medicalSpecialtiesname=" + this.getMedicalSpecialtiesname() +
                    ", medicalAreaname=" + this.getMedicalAreaname() + ", medicalLegalrepresentative=" +
                    this.getMedicalLegalrepresentative() + ", medicalName=" + this.getMedicalName() +
                    ", medicalEnddate=" +
                    this.getMedicalEnddate() + ", medicalBegindate=" + this.getMedicalBegindate() + ", medicalUscc=" +
                    this.getMedicalUscc() + ", medicalAdress=" + this.getMedicalAdress() +
                    ", medicalIssuingauthoritycode=" +
                    this.getMedicalIssuingauthoritycode() + ", medicalIssuingauthority=" +
                    this.getMedicalIssuingauthority() +
                    ", medicalPassdate=" + this.getMedicalPassdate() + ", medicalChargerepresentative=" +
                    this.getMedicalChargerepresentative() + ", medicalRelationship=" + this.getMedicalRelationship() +
                    ", medicalPostcode=" + this.getMedicalPostcode() + ", medicalSetunitname=" +
                    this.getMedicalSetunitname() +
                    ", medicalNaturebusiness=" + this.getMedicalNaturebusiness() + ", medicalSetformedname=" +
                    this.getMedicalSetformedname() + ", medicalPltname=" + this.getMedicalPltname() +
                    ", medicalTelnum=" +
                    this.getMedicalTelnum() + ", medicalToothchairamount=" + this.getMedicalToothchairamount() +
                    ", medicalMoneyregistered=" + this.getMedicalMoneyregistered() + ", medicalCategory=" +
                    this.getMedicalCategory() + ", medicalSecondname=" + this.getMedicalSecondname() +
                    ", medicalServicetype=" + this.getMedicalServicetype() + ", medicalServiceobject=" +
                    this.getMedicalServiceobject() + ", medicalPasscode=" + this.getMedicalPasscode() +
                    ", medicalOwnership=" + this.getMedicalOwnership() + ", medicalBedAmount=" +
                    this.getMedicalBedAmount() +
                    ", medicalCltechname=" + this.getMedicalCltechname() + ", medicalMoneyfix=" +
                    this.getMedicalMoneyfix() + ", medicalLevel=" + this.getMedicalLevel() + ", medicalRankname=" +
                    this.getMedicalRankname() + ", medicalFax=" + this.getMedicalFax() + ", medicalAdminunitname=" +
                    this.getMedicalAdminunitname() + ", medicalAreabusi=" + this.getMedicalAreabusi() +
                    ", medical2dcode=" +
                    this.getMedical2dcode() + ", medicalNextcheckdate=" + this.getMedicalNextcheckdate() +
                    ", medicalComment=" + this.getMedicalComment() + ", minkeOrganid=" + this.getMinkeOrganid() +
                    ", medicalAreacode=" + this.getMedicalAreacode() + ")";
        }

        /**
         * Setters are listed alphabetically, not in declaration order. Each one assigns only its
         * own field and accepts null, which clears a previously set value.
         */
        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setDeleted(String deleted) {
            this.deleted = deleted;
        }

        public void setFileUid(String fileUid) {
            this.fileUid = fileUid;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMedical2dcode(String medical2dcode) {
            this.medical2dcode = medical2dcode;
        }

        public void setMedicalAdminunitname(String medicalAdminunitname) {
            this.medicalAdminunitname = medicalAdminunitname;
        }

        public void setMedicalAdress(String medicalAdress) {
            this.medicalAdress = medicalAdress;
        }

        public void setMedicalAreabusi(String medicalAreabusi) {
            this.medicalAreabusi = medicalAreabusi;
        }

        public void setMedicalAreacode(String medicalAreacode) {
            this.medicalAreacode = medicalAreacode;
        }

        public void setMedicalAreaname(String medicalAreaname) {
            this.medicalAreaname = medicalAreaname;
        }

        /**
         * Takes a String to match the field type, so a numeric count must be converted first. For
         * example, String.valueOf(12) stores the text 12.
         */
        public void setMedicalBedAmount(String medicalBedAmount) {
            this.medicalBedAmount = medicalBedAmount;
        }

        public void setMedicalBegindate(String medicalBegindate) {
            this.medicalBegindate = medicalBegindate;
        }

        public void setMedicalCategory(String medicalCategory) {
            this.medicalCategory = medicalCategory;
        }

        public void setMedicalChargerepresentative(String medicalChargerepresentative) {
            this.medicalChargerepresentative = medicalChargerepresentative;
        }

        public void setMedicalCltechname(String medicalCltechname) {
            this.medicalCltechname = medicalCltechname;
        }

        public void setMedicalComment(String medicalComment) {
            this.medicalComment = medicalComment;
        }

        public void setMedicalEnddate(String medicalEnddate) {
            this.medicalEnddate = medicalEnddate;
        }

        public void setMedicalFax(String medicalFax) {
            this.medicalFax = medicalFax;
        }

        public void setMedicalIssuingauthority(String medicalIssuingauthority) {
            this.medicalIssuingauthority = medicalIssuingauthority;
        }

        public void setMedicalIssuingauthoritycode(String medicalIssuingauthoritycode) {
            this.medicalIssuingauthoritycode = medicalIssuingauthoritycode;
        }

        public void setMedicalLegalrepresentative(String medicalLegalrepresentative) {
            this.medicalLegalrepresentative = medicalLegalrepresentative;
        }

        public void setMedicalLevel(String medicalLevel) {
            this.medicalLevel = medicalLevel;
        }

        public void setMedicalMoneyfix(String medicalMoneyfix) {
            this.medicalMoneyfix = medicalMoneyfix;
        }

        public void setMedicalMoneyregistered(String medicalMoneyregistered) {
            this.medicalMoneyregistered = medicalMoneyregistered;
        }

        public void setMedicalName(String medicalName) {
            this.medicalName = medicalName;
        }

        public void setMedicalNaturebusiness(String medicalNaturebusiness) {
            this.medicalNaturebusiness = medicalNaturebusiness;
        }

        public void setMedicalNextcheckdate(String medicalNextcheckdate) {
            this.medicalNextcheckdate = medicalNextcheckdate;
        }

        public void setMedicalOwnership(String medicalOwnership) {
            this.medicalOwnership = medicalOwnership;
        }

        public void setMedicalPasscode(String medicalPasscode) {
            this.medicalPasscode = medicalPasscode;
        }

        public void setMedicalPassdate(String medicalPassdate) {
            this.medicalPassdate = medicalPassdate;
        }

        public void setMedicalPltname(String medicalPltname) {
            this.medicalPltname = medicalPltname;
        }

        public void setMedicalPostcode(String medicalPostcode) {
            this.medicalPostcode = medicalPostcode;
        }

        public void setMedicalRankname(String medicalRankname) {
            this.medicalRankname = medicalRankname;
        }

        public void setMedicalRegisternumber(String medicalRegisternumber) {
            this.medicalRegisternumber = medicalRegisternumber;
        }

        public void setMedicalRelationship(String medicalRelationship) {
            this.medicalRelationship = medicalRelationship;
        }

        public void setMedicalSecondname(String medicalSecondname) {
            this.medicalSecondname = medicalSecondname;
        }

        public void setMedicalServiceobject(String medicalServiceobject) {
            this.medicalServiceobject = medicalServiceobject;
        }

        public void setMedicalServicetype(String medicalServicetype) {
            this.medicalServicetype = medicalServicetype;
        }

        public void setMedicalSetformedname(String medicalSetformedname) {
            this.medicalSetformedname = medicalSetformedname;
        }

        public void setMedicalSetunitname(String medicalSetunitname) {
            this.medicalSetunitname = medicalSetunitname;
        }

        public void setMedicalSpecialtiesname(String medicalSpecialtiesname) {
            this.medicalSpecialtiesname = medicalSpecialtiesname;
        }

        public void setMedicalTelnum(String medicalTelnum) {
            this.medicalTelnum = medicalTelnum;
        }

        public void setMedicalToothchairamount(String medicalToothchairamount) {
            this.medicalToothchairamount = medicalToothchairamount;
        }

        public void setMedicalUscc(String medicalUscc) {
            this.medicalUscc = medicalUscc;
        }

        public void setMinkeMedicalId(String minkeMedicalId) {
            this.minkeMedicalId = minkeMedicalId;
        }

        public void setMinkeOrganid(String minkeOrganid) {
            this.minkeOrganid = minkeOrganid;
        }

        /**
         * name and medicalName are separate fields with separate setters, so setting one leaves
         * the other untouched.
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * orgCode and orgId are likewise independent, and neither setter derives or checks the
         * other value.
         */
        public void setOrgCode(String orgCode) {
            this.orgCode = orgCode;
        }

        public void setOrgId(String orgId) {
            this.orgId = orgId;
        }

        public void setPageHeight(String pageHeight) {
            this.pageHeight = pageHeight;
        }

        public void setPageTotal(String pageTotal) {
            this.pageTotal = pageTotal;
        }

        public void setPageWidth(String pageWidth) {
            this.pageWidth = pageWidth;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public void setUuidFlag(String uuidFlag) {
            this.uuidFlag = uuidFlag;
        }

        /**
         * Accepts any text, since nothing restricts valid to a fixed set of values.
         */
        public void setValid(String valid) {
            this.valid = valid;
        }

        /**
         * Getters follow declaration order, unlike the setters, and return the stored reference
         * directly. Because String is immutable, callers cannot alter the record through a
         * returned value.
         */
        public String getId() {
            return this.id;
        }

        public String getOrgId() {
            return this.orgId;
        }

        public String getOrgCode() {
            return this.orgCode;
        }

        public String getName() {
            return this.name;
        }

        public String getValid() {
            return this.valid;
        }

        public String getFileUid() {
            return this.fileUid;
        }

        public String getHash() {
            return this.hash;
        }

        public String getUuidFlag() {
            return this.uuidFlag;
        }

        /**
         * Returns text: a stored 12 comes back as the string 12. Integer.parseInt(getPageTotal())
         * then gives 12, but it throws NumberFormatException when the field is null or not a
         * number.
         */
        public String getPageTotal() {
            return this.pageTotal;
        }

        public String getPageWidth() {
            return this.pageWidth;
        }

        public String getPageHeight() {
            return this.pageHeight;
        }

        /**
         * Returns null when never set, so getDeleted().equals(x) throws NullPointerException in
         * that case. Writing the comparison as x.equals(getDeleted()) with a non-null x avoids
         * this.
         */
        public String getDeleted() {
            return this.deleted;
        }

        public String getCreateTime() {
            return this.createTime;
        }

        public String getUpdateTime() {
            return this.updateTime;
        }

        public String getMinkeMedicalId() {
            return this.minkeMedicalId;
        }

        public String getMedicalRegisternumber() {
            return this.medicalRegisternumber;
        }

        public String getMedicalSpecialtiesname() {
            return this.medicalSpecialtiesname;
        }

        public String getMedicalAreaname() {
            return this.medicalAreaname;
        }

        public String getMedicalLegalrepresentative() {
            return this.medicalLegalrepresentative;
        }

        public String getMedicalName() {
            return this.medicalName;
        }

        /**
         * Returns the raw text, which nothing has compared with getMedicalBegindate.
         */
        public String getMedicalEnddate() {
            return this.medicalEnddate;
        }

        public String getMedicalBegindate() {
            return this.medicalBegindate;
        }

        public String getMedicalUscc() {
            return this.medicalUscc;
        }

        public String getMedicalAdress() {
            return this.medicalAdress;
        }

        public String getMedicalIssuingauthoritycode() {
            return this.medicalIssuingauthoritycode;
        }

        public String getMedicalIssuingauthority() {
            return this.medicalIssuingauthority;
        }

        public String getMedicalPassdate() {
            return this.medicalPassdate;
        }

        public String getMedicalChargerepresentative() {
            return this.medicalChargerepresentative;
        }

        public String getMedicalRelationship() {
            return this.medicalRelationship;
        }

        public String getMedicalPostcode() {
            return this.medicalPostcode;
        }

        public String getMedicalSetunitname() {
            return this.medicalSetunitname;
        }

        public String getMedicalNaturebusiness() {
            return this.medicalNaturebusiness;
        }

        public String getMedicalSetformedname() {
            return this.medicalSetformedname;
        }

        public String getMedicalPltname() {
            return this.medicalPltname;
        }

        public String getMedicalTelnum() {
            return this.medicalTelnum;
        }

        public String getMedicalToothchairamount() {
            return this.medicalToothchairamount;
        }

        public String getMedicalMoneyregistered() {
            return this.medicalMoneyregistered;
        }

        public String getMedicalCategory() {
            return this.medicalCategory;
        }

        public String getMedicalSecondname() {
            return this.medicalSecondname;
        }

        public String getMedicalServicetype() {
            return this.medicalServicetype;
        }

        public String getMedicalServiceobject() {
            return this.medicalServiceobject;
        }

        public String getMedicalPasscode() {
            return this.medicalPasscode;
        }

        public String getMedicalOwnership() {
            return this.medicalOwnership;
        }

        public String getMedicalBedAmount() {
            return this.medicalBedAmount;
        }

        public String getMedicalCltechname() {
            return this.medicalCltechname;
        }

        public String getMedicalMoneyfix() {
            return this.medicalMoneyfix;
        }

        public String getMedicalLevel() {
            return this.medicalLevel;
        }

        public String getMedicalRankname() {
            return this.medicalRankname;
        }

        public String getMedicalFax() {
            return this.medicalFax;
        }

        public String getMedicalAdminunitname() {
            return this.medicalAdminunitname;
        }

        public String getMedicalAreabusi() {
            return this.medicalAreabusi;
        }

        /**
         * Returns whatever text was set. This class never parses, encodes or renders it.
         */
        public String getMedical2dcode() {
            return this.medical2dcode;
        }

        public String getMedicalNextcheckdate() {
            return this.medicalNextcheckdate;
        }

        public String getMedicalComment() {
            return this.medicalComment;
        }

        public String getMinkeOrganid() {
            return this.minkeOrganid;
        }

        /**
         * Like every other getter here, returns null until setMedicalAreacode has run.
         */
        public String getMedicalAreacode() {
            return this.medicalAreacode;
        }
    }
}
