/*
 * One calculation config of an overtime rule: its data source and overtime type, whether the
 * employee chooses the compensation on the bill, the limit scope and date-range condition (JSON
 * and parsed), the compensation options and, on a copy made for one bucket, the option matched.
 * The base data id is the id the copy was made from.
 */
package kd.wtc.wtes.business.model.rlotcal;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import kd.wtc.wtes.business.model.access.AccessDto;

/**
 * Built only through builder(), since the constructor is private; the builder holds one instance
 * from the start and writes each value into it directly.
 */
public class OtRuleCalConfig implements Serializable {

    private static final long serialVersionUID = -2608845812232575370L;

    private long id;
    private long entryId;
    /**
     * Fallback for id and entryId: a copy whose own ids stay 0 reports this id through both
     * getters.
     */
    private long baseDataId;
    private Long dataSources;
    private Long otType;
    /**
     * Primitive, so a config built without setIsempchoice reads false.
     */
    private boolean isempchoice;
    private String limitscope;
    /**
     * Parsed form of limitscope, set separately through the builder; nothing keeps the text and
     * the parsed form in step.
     */
    private AccessDto limitConditionAccessDto;
    private String dateRangeCondition;
    /**
     * Likewise the parsed form of dateRangeCondition, set separately from the text.
     */
    private AccessDto dateConditionAccessDto;
    /**
     * Never null: it starts as an immutable empty list, and the builder turns a null argument into
     * an empty list.
     */
    private List<OtRuleCalCompenConfig> otRuleCalCompenConfigs = Collections.emptyList();
    /**
     * Null unless setMatchOtRuleCalCompenConfig runs; nothing checks that the option is one of
     * otRuleCalCompenConfigs.
     */
    private OtRuleCalCompenConfig matchOtRuleCalCompenConfig;

    private OtRuleCalConfig() {
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Zero counts as unset: with id 0 and baseDataId 1001 this returns 1001, with id 5 it returns
     * 5, and with both 0 it returns 0.
     */
    public long getId() {
        return id != 0L ? id : baseDataId;
    }

    /**
     * Same rule as getId, applied on its own: entryId 0 with baseDataId 1001 gives 1001 even when
     * id is set to 5.
     */
    public long getEntryId() {
        return entryId != 0L ? entryId : baseDataId;
    }

    public Long getDataSources() {
        return dataSources;
    }

    public Long getOtType() {
        return otType;
    }

    public boolean getIsempchoice() {
        return isempchoice;
    }

    public String getLimitscope() {
        return limitscope;
    }

    public AccessDto getLimitConditionAccessDto() {
        return limitConditionAccessDto;
    }

    public String getDateRangeCondition() {
        return dateRangeCondition;
    }

    public AccessDto getDateConditionAccessDto() {
        return dateConditionAccessDto;
    }

    public List<OtRuleCalCompenConfig> getOtRuleCalCompenConfigs() {
        return otRuleCalCompenConfigs;
    }

    public OtRuleCalCompenConfig getMatchOtRuleCalCompenConfig() {
        return matchOtRuleCalCompenConfig;
    }

    public static class Builder {

        /**
         * Created together with the builder, so build returns the same object on every call, and
         * setters called after build change a config already handed out.
         */
        private final OtRuleCalConfig config = new OtRuleCalConfig();

        public Builder setId(long id) {
            config.id = id;
            return this;
        }

        public Builder setEntryId(long entryId) {
            config.entryId = entryId;
            return this;
        }

        public Builder setBaseDataId(long baseDataId) {
            config.baseDataId = baseDataId;
            return this;
        }

        public Builder setDataSources(Long dataSources) {
            config.dataSources = dataSources;
            return this;
        }

        public Builder setOtType(Long otType) {
            config.otType = otType;
            return this;
        }

        public Builder setIsempchoice(boolean isempchoice) {
            config.isempchoice = isempchoice;
            return this;
        }

        public Builder setLimitscope(String limitscope) {
            config.limitscope = limitscope;
            return this;
        }

        public Builder setLimitConditionAccessDto(AccessDto limitConditionAccessDto) {
            config.limitConditionAccessDto = limitConditionAccessDto;
            return this;
        }

        public Builder setDateRangeCondition(String dateRangeCondition) {
            config.dateRangeCondition = dateRangeCondition;
            return this;
        }

        public Builder setDateConditionAccessDto(AccessDto dateConditionAccessDto) {
            config.dateConditionAccessDto = dateConditionAccessDto;
            return this;
        }

        /**
         * The list is stored as given, not copied, so later changes to it show through the getter.
         */
        public Builder setOtRuleCalCompenConfig(List<OtRuleCalCompenConfig> otRuleCalCompenConfigs) {
            config.otRuleCalCompenConfigs = otRuleCalCompenConfigs == null ? Collections.emptyList() : otRuleCalCompenConfigs;
            return this;
        }

        public Builder setMatchOtRuleCalCompenConfig(OtRuleCalCompenConfig matchOtRuleCalCompenConfig) {
            config.matchOtRuleCalCompenConfig = matchOtRuleCalCompenConfig;
            return this;
        }

        public OtRuleCalConfig build() {
            return config;
        }
    }
}
