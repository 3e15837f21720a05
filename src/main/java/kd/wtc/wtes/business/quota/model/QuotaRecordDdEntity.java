/*
 * The rows one quota package becomes in storage: the current quota detail rows and their
 * history rows.
 */
package kd.wtc.wtes.business.quota.model;

import java.util.ArrayList;
import java.util.List;
import kd.bos.dataentity.entity.DynamicObject;

public class QuotaRecordDdEntity {

    private final List<DynamicObject> detailObjList = new ArrayList<>(16);

    private final List<DynamicObject> detailObjHisList = new ArrayList<>(16);

    public void addDetailObj(DynamicObject detailObj) {
        detailObjList.add(detailObj);
    }

    public void addDetailObjHis(DynamicObject detailObjHis) {
        detailObjHisList.add(detailObjHis);
    }

    public List<DynamicObject> getDetailObjList() {
        return detailObjList;
    }

    public List<DynamicObject> getDetailObjHisList() {
        return detailObjHisList;
    }
}
