/*
 * Builds the DataPackageStd that carries one attendance subject's chain result. It copies the
 * subject's identity, chain date, request version, result status, result data nodes, phase results
 * and scheme identity from the executor, then adds two optional executor variables. Next it takes
 * the subject's date range and lock date, and finally the attendance period found from the init
 * parameters for the subject's person and the chain date.
 */
package kd.wtc.wtes.business.std.chain;

import java.util.List;
import java.util.Optional;

import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtes.business.core.chain.TieChainExecutorDefault;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.rlva.VaRulePackage;
import kd.wtc.wtes.business.std.datanode.DataPackageStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;

/**
 * @description 职责链的实现
 * ClassName TieChainExecutorStd
 */
public class TieChainExecutorStd extends TieChainExecutorDefault<TieDataNodeStd> {

    @Override
    public DataPackageStd makeDataPackage() {
        DataPackageStd dataPackageStd = new DataPackageStd();
        dataPackageStd.setAttPersonId(this.getAttSubjectEntry().getAttPersonId());
        dataPackageStd.setAttFileBoId(this.getAttSubjectEntry().getAttFileBoid());
        dataPackageStd.setChainDate(this.getChainDate());
        dataPackageStd.setVersion(this.getTieRequest().getVersion());

        dataPackageStd.setResultStatus(getResultStatus());
        dataPackageStd.setDataNodes(this.getResultDataNodes());
        dataPackageStd.setPhaseDataResults(this.getPhaseDataResults());
        dataPackageStd.setTieSchemeIdentity(this.getSchemeIdentity());

        // Absent executor variables leave null in the package rather than failing.
        List<AttItemInstance> attIncrDecrList = (List<AttItemInstance>)this.getExecutorVariable().get("INCR_DECR_ATT_ITEMS");
        dataPackageStd.setAttIncrDecrList(attIncrDecrList);

        VaRulePackage vaRulePackage = (VaRulePackage)this.getExecutorVariable().get("WTES_VA_RULE_PARAM");
        dataPackageStd.setVaRule(vaRulePackage);

        dataPackageStd.setStartDate(this.getAttSubjectEntry().getStartDate());
        dataPackageStd.setEndDate(this.getAttSubjectEntry().getEndDate());
        // The subject's attendance file must be present, because its lock date is read without a
        // null check.
        dataPackageStd.setLockTo(this.getAttSubjectEntry().getAttFileBo().getLockTo());

        // 携带考勤项目实体
        dataPackageStd.setAttSubjectEntry(this.getAttSubjectEntry());
        // 处理考勤项目关联的考勤期间数据
        setAttPeriodIntoDataPackage(dataPackageStd);

        return dataPackageStd;
    }

    /***
     * 处理考勤项目关联的周期数据
     * @param dataPackageStd 待填充的数据包
     */
    private void setAttPeriodIntoDataPackage(DataPackageStd dataPackageStd) {
        // 0 marks "no period". When "ATT_PERIOD" is absent or no period matches, the other period
        // fields stay unset.
        dataPackageStd.setAttPeriodId(0L);
        AttPeriodTable attPeriodTable = (AttPeriodTable) this.getInitParams().get("ATT_PERIOD");
        if (attPeriodTable != null) {
            // The lookup is by person ID and this executor's chain date. The same chain date is
            // also written into the package.
            Optional<PerAttPeriod> perAttPeriod = attPeriodTable.getPerAttPeriodByAttPersonIdAndDate(
                this.getAttSubjectEntry().getAttPersonId(), this.getChainDate());
            if (perAttPeriod.isPresent()) {
                // All five period values come from the same PerAttPeriod, so they always describe
                // one period.
                dataPackageStd.setAttPeriodId(perAttPeriod.get().getAttPeriodId());
                // 周期的起止日期
                dataPackageStd.setPerAttBeginDate(perAttPeriod.get().getPerAttBeginDate());
                dataPackageStd.setPerAttEndDate(perAttPeriod.get().getPerAttEndDate());
                // 考勤周期实体的ID和主键
                dataPackageStd.setPerAttPeriodId(perAttPeriod.get().getId());
                dataPackageStd.setPerAttPeriodPK(perAttPeriod.get().getPrimaryId());
            }
        }
    }
}
