/*
 * Holds one entry of a generation configuration: value and percent, rounding rule and priority,
 * several rule item ids, a qualification, a grant rule and a condition filter. Setting the filter
 * parses it twice: once as given into ruleConditionInfo, and once after three quoted field names
 * are swapped for short names into replaceConditionInfo. The constructor fills replaceMap with
 * those three pairs, so the filter must be set after construction to use them. Most setters return
 * this for chaining; setEnjoyAttItem, setUsableAttItem and setEntryBoId return void.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.model.rlex.ExConfig;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTRoundPriorityEnum;
import kd.wtc.wtes.common.lang.WtesException;

public class QTGenConfigEntry implements Serializable {
    // 填充条件中需要替换的字段映射
    public QTGenConfigEntry() {
        this.replaceMap.put("\"CT_1300_S.entservicelen\"", "\"companyage\"");
        this.replaceMap.put("\"CT_1300_S.hrpi_employee.age\"", "\"age\"");
        this.replaceMap.put("\"CT_1300_S.servicelen\"", "\"workage\"");
    }

    private static final long serialVersionUID = -3546206226958819884L;
    private static final Log LOG = LogFactory.getLog(ExConfig.class);
    /**
     * Package-private and not final, so code in this package can add pairs; pairs added before
     * setConditionFilter runs take part in its replacement, while later ones leave an already set
     * filter unchanged.
     */
    Map<String, String> replaceMap = new NullableConcurrentHashMap<>(16);
    private long entryBoId;
    private BigDecimal value;
    private long roundRule;
    private long resultAttItem;
    private String conditionFilter;
    private String replaceCondition;
    private RuleConditionInfo ruleConditionInfo;
    private RuleConditionInfo replaceConditionInfo;
    private BigDecimal percent;
    private QTRoundPriorityEnum roundPriority;
    /**
     * 规则项目
     */
    private long attItem;
    /**
     * 最大值规则项目
     */
    private long maxAttItem;
    /**
     * 已享受时长
     */
    private long enjoyAttItem;
    /**
     * 可用额度
     */
    private long usableAttItem;
    /**
     * 定义资格
     */
    private TimeSeqAvailableBo<QTQualification> qtQualification;
    /**
     * 发放规则
     */
    private String grantRule;

    public BigDecimal getValue() {
        return value;
    }

    public QTGenConfigEntry setValue(BigDecimal value) {
        this.value = value;
        return this;
    }

    public long getRoundRule() {
        return roundRule;
    }

    public QTGenConfigEntry setRoundRule(long roundRule) {
        this.roundRule = roundRule;
        return this;
    }

    public long getResultAttItem() {
        return resultAttItem;
    }

    public QTGenConfigEntry setResultAttItem(long resultAttItem) {
        this.resultAttItem = resultAttItem;
        return this;
    }

    /**
     * Returns "" instead of null, while getReplaceCondition returns the raw stored value, so the
     * two differ when the filter was never set or was set to null.
     */
    public String getConditionFilter() {
        return conditionFilter == null ? "" : conditionFilter;
    }

    /**
     * Both strings are stored before any parsing, so they hold the new text even when parsing then
     * fails. For null or empty input nothing is parsed, and ruleConditionInfo and
     * replaceConditionInfo keep whatever they held before. Any exception from either parse or the
     * replacement is logged and rethrown as a WtesException with the parameter validation error
     * code, so callers see a single failure type.
     */
    public QTGenConfigEntry setConditionFilter(String conditionFilter) {
        this.conditionFilter = conditionFilter;
        this.replaceCondition = conditionFilter;
        if (HRStringUtils.isNotEmpty(conditionFilter)) {
            try {
                this.ruleConditionInfo = ((RuleConditionInfo) SerializationUtils.fromJsonString(conditionFilter, RuleConditionInfo.class));
                // 遍历Map，执行字符串替换
                for (Map.Entry<String, String> entry : this.replaceMap.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    this.replaceCondition = this.replaceCondition.replaceAll(key, value);
                }
                // Parsed from the replaced text, so its conditions name companyage, age and
                // workage where the original filter named the three CT_1300_S fields.
                this.replaceConditionInfo = ((RuleConditionInfo) SerializationUtils.fromJsonString(this.replaceCondition, RuleConditionInfo.class));
            } catch (Exception e) {
                LOG.warn("JsonProcessingException:", e.getMessage());
                throw new WtesException(TieEngineErrorCodes.getParamValidateErr(), new Object[]{"JsonProcessingException"});
            }
        }
        return this;
    }

    public BigDecimal getPercent() {
        return percent;
    }

    public QTGenConfigEntry setPercent(BigDecimal percent) {
        this.percent = percent;
        return this;
    }

    public String getReplaceCondition() {
        return replaceCondition;
    }

    public RuleConditionInfo getReplaceConditionInfo() {
        return replaceConditionInfo;
    }

    public QTRoundPriorityEnum getRoundPriority() {
        return roundPriority;
    }

    public QTGenConfigEntry setRoundPriority(QTRoundPriorityEnum roundPriority) {
        this.roundPriority = roundPriority;
        return this;
    }

    public long getAttItem() {
        return attItem;
    }

    public QTGenConfigEntry setAttItem(long attItem) {
        this.attItem = attItem;
        return this;
    }

    public long getMaxAttItem() {
        return maxAttItem;
    }

    public QTGenConfigEntry setMaxAttItem(long maxAttItem) {
        this.maxAttItem = maxAttItem;
        return this;
    }

    public long getEnjoyAttItem() {
        return enjoyAttItem;
    }

    public void setEnjoyAttItem(long enjoyAttItem) {
        this.enjoyAttItem = enjoyAttItem;
    }

    public long getUsableAttItem() {
        return usableAttItem;
    }

    public void setUsableAttItem(long usableAttItem) {
        this.usableAttItem = usableAttItem;
    }

    public RuleConditionInfo getRuleConditionInfo() {
        return ruleConditionInfo;
    }

    public long getEntryBoId() {
        return entryBoId;
    }

    public void setEntryBoId(long entryBoId) {
        this.entryBoId = entryBoId;
    }

    /**
     * Returns the reference as stored, null until setQtQualification is called; it is not copied.
     */
    public TimeSeqAvailableBo<QTQualification> getQtQualification() {
        return qtQualification;
    }

    public QTGenConfigEntry setQtQualification(TimeSeqAvailableBo<QTQualification> qtQualification) {
        this.qtQualification = qtQualification;
        return this;
    }

    public String getGrantRule() {
        return grantRule;
    }

    public QTGenConfigEntry setGrantRule(String grantRule) {
        this.grantRule = grantRule;
        return this;
    }
}
