/*
 * One calendar algorithm of an attendance rule: the date-range condition (JSON, parsed into an
 * AccessDto while building, so a malformed condition fails there), the limit-scope condition
 * JSON and the custom durations it computes.
 */
package kd.wtc.wtes.business.model.attconfig;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.common.lang.WtesException;

/**
 * Instances are made only through create(), since the constructor is private. The Builder writes
 * straight into that one object, so build() hands back the same instance and any later setter call
 * on the builder still changes it.
 */
public class AttRuleCal {

    /**
     * Defaults to an immutable empty list, so callers get a non-null list when the setter is never
     * called. Adding to this default throws.
     */
    private List<TimeSeqBo<AttCustomDuration>> attCustomDurations = Collections.emptyList();

    private String conditionJson;

    /**
     * Stays null when the condition JSON given to the builder is null or empty, so readers of
     * getDateConditionAccessDto must handle null.
     */
    private AccessDto dateConditionAccessDto;

    private String limitConditionJson;

    private AttRuleCal() {
    }

    public static Builder create() {
        return new Builder(new AttRuleCal());
    }

    public List<TimeSeqBo<AttCustomDuration>> getAttCustomDurations() {
        return attCustomDurations;
    }

    public AccessDto getDateConditionAccessDto() {
        return dateConditionAccessDto;
    }

    public String getLimitConditionJson() {
        return limitConditionJson;
    }

    public static class Builder {

        private final AttRuleCal attRuleCal;

        protected Builder(AttRuleCal attRuleCal) {
            this.attRuleCal = attRuleCal;
        }

        public Builder setAttCustomDurations(List<TimeSeqBo<AttCustomDuration>> attCustomDurations) {
            attRuleCal.attCustomDurations = attCustomDurations;
            return this;
        }

        /**
         * The raw text is stored before parsing, so it stays set even when parsing throws. Parsing
         * happens only for non-empty text.
         */
        public Builder setConditionJson(String conditionJson) {
            attRuleCal.conditionJson = conditionJson;
            if (HRStringUtils.isNotEmpty(conditionJson)) {
                try {
                    attRuleCal.dateConditionAccessDto = SerializationUtils.fromJsonString(conditionJson, AccessDto.class);
                } catch (Exception e) {
                    // Any parse failure becomes a parameter-validation error whose only argument
                    // is the fixed text "JsonProcessingException", whatever the actual failure
                    // was.
                    throw new WtesException(TieEngineErrorCodes.getParamValidateErr(), new Object[]{"JsonProcessingException"});
                }
            }
            return this;
        }

        public Builder setLimitConditionJson(String limitConditionJson) {
            attRuleCal.limitConditionJson = limitConditionJson;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy.
         */
        public AttRuleCal build() {
            return attRuleCal;
        }
    }
}
