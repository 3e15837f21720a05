/*
 * What the quota record router hands to storage for one chain package: the quota records, the
 * package info and, when evaluation detail is saved, the account plan JSON tree.
 */
package kd.wtc.wtes.business.quota.storage;

import java.util.List;

import kd.wtc.wtbs.common.model.jsondto.QuotaAccountPlanJsonDto;
import kd.wtc.wtes.business.quota.model.QuotaAttRecordModel;
import kd.wtc.wtes.business.quota.model.QuotaDataPackageInfo;

public class QuotaRecordAndPackageWrapper {

    private final List<QuotaAttRecordModel> list;

    private final QuotaDataPackageInfo packageInfo;

    private final QuotaAccountPlanJsonDto accountPlanJsonDto;

    public QuotaRecordAndPackageWrapper(List<QuotaAttRecordModel> list, QuotaDataPackageInfo packageInfo,
                                        QuotaAccountPlanJsonDto accountPlanJsonDto) {
        this.list = list;
        this.packageInfo = packageInfo;
        this.accountPlanJsonDto = accountPlanJsonDto;
    }

    public List<QuotaAttRecordModel> getList() {
        return list;
    }

    public QuotaDataPackageInfo getPackageInfo() {
        return packageInfo;
    }

    public QuotaAccountPlanJsonDto getAccountPlanJsonDto() {
        return accountPlanJsonDto;
    }
}
