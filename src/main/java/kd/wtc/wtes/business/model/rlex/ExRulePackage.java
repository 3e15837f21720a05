/*
 * One version of an exception rule (wtp_exrule): the exception configs it runs (each a version
 * series) and its supplementary item-to-exception-type mappings.
 */
package kd.wtc.wtes.business.model.rlex;

import java.util.List;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class ExRulePackage extends AbstractTimeSeqVersion {

    private static final long serialVersionUID = 6209458322370913180L;

    private final List<TimeSeqAvailableBo<ExConfig>> configList;

    private final List<ExRuleEntry> entryPackageList;

    public ExRulePackage(TimeSeqInfo timeSeqInfo, List<TimeSeqAvailableBo<ExConfig>> configList,
                         List<ExRuleEntry> entryPackageList) {
        super(timeSeqInfo);
        this.configList = configList;
        this.entryPackageList = entryPackageList;
    }

    public List<TimeSeqAvailableBo<ExConfig>> getConfigList() {
        return configList;
    }

    public List<ExRuleEntry> getEntryPackageList() {
        return entryPackageList;
    }
}
