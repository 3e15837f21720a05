/*
 * Standard chain executor that builds the data package for a chain run. It copies the executor's
 * current chain state and the subject's date range into a new QuotaDataPackageStd, then adds the
 * person's attendance period for the chain date when one can be found.
 */
package kd.wtc.wtes.business.quota.std;

import java.util.Optional;

import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.quota.chain.QuotaChainExecutorDefault;

/**
 * 流水线执行器
 *
 */
public class QuotaChainExecutorStd extends QuotaChainExecutorDefault<QuotaDataNodeStd> {

    @Override
    public QuotaDataPackageStd makeDataPackage() {
        QuotaDataPackageStd dataPackageStd = new QuotaDataPackageStd();
        dataPackageStd.setAttPersonId(getAttSubjectEntry().getEmployeeId());
        dataPackageStd.setCircleRestVo(getCircleRestVo());
        dataPackageStd.setQuotaTypeId(getQoutaTypeId());
        dataPackageStd.setChainDate(getChainDate());
        dataPackageStd.setVersion(getQuotaRequest().getVersion());
        dataPackageStd.setResultStatus(getResultStatus());
        dataPackageStd.setDataNodes(getResultDataNodes());
        dataPackageStd.setPhaseDataResults(getPhaseDataResults());
        dataPackageStd.setTieSchemeIdentity(getSchemeIdentity());
        // The subject's Date bounds are converted to LocalDate, so the package holds plain
        // calendar dates rather than instants.
        dataPackageStd.setStartDate(WTCDateUtils.toLocalDate(getAttSubjectEntry().getStartDate()));
        dataPackageStd.setEndDate(WTCDateUtils.toLocalDate(getAttSubjectEntry().getEndDate()));
        setAttPeriodIntoDataPackage(dataPackageStd);
        return dataPackageStd;
    }

    private void setAttPeriodIntoDataPackage(QuotaDataPackageStd dataPackageStd) {
        // Zero is written first so the package always carries a period id. It stays zero when the
        // init params hold no table under ATT_PERIOD or when the table has no period for this
        // person on the chain date; in those cases the per-period begin date, end date and id stay
        // unset.
        dataPackageStd.setAttPeriodId(0L);
        AttPeriodTable attPeriodTable = (AttPeriodTable) getInitParams().get("ATT_PERIOD");
        if (attPeriodTable != null) {
            // The lookup uses both employee id and chain date, so a chain date outside every
            // period of the person gives an empty Optional.
            Optional<PerAttPeriod> perAttPeriod = attPeriodTable.getPerAttPeriodByAttPersonIdAndDate(getAttSubjectEntry().getEmployeeId(), getChainDate());
            if (perAttPeriod.isPresent()) {
                dataPackageStd.setAttPeriodId(perAttPeriod.get().getAttPeriodId());
                dataPackageStd.setPerAttBeginDate(perAttPeriod.get().getPerAttBeginDate());
                dataPackageStd.setPerAttEndDate(perAttPeriod.get().getPerAttEndDate());
                dataPackageStd.setPerAttPeriodId(perAttPeriod.get().getId());
            }
        }
    }
}
