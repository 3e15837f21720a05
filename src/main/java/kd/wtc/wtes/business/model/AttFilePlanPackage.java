/*
 * Holds one map per plan kind (VaAttPackage, TbAttPackage, OtAttPackage, ExAttPackage,
 * IncrDecrPlan, AttPlan, QTScheme, AdPlanPackage, FormulaPlanPackage twice, SwShiftPlanPackage),
 * each mapping a Long key to a TimeSeqBo that carries that key's versions of the plan over time.
 * Callers fill the maps through the setters and read them back through the getters, with no logic
 * in between. No field is initialized, so every getter returns null until its setter has run. Each
 * setter keeps the given map reference, so later changes the caller makes to that map show through
 * the getter.
 */
package kd.wtc.wtes.business.model;

import java.util.Map;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.model.attconfig.AttPlan;
import kd.wtc.wtes.business.model.rlad.AdPlanPackage;
import kd.wtc.wtes.business.model.rlfm.FormulaPlanPackage;
import kd.wtc.wtes.business.model.rlid.IncrDecrPlan;
import kd.wtc.wtes.business.model.rlqt.QTScheme;
import kd.wtc.wtes.business.model.rlswshift.SwShiftPlanPackage;

/**
 * Description: 人员多时间序列方案聚合
 *
 */
public class AttFilePlanPackage {
    /**
     * Keyed by Long like every map here; filled only through setAttFileVpMap, whose wildcard
     * parameter lets callers pass maps of TimeSeqBo subtypes.
     */
    private Map<Long, TimeSeqBo<VaAttPackage>> attFileVpMap;
    private Map<Long, TimeSeqBo<TbAttPackage>> attFileTpMap;
    /**
     * 人员-规则Id - 得到加班规则时序信息集合
     */
    private Map<Long, TimeSeqBo<OtAttPackage>> attFileOtpMap;
    /**
     * 人员-异常审批-得到异常审批时序信息集合
     */
    private Map<Long, TimeSeqBo<ExAttPackage>> attFileExpMap;
    /**
     * IncrDecrPlan sequences per key; null until setAttFileIdpMap runs.
     */
    private Map<Long, TimeSeqBo<IncrDecrPlan>> attFileIdpMap;
    /**
     * AttPlan sequences per key; null until setAttFileAttMap runs.
     */
    private Map<Long, TimeSeqBo<AttPlan>> attFileAttMap;
    /**
     * QTScheme sequences per key; set through the wildcard setter setAttFileQtMap.
     */
    private Map<Long, TimeSeqBo<QTScheme>> attFileQtMap;
    /**
     * AdPlanPackage sequences per key; null until setAttFileAdMap runs.
     */
    private Map<Long, TimeSeqBo<AdPlanPackage>> attFileAdMap;
    /**
     * 人员-时序公式方案 - 得到结算公式方案
     */
    private Map<Long, TimeSeqBo<FormulaPlanPackage>> attFileFormulaPlanMap;
    /**
     * Same value type as attFileFormulaPlanMap but a separate map with its own setter, so filling
     * one never fills the other.
     */
    private Map<Long, TimeSeqBo<FormulaPlanPackage>> qtAttFileFormulaPlanMap;

    /**
     * 人员-轮换班方案
     */
    private Map<Long, TimeSeqBo<SwShiftPlanPackage>> attFileSwShiftPlanMap;


    public Map<Long, TimeSeqBo<VaAttPackage>> getAttFileVpMap() {
        return attFileVpMap;
    }

    /**
     * Accepts a map whose values are any subtype of TimeSeqBo<VaAttPackage> and stores it through
     * an unchecked cast, keeping the reference as-is. For example, a Map<Long, X> where X extends
     * TimeSeqBo<VaAttPackage> can be passed directly, while the exact-typed setters such as
     * setAttFileTpMap would reject it at compile time.
     */
    public void setAttFileVpMap(Map<Long, ? extends TimeSeqBo<VaAttPackage>> attFileVpMap) {
        this.attFileVpMap = (Map<Long, TimeSeqBo<VaAttPackage>>) attFileVpMap;
    }

