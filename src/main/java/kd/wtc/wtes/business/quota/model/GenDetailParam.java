/*
 * Carries the inputs for generating quota line details: a generation config entry and its config,
 * a quota calculation rule, the standard quota context, the existing line details, and the outcome
 * of rule-condition matching with its parameters. Instances come only from Builder.build(), which
 * rejects a missing entry, config, rule or context with IllegalArgumentException. The getters for
 * those four therefore never return null. The existing details and condition parameters are
 * optional and may be null, conditionMatched is true unless set otherwise, and with no setters the
 * fields stay fixed after build.
 */
package kd.wtc.wtes.business.quota.model;

import java.util.List;
import java.util.Map;

import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class GenDetailParam {
    /**
     * 额度生成配置分录
     */
    private QTGenConfigEntry genConfigEntry;

    /**
     * 额度生成配置
     */
    private QTGenConfig genConfig;

    /**
     * 额度规则
     */
    private QTCalRule calRule;

    /**
     * 上下文
     */
    private QuotaContextStd context;

    /**
     * 已存在的额度行明细
     */
    private List<QTLineDetail> existLineDetails;

    // 规则匹配状态
    private boolean conditionMatched = true;  // true=匹配，false=不匹配
    /**
     * Parameters used in condition matching. It may be null because the builder never requires it.
     */
    private Map<String, Object> conditionParamMap; // 条件参数

    /**
     * The constructor is private so the required-field checks in Builder.build() can't be
     * bypassed.
     */
    private GenDetailParam() {}

    // 静态内部类作为Builder
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private QTGenConfigEntry genConfigEntry;
        private QTGenConfig genConfig;
        private QTCalRule calRule;
        private QuotaContextStd context;
        private List<QTLineDetail> existLineDetails;
        /**
         * This default is what build copies onto the instance, so a builder that never calls
         * conditionMatched produces a matched param.
         */
        private boolean conditionMatched = true;
        private Map<String, Object> conditionParamMap;

        public Builder genConfigEntry(QTGenConfigEntry genConfigEntry) {
            this.genConfigEntry = genConfigEntry;
            return this;
        }

        public Builder genConfig(QTGenConfig genConfig) {
            this.genConfig = genConfig;
            return this;
        }

        public Builder calRule(QTCalRule calRule) {
            this.calRule = calRule;
            return this;
        }

        public Builder context(QuotaContextStd context) {
            this.context = context;
            return this;
        }

        public Builder existLineDetails(List<QTLineDetail> existLineDetails) {
            this.existLineDetails = existLineDetails;
            return this;
        }

        public Builder conditionParamMap(Map<String, Object> conditionParamMap) {
            this.conditionParamMap = conditionParamMap;
            return this;
        }

        public Builder conditionMatched(boolean conditionMatched) {
            this.conditionMatched = conditionMatched;
            return this;
        }

        /**
         * The checks run in the order entry, config, rule, context, so only the first missing
         * field is named. For example, a builder with only the context set fails with
         * "genConfigEntry is required".
         */
        public GenDetailParam build() {
            // 校验必填参数
            if (genConfigEntry == null) {
                throw new IllegalArgumentException("genConfigEntry is required");
            }
            if (genConfig == null) {
                throw new IllegalArgumentException("genConfig is required");
            }
            if (calRule == null) {
                throw new IllegalArgumentException("calRule is required");
            }
            if (context == null) {
                throw new IllegalArgumentException("context is required");
            }
            GenDetailParam param = new GenDetailParam();
            param.genConfigEntry = this.genConfigEntry;
            param.genConfig = this.genConfig;
            param.calRule = this.calRule;
            param.context = this.context;
            // The list and the map are stored by reference, so later changes the caller makes to
            // them show through the getters.
            param.existLineDetails = this.existLineDetails;
            param.conditionMatched = this.conditionMatched;
            param.conditionParamMap = this.conditionParamMap;
            return param;
        }
    }

    // getter
    public QTGenConfigEntry getGenConfigEntry() { return genConfigEntry; }

    public QTGenConfig getGenConfig() { return genConfig; }

    public QTCalRule getCalRule() { return calRule; }

    public QuotaContextStd getContext() { return context; }

    public List<QTLineDetail> getExistLineDetails() { return existLineDetails; }

    public boolean isConditionMatched() { return conditionMatched; }

    public Map<String, Object> getConditionParamMap() { return conditionParamMap; }
}
