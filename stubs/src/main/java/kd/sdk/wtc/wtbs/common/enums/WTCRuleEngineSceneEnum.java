/* Stand-in for the extension SDK (kd.sdk.wtc): rule-engine scenes of plans whose conditions may use extension inputs. */
package kd.sdk.wtc.wtbs.common.enums;

public enum WTCRuleEngineSceneEnum {
    VACATION_PLAN("wtc_scene_vacation"),
    QUOTA("wtc_scene_quota"),
    TA_PLAN("wtc_scene_tp"),
    OT_PLAN("wtc_scene_otp"),
    EX_PLAN("wtc_scene_exception"),
    INC_DEC_PLAN("wtc_scene_idp"),
    ATTEND_PLAN("wtc_scene_attendplan"),
    SUPPLE_PLAN("wtc_scene_ad"),
    FORMULA_PLAN("wtc_scene_formula"),
    QT_FORMULA_PLAN("wtc_scene_qtformula");

    private final String sceneNumber;

    WTCRuleEngineSceneEnum(String sceneNumber) {
        this.sceneNumber = sceneNumber;
    }

    public String getSceneNumber() {
        return sceneNumber;
    }

    /** The plan scene with this scene number, or null when the scene takes no extension inputs. */
    public static WTCRuleEngineSceneEnum getPlanEnumByNumber(String sceneNumber) {
        for (WTCRuleEngineSceneEnum scene : values()) {
            if (scene.sceneNumber.equals(sceneNumber)) {
                return scene;
            }
        }
        return null;
    }
}
