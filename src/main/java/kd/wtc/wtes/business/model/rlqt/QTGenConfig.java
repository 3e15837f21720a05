/*
 * Holds one time-sequence version of a generation configuration: the QTType it belongs to, cycle
 * settings, conversion rules for an organization transfer and for the day eligibility starts,
 * installment issue settings, a conversion time and the list of generation entries. Besides the
 * list, entries can be registered under a detail id and fetched by that id. The list and the id
 * lookup are separate stores, so an entry put into one is not seen in the other unless the caller
 * adds it to both. The constructor hands the TimeSeqInfo to AbstractTimeSeqVersion; everything
 * else is getters and setters.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConverTimeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConvertEnum;

public class QTGenConfig extends AbstractTimeSeqVersion implements TimeSeqVersion, Serializable {

    private static final long serialVersionUID = -2484493739887508019L;

    private QTType qtType;
    private long cycSet;
    private long cycDateSet;
    /**
     * transferOrg and genCondition are boxed and null until set, while isGenDetails is a primitive
     * and reads false until set; unboxing a null flag throws NullPointerException.
     */
    private Boolean transferOrg;
    /**
     * 按任职发生转移时的定义转换
     */
    private QTConvertEnum convertByOrg;
    private Boolean genCondition;
    /**
     * 仅有资格那天起的定义转换
     */
    private QTConvertEnum convertByCondition;
    /**
     * 跨管理单位处理方式
     */
    private String crossMangOrg;
    /**
     * 额度生成规则明细信息
     */
    private List<QTGenConfigEntry> qtGenConfigEntries;
    /**
     * 是否生成明细
     */
    private boolean isGenDetails;
    /**
     * These settings, like crossMangOrg and installmentIssueDate, are kept as raw strings and
     * installmentFullIssue as a BigDecimal; nothing in this class parses or checks them.
     */
    private String noGenBeforeDate;
    private String settlement;
    private String crossStartDay;
    private String installmentIssue;
    /**
     * 分期核发生效日期
     */
    private String installmentIssueDate;
    private BigDecimal installmentFullIssue;
    /**
     * 额度转换时机
     */
    private QTConverTimeEnum converTime;

    /**
     * Created empty with the object and never replaced, so lookups work before any put;
     * setQtGenConfigEntries does not clear or refill it.
     */
    private Map<Long, QTGenConfigEntry> qtGenCfEntryByDetail = new NullableConcurrentHashMap<>();

    public QTGenConfig(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public QTType getQtType() {
        return qtType;
    }

    public void setQtType(QTType qtType) {
        this.qtType = qtType;
    }

    public long getCycSet() {
        return cycSet;
    }

    public void setCycSet(long cycSet) {
        this.cycSet = cycSet;
    }

    public long getCycDateSet() {
        return cycDateSet;
    }

    public void setCycDateSet(long cycDateSet) {
        this.cycDateSet = cycDateSet;
    }

    public Boolean getTransferOrg() {
        return transferOrg;
    }

    public void setTransferOrg(Boolean transferOrg) {
        this.transferOrg = transferOrg;
    }

    public QTConvertEnum getConvertByOrg() {
        return convertByOrg;
    }

    public void setConvertByOrg(QTConvertEnum convertByOrg) {
        this.convertByOrg = convertByOrg;
    }

    public Boolean getGenCondition() {
        return genCondition;
    }

    public void setGenCondition(Boolean genCondition) {
        this.genCondition = genCondition;
    }

    public QTConvertEnum getConvertByCondition() {
        return convertByCondition;
    }

    public void setConvertByCondition(QTConvertEnum convertByCondition) {
        this.convertByCondition = convertByCondition;
    }

    /**
     * Returns the stored list itself, null until set; the class never copies it, so edits by a
     * caller change this configuration.
     */
    public List<QTGenConfigEntry> getQtGenConfigEntries() {
        return qtGenConfigEntries;
    }

    public void setQtGenConfigEntries(List<QTGenConfigEntry> qtGenConfigEntries) {
        this.qtGenConfigEntries = qtGenConfigEntries;
    }

    /**
     * Returns null when nothing was put under detailId; a second put under the same id replaces
     * the first entry.
     */
    public QTGenConfigEntry getQtGenCfEntryByDetail(Long detailId) {
        return qtGenCfEntryByDetail.get(detailId);
    }

    public void putQtGenCfEntryByDetail(Long detailId, QTGenConfigEntry qtGenConfigEntry) {
        qtGenCfEntryByDetail.put(detailId, qtGenConfigEntry);
    }

    public String getCrossMangOrg() {
        return crossMangOrg;
    }

    public void setCrossMangOrg(String crossMangOrg) {
        this.crossMangOrg = crossMangOrg;
    }

    public QTConverTimeEnum getConverTime() {
        return converTime;
    }

    public void setConverTime(QTConverTimeEnum converTime) {
        this.converTime = converTime;
    }

    public boolean isGenDetails() {
        return isGenDetails;
    }

    public void setGenDetails(boolean genDetails) {
        this.isGenDetails = genDetails;
    }

    public String getNoGenBeforeDate() {
        return noGenBeforeDate;
    }

    public void setNoGenBeforeDate(String noGenBeforeDate) {
        this.noGenBeforeDate = noGenBeforeDate;
    }

    public String getSettlement() {
        return settlement;
    }

    public void setSettlement(String settlement) {
        this.settlement = settlement;
    }

    public String getCrossStartDay() {
        return crossStartDay;
    }

    public void setCrossStartDay(String crossStartDay) {
        this.crossStartDay = crossStartDay;
    }

    public String getInstallmentIssue() {
        return installmentIssue;
    }

    public void setInstallmentIssue(String installmentIssue) {
        this.installmentIssue = installmentIssue;
    }

    public String getInstallmentIssueDate() {
        return installmentIssueDate;
    }

    public void setInstallmentIssueDate(String installmentIssueDate) {
        this.installmentIssueDate = installmentIssueDate;
    }

    public BigDecimal getInstallmentFullIssue() {
        return installmentFullIssue;
    }

    public void setInstallmentFullIssue(BigDecimal installmentFullIssue) {
        this.installmentFullIssue = installmentFullIssue;
    }
}
