/*
 * The values a quota formula can read for the current chain: the quota type (names, number), the
 * current and preceding cycle (year, index, dates, their quota lines), the lines already stored
 * for the current cycle, the cross-organisation and cross-admin-organisation information, the
 * calculation rule and the attendance file. Filled by QTFormulaContextHelper and read by the
 * providers of QTTieProviderConfig.
 */
package kd.wtc.wtes.business.quota.formula;

import java.util.Date;

import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTType;
import kd.wtc.wtp.business.cumulate.formula.QTFOAffiliateAdminOrg;
import kd.wtc.wtp.business.cumulate.formula.QTTieLineDetail;

/**
 * A mutable holder that only stores and returns values: nothing here reads a database or computes
 * lines, and every array field starts as an empty array rather than null, so a context that was
 * never filled still yields zero-length arrays from the getters.
 */
public class QTFormulaContext {

    /**
     * Defaults to an empty array, but the setter stores whatever it is given, null included, and
     * the getter returns this same array object, so a caller's changes to its elements are seen by
     * every later reader.
     */
    private QTTieLineDetail[] curFormulaLineArr = new QTTieLineDetail[0];

    private QTTieLineDetail[] curOldFormulaLineArr = new QTTieLineDetail[0];

    /**
     * Kept apart from the array: setting the array does not update this count, so whoever fills
     * the context has to set both, and the count is what toString reports.
     */
    private Integer curFormulaLineArrLen = 0;

    private String qtTypeNameCN;

    private String qtTypeNumber;

    private String curCycYear;

    /**
     * Boxed and with no default, so it is null until set; unboxing it before the context is filled
     * throws a NullPointerException.
     */
    private Integer curCycIndex;

    /**
     * Start and end dates of the current cycle stay null until set.
     */
    private Date curCycStartDate;

    private Date curCycEndDate;

    private QTTieLineDetail[] preFormulaLineArr = new QTTieLineDetail[0];

    /**
     * Like the current-cycle count, this is not derived from the preceding array and must be set
     * alongside it.
     */
    private Integer preFormulaLineArrLen = 0;

    private String preCycYear;

    private Integer preCycIndex;

    private Date preCycStartDate;

    private Date preCycEndDate;

    /**
     * A boxed flag defaulting to FALSE; the setter accepts null, and unboxing a null here would
     * throw.
     */
    private Boolean crossOrg = Boolean.FALSE;

    private QTTieLineDetail[] crossOrgBeforeResultLine = new QTTieLineDetail[0];

    /**
     * Has no setter and is changed only by initByCrossAffiliateAdminOrgArr, together with the
     * array and the count, so the three always agree.
     */
    private Boolean crossAffiliateAdminOrg = Boolean.FALSE;

    private QTFOAffiliateAdminOrg[] crossAffiliateAdminOrgInfoArr = new QTFOAffiliateAdminOrg[0];

    private Integer crossAffiliateAdminOrgCnt = 0;

    /**
     * A primitive, so it reads 0 until set.
     */
    private long attFileBoId;

    private QTCalRule qtCalRule;

    private QTType qtType;

    private CircleRestVo curCircle;

