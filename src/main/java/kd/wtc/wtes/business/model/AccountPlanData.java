/*
 * Turns a flat list of scheme versions into time sequences, one per bid, and also into separate
 * total-stage and detail-stage sequences, so a caller can find the scheme for a stage on a given
 * date. of groups the versions by bid, listTimeSeqBo builds the sequences, and builtTieScheme
 * splits each version's phases at its first non-deleted PD_1100_S phase. The date lookups take the
 * first sequence in the total or detail list that holds a version on that date.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;
import kd.wtc.wtbs.common.predata.wtp.PreDataAccountStageType;
import kd.wtc.wtes.business.core.scheme.DecisionConfig;
import kd.wtc.wtes.business.core.scheme.TiePhaseConfig;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.common.lang.NotNull;
import kd.wtc.wtes.common.util.CollectionUtils;

public class AccountPlanData {

    /**
     * Every bid's versions, unsplit; this includes versions that yield neither a total nor a
     * detail variant.
     */
    private List<TimeSeqBo<TieScheme>> btbId2List;

    private List<TimeSeqBo<TieScheme>> detail2List;

    /**
     * A bid is added to the detail or total list only when at least one of its versions produced
     * phases for that stage.
     */
    private List<TimeSeqBo<TieScheme>> total2List;



    /**
     * Instances come only from of; with empty input all three lists stay null.
     */
    private AccountPlanData() {
    }

    public static AccountPlanData of(List<TieScheme> tieSchemeList) {
        AccountPlanData btbData = new AccountPlanData();
        if (CollectionUtils.isEmpty(tieSchemeList)) {
            return btbData;
        }
        // Collectors.groupingBy rejects a null key, so a version with a null bid fails here.
        Map<Long, List<TieScheme>> bo2His = tieSchemeList.stream().collect(Collectors.groupingBy(TimeSeqVersion::getBid));

        List<TimeSeqBo<TieScheme>> tieSchemeBoList = new ArrayList<>(bo2His.size());
        List<TimeSeqBo<TieScheme>> tieSchemeDetialBoList = new ArrayList<>(bo2His.size());
        List<TimeSeqBo<TieScheme>> tieSchemeTatolBoList = new ArrayList<>(bo2His.size());

        listTimeSeqBo(bo2His, tieSchemeBoList, tieSchemeDetialBoList, tieSchemeTatolBoList);

        btbData.btbId2List = tieSchemeBoList;
        btbData.total2List = tieSchemeTatolBoList;
        btbData.detail2List = tieSchemeDetialBoList;
        return btbData;
    }

    /**
     * @param bo2His 按bid分组的方案版本
     */
    private static void listTimeSeqBo(Map<Long, List<TieScheme>> bo2His, List<TimeSeqBo<TieScheme>> tieSchemeBoList,
                                      List<TimeSeqBo<TieScheme>> tieSchemeDetialBoList,
                                      List<TimeSeqBo<TieScheme>> tieSchemeTatolBoList) {
        // Lists follow the iteration order of the grouping map, which is unspecified, so the order
        // of bids in them is not defined.
        bo2His.forEach((bid, tieSchemes) -> {
            TimeSeqBo<TieScheme> timeSeqBo = TimeSeqBo.ofMultiTimeSeq(tieSchemes);
            tieSchemeBoList.add(timeSeqBo);

            List<TieScheme> tieSchemeTotalBoList = new ArrayList<>(16);
            List<TieScheme> tieSchemeDetailBoList = new ArrayList<>(16);
            builtTieScheme(tieSchemes, tieSchemeTotalBoList, tieSchemeDetailBoList);
            if (!CollectionUtils.isEmpty(tieSchemeTotalBoList)) {
                tieSchemeTatolBoList.add(TimeSeqBo.ofMultiTimeSeq(tieSchemeTotalBoList));
            }
            if (!CollectionUtils.isEmpty(tieSchemeDetailBoList)) {
                tieSchemeDetialBoList.add(TimeSeqBo.ofMultiTimeSeq(tieSchemeDetailBoList));
            }
        });
    }

    /**
     * 分割阶段数据
     *
     * @param tieSchemeList        方案版本
     * @param tieSchemeTotalBoList 总阶段方案
     * @param tieSchemeDetailBoList 明细阶段方案
     */
    private static void builtTieScheme(List<TieScheme> tieSchemeList, List<TieScheme> tieSchemeTotalBoList,
                                       List<TieScheme> tieSchemeDetailBoList) {

        for (TieScheme tieScheme : tieSchemeList) {
            List<TiePhaseConfig> tieTiePhaseConfigTotalBoList = new ArrayList<>(16);
            List<TiePhaseConfig> tieTiePhaseConfigDetailBoList = new ArrayList<>(16);

            List<DecisionConfig> decisionTotalConfig = new ArrayList<>(16);
            List<DecisionConfig> decisionDetailConfig = new ArrayList<>(16);

            List<TiePhaseConfig> tiePhaseConfigList = tieScheme.getPhaseProperties();
            List<DecisionConfig> phaseDecisions = tieScheme.getPhaseDecisions();
            // A version with no phases is left out of both stages.
            if (CollectionUtils.isEmpty(tiePhaseConfigList)) {
                continue;
            }

            // C不区分总明细,全部添加到明细
            if ("C".equals(tieScheme.getAccountType())) {
                for (TiePhaseConfig tiePhaseConfig : tiePhaseConfigList) {
                    int phaseIndex = tiePhaseConfig.getIndex();
                    tieTiePhaseConfigDetailBoList.add(tiePhaseConfig);
                    // Decisions are looked up by the phase's index, so phaseDecisions needs an
                    // entry at every phase index, or get throws IndexOutOfBoundsException.
                    decisionDetailConfig.add(phaseDecisions.get(phaseIndex));
                }
                if (!CollectionUtils.isEmpty(tieTiePhaseConfigDetailBoList)) {
                    tieSchemeDetailBoList.add(getTieScheme(tieScheme, tieTiePhaseConfigDetailBoList, decisionDetailConfig));
                }
                continue;
            }
            // The split point is the index of the first non-deleted PD_1100_S phase in list order;
            // a version without one is dropped from both stages.
            Integer Index = tiePhaseConfigList.stream().filter(ob -> (ob.getPhaseTypeId() == PreDataAccountStageType.PD_1100_S.longValue()) && !ob.getDelete())
                    .map(TiePhaseConfig::getIndex).findFirst().orElse(null);
            if (Index == null) {
                continue;
            }

            for (TiePhaseConfig tiePhaseConfig : tiePhaseConfigList) {
                int phaseIndex = tiePhaseConfig.getIndex();

                // For example, phases with indexes 0, 1, 2 and 3 and a split at 2 put 0 and 1 in
                // detail and 2 and 3 in total. Deleted phases are not filtered out here; they are
                // sorted by index like any other.
                if ((null != Index) && phaseIndex >= Index) {
                    tieTiePhaseConfigTotalBoList.add(tiePhaseConfig);
                    decisionTotalConfig.add(phaseDecisions.get(phaseIndex));
                } else {

                    tieTiePhaseConfigDetailBoList.add(tiePhaseConfig);
                    decisionDetailConfig.add(phaseDecisions.get(phaseIndex));
                }
            }
            if (!CollectionUtils.isEmpty(tieTiePhaseConfigTotalBoList)) {
                tieSchemeTotalBoList.add(getTieScheme(tieScheme, tieTiePhaseConfigTotalBoList, decisionTotalConfig));
            }
            if (!CollectionUtils.isEmpty(tieTiePhaseConfigDetailBoList)) {
                tieSchemeDetailBoList.add(getTieScheme(tieScheme, tieTiePhaseConfigDetailBoList, decisionDetailConfig));
            }
        }
    }

    /**
     * Copies only the time-sequence info, so each split variant keeps the source version's
     * validity span.
     */
    private static TieScheme getTieScheme(TieScheme tieScheme, List<TiePhaseConfig> tiePhaseConfigList, List<DecisionConfig> phaseDecisions) {
        return TieScheme.withTimeSeq(tieScheme.getTimeSeqInfo()).phaseDecisions(phaseDecisions)
                .phaseProperties(tiePhaseConfigList).build();
    }

    /**
     * When several bids hold a version on inDate, the first in list order wins; a null list or no
     * match gives TimeSeqBo.empty().
     */
    private TimeSeqBo<TieScheme> getTimeSeqBoByinDate(LocalDate inDate, List<TimeSeqBo<TieScheme>> spliteTimeSeqBo) {
        if (spliteTimeSeqBo == null) {
            return TimeSeqBo.empty();
        }
        for (TimeSeqBo<TieScheme> timeSeqBo : spliteTimeSeqBo) {
            TieScheme tieScheme = timeSeqBo.getVersionByDate(inDate);
            if (tieScheme == null) continue;
            return timeSeqBo;
        }
        return TimeSeqBo.empty();
    }

    @NotNull
    public TieScheme getTieSchemeByTotalAndDate(LocalDate inDate) {
        // Used for the total stage; if no sequence matches, the version is read from
        // TimeSeqBo.empty().
        TimeSeqBo<TieScheme> timeSeqBo = getTimeSeqBoByinDate(inDate, total2List);
        return timeSeqBo.getVersionByDate(inDate);
    }

    @NotNull
    public TieScheme getTieSchemeByDetailAndDate(LocalDate inDate) {
        TimeSeqBo<TieScheme> timeSeqBo = getTimeSeqBoByinDate(inDate, detail2List);
        return timeSeqBo.getVersionByDate(inDate);
    }

    /**
     * Returns the internal list itself, which is null when of received no schemes.
     */
    public List<TimeSeqBo<TieScheme>> getBtbId2List() {
        return btbId2List;
    }
}
