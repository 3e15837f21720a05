/*
 * Holds one leave calculation rule: the leave type, the date range and its condition, the scope
 * condition, the limit JSON and its parsed condition, the source, the quota flag, the rounding and
 * result item ids, and the deduction rule. It also holds time-sequenced base-setting and deduction
 * packages. Every setter returns this, so a rule can be built in one chained expression. The
 * parsed limit condition is filled only by setLimitConditionDto, apart from setLimitJson, so a
 * caller that wants both must pass the same text to each.
 */
package kd.wtc.wtes.business.model.rlva;

import java.io.Serializable;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.common.lang.WtesException;

public class VaCalculateRule implements IEntity, Serializable {

    private static final long serialVersionUID = 3877385308639397489L;
    private static final Log LOG = LogFactory.getLog(VaCalculateRule.class);

    /**
     * id and number are set only through the chained setters. No constructor takes them, so both
     * keep their defaults until those setters are called.
     */
    private long id;
    private String number;

    // 标准休假假期ID
    private long vaTypeId;

    // 假期计算的日期区间
    private long dateRangeId;
    // 日期区间条件
    private transient AccessDto dateConditionAccessDto;

    // 适用范围规则
    private String condition;

    // 限额
    private String limitJson;
    // 限额条件
    private AccessDto limitConditionDto;

    // 数据来源
    private long originId;

    // 资格计算-是否定额
    private boolean quota;

    // 资格条件-计算依据班次时长取值时间段
    private long timeByShiftItemId;

    private long timeByDayItemId;

    // 舍入规则
    private long roundRuleId;

    // 非业务舍入（考勤结果字段）
    private long roundAttId;

    // 结果赋值（考勤结果字段）
    private long resultId;

    /**
     * Defaults to false until setDisposable is called.
     */
    private boolean disposable;

    // 扣除规则
    private long deductionRuleId;

    /**
     * Base-setting plan versions over time. A caller can take the version valid on a given date
     * from this.
     */
    private TimeSeqBo<VaBaseSetPackage> vaBaseSetPackageTimeSeqBo;
    /**
     * Deduction rule package versions over time, held alongside deductionRuleId.
     */
    private TimeSeqBo<DeductionRulePackage> vaDeductionRulePackageTimeSeqBo;

    public VaCalculateRule setId(long id) {
        this.id = id;
        return this;
    }

    public VaCalculateRule setNumber(String number) {
        this.number = number;
        return this;
    }

    public long getVaTypeId() {
        return vaTypeId;
    }

    public VaCalculateRule setVaTypeId(long vaTypeId) {
        this.vaTypeId = vaTypeId;
        return this;
    }

    public long getDateRangeId() {
        return dateRangeId;
    }

    public VaCalculateRule setDateRangeId(long dateRangeId) {
        this.dateRangeId = dateRangeId;
        return this;
    }

    public AccessDto getDateConditionAccessDto() {
        return dateConditionAccessDto;
    }

    public VaCalculateRule setDateConditionAccessDto(AccessDto dateConditionAccessDto) {
        this.dateConditionAccessDto = dateConditionAccessDto;
        return this;
    }

    public String getCondition() {
        return condition;
    }

    public VaCalculateRule setCondition(String condition) {
        this.condition = condition;
        return this;
    }

    /**
     * Never returns null: an unset limit comes back as an empty string, so callers can test for
     * emptiness without a null check.
     */
    public String getLimitJson() {
        return limitJson == null ? "" : limitJson;
    }

    public VaCalculateRule setLimitJson(String limitJson) {
        this.limitJson = limitJson;
        return this;
    }

    public AccessDto getLimitConditionDto() {
        return limitConditionDto;
    }

    /**
     * Despite its name, this takes the limit JSON text, not an AccessDto, and parses that text
     * into limitConditionDto.
     */
    public VaCalculateRule setLimitConditionDto(String limitJson) {
        // For empty text nothing is parsed, and the earlier limitConditionDto is kept (null by
        // default).
        if (HRStringUtils.isNotEmpty(limitJson)) {
            try {
                limitConditionDto = (AccessDto) SerializationUtils.fromJsonString(limitJson, AccessDto.class);
            } catch (Exception e) {
                // Any parse failure is logged with its stack trace and then rethrown as a
                // WtesException with the parameter-init error code. A bad limit JSON therefore
                // stops rule setup rather than leaving the condition null.
                LOG.warn("JsonProcessingException:{}", e.getMessage(), e);
                throw new WtesException(TieEngineErrorCodes.getParamInitErr(), new Object[] {"JsonProcessingException"});
            }
        }
        return this;
    }

    public long getOriginId() {
        return originId;
    }

    public VaCalculateRule setOriginId(long originId) {
        this.originId = originId;
        return this;
    }

    public long getRoundRuleId() {
        return roundRuleId;
    }

    public VaCalculateRule setRoundRuleId(long roundRuleId) {
        this.roundRuleId = roundRuleId;
        return this;
    }

    public long getRoundAttId() {
        return roundAttId;
    }

    public VaCalculateRule setRoundAttId(long roundAttId) {
        this.roundAttId = roundAttId;
        return this;
    }

    public long getResultId() {
        return resultId;
    }

    public VaCalculateRule setResultId(long resultId) {
        this.resultId = resultId;
        return this;
    }

    public long getDeductionRuleId() {
        return deductionRuleId;
    }

    public VaCalculateRule setDeductionRuleId(long deductionRuleId) {
        this.deductionRuleId = deductionRuleId;
        return this;
    }

    /**
     * Uses a get prefix, not is, for the boolean quota flag; callers must use this name.
     */
    public boolean getQuota() {
        return quota;
    }

    public VaCalculateRule setQuota(boolean quota) {
        this.quota = quota;
        return this;
    }

    public long getTimeByShiftItemId() {
        return timeByShiftItemId;
    }

    public VaCalculateRule setTimeByShiftItemId(long timeByShiftItemId) {
        this.timeByShiftItemId = timeByShiftItemId;
        return this;
    }

    public TimeSeqBo<VaBaseSetPackage> getVaBaseSetPackageTimeSeqBo() {
        return vaBaseSetPackageTimeSeqBo;
    }

    public VaCalculateRule setVaBaseSetPackageTimeSeqBo(TimeSeqBo<VaBaseSetPackage> vaBaseSetPackageTimeSeqBo) {
        this.vaBaseSetPackageTimeSeqBo = vaBaseSetPackageTimeSeqBo;
        return this;
    }

    public TimeSeqBo<DeductionRulePackage> getVaDeductionRulePackageTimeSeqBo() {
        return vaDeductionRulePackageTimeSeqBo;
    }

    public VaCalculateRule setVaDeductionRulePackageTimeSeqBo(TimeSeqBo<DeductionRulePackage> vaDeductionRulePackageTimeSeqBo) {
        this.vaDeductionRulePackageTimeSeqBo = vaDeductionRulePackageTimeSeqBo;
        return this;
    }

    /**
     * Only getId fulfils IEntity; getNumber is a plain getter.
     */
    @Override
    public long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public boolean isDisposable() {
        return disposable;
    }

    public VaCalculateRule setDisposable(boolean disposable) {
        this.disposable = disposable;
        return this;
    }
}
