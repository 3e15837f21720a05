/*
 * A mutable holder that carries the inputs for building one daily accumulation detail header: a
 * data package, a map of out-of-range dimension values, a map from period accumulation id to its
 * record, an attendance record model and one accumulation element. It has no constructor logic, so
 * each field stays null until its setter is called.
 */
package kd.wtc.wtes.business.model.accmt;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtes.business.model.AttRecordModel;
import kd.wtc.wtes.business.model.DataPackageInfo;
import kd.wtc.wtes.business.storage.OutOfRangeValue;

/**
 * @Description 生成日累计明细的表头参数
 */
public class AccmtDetailDailyParam {

    private DataPackageInfo packageInfo;

    //超出维度范围值
    private Map<Long, OutOfRangeValue> outOfRangeDataMap;

    //周期累计id与周期累计数据的映射关系
    private Map<Long, DynamicObject> periodIdToDyMap;

    private AttRecordModel attRecordModel;

    /**
     * Only one element is held at a time, so setting another element replaces the previous one
     * rather than adding to it.
     */
    private AccumulationEle accumulationEle;

    public DataPackageInfo getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(DataPackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public Map<Long, OutOfRangeValue> getOutOfRangeDataMap() {
        return outOfRangeDataMap;
    }

    /**
     * The caller's map reference is stored as given, so later changes to that map show through the
     * getter.
     */
    public void setOutOfRangeDataMap(Map<Long, OutOfRangeValue> outOfRangeDataMap) {
        this.outOfRangeDataMap = outOfRangeDataMap;
    }

    public Map<Long, DynamicObject> getPeriodIdToDyMap() {
        return periodIdToDyMap;
    }

    public void setPeriodIdToDyMap(Map<Long, DynamicObject> periodIdToDyMap) {
        this.periodIdToDyMap = periodIdToDyMap;
    }

    public AttRecordModel getAttRecordModel() {
        return attRecordModel;
    }

    public void setAttRecordModel(AttRecordModel attRecordModel) {
        this.attRecordModel = attRecordModel;
    }

    public AccumulationEle getAccumulationEle() {
        return accumulationEle;
    }

    public void setAccumulationEle(AccumulationEle accumulationEle) {
        this.accumulationEle = accumulationEle;
    }
}
