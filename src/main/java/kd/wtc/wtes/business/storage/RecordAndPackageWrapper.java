/*
 * What the record router hands to storage for one data package: the attendance records, the
 * package info, the extended node data and, when evaluation detail is saved, the account plan
 * JSON tree.
 */
package kd.wtc.wtes.business.storage;

import java.util.List;

import kd.wtc.wtbs.common.model.jsondto.AccountPlanJsonDto;
import kd.wtc.wtes.business.model.AttRecordModel;
import kd.wtc.wtes.business.model.DataPackageInfo;
import kd.wtc.wtes.business.model.StoreExtendDataInfo;

public class RecordAndPackageWrapper {

    private final List<AttRecordModel> list;

    private final DataPackageInfo packageInfo;

    private final StoreExtendDataInfo extendDataInfo;

    private final AccountPlanJsonDto accountPlanJsonDto;

    public RecordAndPackageWrapper(List<AttRecordModel> list, DataPackageInfo packageInfo,
                                   StoreExtendDataInfo extendDataInfo, AccountPlanJsonDto accountPlanJsonDto) {
        this.list = list;
        this.packageInfo = packageInfo;
        this.extendDataInfo = extendDataInfo;
        this.accountPlanJsonDto = accountPlanJsonDto;
    }

    public List<AttRecordModel> getList() {
        return list;
    }

    public DataPackageInfo getPackageInfo() {
        return packageInfo;
    }

    public StoreExtendDataInfo getExtendDataInfo() {
        return extendDataInfo;
    }

    public AccountPlanJsonDto getAccountPlanJsonDto() {
        return accountPlanJsonDto;
    }
}
