/*
 * Connects the tie calculation's data cleanup to an extension plugin. Only the scope-map variant
 * of doCalDataClean does anything. It creates a proxy for TieCleanHisDataExtPlugin and, inside
 * invokeReplace, passes the plugin an AfterCleanHisEvent. The event maps each archive id to its
 * actual calculation start and end. Storing, deleting and the version-based cleanup are no-ops
 * here.
 */
package kd.wtc.wtes.business.storage;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.sdk.wtc.wtes.business.tie.persistent.clean.AfterCleanHisEvent;
import kd.sdk.wtc.wtes.business.tie.persistent.clean.TieCleanHisDataExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstantsEnum;
import kd.wtc.wtes.business.service.IDataPackageStoreService;

public class TieDataPackageStoreExtServiceImpl implements IDataPackageStoreService {

    @Override
    public void storeBatch(List<RecordAndPackageWrapper> recordAndPackageWrapperList) {

    }

    @Override
    public void deleteRecordByAttFileBoIdAfterErrorDate(Long attFileBoId, Date errorDate) {

    }

    @Override
    public String getServiceReportNodeName() {
        // The report node name is a localized label taken from the calc-report constants enum.
        return CalcReportConstantsEnum.EXT_STORE_TIME.loadKDString();
    }

    @Override
    public void doCalDataClean(List<AttSubject> attSubjects, String version) {

    }

    @Override
    public void doCalDataClean(List<AttSubject> attSubjects, Map<Long, Tuples.Tuple2<LocalDate, LocalDate>> actualCalScopeMap) {
        WTCPluginProxyFactory
                .create(TieCleanHisDataExtPlugin.class, "kd.sdk.wtc.wtes.business.tie.persistent.clean.TieCleanHisDataExtPlugin")
                .invokeReplace(instance -> {
                    // Converts the calculation's Tuple2 pairs to the Tuple type that the event
                    // expects. Only archive ids that appear both in the subjects' entries and in
                    // actualCalScopeMap are kept; ids with no scope are left out.
                    Map<Long, Tuple<LocalDate, LocalDate>> realCalScopeMap = Maps.newHashMapWithExpectedSize(actualCalScopeMap.size());
                    // 组装真实的计算周期
                    for (AttSubject attSubject : attSubjects) {
                        // AttSubject is iterated directly to reach its entries, each of which
                        // carries an archive id.
                        for (AttSubject.AttSubjectEntry attSubjectEntry : attSubject) {
                            Tuples.Tuple2<LocalDate, LocalDate> attFileBoCal = actualCalScopeMap.get(attSubjectEntry.getAttFileBoid());
                            if (null != attFileBoCal) {
                                realCalScopeMap.put(attSubjectEntry.getAttFileBoid(), Tuple.create(attFileBoCal.item1, attFileBoCal.item2));
                            }
                        }
                    }
                    AfterCleanHisEvent afterCleanExDataEvent = new AfterCleanHisEvent(realCalScopeMap);
                    // The plugin receives the event through its afterCleanHisDataV2 callback.
                    instance.afterCleanHisDataV2(afterCleanExDataEvent);
                });

    }

}
