/*
 * Bundles the inputs for an overdraw quota calculation: a calculation rule, the quota context,
 * attendance item values, the generation config entry, and the current, previous and old overdraw
 * line details. An instance comes only from builder(). Chained Builder calls fill one shared
 * object, and build() checks the required parts before returning it. The getters return the stored
 * references exactly as passed in, so the lists and the map stay shared with the caller.
 */
package kd.wtc.wtes.business.quota.model;

import java.util.List;
import java.util.Map;

import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * @Description: 透支额度的参数
 */
public class OverdrawParam {

    /**
     * Keyed by Long and optional; build() leaves it null when it is never set, so readers must
     * allow for null.
     */
    private Map<Long, QTLineDetail> oldOverDetailMap;

    private List<QTLineDetail> preLineDetails;

    private QTCalRule qtCalRule;

    private QuotaContextStd context;

    private List<QuotaAttItemValue> avAttItemValues;

    /**
     * Optional, like preLineDetails, oldOverDetailMap and qtGenConfigEntry; build() requires only
     * qtCalRule, context, avAttItemValues and qtLineDetails.
     */
    private List<QuotaAttItemValue> emjoyAttItemValues;

    private QTGenConfigEntry qtGenConfigEntry;

    private List<QTLineDetail> qtLineDetails;

    private OverdrawParam(){
    }

    public static Builder builder(){
        return new Builder();
    }

    public static class Builder {
        /**
         * Single target object; every setter writes into it and returns this builder, so calls can
         * come in any order before build().
         */
        private OverdrawParam obj;

        public Builder() {
            this.obj = new OverdrawParam();
        }
        
        public Builder oldOverDetailMap(Map<Long, QTLineDetail> oldOverDetailMap) {
            obj.oldOverDetailMap = oldOverDetailMap;
            return this;
        }

        public Builder preLineDetails(List<QTLineDetail> preLineDetails) {
            obj.preLineDetails = preLineDetails;
            return this;
        }
        
        public Builder qtCalRule(QTCalRule qtCalRule) {
            obj.qtCalRule = qtCalRule;
            return this;
        }
        
        public Builder context(QuotaContextStd context) {
            obj.context = context;
            return this;
        }
        
        public Builder avAttItemValues(List<QuotaAttItemValue> avAttItemValues) {
            obj.avAttItemValues = avAttItemValues;
            return this;
        }
        
        public Builder emjoyAttItemValues(List<QuotaAttItemValue> emjoyAttItemValues) {
            obj.emjoyAttItemValues = emjoyAttItemValues;
            return this;
        }
        
        public Builder qtGenConfigEntry(QTGenConfigEntry qtGenConfigEntry) {
            obj.qtGenConfigEntry = qtGenConfigEntry;
            return this;
        }

        public Builder qtLineDetails(List<QTLineDetail> qtLineDetails) {
            obj.qtLineDetails = qtLineDetails;
            return this;
        }
        
        
        /**
         * Checks stop at the first null among qtCalRule, context, avAttItemValues and
         * qtLineDetails, in that order, and throw IllegalArgumentException naming that field. An
         * empty list passes, since only null is rejected. The filled object itself is returned, so
         * reusing the builder afterwards alters the object already handed out.
         */
        public OverdrawParam build() {
            // 参数合法性校验
            if(obj.qtCalRule == null){
                throw new IllegalArgumentException("qtCalRule is required");
            }

            if(obj.context == null){
                throw new IllegalArgumentException("context is required");
            }

            if(obj.avAttItemValues == null){
                throw new IllegalArgumentException("avAttItemValues is required");
            }

            if(obj.qtLineDetails == null){
                throw new IllegalArgumentException("qtLineDetails is required");
            }
            return obj;
        }
        
    }


    public Map<Long, QTLineDetail> getOldOverDetailMap() {
        return oldOverDetailMap;
    }

    public List<QTLineDetail> getPreLineDetails() {
        return preLineDetails;
    }

    public QTCalRule getQtCalRule() {
        return qtCalRule;
    }

    public QuotaContextStd getContext() {
        return context;
    }

    public List<QuotaAttItemValue> getAvAttItemValues() {
        return avAttItemValues;
    }

    public List<QuotaAttItemValue> getEmjoyAttItemValues() {
        return emjoyAttItemValues;
    }

    public QTGenConfigEntry getQtGenConfigEntry() {
        return qtGenConfigEntry;
    }

    public List<QTLineDetail> getQtLineDetails() {
        return qtLineDetails;
    }
}
