/*
 * Preset accounting stages (scheme phases) the engine looks up by number: exception, overtime and
 * leave. Each carries the phase number used in schemes and, where the stage has a preset phase
 * type, that type's id so it can be found with from(id).
 */
package kd.wtc.wtes.common.enums;

import java.util.Objects;

import kd.wtc.wtbs.common.predata.wtp.PreDataAccountStageType;

public enum AccountStageTypeEnum {

    EX_1050_S(null, "EX_1050_S"),

    OT_1020_S(null, "OT_1020_S"),

    VA_1030_S(PreDataAccountStageType.PD_1030_S, "VA_1030_S");

    private final Long id;
    private final String phaseCode;

    AccountStageTypeEnum(Long id, String phaseCode) {
        this.id = id;
        this.phaseCode = phaseCode;
    }

    public String getPhaseCode() {
        return phaseCode;
    }

    /**
     * The stage of the given preset phase type id, or null when none matches.
     */
    public static AccountStageTypeEnum from(Long id) {
        for (AccountStageTypeEnum value : values()) {
            if (value.id != null && Objects.equals(value.id, id)) {
                return value;
            }
        }
        return null;
    }
}
