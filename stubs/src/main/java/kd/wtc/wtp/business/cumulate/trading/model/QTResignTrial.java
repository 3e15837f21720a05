/* Stand-in for the wtp module (kd.wtc.wtp): one row of a resignation trial (what a departing file keeps, loses and is paid out per quota line). */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.math.BigDecimal;

public class QTResignTrial {
    private long qtLineDetail;
    private long qtType;
    private long attFile;
    private long attFileBo;
    private long org;
    private String qtNumber;
    private String dpMode;
    private BigDecimal usableValue;
    private BigDecimal pastValue;
    private BigDecimal departValue;
    private String errorMsg;

    public static QTResignTrialBuilder builder() {
        return new QTResignTrialBuilder();
    }

    public static class QTResignTrialBuilder {
        private final QTResignTrial obj = new QTResignTrial();

        public QTResignTrialBuilder qtLineDetail(long v) {
            obj.qtLineDetail = v;
            return this;
        }

        public QTResignTrialBuilder qtType(long v) {
            obj.qtType = v;
            return this;
        }

        public QTResignTrialBuilder attFile(long v) {
            obj.attFile = v;
            return this;
        }

        public QTResignTrialBuilder attFileBo(long v) {
            obj.attFileBo = v;
            return this;
        }

        public QTResignTrialBuilder org(long v) {
            obj.org = v;
            return this;
        }

        public QTResignTrialBuilder qtNumber(String v) {
            obj.qtNumber = v;
            return this;
        }

        public QTResignTrialBuilder dpMode(String v) {
            obj.dpMode = v;
            return this;
        }

        public QTResignTrialBuilder usableValue(BigDecimal v) {
            obj.usableValue = v;
            return this;
        }

        public QTResignTrialBuilder pastValue(BigDecimal v) {
            obj.pastValue = v;
            return this;
        }

        public QTResignTrialBuilder departValue(BigDecimal v) {
            obj.departValue = v;
            return this;
        }

        public QTResignTrialBuilder errorMsg(String v) {
            obj.errorMsg = v;
            return this;
        }

        public QTResignTrial build() {
            return obj;
        }
    }
}
