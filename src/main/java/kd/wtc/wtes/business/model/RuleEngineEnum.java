/*
 * Links each rule-engine plan kind to its plan flag, scene number, business app and plan entity
 * number. Every constant uses wtp as the business app. getScenePlanName turns the entity number
 * into the entity's localized display name through the platform metadata cache, and returns the
 * raw number when the metadata check rejects it.
 */
package kd.wtc.wtes.business.model;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.metadata.dao.MetadataDao;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * 规则引擎=>>场景码，平台编码
 */
public enum RuleEngineEnum {
    /**
     * 休假方案(假别)
     */
    vp("vp","wtc_scene_vacation","wtp","wtp_vacationplan"),
    /**
     * 假期余额
     */
    qt("qt","wtc_scene_quota","wtp",null),

    /**
     * 出勤方案
     */
    tp("tp","wtc_scene_tp","wtp","wtp_taplan"),

    /**
     * 加班方案
     */
    otp("otp","wtc_scene_otp","wtp","wtp_otplan"),

    /**
     * 异常方案
     */
    exs("exs","wtc_scene_exception","wtp","wtp_exscheme"),

    /**
     * 增减方案
     */
    idp("idp","wtc_scene_idp","wtp","wtp_incdecplan"),
    /**
     * 考勤项目
     */
    att("att","wtc_scene_attendplan","wtp","wtp_attendplan"),
    /**
     * 用户自助
     */
    sfs("sfs","wtc_scene_selfservice","wtp",null),
    /**
     * 补充方案
     */
    ad("ad","wtc_scene_ad","wtp","wtp_suppleplan"),
    /**
     * 公式方案
     */
    formula("formula","wtc_scene_formula","wtp","wtp_formulaplan"),
    /**
     * 假期额度方案
     */
    qf("qf","wtc_scene_qtformula","wtp","wtp_qtformulaplan");


    private final String planFlag;
    private final String sceneNumber;
    private final String bizApp;
    private final String scenePlanName;


    /**
     * scenePlanName is null for qt and sfs, which have no plan entity.
     */
    RuleEngineEnum(String planFlag, String sceneNumber, String bizApp, String scenePlanName) {
        this.planFlag = planFlag;
        this.sceneNumber = sceneNumber;
        this.bizApp = bizApp;
        this.scenePlanName = scenePlanName;
    }

    /**
     * In every constant the plan flag equals the constant's name, so valueOf(getPlanFlag())
     * returns the same constant.
     */
    public String getPlanFlag() {
        return planFlag;
    }

    public String getSceneNumber() {
        return sceneNumber;
    }

    public String getBizApp() {
        return bizApp;
    }

    /**
     * Null or empty values are returned as they are, so qt and sfs give null. Each call repeats
     * the metadata check and lookup, and nothing is cached in the enum.
     */
    public String getScenePlanName() {
        if(StringUtils.isEmpty(scenePlanName)){
            return scenePlanName;
        }
        if(MetadataDao.checkNumber(scenePlanName)){
            return EntityMetadataCache.getDataEntityType(scenePlanName).getDisplayName().getLocaleValue();
        }
        return scenePlanName;
    }
}
