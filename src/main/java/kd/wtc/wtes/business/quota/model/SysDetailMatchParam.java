/*
 * Carries the inputs for matching quota detail lines: the previous and current QTLineDetail lists,
 * the calculation rule, the generation config and the attendance item values. Instances come only
 * from the nested Builder, because the constructor is private. Callers chain its setter-style
 * methods on builder() and finish with build(). The built object exposes only getters, so its
 * references cannot be reassigned afterwards. The lists are passed through exactly as given, not
 * copied, so changes a caller makes to them stay visible here.
 */
package kd.wtc.wtes.business.quota.model;

import java.util.List;

import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class SysDetailMatchParam {
    /** 老明细列表 */
    private List<QTLineDetail> oldDetails;
    /** 新明细列表 */
    private List<QTLineDetail> curDetails;
    /** 假期规则 */
    private QTCalRule qtCalRule;
    /** 休假配置 */
    private QTGenConfig genConfig;
    /** 考勤项目值 */
    private List<QuotaAttItemValue> attItemValues;


    /**
     * Copies each builder field by reference. Any field never set on the builder stays null, since
     * build() checks nothing.
     */
    private SysDetailMatchParam(SysDetailMatchParam.Builder builder) {
        this.oldDetails = builder.oldDetails;
        this.curDetails = builder.curDetails;
        this.qtCalRule = builder.qtCalRule;
        this.genConfig = builder.genConfig;
        this.attItemValues = builder.attItemValues;
    }

    /**
     * Mutable collector for the five inputs. Each setter stores its argument and returns the same
     * builder so calls chain, and setting a field twice keeps the last value.
     */
    public static class Builder {
        /** 老明细列表 */
        private List<QTLineDetail> oldDetails;
        /** 新明细列表 */
        private List<QTLineDetail> curDetails;
        /** 假期规则 */
        private QTCalRule qtCalRule;
        /** 休假配置 */
        private QTGenConfig genConfig;
        /** 考勤项目值 */
        private List<QuotaAttItemValue> attItemValues;

        public SysDetailMatchParam.Builder oldDetails(List<QTLineDetail> oldDetails) {
            this.oldDetails = oldDetails;
            return this;
        }

        public SysDetailMatchParam.Builder curDetails(List<QTLineDetail> curDetails) {
            this.curDetails = curDetails;
            return this;
        }

        public SysDetailMatchParam.Builder qtCalRule(QTCalRule qtCalRule) {
            this.qtCalRule = qtCalRule;
            return this;
        }

        public SysDetailMatchParam.Builder genConfig(QTGenConfig genConfig) {
            this.genConfig = genConfig;
            return this;
        }

        public SysDetailMatchParam.Builder attItemValues(List<QuotaAttItemValue> attItemValues) {
            this.attItemValues = attItemValues;
            return this;
        }


        /**
         * May be called more than once. Each call yields a new object sharing the builder's
         * current references.
         */
        public SysDetailMatchParam build() {
            return new SysDetailMatchParam(this);
        }
    }

    /**
     * Every call returns a fresh builder, so concurrent callers do not share builder state.
     */
    public static SysDetailMatchParam.Builder builder() {
        return new SysDetailMatchParam.Builder();
    }


    public List<QTLineDetail> getOldDetails() {
        return oldDetails;
    }

    public List<QTLineDetail> getCurDetails() {
        return curDetails;
    }

    public QTCalRule getQtCalRule() {
        return qtCalRule;
    }

    public QTGenConfig getGenConfig() {
        return genConfig;
    }

    public List<QuotaAttItemValue> getAttItemValues() {
        return attItemValues;
    }
}