    public Map<Long, TimeSeqBo<TbAttPackage>> getAttFileTpMap() {
        return attFileTpMap;
    }

    public void setAttFileTpMap(Map<Long, TimeSeqBo<TbAttPackage>> attFileTpMap) {
        this.attFileTpMap = attFileTpMap;
    }

    public Map<Long, TimeSeqBo<OtAttPackage>> getAttFileOtpMap() {
        return attFileOtpMap;
    }

    public void setAttFileOtpMap(Map<Long, TimeSeqBo<OtAttPackage>> attFileOtpMap) {
        this.attFileOtpMap = attFileOtpMap;
    }

    public Map<Long, TimeSeqBo<ExAttPackage>> getAttFileExpMap() {
        return attFileExpMap;
    }

    /**
     * Same wildcard-and-cast pattern as setAttFileVpMap, here for ExAttPackage sequences.
     */
    public void setAttFileExpMap(Map<Long, ? extends TimeSeqBo<ExAttPackage>> attFileExpMap) {
        this.attFileExpMap = (Map<Long, TimeSeqBo<ExAttPackage>>) attFileExpMap;
    }

    public Map<Long, TimeSeqBo<IncrDecrPlan>> getAttFileIdpMap() {
        return attFileIdpMap;
    }

    public void setAttFileIdpMap(Map<Long, TimeSeqBo<IncrDecrPlan>> attFileIdpMap) {
        this.attFileIdpMap = attFileIdpMap;
    }

    public Map<Long, TimeSeqBo<AttPlan>> getAttFileAttMap() {
        return attFileAttMap;
    }

    public void setAttFileAttMap(Map<Long, TimeSeqBo<AttPlan>> attFileAttMap) {
        this.attFileAttMap = attFileAttMap;
    }

    public Map<Long, TimeSeqBo<AdPlanPackage>> getAttFileAdMap() {
        return attFileAdMap;
    }

    public void setAttFileAdMap(Map<Long, TimeSeqBo<AdPlanPackage>> attFileAdMap) {
        this.attFileAdMap = attFileAdMap;
    }

    public Map<Long, TimeSeqBo<QTScheme>> getAttFileQtMap() {
        return attFileQtMap;
    }

    /**
     * Same wildcard-and-cast pattern as setAttFileVpMap, here for QTScheme sequences.
     */
    public void setAttFileQtMap(Map<Long, ? extends TimeSeqBo<QTScheme>> attFileQtMap) {
        this.attFileQtMap = (Map<Long, TimeSeqBo<QTScheme>>) attFileQtMap;
    }

    public Map<Long, TimeSeqBo<FormulaPlanPackage>> getAttFileFormulaPlanMap() {
        return attFileFormulaPlanMap;
    }

    public void setAttFileFormulaPlanMap(Map<Long, TimeSeqBo<FormulaPlanPackage>> attFileFormulaPlanMap) {
        this.attFileFormulaPlanMap = attFileFormulaPlanMap;
    }

    public Map<Long, TimeSeqBo<FormulaPlanPackage>> getQtAttFileFormulaPlanMap() {
        return qtAttFileFormulaPlanMap;
    }

    /**
     * Sets only the map that getQtAttFileFormulaPlanMap returns; attFileFormulaPlanMap is left as
     * it was.
     */
    public void setQtAttFileFormulaPlanMap(Map<Long, TimeSeqBo<FormulaPlanPackage>> qtAttFileFormulaPlanMap) {
        this.qtAttFileFormulaPlanMap = qtAttFileFormulaPlanMap;
    }

    public Map<Long, TimeSeqBo<SwShiftPlanPackage>> getAttFileSwShiftPlanMap() {
        return attFileSwShiftPlanMap;
    }

    public void setAttFileSwShiftPlanMap(Map<Long, TimeSeqBo<SwShiftPlanPackage>> attFileSwShiftPlanMap) {
        this.attFileSwShiftPlanMap = attFileSwShiftPlanMap;
    }
}
