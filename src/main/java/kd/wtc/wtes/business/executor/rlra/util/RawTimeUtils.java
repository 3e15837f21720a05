/*
 * Builds the raw time pairs of one person on the chain date: the day's roster, logic cards and
 * bills are split into time buckets by the pair-time splitter below, which reads each required
 * punch pair of the shift as its supposed points and the effective punches matched to them, and
 * the shift's breaks as rest points; each bucket is numbered by the shift session it lies in.
 * Also tells whether the chain date is a begin date (the first day of the person's period).
 */
package kd.wtc.wtes.business.executor.rlra.util;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import kd.wtc.wtbs.common.enums.AttModeEnum;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.executor.rlra.pairtime.core.AbstractSplitTimeBucket;
import kd.wtc.wtes.business.executor.rlra.pairtime.core.RawPara;
import kd.wtc.wtes.business.init.LogicCardData;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.LogicCard;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftSession;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.pairtime.AbstractCardPoint;
import kd.wtc.wtes.common.pairtime.PairTimeSplitWrapper;
import kd.wtc.wtes.common.pairtime.SourceCode;

public final class RawTimeUtils {

    private static final PairTimeSplitter SPLITTER = new PairTimeSplitter();

    private RawTimeUtils() {
    }

    /**
     * True when the chain date is the begin date of the person's attendance period. The date is
     * read from the data package, since a bill context moves its own chain date by this answer.
     */
    public static boolean isBeginDate(TieContextStd context) {
        LocalDate chainDate = context.getDataPackage().getChainDate();
        AttPeriodTable attPeriodTable = ContextUtil.getAttPeriodTable(context);
        Optional<PerAttPeriod> period = attPeriodTable.getPerAttPeriodByAttPersonIdAndDate(context.getAttPersonId(),
                WTCDateUtils.toDate(chainDate));
        return period.isPresent() && period.get().getPerAttBeginDate() != null
                && chainDate.equals(WTCDateUtils.toLocalDate(period.get().getPerAttBeginDate()));
    }

    /**
     * The time buckets of the chain date in time order; empty without a roster or shift.
     */
    public static List<TimeBucket> rawTimeCal(TieContextStd context) {
        LocalDate chainDate = context.getChainDate();
        Roster roster = ContextUtil.getCurrentShiftTable(context).getRoster(chainDate);
        if (roster == null || roster.getShiftSpec() == null) {
            return new ArrayList<>();
        }
        LogicCardData logicCardData = ContextUtil.getLogicCardData(context);
        List<LogicCard> logicCards = logicCardData == null ? null
                : logicCardData.getByAttPersonIdAndDate(context.getAttPersonId(), chainDate);
        AttFileModel attFileModel = ContextUtil.getAttFile(context, chainDate);
        AttModeEnum attMode = attFileModel == null ? null : attFileModel.getAttMode(chainDate);
        RawPara para = new RawPara(WTCDateUtils.toDate(chainDate, context.getZoneId()), roster,
                logicCards == null ? Collections.emptyList() : logicCards, attMode);
        return new ArrayList<>(SPLITTER.calculate(context, para));
    }

    /**
     * Splits a day by its punch pairs: a pair with both punches gives its supposed points
     * (types 19/21/22 and 20/23/24) and the punches placed against the pair; a pair missing a
     * punch gives the absence points (2/3/25 and 10/11/26) and any punch it has (35-40).
     */
    private static final class PairTimeSplitter extends AbstractSplitTimeBucket {

        /**
         * A bucket the shift periods gave no seq id gets the number (from 1) of the shift session
         * it starts in, or 0 when it lies outside every session.
         */
        @Override
        protected void afterCalculate(List<TimeBucket> timeBuckets, RawPara para) {
            List<ShiftSession> sessions = para.roster.getShiftSpec().getShiftSessions();
            LocalDate rosterDate = para.roster.getRosterDate();
            for (TimeBucket timeBucket : timeBuckets) {
                if (timeBucket.getShiftTimeBucketSeqId() == null) {
                    long seq = 0L;
                    for (int i = 0; sessions != null && i < sessions.size() && timeBucket.getStartTime() != null; i++) {
                        ShiftSession session = sessions.get(i);
                        if (!timeBucket.getStartTime().isBefore(session.getAbsoluteShiftStartDate(rosterDate))
                                && timeBucket.getStartTime().isBefore(session.getAbsoluteShiftEndDate(rosterDate))) {
                            seq = i + 1L;
                            break;
                        }
                    }
                    timeBucket.toBuilder().shiftTimeBucketSeqId(seq);
                }
            }
        }

