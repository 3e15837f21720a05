/*
 * The rows one period summary produces for storing: period total main and detail rows, their
 * history copies, and the trim (move) results found while summarising.
 */
package kd.wtc.wtes.business.model;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimResult;

/**
 * The four row lists are kept as the references the constructor receives, with no copy. Changes
 * the caller makes to them later show through the getters.
 */
public class AttPeriodEntity {

    private final List<DynamicObject> mainDynamicObjects;

    private final List<DynamicObject> mainHisDynamicObjects;

    private final List<DynamicObject> detailDynamicObjects;

    private final List<DynamicObject> detailHisDynamicObjects;

    /**
     * Unlike the four row lists, this is not set by the constructor and stays null until
     * setAttRecordTrimResultList is called.
     */
    private List<AttRecordTrimResult> attRecordTrimResultList;

    public AttPeriodEntity(List<DynamicObject> mainDynamicObjects, List<DynamicObject> mainHisDynamicObjects,
                           List<DynamicObject> detailDynamicObjects, List<DynamicObject> detailHisDynamicObjects) {
        this.mainDynamicObjects = mainDynamicObjects;
        this.mainHisDynamicObjects = mainHisDynamicObjects;
        this.detailDynamicObjects = detailDynamicObjects;
        this.detailHisDynamicObjects = detailHisDynamicObjects;
    }

    public List<DynamicObject> getMainDynamicObjects() {
        return mainDynamicObjects;
    }

    public List<DynamicObject> getMainHisDynamicObjects() {
        return mainHisDynamicObjects;
    }

    public List<DynamicObject> getDetailDynamicObjects() {
        return detailDynamicObjects;
    }

    public List<DynamicObject> getDetailHisDynamicObjects() {
        return detailHisDynamicObjects;
    }

    /**
     * Returns null when no trim results were set, so readers must treat null as having no trim
     * results.
     */
    public List<AttRecordTrimResult> getAttRecordTrimResultList() {
        return attRecordTrimResultList;
    }

    public void setAttRecordTrimResultList(List<AttRecordTrimResult> attRecordTrimResultList) {
        this.attRecordTrimResultList = attRecordTrimResultList;
    }
}
