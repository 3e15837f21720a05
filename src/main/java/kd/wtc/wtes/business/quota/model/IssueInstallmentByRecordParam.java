/*
 * Carries the inputs for issuing a quota in installments along issue records: a generation config,
 * an owned value, a quota detail id, the records, and a start and end day. Instances come only
 * from builder(). Chained Builder calls fill a single object, and build() rejects a missing
 * required value before handing that object out. The getters then return the stored values as they
 * were set.
 */
package kd.wtc.wtes.business.quota.model;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtp.business.cumulate.trading.model.QTIssueRecord;

/**
 * @Description 根据时间轴发放
 */
public class IssueInstallmentByRecordParam {

    private QTGenConfig qtGenConfig;

    private BigDecimal ownValue;

    private Long qtDetailId;

    private List<QTIssueRecord> qtIssueRecords;

    private Date startDay;

    private Date endDay;

    /**
     * Private so that instances only come out of Builder, which means every instance has passed
     * through the required checks in build().
     */
    private IssueInstallmentByRecordParam() {
    }

    public static Builder builder(){
        return new Builder();
    }

    public static class Builder{

        /**
         * The one instance this builder fills; each setter writes straight into it and returns the
         * builder so calls can be chained in any order.
         */
        private IssueInstallmentByRecordParam param;

        public Builder() {
            this.param = new IssueInstallmentByRecordParam();
        }

        public Builder qtGenConfig(QTGenConfig qtGenConfig){
            this.param.qtGenConfig = qtGenConfig;
            return this;
        }

        public Builder ownValue(BigDecimal ownValue){
            this.param.ownValue = ownValue;
            return this;
        }

        public Builder qtDetailId(Long qtDetailId){
            this.param.qtDetailId = qtDetailId;
            return this;
        }

        public Builder qtIssueRecords(List<QTIssueRecord> qtIssueRecords){
            this.param.qtIssueRecords = qtIssueRecords;
            return this;
        }

        public Builder startDay(Date startDay){
            this.param.startDay = startDay;
            return this;
        }

        public Builder endDay(Date endDay){
            this.param.endDay = endDay;
            return this;
        }
        
        /**
         * Checks run in field order and stop at the first null, so with both ownValue and endDay
         * missing only the ownValue message appears. qtIssueRecords is not checked and may come
         * back null. The builder's own instance is returned, not a copy, so setters called on this
         * builder afterwards change the object already returned.
         */
        public IssueInstallmentByRecordParam build(){
            // 参数合法性校验
            if(param.qtGenConfig == null){
                throw new IllegalArgumentException("qtGenConfig is required");
            }
            if(param.ownValue == null){
                throw new IllegalArgumentException("ownValue is required");
            }
            if(param.qtDetailId == null){
                throw new IllegalArgumentException("qtDetailId is required");
            }
            if(param.startDay == null){
                throw new IllegalArgumentException("startDay is required");
            }
            if(param.endDay == null){
                throw new IllegalArgumentException("endDay is required");
            }
            return param;
        }
    }

    public QTGenConfig getQtGenConfig() {
        return qtGenConfig;
    }

    public BigDecimal getOwnValue() {
        return ownValue;
    }

    public Long getQtDetailId() {
        return qtDetailId;
    }

    public List<QTIssueRecord> getQtIssueRecords() {
        return qtIssueRecords;
    }

    public Date getStartDay() {
        return startDay;
    }

    public Date getEndDay() {
        return endDay;
    }
}
