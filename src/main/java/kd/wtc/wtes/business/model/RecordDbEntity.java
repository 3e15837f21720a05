/*
 * Carries the rows read back by an attendance record query in one Serializable object: the record
 * header and its detail rows, the history header and history detail rows, and the supplementary
 * detail lists for both current and history data. The class only stores and returns these values
 * and holds no logic, so callers fill the parts they loaded and leave the rest null.
 */
package kd.wtc.wtes.business.model;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 封装数据库查询后的数据
 */
public class RecordDbEntity implements Serializable {

    /**
     * 序列化主键
     */
    private static final long serialVersionUID = 1L;
    /**
     * 考勤记录头
     */
    private DynamicObject mainObj;

    /**
     * 考勤记录头（历史）
     */
    private DynamicObject mainObjHis;

    /**
     * 考勤记录体
     */
    private DynamicObjectCollection detailObj;

    /**
     * 考勤记录体（历史）
     */
    private DynamicObjectCollection detailObjHis;

    /**
     * 补充信息明细
     */
    private DynamicObjectCollection accmtRecordList;

    /**
     * 补充信息明细（历史）
     */
    private DynamicObjectCollection accmtRecordHisList;

    /**
     * Getters and setters pass references through unchanged with no copy or check, so the object
     * the caller stored is the one later readers get, including any changes made to it.
     */
    public DynamicObject getMainObj() {
        return mainObj;
    }

    public void setMainObj(DynamicObject mainObj) {
        this.mainObj = mainObj;
    }

    /**
     * The history parts are independent fields; a setter on the current header never fills the
     * history one.
     */
    public DynamicObject getMainObjHis() {
        return mainObjHis;
    }

    public void setMainObjHis(DynamicObject mainObjHis) {
        this.mainObjHis = mainObjHis;
    }

    public DynamicObjectCollection getDetailObj() {
        return detailObj;
    }

    public void setDetailObj(DynamicObjectCollection detailObj) {
        this.detailObj = detailObj;
    }

    public DynamicObjectCollection getDetailObjHis() {
        return detailObjHis;
    }

    public void setDetailObjHis(DynamicObjectCollection detailObjHis) {
        this.detailObjHis = detailObjHis;
    }

    public DynamicObjectCollection getAccmtRecordList() {
        return accmtRecordList;
    }

    public void setAccmtRecordList(DynamicObjectCollection accmtRecordList) {
        this.accmtRecordList = accmtRecordList;
    }

    public DynamicObjectCollection getAccmtRecordHisList() {
        return accmtRecordHisList;
    }

    public void setAccmtRecordHisList(DynamicObjectCollection accmtRecordHisList) {
        this.accmtRecordHisList = accmtRecordHisList;
    }
}
