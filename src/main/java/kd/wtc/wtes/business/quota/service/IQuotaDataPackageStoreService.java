/*
 * One storage target of quota results: stores a batch of record/package wrappers, names its node
 * in the run report and cleans what an earlier run of the same version stored.
 */
package kd.wtc.wtes.business.quota.service;

import java.util.List;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.quota.storage.QuotaRecordAndPackageWrapper;

public interface IQuotaDataPackageStoreService {

    void storeBatch(List<QuotaRecordAndPackageWrapper> recordAndPackageWrapperList);

    String getServiceReportNodeName();

    void doCalDataClean(List<AttSubject> attSubjects, String version);
}
