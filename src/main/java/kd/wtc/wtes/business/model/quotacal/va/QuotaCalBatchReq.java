/*
 * Serializable request for a batch quota calculation: bill ids, a person map, an inclusive start
 * and end date, a flag for recording the calculation process, and tiePlanId. The setters return
 * this for chaining, except setTiePlanId. No field is validated, so a start date after the end
 * date passes through unchanged.
 */
package kd.wtc.wtes.business.model.quotacal.va;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

/**
 * 假勤计算参数
 *
 */
public class QuotaCalBatchReq implements Serializable {

    /**
     * A fixed id keeps already serialized instances readable. Changing it makes their
     * deserialization fail.
     */
    private static final long serialVersionUID = -8818829099877349106L;

    /**
     * 相关业务的主键
     */
    private List<Long> billIds;

    /**
     * 人员信息
     */
    private Map<Long, Long> personInfos;

    /**
     * 计算区间开始时间
     */
    private LocalDate startDate;

    /**
     * 计算区间结束时间
     */
    private LocalDate endDate;

    /**
     * 是否记录计算过程
     */
    private boolean isLoggingProcess;

    /**
     * The five-argument constructor does not set this field, so it stays 0 until setTiePlanId is
     * called.
     */
    private long tiePlanId;

    public QuotaCalBatchReq() {
    }

    public QuotaCalBatchReq(List<Long> billIds,
                            Map<Long,Long> personInfos,
                            LocalDate startDate,
                            LocalDate endDate,
                            boolean isLoggingProcess) {
        this.billIds = billIds;
        this.startDate = startDate;
        this.endDate = endDate;
        this.isLoggingProcess = isLoggingProcess;
        this.personInfos = personInfos;
    }

    public List<Long> getBillIds() {
        return billIds;
    }

    /**
     * Returns this, so calls can chain, for example new
     * QuotaCalBatchReq().setStartDate(a).setEndDate(b).
     */
    public QuotaCalBatchReq setBillIds(List<Long> billIds) {
        this.billIds = billIds;
        return this;
    }

    public Map<Long, Long> getPersonInfos() {
        return personInfos;
    }

    public QuotaCalBatchReq setPersonInfos(
            Map<Long, Long> personInfos) {
        this.personInfos = personInfos;
        return this;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public QuotaCalBatchReq setStartDate(LocalDate startDate) {
        this.startDate = startDate;
        return this;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public QuotaCalBatchReq setEndDate(LocalDate endDate) {
        this.endDate = endDate;
        return this;
    }

    public boolean isLoggingProcess() {
        return isLoggingProcess;
    }

    public QuotaCalBatchReq setLoggingProcess(boolean loggingProcess) {
        isLoggingProcess = loggingProcess;
        return this;
    }

    public long getTiePlanId() {
        return tiePlanId;
    }

    /**
     * Returns void, so it cannot sit inside a chain of the fluent setters and must be a separate
     * statement.
     */
    public void setTiePlanId(long tiePlanId) {
        this.tiePlanId = tiePlanId;
    }

    @Override
    public String toString() {
        return "QuotaCalReq{" +
                "billIds=" + billIds +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", isLoggingProcess=" + isLoggingProcess +
                ", tiePlanId=" + tiePlanId +
                "personInfos=" + personInfos +
                '}';
    }
}