    /**
     * Keeps the admin organisations the file belonged to within the cycle; more than one means the
     * cycle crosses admin organisations.
     */
    public void initByCrossAffiliateAdminOrgArr(QTFOAffiliateAdminOrg[] affiliateAdminOrgArr) {
        // A null argument is replaced by an empty array, so the count becomes 0 and the flag false
        // instead of failing on length.
        this.crossAffiliateAdminOrgInfoArr = affiliateAdminOrgArr == null ? new QTFOAffiliateAdminOrg[0] : affiliateAdminOrgArr;
        this.crossAffiliateAdminOrgCnt = this.crossAffiliateAdminOrgInfoArr.length;
        // Strictly more than one entry counts as crossing: two organisations give a count of 2 and
        // true, one gives 1 and false, and none gives 0 and false.
        this.crossAffiliateAdminOrg = this.crossAffiliateAdminOrgCnt > 1;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public QTTieLineDetail[] getCurFormulaLineArr() {
        return curFormulaLineArr;
    }

    public void setCurFormulaLineArr(QTTieLineDetail[] curFormulaLineArr) {
        this.curFormulaLineArr = curFormulaLineArr;
    }

    public QTTieLineDetail[] getCurOldFormulaLineArr() {
        return curOldFormulaLineArr;
    }

    public void setCurOldFormulaLineArr(QTTieLineDetail[] curOldFormulaLineArr) {
        this.curOldFormulaLineArr = curOldFormulaLineArr;
    }

    public Integer getCurFormulaLineArrLen() {
        return curFormulaLineArrLen;
    }

    public void setCurFormulaLineArrLen(Integer curFormulaLineArrLen) {
        this.curFormulaLineArrLen = curFormulaLineArrLen;
    }

    public String getQtTypeNameCN() {
        return qtTypeNameCN;
    }

    public void setQtTypeNameCN(String qtTypeNameCN) {
        this.qtTypeNameCN = qtTypeNameCN;
    }

    public String getQtTypeNumber() {
        return qtTypeNumber;
    }

    public void setQtTypeNumber(String qtTypeNumber) {
        this.qtTypeNumber = qtTypeNumber;
    }

    public String getCurCycYear() {
        return curCycYear;
    }

    public void setCurCycYear(String curCycYear) {
        this.curCycYear = curCycYear;
    }

    public Integer getCurCycIndex() {
        return curCycIndex;
    }

    public void setCurCycIndex(Integer curCycIndex) {
        this.curCycIndex = curCycIndex;
    }

    public Date getCurCycStartDate() {
        return curCycStartDate;
    }

    public void setCurCycStartDate(Date curCycStartDate) {
        this.curCycStartDate = curCycStartDate;
    }

    public Date getCurCycEndDate() {
        return curCycEndDate;
    }

    public void setCurCycEndDate(Date curCycEndDate) {
        this.curCycEndDate = curCycEndDate;
    }

    public QTTieLineDetail[] getPreFormulaLineArr() {
        return preFormulaLineArr;
    }

    public void setPreFormulaLineArr(QTTieLineDetail[] preFormulaLineArr) {
        this.preFormulaLineArr = preFormulaLineArr;
    }

    public Integer getPreFormulaLineArrLen() {
        return preFormulaLineArrLen;
    }

    public void setPreFormulaLineArrLen(Integer preFormulaLineArrLen) {
        this.preFormulaLineArrLen = preFormulaLineArrLen;
    }

    public String getPreCycYear() {
        return preCycYear;
    }

    public void setPreCycYear(String preCycYear) {
        this.preCycYear = preCycYear;
    }

    public Integer getPreCycIndex() {
        return preCycIndex;
    }

    public void setPreCycIndex(Integer preCycIndex) {
        this.preCycIndex = preCycIndex;
    }

    public Date getPreCycStartDate() {
        return preCycStartDate;
    }

    public void setPreCycStartDate(Date preCycStartDate) {
        this.preCycStartDate = preCycStartDate;
    }

    public Date getPreCycEndDate() {
        return preCycEndDate;
    }

    public void setPreCycEndDate(Date preCycEndDate) {
        this.preCycEndDate = preCycEndDate;
    }

    /**
     * The stored Boolean is returned as is, so a null passed to the setter comes back as null.
     */
    public Boolean getCrossOrg() {
        return crossOrg;
    }

    public void setCrossOrg(Boolean crossOrg) {
        this.crossOrg = crossOrg;
    }

    public QTTieLineDetail[] getCrossOrgBeforeResultLine() {
        return crossOrgBeforeResultLine;
    }

    public void setCrossOrgBeforeResultLine(QTTieLineDetail[] crossOrgBeforeResultLine) {
        this.crossOrgBeforeResultLine = crossOrgBeforeResultLine;
    }

    /**
     * Only initByCrossAffiliateAdminOrgArr can change this value.
     */
    public Boolean getCrossAffiliateAdminOrg() {
        return crossAffiliateAdminOrg;
    }

    public QTFOAffiliateAdminOrg[] getCrossAffiliateAdminOrgInfoArr() {
        return crossAffiliateAdminOrgInfoArr;
    }

    public Integer getCrossAffiliateAdminOrgCnt() {
        return crossAffiliateAdminOrgCnt;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public QTCalRule getQtCalRule() {
        return qtCalRule;
    }

    public void setQtCalRule(QTCalRule qtCalRule) {
        this.qtCalRule = qtCalRule;
    }

    public QTType getQtType() {
        return qtType;
    }

    public void setQtType(QTType qtType) {
        this.qtType = qtType;
    }

    public CircleRestVo getCurCircle() {
        return curCircle;
    }

    public void setCurCircle(CircleRestVo curCircle) {
        this.curCircle = curCircle;
    }

    @Override
    public String toString() {
        // Prints the stored count fields, not the arrays' real lengths, so the line counts shown
        // are whatever the setters were last given.
        return "QTFormulaContext{attFileBoId=" + attFileBoId + ", qtTypeNumber=" + qtTypeNumber + ", curCycYear="
                + curCycYear + ", curCycIndex=" + curCycIndex + ", curLines=" + curFormulaLineArrLen
                + ", preLines=" + preFormulaLineArrLen + ", crossOrg=" + crossOrg + ", crossAdminOrgCnt="
                + crossAffiliateAdminOrgCnt + "}";
    }
}
