/*
 * Bundles the inputs for building an attendance-file time sequence so they travel as one argument:
 * file models, a file record, a plan package, schedule lookups, a Long-keyed lookup of rows, and
 * extra query field values. It is a mutable holder with no logic. The all-args constructor and the
 * no-arg constructor followed by setters produce the same object, and any field left unset stays
 * null.
 */
package kd.wtc.wtes.business.model;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @description: 生成考勤档案时间序列时的关键数据封装类
 **/
public class GeneAttFileTimeSeqReqModel {
    private List<AttFileModel> onePersonAttFileModelList;
    private DynamicObject file;
    private AttFilePlanPackage attFilePlanPackage;
    /**
     * Two-level lookup: a String key, then a Long id, leading to a list of DynamicObject rows. It
     * is kept by reference, so later changes by the caller show through here.
     */
    private Map<String, Map<Long, List<DynamicObject>>> scheduleMap;
    /**
     * Long keys to lists of DynamicObject rows, also kept by reference.
     */
    private Map<Long, List<DynamicObject>> affiliateAdminOrgVidMap;
    /**
     * Field-name to value pairs; nothing here checks their keys or values.
     */
    private Map<String, Object> extraQueryNormalFieldAndValueMap;

    public GeneAttFileTimeSeqReqModel(List<AttFileModel> onePersonAttFileModelList, DynamicObject file,
                                      AttFilePlanPackage attFilePlanPackage,
                                      Map<String, Map<Long, List<DynamicObject>>> scheduleMap,
                                      Map<Long, List<DynamicObject>> affiliateAdminOrgVidMap,
                                      Map<String, Object> extraQueryNormalFieldAndValueMap) {
        // All six references are stored as given, with no copying or null checks.
        this.onePersonAttFileModelList = onePersonAttFileModelList;
        this.file = file;
        this.attFilePlanPackage = attFilePlanPackage;
        this.scheduleMap = scheduleMap;
        this.affiliateAdminOrgVidMap = affiliateAdminOrgVidMap;
        this.extraQueryNormalFieldAndValueMap = extraQueryNormalFieldAndValueMap;
    }

    /**
     * Leaves every field null; nothing here checks completeness, so the setters must be called
     * before the object is used.
     */
    public GeneAttFileTimeSeqReqModel(){}

    public List<AttFileModel> getOnePersonAttFileModelList() {
        return onePersonAttFileModelList;
    }

    public void setOnePersonAttFileModelList(List<AttFileModel> onePersonAttFileModelList) {
        this.onePersonAttFileModelList = onePersonAttFileModelList;
    }

    public DynamicObject getFile() {
        return file;
    }

    public void setFile(DynamicObject file) {
        this.file = file;
    }

    public AttFilePlanPackage getAttFilePlanPackage() {
        return attFilePlanPackage;
    }

    public void setAttFilePlanPackage(AttFilePlanPackage attFilePlanPackage) {
        this.attFilePlanPackage = attFilePlanPackage;
    }

    public Map<String, Map<Long, List<DynamicObject>>> getScheduleMap() {
        return scheduleMap;
    }

    public void setScheduleMap(Map<String, Map<Long, List<DynamicObject>>> scheduleMap) {
        this.scheduleMap = scheduleMap;
    }

    public Map<Long, List<DynamicObject>> getAffiliateAdminOrgVidMap() {
        return affiliateAdminOrgVidMap;
    }

    public void setAffiliateAdminOrgVidMap(Map<Long, List<DynamicObject>> affiliateAdminOrgVidMap) {
        this.affiliateAdminOrgVidMap = affiliateAdminOrgVidMap;
    }

    public Map<String, Object> getExtraQueryNormalFieldAndValueMap() {
        return extraQueryNormalFieldAndValueMap;
    }

    public void setExtraQueryNormalFieldAndValueMap(Map<String, Object> extraQueryNormalFieldAndValueMap) {
        this.extraQueryNormalFieldAndValueMap = extraQueryNormalFieldAndValueMap;
    }
}