        /**
         * Each break of the shift cuts the day: a rest start (14) and a rest end (15) point.
         */
        @Override
        protected void addShiftAndNonDutyCardPoint(List<AbstractCardPoint> cardPointList, RawPara rawPara,
                                                   TieContextStd context) {
            List<ShiftSession> breaks = rawPara.roster.getShiftSpec().getBreakSessions();
            LocalDate rosterDate = rawPara.roster.getRosterDate();
            for (ShiftSession session : breaks == null ? Collections.<ShiftSession>emptyList() : breaks) {
                cardPointList.add(new AbstractCardPoint(14,
                        WTCDateUtils.toDate(session.getAbsoluteShiftStartDate(rosterDate), context.getZoneId()), SourceCode.SHIFT));
                cardPointList.add(new AbstractCardPoint(15,
                        WTCDateUtils.toDate(session.getAbsoluteShiftEndDate(rosterDate), context.getZoneId()), SourceCode.SHIFT));
            }
        }

        @Override
        protected void addCardPointCustom(PairTimeSplitWrapper wrapper, List<AbstractCardPoint> cardPointList,
                                          RawPara rawPara) {
            if (wrapper.getTimePointStart() != null && wrapper.getTimePointEnd() != null) {
                cardPointList.addAll(dealNormal(wrapper, rawPara));
            } else {
                cardPointList.addAll(dealAbsent(wrapper, rawPara));
            }
        }

        @Override
        protected List<AbstractCardPoint> getCardPointList(PairTimeSplitWrapper wrapper, RawPara rawPara) {
            List<AbstractCardPoint> points = new ArrayList<>(4);
            Date supposedStart = wrapper.getCardPointSupposedStart();
            Date supposedEnd = wrapper.getCardPointSupposedEnd();
            Date start = wrapper.getTimePointStart();
            Date end = wrapper.getTimePointEnd();
            points.add(new AbstractCardPoint(getSupposedPointType(supposedStart, start, 1), supposedStart, SourceCode.EFFECT_CARD));
            if (supposedEnd != null) {
                points.add(new AbstractCardPoint(getSupposedPointType(supposedEnd, end, 2), supposedEnd, SourceCode.EFFECT_CARD));
                if (start.getTime() != supposedStart.getTime()) {
                    points.add(new AbstractCardPoint(getPointType(start, wrapper, 1), start, SourceCode.EFFECT_CARD));
                }
                if (end.getTime() != supposedEnd.getTime()) {
                    points.add(new AbstractCardPoint(getPointType(end, wrapper, 2), end, SourceCode.EFFECT_CARD));
                }
            }
            return points;
        }

        @Override
        protected List<AbstractCardPoint> getCardPointListOfAbsent(PairTimeSplitWrapper wrapper, RawPara rawPara) {
            List<AbstractCardPoint> points = new ArrayList<>(4);
            Date supposedStart = wrapper.getCardPointSupposedStart();
            Date supposedEnd = wrapper.getCardPointSupposedEnd();
            Date start = wrapper.getTimePointStart();
            Date end = wrapper.getTimePointEnd();
            points.add(new AbstractCardPoint(getSupposedPointTypeOfAbsent(start, end, 1), supposedStart, SourceCode.EFFECT_CARD));
            if (start != null) {
                points.add(new AbstractCardPoint(getPointTypeOfAbsent(start, supposedStart, 1), start, SourceCode.EFFECT_CARD));
            }
            if (supposedEnd != null) {
                points.add(new AbstractCardPoint(getSupposedPointTypeOfAbsent(start, end, 2), supposedEnd, SourceCode.EFFECT_CARD));
                if (end != null) {
                    points.add(new AbstractCardPoint(getPointTypeOfAbsent(end, supposedEnd, 2), end, SourceCode.EFFECT_CARD));
                }
            }
            return points;
        }

        @Override
        public void dealNonTimeBill(List<AbstractCardPoint> cardPointList, AttBillTimeBucket attBill) {
            // a bill without a time does not cut the day
        }
    }
}
