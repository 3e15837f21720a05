/*
 * Holds everything one parental-leave grant calculation needs: the quota context, the grant
 * configuration and its current entry, the calculation rule, the attendance file, the current
 * child and the child cache, the period being computed with its start, end and number, and the
 * condition value map. Values are collected on a mutable Builder and then copied into final fields
 * by build(), after which the object only offers getters. Nothing is checked, so any field that
 * was never set reads as null, or 0 for the period number.
 */
package kd.wtc.wtes.business.quota.executor.generate;

import java.util.Date;
import java.util.Map;

import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.model.attendperson.FertilityInfo;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.quota.model.BirthInfoCache;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;

/**
 * 育儿假发放量计算上下文
 *
 */
public class ParentalLeaveCalcContext {


    /** 额度上下文 */
    private final QuotaContextStd contextstd;

    /** 发放配置 */
    private final QTGenConfig genConfig;

    /** 额度计算规则 */
    private final QTCalRule qtCalRule;

    /** 考勤档案模型 */
    private final AttFileModel attFileModel;

    /** 当前子女信息 */
    private final FertilityInfo birthInfo;

    /** 子女信息缓存 */
    private final BirthInfoCache birthInfoCache;

    /** 当前期间 */
    private final CircleRestVo circleRestVo;

    /** 期间开始日期 */
    private final Date periodStart;

    /** 期间结束日期 */
    private final Date periodEnd;

    /** 期间序号 */
    private final int periodNum;

    /** 当前发放条目配置 */
    private final QTGenConfigEntry qtGenConfigEntry;

    /** 条件取值Map */
    private final Map<String, Object> conditionParamMap;

    /**
     * Private, so instances only come from Builder.build(); each builder field reference is copied
     * once, and later changes to the builder do not affect this object.
     */
    private ParentalLeaveCalcContext(Builder builder) {
        this.contextstd = builder.contextstd;
        this.genConfig = builder.genConfig;
        this.qtCalRule = builder.qtCalRule;
        this.attFileModel = builder.attFileModel;
        this.birthInfo = builder.birthInfo;
        this.birthInfoCache = builder.birthInfoCache;
        this.circleRestVo = builder.circleRestVo;
        this.periodStart = builder.periodStart;
        this.periodEnd = builder.periodEnd;
        this.periodNum = builder.periodNum;
        this.qtGenConfigEntry = builder.qtGenConfigEntry;
        // The map reference is stored itself rather than copied, so changes made to that map after
        // build() are visible through getConditionParamMap().
        this.conditionParamMap = builder.conditionParamMap;
    }


    public QuotaContextStd getContextstd() {
        return contextstd;
    }

    public QTGenConfig getGenConfig() {
        return genConfig;
    }

    public QTCalRule getQtCalRule() {
        return qtCalRule;
    }

    public AttFileModel getAttFileModel() {
        return attFileModel;
    }

    /**
     * The child whose periods are being computed; this is null if the builder never received one.
     */
    public FertilityInfo getBirthInfo() {
        return birthInfo;
    }

    public BirthInfoCache getBirthInfoCache() {
        return birthInfoCache;
    }

    public CircleRestVo getCircleRestVo() {
        return circleRestVo;
    }

    public Date getPeriodStart() {
        return periodStart;
    }

    public Date getPeriodEnd() {
        return periodEnd;
    }

    /**
     * Returns 0 when periodNum was never set on the builder.
     */
    public int getPeriodNum() {
        return periodNum;
    }

    public QTGenConfigEntry getQtGenConfigEntry() {
        return qtGenConfigEntry;
    }

    public Map<String, Object> getConditionParamMap() {
        return conditionParamMap;
    }

    /**
     * Each call starts a fresh builder in which every reference field is null and periodNum is 0.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder创建者
     */
    public static class Builder {
        /**
         * The builder mirrors every context field; setters may be called in any order and more
         * than once, and the last value set is the one kept.
         */
        private QuotaContextStd contextstd;
        private QTGenConfig genConfig;
        private QTCalRule qtCalRule;
        private AttFileModel attFileModel;
        private FertilityInfo birthInfo;
        private BirthInfoCache birthInfoCache;
        private CircleRestVo circleRestVo;
        private Date periodStart;
        private Date periodEnd;
        /**
         * Primitive, so it stays 0 instead of null when it is left unset.
         */
        private int periodNum;
        private QTGenConfigEntry qtGenConfigEntry;
        private Map<String, Object> conditionParamMap;

        /**
         * Every setter returns this so calls can be chained before build().
         */
        public Builder contextstd(QuotaContextStd val) {
            this.contextstd = val;
            return this;
        }

        public Builder genConfig(QTGenConfig val) {
            this.genConfig = val;
            return this;
        }

        public Builder qtCalRule(QTCalRule val) {
            this.qtCalRule = val;
            return this;
        }

        public Builder attFileModel(AttFileModel val) {
            this.attFileModel = val;
            return this;
        }

        public Builder birthInfo(FertilityInfo val) {
            this.birthInfo = val;
            return this;
        }

        public Builder birthInfoCache(BirthInfoCache val) {
            this.birthInfoCache = val;
            return this;
        }

        public Builder circleRestVo(CircleRestVo val) {
            this.circleRestVo = val;
            return this;
        }

        public Builder periodStart(Date val) {
            this.periodStart = val;
            return this;
        }

        public Builder periodEnd(Date val) {
            this.periodEnd = val;
            return this;
        }

        public Builder periodNum(int val) {
            this.periodNum = val;
            return this;
        }

        public Builder qtGenConfigEntry(QTGenConfigEntry val) {
            this.qtGenConfigEntry = val;
            return this;
        }

        public Builder conditionParamMap(Map<String, Object> val) {
            this.conditionParamMap = val;
            return this;
        }

        /**
         * Takes a snapshot of the current builder state; calling build twice gives two separate
         * objects that share the same references.
         */
        public ParentalLeaveCalcContext build() {
            return new ParentalLeaveCalcContext(this);
        }
    }
}
