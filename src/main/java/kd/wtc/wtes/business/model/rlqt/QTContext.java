/*
 * Groups records as ten maps from a Long id to lists of DynamicObject, one map per kind of
 * setting, together with a start date and an end date. Each map starts empty, and the map setters
 * swap in a whole map and return this, so a caller can chain them while building the context.
 * Getters hand out the live maps, so whatever one user adds to a map is seen by every other user
 * of the same context.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;

public class QTContext {

    /**
     * Each map starts as an empty NullableConcurrentHashMap, so a getter returns null only after
     * its setter was given null. The fields are package-private, so code in this package can read
     * or replace them without going through the setters.
     */
    Map<Long, List<DynamicObject>> qtTypes = new NullableConcurrentHashMap<>();
    Map<Long, List<DynamicObject>> qtGenConfigs = new NullableConcurrentHashMap<>();
    Map<Long, List<DynamicObject>> limitConditions = new NullableConcurrentHashMap<>();
    Map<Long, List<DynamicObject>> qtUseConfigs = new NullableConcurrentHashMap<>();
    Map<Long, List<DynamicObject>> qtOverConfigs = new NullableConcurrentHashMap<>();
    Map<Long, List<DynamicObject>> qtCarryDownConfigs = new NullableConcurrentHashMap<>();
    Map<Long, List<DynamicObject>> inConvert = new NullableConcurrentHashMap<>();
    Map<Long, List<DynamicObject>> toConvert = new NullableConcurrentHashMap<>();
    Map<Long, List<DynamicObject>> ruleHisListMap = new NullableConcurrentHashMap<>();
    Map<Long, List<DynamicObject>> planMap = new NullableConcurrentHashMap<>();
    /**
     * Both dates stay null until set; unlike the map setters, their setters return void and so end
     * a chain.
     */
    Date startDate;
    Date endDate;

    public Map<Long, List<DynamicObject>> getPlanMap() {
        return planMap;
    }

    /**
     * Stores the given map as is, with no copy and no null check, so later changes the caller
     * makes to it show up here, and passing null makes getPlanMap return null. The other map
     * setters behave the same way.
     */
    public QTContext setPlanMap(Map<Long, List<DynamicObject>> planMap) {
        this.planMap = planMap;
        return this;
    }

    public Map<Long, List<DynamicObject>> getQtTypes() {
        return qtTypes;
    }

    public QTContext setQtTypes(Map<Long, List<DynamicObject>> qtTypes) {
        this.qtTypes = qtTypes;
        return this;
    }

    public Map<Long, List<DynamicObject>> getQtGenConfigs() {
        return qtGenConfigs;
    }

    public QTContext setQtGenConfigs(Map<Long, List<DynamicObject>> qtGenConfigs) {
        this.qtGenConfigs = qtGenConfigs;
        return this;
    }

    public Map<Long, List<DynamicObject>> getLimitConditions() {
        return limitConditions;
    }

    public QTContext setLimitConditions(Map<Long, List<DynamicObject>> limitConditions) {
        this.limitConditions = limitConditions;
        return this;
    }

    public Map<Long, List<DynamicObject>> getQtUseConfigs() {
        return qtUseConfigs;
    }

    public QTContext setQtUseConfigs(Map<Long, List<DynamicObject>> qtUseConfigs) {
        this.qtUseConfigs = qtUseConfigs;
        return this;
    }

    public Map<Long, List<DynamicObject>> getQtOverConfigs() {
        return qtOverConfigs;
    }

    public QTContext setQtOverConfigs(Map<Long, List<DynamicObject>> qtOverConfigs) {
        this.qtOverConfigs = qtOverConfigs;
        return this;
    }

    public Map<Long, List<DynamicObject>> getQtCarryDownConfigs() {
        return qtCarryDownConfigs;
    }

    public QTContext setQtCarryDownConfigs(Map<Long, List<DynamicObject>> qtCarryDownConfigs) {
        this.qtCarryDownConfigs = qtCarryDownConfigs;
        return this;
    }

    public Map<Long, List<DynamicObject>> getInConvert() {
        return inConvert;
    }

    public QTContext setInConvert(Map<Long, List<DynamicObject>> inConvert) {
        this.inConvert = inConvert;
        return this;
    }

    public Map<Long, List<DynamicObject>> getToConvert() {
        return toConvert;
    }

    public QTContext setToConvert(Map<Long, List<DynamicObject>> toConvert) {
        this.toConvert = toConvert;
        return this;
    }

    public Map<Long, List<DynamicObject>> getRuleHisListMap() {
        return ruleHisListMap;
    }
    public QTContext setRuleHisListMap(Map<Long, List<DynamicObject>> ruleHisListMap) {
        this.ruleHisListMap = ruleHisListMap;
        return this;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
