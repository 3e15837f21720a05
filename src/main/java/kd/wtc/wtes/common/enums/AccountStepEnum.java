/*
 * Preset accounting steps the engine looks up by number, each with the number of the phase it
 * belongs to. Steps that have a preset step id can be found with from(id).
 */
package kd.wtc.wtes.common.enums;

import java.util.Objects;

import kd.wtc.wtbs.common.predata.wtp.PreDataAccountSteps;

public enum AccountStepEnum {

    /**
     * Standard time-bucket step; results before its phase are not stored.
     */
    DR_1010_S(null, "DR_1010_S", "DR_1000_S"),

    EX_1010_S(null, "EX_1010_S", AccountStageTypeEnum.EX_1050_S.getPhaseCode()),

    EX_1020_S(null, "EX_1020_S", AccountStageTypeEnum.EX_1050_S.getPhaseCode()),

    EX_1030_S(null, "EX_1030_S", AccountStageTypeEnum.EX_1050_S.getPhaseCode()),

    EX_1040_S(null, "EX_1040_S", AccountStageTypeEnum.EX_1050_S.getPhaseCode()),

    OT_1010_S(PreDataAccountSteps.PD_OT_1010_S, "OT_1010_S", AccountStageTypeEnum.OT_1020_S.getPhaseCode()),

    LE_1010_S(PreDataAccountSteps.PD_LE_1010_S, "LE_1010_S", AccountStageTypeEnum.VA_1030_S.getPhaseCode());

    private final Long id;
    private final String code;
    private final String phaseCode;

    AccountStepEnum(Long id, String code, String phaseCode) {
        this.id = id;
        this.code = code;
        this.phaseCode = phaseCode;
    }

    public String getCode() {
        return code;
    }

    public String getPhaseCode() {
        return phaseCode;
    }

    /**
     * The step of the given preset step id, or null when none matches.
     */
    public static AccountStepEnum from(Long id) {
        for (AccountStepEnum value : values()) {
            if (value.id != null && Objects.equals(value.id, id)) {
                return value;
            }
        }
        return null;
    }
}
