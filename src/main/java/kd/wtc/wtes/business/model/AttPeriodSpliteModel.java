/*
 * The output of one period-summary step: period total main and detail rows, the trim results,
 * and, once the phase decision accepted it, the phase configuration it belongs to. A step that
 * produced a model has succeeded; its messages are empty unless a step adds some.
 */
package kd.wtc.wtes.business.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.wtc.wtes.business.core.TieMessage;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.scheme.TiePhaseConfig;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimResult;

public class AttPeriodSpliteModel {

    private final DynamicObjectCollection mainDynamicObjects;

    private DynamicObjectCollection detailDynamicObjects;

    private List<AttRecordTrimResult> attRecordTrimResultList;

    private TiePhaseConfig phaseProperty;

    private final TieStatus resultStatus = TieStatus.SUCCESS;

    private final List<TieMessage> tieMessages = new ArrayList<>();

    public AttPeriodSpliteModel(DynamicObjectCollection mainDynamicObjects, DynamicObjectCollection detailDynamicObjects) {
        this.mainDynamicObjects = mainDynamicObjects;
        this.detailDynamicObjects = detailDynamicObjects;
    }

    public DynamicObjectCollection getMainDynamicObjects() {
        return mainDynamicObjects;
    }

    public DynamicObjectCollection getDetailDynamicObjects() {
        return detailDynamicObjects;
    }

    public void setDetailDynamicObjects(DynamicObjectCollection detailDynamicObjects) {
        this.detailDynamicObjects = detailDynamicObjects;
    }

    public List<AttRecordTrimResult> getAttRecordTrimResultList() {
        return attRecordTrimResultList;
    }

    public void setAttRecordTrimResultList(List<AttRecordTrimResult> attRecordTrimResultList) {
        this.attRecordTrimResultList = attRecordTrimResultList;
    }

    public TiePhaseConfig getPhaseProperty() {
        return phaseProperty;
    }

    public void setPhaseProperty(TiePhaseConfig phaseProperty) {
        this.phaseProperty = phaseProperty;
    }

    public TieStatus getResultStatus() {
        return resultStatus;
    }

    public List<TieMessage> getTieMessages() {
        return tieMessages;
    }
}
