/*
 * Builds the time buckets of one attendance day for one person. It gathers points on a timeline:
 * pairs of required punch points matched with logic cards, the shift and rest points that a
 * subclass adds, and the start and end points of bills. It sorts these points by time and walks
 * them once. Each gap between two different times becomes a TimeBucket builder, stamped with the
 * state left by the points before it. Several small state machines then advance on the point that
 * closes the gap. Subclasses supply the card points for each pair, the shift and non-duty points,
 * and the final processing of the bucket list.
 */
package kd.wtc.wtes.business.executor.rlra.pairtime.core;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.model.evaluation.ShiftInfoVo;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.builder.CleanableBuilder;
import kd.wtc.wtes.business.model.AbsenceBillState;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.AttBillTimeBucketData;
import kd.wtc.wtes.business.model.LogicCard;
import kd.wtc.wtes.business.model.ShiftSession;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.TravelBillState;
import kd.wtc.wtes.business.model.rlra.AttendanceBillTag;
import kd.wtc.wtes.business.model.rlra.CardExceptionTypeEnum;
import kd.wtc.wtes.business.model.rlra.ShiftTimeBucketPropertyEnum;
import kd.wtc.wtes.business.model.rlra.ShouldPunchCardSeqCounter;
import kd.wtc.wtes.business.model.rlra.TimeBucketPositionEnum;
import kd.wtc.wtes.business.model.rlra.TimeBucketPunchCardRelationEnum;
import kd.wtc.wtes.business.model.rlra.TimeSeqCounter;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.business.util.TimeBucketUtil;
import kd.wtc.wtes.common.enums.BillTimeBucketType;
import kd.wtc.wtes.common.lang.WtesBizException;
import kd.wtc.wtes.common.pairtime.AbstractCardPoint;
import kd.wtc.wtes.common.pairtime.PairTimeSplitWrapper;
import kd.wtc.wtes.common.pairtime.SourceCode;

/**
 * 生成时间段的抽象流程，核心部分
 */
public abstract class AbstractSplitTimeBucket implements NonTimeHandler {
    private static final Log LOG = LogFactory.getLog(AbstractSplitTimeBucket.class);

    protected static final Date NON_TIME_POINT = WTCDateUtils.toDate(LocalDate.of(4000, 1, 1));
    /**
     * Status values that switchTimeSeqIndex stores for on-duty and off-duty points; the value 3
     * that it stores for point type 14 has no constant here.
     */
    protected static final int ON_DUTY = 1;

    /**
     * These positions match the order of the tuple returned by switchTimeSeqIndex: item1 is the
     * on-duty status and item2 is the time sequence index.
     */
    protected static final int ONDUTYSTATUS_INDEX=0;
    protected static final int TIMESEQINDEX_INDEX=1;

    /**
     * These positions match the order of the tuple returned by switchEffectCardStatus: item1 is
     * effectCardStatus and item2 is attStatus.
     */
    protected static final int EFFECTCARDSTATUS_INDEX=0;
    protected static final int ATTSTATUS_INDEX=1;
    protected static final int OFF_DUTY = 2;
    private static final int[] TIME_SEQ_ATT = {1,2,3,4,5};
    private static final int[] TIME_SEQ_REST = {6,7,8,9};
    private static final int NON_TIME_SEQ = 0;

    /**
     * 从原始时间段到数据节点
     */
    public List<TimeBucket> calculate(TieContextStd context, RawPara para) {
        // calculate is the main path. The points come from getAllTimePoint, built on the wrappers
        // from getPairTimeSplitWrappers. Every bucket is stamped with the state in force before
        // its closing point is applied, so the state machines are always advanced after the
        // builder is filled, never before.
        List<TimeBucket.Builder> timeBucketBuilderList = new ArrayList<>(16);

        //获取到所有的时间点
        List<AbstractCardPoint> allTimePoint = getAllTimePoint(context, para, getPairTimeSplitWrappers(para, context));
        if (LOG.isDebugEnabled()) {
            LOG.debug("allTimePoint = {}",allTimePoint);
        }

        // With no points at all, the method returns at once. dealNonTimePoint and afterCalculate
        // are then never called.
        if (allTimePoint.isEmpty()) {
            return Collections.emptyList();
        }
        //首先计算所有的有色点的时间段
        AbstractCardPoint previousPoint = null;
        // Holds builders whose attStatus is still 0, so their punch-card relation cannot be
        // decided yet. getTimeBucketPunchCardRelationEnum or dealBeforeDuty sets their relation
        // later and empties the list.
        List<TimeBucket.Builder> rawTimeBucketTempList = new ArrayList<>(10);
        // The shift property starts as BEFORE_SHIFT and the bill tag as NOSTATUSTAG. Each point
        // can move them through switchShiftTimeBucketPropertyStatus and switchAttendanceBillTag.
        ShiftTimeBucketPropertyEnum shiftTimeBucketPropertyEnum = ShiftTimeBucketPropertyEnum.BEFORE_SHIFT;
        ShiftTimeBucketPropertyEnum preShiftTimeBucketPropertyEnum = null;
        AttendanceBillTag billTag = AttendanceBillTag.NOSTATUSTAG;
        // effectCardStatus follows the inline comments of doGetTimeBucketPunchCardRelationEnum: 0
        // is before on duty, 1 is after on duty, and 2 is after off duty. attStatus stays 0 until
        // the first point whose type getAttStatusNew maps to 1 to 4.
        int effectCardStatus = 0;
        int preEffectCardStatus = 0;
        int attStatus = 0;
        int onDutyStatus = 0;
        int timeSeqIndex = 0;
        // Both counters are advanced by the point that closes each bucket. The seq id written into
        // a bucket is therefore read before that point is counted.
        TimeSeqCounter timeSeqCounter = new TimeSeqCounter(context);
        ShouldPunchCardSeqCounter shouldPunchCardSeqCounter = new ShouldPunchCardSeqCounter(context);
        // This relation carries over between buckets. When attStatus is 0 the relation is not
        // recomputed, so the buffered builders first receive this carried value, which starts as
        // BEFORE_ON_DUTY.
        TimeBucketPunchCardRelationEnum timeCardRelation = TimeBucketPunchCardRelationEnum.BEFORE_ON_DUTY;
        TravelBillState travelBillState = new TravelBillState();
        AbsenceBillState absenceBillState = new AbsenceBillState();
        //处理没有时间的点
        List<TimeBucket> nonTimeBucketList = dealNonTimePoint(allTimePoint, context, para);
        // Example: points A at 08:00, B at 09:00, C at 09:00 and D at 12:00. A only sets the
        // state, because no previous point exists. B closes the bucket from 08:00 to 09:00, using
        // the state after A. C has the same time as B, so it is merged and only its state changes
        // apply. D closes the bucket from 09:00 to 12:00, using the state after B and C.
        for (int i = 0; i < allTimePoint.size(); i++) {
            AbstractCardPoint cardPoint = allTimePoint.get(i);
            // The first point always takes the else branch, because previousPoint is still null. A
            // new bucket starts only when the time changes, so a bucket of zero length is never
            // built.
            if (previousPoint != null && !previousPoint.getTimePoint().equals(cardPoint.getTimePoint())) {
                // When the closing point is of type 16 and the property before the last switch was
                // AFTER_SHIFT, this bucket is forced to AFTER_SHIFT. This holds even if the last
                // switch moved the property elsewhere. getPointType returns 16 only for a punch
                // after the supposed end of the last pair.
                if (16 == cardPoint.getPointType()
                        && ShiftTimeBucketPropertyEnum.AFTER_SHIFT == preShiftTimeBucketPropertyEnum) {
                    shiftTimeBucketPropertyEnum = ShiftTimeBucketPropertyEnum.AFTER_SHIFT;
                }

                // The position comes from the property in force for this gap, before cardPoint is
                // applied.
                TimeBucketPositionEnum timeBucketPositionEnum = shiftTimeBucketPropertyEnum.genTimeBucketPosition();
                TimeBucket.Builder rawTimeBucketBuilder = TimeBucket.builder()
                                      .startTime(WTCDateUtils.toLocalDateTime(previousPoint.getTimePoint(), context.getZoneId()))
                                      .endTime(WTCDateUtils.toLocalDateTime(cardPoint.getTimePoint(), context.getZoneId()))
                                      .shiftTimeBucketProperty(shiftTimeBucketPropertyEnum)
                        .timeBucketPosition(timeBucketPositionEnum)
                                      .attendanceBillTag(billTag)
                                      .absenceBillStateToBuilder(absenceBillState)
                                      .travelBillStateToBuilder(travelBillState)
                                      .startTimePointSourceToBuilder(previousPoint.getSource())
                                      .endTimePointSourceToBuilder(cardPoint.getSource())
                                      ;

                rawTimeBucketBuilder.shiftTimeBucketSeqId(timeSeqCounter.getTimeSeqId(shiftTimeBucketPropertyEnum));
                rawTimeBucketBuilder.shouldPunchCardSeqId(shouldPunchCardSeqCounter.getShouldPunchCardSeqId(
                        timeBucketPositionEnum));
                // 细分时间段 start
                timeCardRelation = getTimeBucketPunchCardRelationEnum(allTimePoint, rawTimeBucketTempList, rawTimeBucketBuilder,
                        shiftTimeBucketPropertyEnum, effectCardStatus, attStatus, timeCardRelation, i, cardPoint,
                        preEffectCardStatus, preShiftTimeBucketPropertyEnum, previousPoint);
                // Builders held in rawTimeBucketTempList also receive this relation now.
                // dealTempList overwrites it later with the relation worked out from the previous
                // point's state.
                rawTimeBucketBuilder.timeBucketPunchCardRelation(timeCardRelation);
                CardExceptionTypeEnum cardExceptionTypeEnum = timeCardRelation.genCardExceptionType();
                rawTimeBucketBuilder.cardExceptionType(cardExceptionTypeEnum);
                // 细分时间段 end
                //==================其他属性 start
                setOtherAttr(rawTimeBucketBuilder,para);
                // Each bill state checks the builder just formed and is told whether this point is
                // the last one in the list. The merge branch below passes null because no bucket
                // is built there.
                absenceBillState.checkBillState(rawTimeBucketBuilder,i == allTimePoint.size()-1);
                travelBillState.checkBillState(rawTimeBucketBuilder,i == allTimePoint.size()-1);
                //==================其他属性 end

                preShiftTimeBucketPropertyEnum = shiftTimeBucketPropertyEnum;
                // The transitions run in this fixed order: shift property, bill tag, on-duty
                // index, the two seq counters, then the effect and attendance status. The pre*
                // values are saved first, because buffered buckets are later resolved against the
                // state that was in force before this point.
                shiftTimeBucketPropertyEnum = shiftTimeBucketPropertyEnum.switchShiftTimeBucketPropertyStatus(cardPoint,
                        para.roster.getShiftSpec().getOffNonPlan());
                billTag = billTag.switchAttendanceBillTag(cardPoint);
                // onDutyStatus and timeSeqIndex are only carried from point to point inside this
                // method and are not written into any bucket here.
                Tuple<Integer, Integer> stateAndIndex = switchTimeSeqIndex(cardPoint,onDutyStatus,timeSeqIndex);
                onDutyStatus = stateAndIndex.item1;
                timeSeqIndex = stateAndIndex.item2;
                timeSeqCounter.switchTimeSeqIndex(cardPoint);
                shouldPunchCardSeqCounter.switchShouldPunchCardSeqIndex(cardPoint);
                // preEffectCardStatus keeps the value from before this point.
                // getTimeBucketPunchCardRelationEnum uses it to resolve buckets that were buffered
                // while attStatus was still 0.
                Tuple<Integer,Integer> status = switchEffectCardStatus(effectCardStatus,attStatus,cardPoint);
                preEffectCardStatus = effectCardStatus;
                effectCardStatus = status.item1;
                attStatus = status.item2;

                // The closing point becomes the start point of the next bucket.
                previousPoint = cardPoint;
                timeBucketBuilderList.add(rawTimeBucketBuilder);
            }else {
                //时间点相同 合并点
                if (previousPoint != null) {
                    // merge joins cardPoint into the earlier point. Even so, cardPoint itself
                    // becomes previousPoint below, so the next bucket takes its start source from
                    // the later of the points that share a time.
                    previousPoint.merge(cardPoint);
                }
                preShiftTimeBucketPropertyEnum = shiftTimeBucketPropertyEnum;
                // The same transitions as in the other branch run here. A group of points that
                // share a time therefore acts on the state one point after another, in list order.
                // That order is the order in which getAllTimePoint added them.
                shiftTimeBucketPropertyEnum = shiftTimeBucketPropertyEnum.switchShiftTimeBucketPropertyStatus(cardPoint,
                        para.roster.getShiftSpec().getOffNonPlan());
                billTag = billTag.switchAttendanceBillTag(cardPoint);
                Tuple<Integer, Integer> stateAndIndex = switchTimeSeqIndex(cardPoint,onDutyStatus,timeSeqIndex);
                onDutyStatus = stateAndIndex.item1;
                timeSeqIndex = stateAndIndex.item2;
                timeSeqCounter.switchTimeSeqIndex(cardPoint);
                shouldPunchCardSeqCounter.switchShouldPunchCardSeqIndex(cardPoint);
                Tuple<Integer,Integer> status = switchEffectCardStatus(effectCardStatus,attStatus,cardPoint);
                preEffectCardStatus = effectCardStatus;
                effectCardStatus = status.item1;
                attStatus = status.item2;
                previousPoint = cardPoint;
                // A null builder is passed because a merged point closes no bucket, but the bill
                // states still see the point and the last-point flag.
                absenceBillState.checkBillState(null,i == allTimePoint.size()-1);
                travelBillState.checkBillState(null,i == allTimePoint.size()-1);
                // A merged point can raise attStatus from 0. This lets buffered buckets be
                // resolved at once in the BEFORE_ON_DUTY case, without waiting for the next
                // bucket.
                dealBeforeDuty(rawTimeBucketTempList, effectCardStatus, attStatus);
            }
        }



        // The timed buckets come first in list order, then the buckets from dealNonTimePoint.
        // afterCalculate receives this combined list and can change it.
        List<TimeBucket> timeBuckets = buildForRaw(timeBucketBuilderList);
        timeBuckets.addAll(nonTimeBucketList);

        afterCalculate(timeBuckets,para);
        return timeBuckets;
    }

    /**
     * Subclass hook that runs last on the full bucket list. It runs only when at least one point
     * exists.
     */
    protected abstract void afterCalculate(List<TimeBucket> timeBuckets,RawPara para);

    /**
     * The default adds no buckets for points without a time. It is called before the loop, with
     * the full sorted list, which ends with the points whose time is null.
     */
    protected List<TimeBucket> dealNonTimePoint(List<AbstractCardPoint> allTimePoint,
        TieContextStd context, RawPara para) {
        return Collections.emptyList();
    }

    /**
     * Each builder is turned into a TimeBucket with buildForRaw, keeping the order of the points.
     */
    protected List<TimeBucket> buildForRaw(List<TimeBucket.Builder> timeBucketBuilderList) {
        return timeBucketBuilderList.stream()
                .map(TimeBucket.Builder::buildForRaw)
                .collect(Collectors.toList());
    }

    /**
     * Works out the punch-card relation for the bucket just formed. When attStatus is still 0, the
     * bucket is only buffered and the relation passed in comes back unchanged.
     */
    private TimeBucketPunchCardRelationEnum getTimeBucketPunchCardRelationEnum(
            List<AbstractCardPoint> allTimePoint, List<TimeBucket.Builder> rawTimeBucketTempList,
            TimeBucket.Builder rawTimeBucketBuilder,
            ShiftTimeBucketPropertyEnum shiftTimeBucketPropertyEnum, int effectCardStatus,
            int attStatus, TimeBucketPunchCardRelationEnum timeCardRelation, int index,
            AbstractCardPoint cardPoint,
            int preEffectCardStatus, ShiftTimeBucketPropertyEnum preShiftTimeBucketPropertyEnum, AbstractCardPoint previousPoint) {
        if(attStatus == 0) {
            //考勤状态尚未确定，先暂存，待状态确定后统一设置
            rawTimeBucketTempList.add(rawTimeBucketBuilder);
        } else {
            // The relation for the current bucket uses the current state, together with the index
            // and the closing point, so that continueToConfirm can look ahead from here.
            timeCardRelation = doGetTimeBucketPunchCardRelationEnum(allTimePoint, shiftTimeBucketPropertyEnum, effectCardStatus, 
                    attStatus, timeCardRelation, index,cardPoint);
            // Buffered buckets lie before the point that set attStatus. Their relation is computed
            // from the previous shift property, the previous effect status and previousPoint, with
            // the current attStatus, then written into every buffered builder.
            if(!rawTimeBucketTempList.isEmpty()) {
                //暂存的时间段按上一个点的状态计算
                TimeBucketPunchCardRelationEnum preTimeCardRelation =
                        doGetTimeBucketPunchCardRelationEnum(allTimePoint, preShiftTimeBucketPropertyEnum, preEffectCardStatus, 
                        attStatus, timeCardRelation, index, previousPoint);
                dealTempList(rawTimeBucketTempList, preTimeCardRelation);
            }
        }
        return timeCardRelation;
    }

    private void dealBeforeDuty(List<TimeBucket.Builder> rawTimeBucketTempList,
        int effectCardStatus, int attStatus) {
        // This runs only after a merged point. It does nothing while attStatus is 0 or the buffer
        // is empty.
        if(attStatus!=0 && !rawTimeBucketTempList.isEmpty()) {
            //到了这里 attstatus 已经不为0了
            TimeBucket.Builder builder =  rawTimeBucketTempList.get(0);
            TimeBucketPunchCardRelationEnum timeBucketPunchCardRelation =
                builder.getTimeBucketPunchCardRelation();
            // The check looks only at the first buffered builder. If it holds BEFORE_ON_DUTY and
            // both statuses are now 1, all buffered builders are set to BEFORE_ON_DUTY and the
            // buffer is cleared. Any other case leaves them buffered until the next bucket is
            // built.
            if(timeBucketPunchCardRelation==TimeBucketPunchCardRelationEnum.BEFORE_ON_DUTY &&
                attStatus==1 &&
                effectCardStatus==1) {
                dealTempList(rawTimeBucketTempList,timeBucketPunchCardRelation);
            }
        }else {
            return;
        }
    }

    private void dealTempList(List<TimeBucket.Builder> rawTimeBucketTempList,
        TimeBucketPunchCardRelationEnum timeCardRelation) {
        // Sets the same relation and its derived card exception type on every buffered builder,
        // then clears the list so they are not resolved twice.
        rawTimeBucketTempList.forEach(temp -> {
            temp.timeBucketPunchCardRelation(timeCardRelation);
            temp.cardExceptionType(timeCardRelation.genCardExceptionType());
        });
        rawTimeBucketTempList.clear();
    }

    /**
     * Maps an (attStatus, effectCardStatus) pair to a relation. Pairs with no case return the
     * relation passed in unchanged: attStatus 3 with effect 1, attStatus 4 with effect 2, and
     * attStatus 0 or above 4. Example: attStatus 2 gives NON_CARD_ABSENT for every effect status.
     */
    private TimeBucketPunchCardRelationEnum doGetTimeBucketPunchCardRelationEnum(
            List<AbstractCardPoint> allTimePoint, ShiftTimeBucketPropertyEnum shiftTimeBucketPropertyEnum,
            int effectCardStatus, int attStatus, TimeBucketPunchCardRelationEnum timeCardRelation, int index,
            AbstractCardPoint cardPoint) {
        if (attStatus == 1) {
            //上班前
            if (effectCardStatus == 0) {
                timeCardRelation = TimeBucketPunchCardRelationEnum.BEFORE_ON_DUTY;
            }
            //上班后
            else if (effectCardStatus == 1){
                timeCardRelation = TimeBucketPunchCardRelationEnum.IN_DUTY;
            }
            //下班后
            else if (effectCardStatus == 2){
                timeCardRelation = TimeBucketPunchCardRelationEnum.AFTER_OFF_DUTY;
                //休息时段需根据后续的点再确认
                if(shiftTimeBucketPropertyEnum == ShiftTimeBucketPropertyEnum.REST) {
                    int res = continueToConfirm(allTimePoint,index);
                    if(res==1) {
                        timeCardRelation = TimeBucketPunchCardRelationEnum.BEFORE_ON_DUTY_ABSENT;
                    }else if(res==2){
                        timeCardRelation = TimeBucketPunchCardRelationEnum.BEFORE_ON_DUTY;
                    }
                }
                // This check runs last, so a closing point of one of the types listed in
                // isHaveOnDutyCard turns the bucket into BEFORE_ON_DUTY even after the REST
                // look-ahead.
                if(isHaveOnDutyCard(cardPoint)) {
                    timeCardRelation = TimeBucketPunchCardRelationEnum.BEFORE_ON_DUTY;
                }
            }
        } else if (attStatus == 2) {
            //上班前
            if (effectCardStatus == 0) {
                // With attStatus 2, every effect status leads to the same relation.
                timeCardRelation = TimeBucketPunchCardRelationEnum.NON_CARD_ABSENT;
            }
            //上班后
            else if (effectCardStatus == 1) {
                timeCardRelation = TimeBucketPunchCardRelationEnum.NON_CARD_ABSENT;
            }
            //下班后
            else if (effectCardStatus == 2) {
                timeCardRelation = TimeBucketPunchCardRelationEnum.NON_CARD_ABSENT;
            }
        } else if (attStatus == 3) {
            //上班前
            if (effectCardStatus == 0) {
                // With attStatus 3, only effect statuses 0 and 2 are mapped; effect 1 keeps the
                // relation passed in.
                timeCardRelation = TimeBucketPunchCardRelationEnum.BEFORE_OFF_DUTY_ABSENT;
            }
            //下班后
            else if (effectCardStatus == 2) {
                timeCardRelation = TimeBucketPunchCardRelationEnum.AFTER_OFF_DUTY_ABSENT;
            }
        } else if(attStatus==4) {
            //上班前
            if (effectCardStatus == 0) {
                // With attStatus 4, only effect statuses 0 and 1 are mapped; effect 2 keeps the
                // relation passed in.
                timeCardRelation = TimeBucketPunchCardRelationEnum.BEFORE_ON_DUTY_ABSENT;
            }
            //上班后
            else if (effectCardStatus == 1){
                timeCardRelation = TimeBucketPunchCardRelationEnum.AFTER_ON_DUTY_ABSENT;
            }
        }
        return timeCardRelation;
    }

    private boolean isHaveOnDutyCard(AbstractCardPoint cardPoint) {
        // True for the nine listed point types. All of them except 25 are also types that
        // getEffectCardStatusNew maps to effect status 1.
        return cardPoint.getPointType() == 4 ||
                cardPoint.getPointType() == 5 ||
                cardPoint.getPointType() == 6 ||
                cardPoint.getPointType() == 19 ||
                cardPoint.getPointType() == 41 ||
                cardPoint.getPointType() == 22 ||
                cardPoint.getPointType() == 25 ||
                cardPoint.getPointType() == 36 ||
                cardPoint.getPointType() == 37;
    }

    /**
     * 根据后续的点确认当前时间段的状态
     * @return 2 后续先遇到上班相关的点；1 后续先遇到类型为25的点；0 后续先遇到类型为2、3的点或没有可确认的点
     */
    protected int continueToConfirm(List<AbstractCardPoint> allTimePoint,int index) {
        // Scans forward from the point after index and stops at the first point whose type is
        // listed. Types that are not listed are skipped. Example: if the next types are 31, 32 and
        // 25, the scan skips 31 and 32 and returns 1.
        for(int i = index+1; i<allTimePoint.size();i++) {
            AbstractCardPoint cardPoint = allTimePoint.get(i);
            int pointType = cardPoint.getPointType();
            switch (pointType) {
                case 1:
                case 4:
                case 5:
                case 6:
                case 13:
                case 19:
                case 21:
                case 22:
                case 41:return 2;
                case 2:
                case 3:return 0;
                case 25: return 1;
                default:continue;
            }
        }
        return 0;
    }

    /**
     * 切换 effectCardStatus 状态
     */
    protected Tuple<Integer,Integer> switchEffectCardStatus(int effectCardStatus, int attStatus, AbstractCardPoint cardPoint) {
        // attStatus and effectCardStatus are worked out separately from the same point type. A
        // point type that neither switch lists leaves both values as they were.
        int effectCardStatusNew = effectCardStatus;
        int attStatusNew = attStatus;
        attStatusNew = getAttStatusNew(cardPoint, attStatusNew);
        effectCardStatusNew = getEffectCardStatusNew(cardPoint, effectCardStatusNew);
        return Tuple.create(effectCardStatusNew,attStatusNew);
    }

    private int getEffectCardStatusNew(AbstractCardPoint cardPoint, int effectCardStatusNew) {
        // TimeBucketUtil.isRunNew() chooses between two mapping tables. They differ only in point
        // types 51 and 52, which getPointTypeNew can produce.
        if(TimeBucketUtil.isRunNew()) {
            return getEffectCardStatusNew_new(cardPoint, effectCardStatusNew);
        }
        return getEffectCardStatusNew_old(cardPoint, effectCardStatusNew);
    }
    private int getEffectCardStatusNew_old(AbstractCardPoint cardPoint, int effectCardStatusNew) {
        // Each listed point type sets effectCardStatus to a fixed value, following the grouping of
        // the inline comments. The exceptions are 14, 15 and 25, which depend on more than the
        // type.
        switch (cardPoint.getPointType()){
            //上班后
            case 1:
            case 4:
            case 5:
            case 6:
            case 13:
            case 19:
            case 29:
            case 35:
            case 36:
            case 37:
            case 41:
            case 48:
                effectCardStatusNew = 1;
                break;
            //上班前
            case 2:
            case 3:
            case 22:
                effectCardStatusNew = 0;
                break;
            //下班后
            case 7:
            case 8:
            case 9:
            case 12:
            case 16:
            case 20:
            case 30:
            case 38:
            case 39:
            case 40:
            case 42:
                effectCardStatusNew = 2;
                break;
            //有效卡按入卡标识切换状态
            case 14:
            case 15:
                // Types 14 and 15 change the status only when the point's source code carries the
                // EFFECT_CARD status. The status then becomes 1 for in-card tag 1 and 2 for tag 2;
                // any other tag leaves it unchanged.
                if(cardPoint.getSource().getSourceCode().hasStatus(SourceCode.EFFECT_CARD)) {
                    if(cardPoint.getInCardTag() == 1) {
                        effectCardStatusNew =  1;
                    } else if(cardPoint.getInCardTag() == 2) {
                        effectCardStatusNew =  2;
                    }
                }
                break;
            case 25:
                // Type 25 moves the status from 2 back to 0 only. From 0 or 1 it changes nothing.
                if(effectCardStatusNew==2) {
                    effectCardStatusNew = 0;
                }
                break;
            default:
        }
        return effectCardStatusNew;
    }
    private int getEffectCardStatusNew_new(AbstractCardPoint cardPoint, int effectCardStatusNew) {
        // The same table as getEffectCardStatusNew_old, except that type 52 also gives 1 and type
        // 51 also gives 2.
        switch (cardPoint.getPointType()){
            //上班后
            case 1:
            case 4:
            case 5:
            case 6:
            case 13:
            case 19:
            case 29:
            case 35:
            case 36:
            case 37:
            case 41:
            case 48:
            case 52:
                effectCardStatusNew = 1;
                break;
            //上班前
            case 2:
            case 3:
            case 22:
                effectCardStatusNew = 0;
                break;
            //下班后
            case 7:
            case 8:
            case 9:
            case 12:
            case 16:
            case 20:
            case 30:
            case 38:
            case 39:
            case 40:
            case 42:
            case 51:
                effectCardStatusNew = 2;
                break;
            //有效卡按入卡标识切换状态
            case 14:
            case 15:
                if(cardPoint.getSource().getSourceCode().hasStatus(SourceCode.EFFECT_CARD)) {
                    if(cardPoint.getInCardTag() == 1) {
                        effectCardStatusNew =  1;
                    } else if(cardPoint.getInCardTag() == 2) {
                        effectCardStatusNew =  2;
                    }
                }
                break;
            case 25:
                if(effectCardStatusNew==2) {
                    effectCardStatusNew = 0;
                }
                break;
            default:
        }
        return effectCardStatusNew;
    }

    private int getAttStatusNew(AbstractCardPoint cardPoint, int attStatusNew) {
        // This uses the same switch between the old and new tables as getEffectCardStatusNew, so
        // both statuses always follow one table together.
        if(TimeBucketUtil.isRunNew()) {
            return getAttStatusNew_new(cardPoint, attStatusNew);
        }
        return getAttStatusNew_old(cardPoint, attStatusNew);
    }
    private int getAttStatusNew_old(AbstractCardPoint cardPoint, int attStatusNew) {
        // attStatus moves to 1, 3, 2 or 4 according to the point type. Types that are not listed,
        // such as 14, 15 and the bill types 27 to 34, keep the current value. A point can
        // therefore leave attStatus at 0.
        switch (cardPoint.getPointType()){
            case 1:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 12:
            case 13:
            case 16:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 29:
            case 30:
                attStatusNew = 1;
                break;
            case 2:
            case 38:
            case 39:
            case 40:
                attStatusNew = 3;
                break;
            case 3:
            case 11:
                attStatusNew = 2;
                break;
            case 25:
            case 35:
            case 36:
            case 37:
            case 48:
                attStatusNew = 4;
                break;
            default:
        }
        return attStatusNew;
    }

    private int getAttStatusNew_new(AbstractCardPoint cardPoint, int attStatusNew) {
        // The same as getAttStatusNew_old, except that types 51 and 52 also set attStatus to 1.
        switch (cardPoint.getPointType()){
            case 1:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 12:
            case 13:
            case 16:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 29:
            case 30:
            case 51:
            case 52:
                attStatusNew = 1;
                break;
            case 2:
            case 38:
            case 39:
            case 40:
                attStatusNew = 3;
                break;
            case 3:
            case 11:
                attStatusNew = 2;
                break;
            case 25:
            case 35:
            case 36:
            case 37:
            case 48:
                attStatusNew = 4;
                break;
            default:
        }
        return attStatusNew;
    }

    /**
     * 切换 timeSeqIndex
     */
    protected Tuple<Integer,Integer> switchTimeSeqIndex(AbstractCardPoint cardPoint,int onDutyStatus,int timeSeqIndex) {
        // Returns a tuple of (status, index). Point types that are not listed return both values
        // unchanged.
        int statusNew = onDutyStatus;
        int timeSeqIndexNew = timeSeqIndex;
        switch (cardPoint.getPointType()){
            //上班卡点 切换上班状态
            case 2:
            case 3:
            case 19:
            case 21:
            case 22:
            case 25:
                statusNew = ON_DUTY;
                // The index resets to 0 on the first on-duty point, when the old status is 0, and
                // grows by one on every later one. Example: (0,0) becomes (1,0); after an off-duty
                // point it is (2,0); the next on-duty point gives (1,1). A second on-duty point
                // while already on duty also adds one.
                timeSeqIndexNew=onDutyStatus==0?0:timeSeqIndex+ 1;
                break;
            //下班卡点 切换下班状态
            case 10:
            case 11:
            case 20:
            case 23:
            case 24:
            case 26:
                statusNew = OFF_DUTY;
                break;
            case 14:
                // Type 14 stores status 3, and type 15 stores ON_DUTY. Neither of them moves the
                // index.
                statusNew = 3;
                break;
            case 15:
                statusNew = ON_DUTY;
                break;
            default:
        }
        return Tuple.create(statusNew,timeSeqIndexNew);
    }


    public List<AbstractCardPoint> getAllTimePoint(TieContextStd context, final RawPara para,
        List<PairTimeSplitWrapper> pairTimeSplitWrapperList) {
        // Points are added in three groups, in this order: duty card points, then shift and
        // non-duty points, then bill points. That order decides the order of points that share a
        // time after sorting.
        List<AbstractCardPoint> cardPointList = new ArrayList<>(10);
        // 增加排班和打卡点
        addShiftAndDutyCardPoint(para, pairTimeSplitWrapperList, cardPointList);
        // 增加班次的上下班/休息的概念，并且和休息点合并
        addShiftAndNonDutyCardPoint(cardPointList, para, context);
        addBillPoint(cardPointList, context, para);
        List<AbstractCardPoint> nonTimeCollect =
                cardPointList.stream().filter(cardPoint -> cardPoint.getTimePoint() == null).collect(Collectors.toList());
        List<AbstractCardPoint> timeCollect =
                cardPointList.stream().filter(cardPoint -> cardPoint.getTimePoint() != null).collect(Collectors.toList());
        // List.sort is stable, so points with equal times keep the order in which the groups added
        // them. This is the order the merge branch of calculate applies them in.
        timeCollect.sort(Comparator.comparing(AbstractCardPoint::getTimePoint));
        // Points without a time go after all timed points, in their insertion order.
        timeCollect.addAll(nonTimeCollect);
        return timeCollect;
    }

    /**
     * 检查逻辑卡上记录的班次是否与当前排班的班次相同
     * 如果不相同 则提示要重新进行取卡匹配再运行考勤核算
     */
    private void checkShiftChanged(RawPara rawPara) {
        // Compares the roster's shift id with the shift id on the first logic card only. An empty
        // list, a null id or an id of 0 skips the check.
        long shiftId = rawPara.getRoster().getShiftSpec().getId();
        List<LogicCard> logicCardDataList = rawPara.getLogicCardDataList();
        if(logicCardDataList.isEmpty()) return;
        LogicCard logicCard = logicCardDataList.get(0);
        Long shiftIdOnLogicCard = logicCard.getShiftId();
        if(shiftIdOnLogicCard==null || shiftIdOnLogicCard== 0) return;
        // The Long is unboxed here, so the two ids are compared by value and not by reference.
        if(shiftId != shiftIdOnLogicCard) {
            // The message is a localized resource with the calculation date formatted as
            // yyyy-MM-dd.
            throw new WtesBizException(ResManager.loadKDString("该考勤档案在{0}的班次信息已发生变化，请重新进行取卡匹配，再进行考勤核算。", "AbstractSplitTimeBucket_0", "wtc-wtes-business", new Object[]{ WTCDateUtils.date2Str(rawPara.caculDate, "yyyy-MM-dd")}));
        }
    }

    /**
     * 增加排班和打卡点
     */
    protected void addShiftAndDutyCardPoint(final RawPara rawPara,
         List<PairTimeSplitWrapper> pairTimeSplitWrapperList,
        List<AbstractCardPoint> cardPointList) {
        //检测班次变化
        checkShiftChanged(rawPara);
        // The first and last flags are set before addCardPointCustom runs, because getPointType
        // depends on them. With a single wrapper, both flags are true.
        for (int i = 0; i < pairTimeSplitWrapperList.size(); i++) {
            PairTimeSplitWrapper pairTimeSplitWrapper = pairTimeSplitWrapperList.get(i);
            pairTimeSplitWrapper.setFirst(i == 0);
            pairTimeSplitWrapper.setLast(i == pairTimeSplitWrapperList.size() - 1);
            addCardPointCustom(pairTimeSplitWrapper, cardPointList, rawPara);
        }
    }

    protected abstract void addShiftAndNonDutyCardPoint(List<AbstractCardPoint> cardPointList,
        final RawPara rawPara, TieContextStd context);

    protected abstract void addCardPointCustom(PairTimeSplitWrapper pairTimeSplitWrapper,
        List<AbstractCardPoint> cardPointList, final RawPara rawPara);

    protected void addBillPoint(List<AbstractCardPoint> cardPointList, TieContextStd context,
        final RawPara rawPara) {
        // Bill points are added after all card and shift points, so when times are equal they come
        // last among the timed points.
        cardPointList.addAll(dealBill(context,rawPara));
    }


    protected List<AbstractCardPoint> dealBill(TieContextStd context,RawPara rawPara) {
        // Bills for the person and the calculation date are sorted by start time, then turned into
        // points one by one.
        ShiftSpec shift = rawPara.roster.getShiftSpec();
        Date checkDay = rawPara.caculDate;
        List<AttBillTimeBucket> leaveBills = getLeaveBills(context.getAttPersonId(), checkDay, context);
        if(LOG.isDebugEnabled()) {
            LOG.debug("bills size={},day={},billIds={}", leaveBills.size(),
                    WTCDateUtils.date2Str(checkDay, "yyyy-MM-dd"),
                    leaveBills.stream().map(bill -> String.valueOf(bill.getId()))
                            .collect(Collectors.joining(",")));
        }
        //按开始时间排序
        leaveBills.sort((o1, o2) -> {
            // A bill with a null start time compares as equal to every other bill, so its position
            // after the sort follows no time rule.
            if(o1.getStartTime()!=null && o2.getStartTime()!=null)
                return o1.getStartTime().compareTo(o2.getStartTime());
            return 0;
        });
        List<AbstractCardPoint> cardPointList = new ArrayList<>(10);
        for (AttBillTimeBucket leaveBill:leaveBills) {
            doDealBill(shift, checkDay, cardPointList, leaveBill,context);
        }
        return cardPointList;
    }

    protected void doDealBill(ShiftSpec shift, Date checkDay, List<AbstractCardPoint> cardPointList,
        AttBillTimeBucket attBill,TieContextStd context) {
        // A bill without a time goes to dealNonTimeBill. A bill with a time gets a start point and
        // an end point.
        if(attBill.isNonTime()) {
            dealNonTimeBill(cardPointList,attBill);
        }else {
            dealHaveTimeBill(shift, checkDay, cardPointList, attBill,context);
        }
    }

    protected void dealHaveTimeBill(ShiftSpec shift, Date checkDay,
            List<AbstractCardPoint> cardPointList,
            AttBillTimeBucket attBill,TieContextStd context) {
        AbstractCardPoint startPoint;
        AbstractCardPoint endPoint;
        Date startDateOfBill;
        Date endDateOfBill;
        BillTimeBucketType billType = attBill.getType();
        // A BILL_MIDDLE bill uses the shift's own start and end on the calculation date in place
        // of the bill's times. Every other type, or a null type, uses the bill's start and end.
        if(billType==null || !(billType==BillTimeBucketType.BILL_MIDDLE)) {
            startDateOfBill = WTCDateUtils.toDate(attBill.getStartTime(),context.getZoneId());
            endDateOfBill = WTCDateUtils.toDate(attBill.getEndTime(),context.getZoneId());
        }else{
            startDateOfBill = WTCDateUtils.toDate(
                    shift.generateShiftStartTime(WTCDateUtils.toLocalDate(checkDay,context.getZoneId())),context.getZoneId());
            endDateOfBill= WTCDateUtils.toDate(
                    shift.generateShiftEndTime(WTCDateUtils.toLocalDate(checkDay,context.getZoneId())),context.getZoneId());
        }

        //出差单据
        if("BT".equals(attBill.getBillTypeBig())) {
            // Each of the three big bill types gets its own pair of start and end point types, all
            // with the source BILL: 33 and 34 for BT, 31 and 32 for VA, and 27 and 28 for OT.
            startPoint =
                    new AbstractCardPoint(33, startDateOfBill, SourceCode.BILL);
            endPoint = new AbstractCardPoint(34, endDateOfBill, SourceCode.BILL);
        }
        //休假单据
        else if("VA".equals(attBill.getBillTypeBig())) {
            startPoint =
                    new AbstractCardPoint(31, startDateOfBill, SourceCode.BILL);
            endPoint = new AbstractCardPoint(32, endDateOfBill, SourceCode.BILL);
        }
        //加班单据
        else if("OT".equals(attBill.getBillTypeBig())) {
            startPoint = new AbstractCardPoint(27,
                    startDateOfBill, SourceCode.BILL);
            endPoint =
                    new AbstractCardPoint(28, endDateOfBill, SourceCode.BILL);
        }else {
            // A bill of any other big type adds no points.
            return ;
        }
        long billTypeId = attBill.getBillType();
        long billId;
        // For OT the bill id is the entry's own id, while other types take getBillId. The entry id
        // is always getId, so for OT the bill id and entry id are the same.
        if("OT".equals(attBill.getBillTypeBig())) {
            billId = attBill.getId();
        }else {
            billId = attBill.getBillId();
        }
        startPoint.setBillId(billId);
        startPoint.setBillType(billTypeId);
        startPoint.setBillEntryId(attBill.getId());
        endPoint.setBillId(billId);
        endPoint.setBillType(billTypeId);
        endPoint.setBillEntryId(attBill.getId());
        cardPointList.add(startPoint);
        cardPointList.add(endPoint);
    }

    protected List<AttBillTimeBucket> getLeaveBills(long attPersonId, Date checkDay,
        TieContextStd context){
        // Bills are read from the AttBillTimeBucketData kept in the context, using the calculation
        // date converted in the context's zone.
        AttBillTimeBucketData attBillTimeBucketData = ContextUtil.getAttBillTimeBucketData(context);
        List<AttBillTimeBucket> leaveBills = attBillTimeBucketData.getBillTimeBuckets(attPersonId,WTCDateUtils.toLocalDate(checkDay,context.getZoneId()));
        return leaveBills;
    }

    protected List<PairTimeSplitWrapper> getPairTimeSplitWrappers(RawPara para, TieContextStd context) {

        List<LogicCard> logicCardDataList = para.logicCardDataList;
        // The map is sized from the list so that it holds all the logic cards without resizing at
        // the default load factor. A later card with the same supposed time replaces an earlier
        // one.
        Map<Date, LogicCard> cardPointToDataMap = new HashMap<>(logicCardDataList.size() * 4 / 3 + 1);
        for (LogicCard logicCardData : logicCardDataList) {
            cardPointToDataMap
                    .put(WTCDateUtils.toDate(logicCardData.getCardPointSupposed()), logicCardData);
        }

        //根据班次得到应打卡的点
        List<ShiftInfoVo> shiftInfoVoList = getShiftInfoVoList(para, context);

        List<PairTimeSplitWrapper> pairTimeSplitWrapperList = new ArrayList<>();
        PairTimeSplitWrapper pairTimeSplitWrapper = null;
        // Set the same on every wrapper: true when the day has any logic card at all, whether or
        // not one matches this pair.
        boolean hasEffectCardOfShift = !logicCardDataList.isEmpty();
        // Counts only required punch points, starting at 1. Odd counts open a wrapper and even
        // counts close it.
        int index = 1;

        for (ShiftInfoVo infoVo : shiftInfoVoList) {
            ShiftInfoVo shiftInfoVo = infoVo;
            // Example: sessions from 09:00 to 12:00 and from 13:00 to 18:00, all punches required,
            // give wrappers (09:00, 12:00) and (13:00, 18:00). If 13:00 does not require a punch,
            // the points 09:00, 12:00 and 18:00 give (09:00, 12:00) and a second wrapper that
            // starts at 18:00 and has no end.
            if(shiftInfoVo.getIsCardPoint()) {
                //应打卡点两两配对，偶数位为结束点
                if ((index % 2 == 0) && pairTimeSplitWrapper != null) {

                    //设置应该打卡的点之间的关系
                    pairTimeSplitWrapper.setCardPointSupposedEnd(shiftInfoVo.getAbsoluteShiftDate());
                    //设置真实的打卡点
                    pairTimeSplitWrapper.setTimePointEnd(getEffectiveCardPoint(cardPointToDataMap.get(shiftInfoVo.getAbsoluteShiftDate())));
                } else {
                    // The real punch time is null when no logic card matches the supposed time
                    // exactly. Date equality compares milliseconds.
                    pairTimeSplitWrapper = new PairTimeSplitWrapper();
                    pairTimeSplitWrapper.setHasEffectCardOfShift(hasEffectCardOfShift);
                    //设置应该打卡的点之间的关系
                    pairTimeSplitWrapper.setCardPointSupposedStart(shiftInfoVo.getAbsoluteShiftDate());
                    //设置真实的打卡点
                    pairTimeSplitWrapper.setTimePointStart(getEffectiveCardPoint(cardPointToDataMap.get(shiftInfoVo.getAbsoluteShiftDate())));
                    pairTimeSplitWrapperList.add(pairTimeSplitWrapper);
                }
                // The counter advances only for required punch points; points that are not
                // required are skipped without affecting the pairing.
                index++;
            }
        }
        return pairTimeSplitWrapperList;
    }
    protected List<ShiftInfoVo> getShiftInfoVoList(RawPara para, TieContextStd context) {
        // Each session gives two entries in session order, its start and then its end. Each entry
        // is marked by whether punching in or punching out is required, and both entries carry the
        // session's out-work type code.
        ShiftSpec shift = para.roster.getShiftSpec();
        Date checkDay = para.caculDate;
        List<ShiftInfoVo> shiftInfoVoList = new ArrayList<>(10);
        List<ShiftSession> shiftSessions = shift.getShiftSessions();
        for (ShiftSession shiftSession : shiftSessions) {

            ShiftInfoVo shiftInfoVo1 = new ShiftInfoVo();
            shiftInfoVo1.setAbsoluteShiftDate(WTCDateUtils
                    .toDate(shiftSession.getAbsoluteShiftStartDate(WTCDateUtils.toLocalDate(checkDay,context.getZoneId()))));
            shiftInfoVo1.setIsCardPoint(shiftSession.isRequiredPunchIn());
            shiftInfoVo1.setOutWorkType(shiftSession.getOutWorkType().code);
            shiftInfoVoList.add(shiftInfoVo1);

            ShiftInfoVo shiftInfoVo2 = new ShiftInfoVo();
            shiftInfoVo2.setAbsoluteShiftDate(
                    WTCDateUtils.toDate(shiftSession.getAbsoluteShiftEndDate(WTCDateUtils.toLocalDate(checkDay,context.getZoneId()))));
            shiftInfoVo2.setIsCardPoint(shiftSession.isRequiredPunchOut());
            shiftInfoVo2.setOutWorkType(shiftSession.getOutWorkType().code);
            shiftInfoVoList.add(shiftInfoVo2);
        }

        return shiftInfoVoList;
    }

    private Date getEffectiveCardPoint(LogicCard logicCardData) {
        // A missing logic card gives a null real punch point. It does not cause an error.
        if(null ==logicCardData) {
            return null;
        }
        return WTCDateUtils.toDate(logicCardData.getEffectiveCardPoint());
    }

    /**
     * 处理缺卡时的相关卡点
     */
    protected List<AbstractCardPoint> dealAbsent(final PairTimeSplitWrapper pairTimeSplitWrapper, final RawPara rawPara){
        // Delegates to getCardPointListOfAbsent. The base version of that method always throws
        // UnsupportedOperationException, so a subclass that calls dealAbsent must override it.
        return getCardPointListOfAbsent(pairTimeSplitWrapper, rawPara);
    }

    protected List<AbstractCardPoint> getCardPointListOfAbsent(
        PairTimeSplitWrapper pairTimeSplitWrapper, final RawPara rawPara) {
        throw new UnsupportedOperationException();
    }

    /**
     * 处理正常的班次
     */
    protected List<AbstractCardPoint> dealNormal(final PairTimeSplitWrapper pairTimeSplitWrapper, final RawPara rawPara){
        // Delegates to getCardPointList. The base version of that method always throws
        // UnsupportedOperationException, so a subclass that calls dealNormal must override it.
        return getCardPointList(pairTimeSplitWrapper, rawPara);
    }

    protected List<AbstractCardPoint> getCardPointList(PairTimeSplitWrapper pairTimeSplitWrapper,
        final RawPara rawPara) {
        throw new UnsupportedOperationException();
    }

    protected int getSupposedPointType(Date cardPointSupposed, Date timePoint, int tag) {
        // Classifies a real punch against its supposed time. Tag 1 gives 19, 22 or 21 when the
        // punch is equal, later or earlier; tag 2 gives 20, 24 or 23. Both dates must be non-null.
        if(1 == tag) {
            //与应打卡时间相同
            if (cardPointSupposed.getTime() == timePoint.getTime()) {
                return 19;
            }
            //实际打卡晚于应打卡时间
            if (cardPointSupposed.before(timePoint)) {
                return 22;
            }
            //实际打卡早于应打卡时间
            if (cardPointSupposed.after(timePoint)) {
                return 21;
            }
        }else if(2 == tag) {
            if (cardPointSupposed.getTime() == timePoint.getTime()) {
                return 20;
            }
            //实际打卡晚于应打卡时间
            if (cardPointSupposed.before(timePoint)) {
                return 24;
            }
            //实际打卡早于应打卡时间
            if (cardPointSupposed.after(timePoint)) {
                return 23;
            }
        }
        // Only a tag other than 1 or 2 reaches this point. It logs a warning and returns -1
        // instead of throwing.
        LOG.warn("wrongzw sence,cardPointSupposed->{},timePoint->{},tag->{}", cardPointSupposed, timePoint, tag);
        return -1;
    }
    protected int getPointType(Date timePoint, PairTimeSplitWrapper pairTimeSplitWrapper, int tag) {
        if(TimeBucketUtil.isRunNew()) {
            return getPointTypeNew(timePoint, pairTimeSplitWrapper, tag);
        }
        return getPointTypeOld(timePoint, pairTimeSplitWrapper, tag);
    }
    /**
     * A chain of range checks where the first match wins. Example with supposed 09:00 to 18:00,
     * rest 12:00 to 13:00 and tag 1: 10:00 gives 5, 12:00 gives 14, 12:30 gives 13, 13:00 gives
     * 15, 14:00 gives 6, 18:00 gives 42, and 19:00 on the last wrapper gives 16. The supposed
     * start and end must not be null.
     */
    protected int getPointTypeOld(Date timePoint, PairTimeSplitWrapper pairTimeSplitWrapper, int tag) {
        //1.打卡点在起始应打卡时间之前
        if (timePoint.before(pairTimeSplitWrapper.getCardPointSupposedStart())) {
            if (pairTimeSplitWrapper.isFirst()) {
                return 1;
            } else {
                return 13;
            }
        }
        //1.5打卡点等于起始应打卡时间
        if (timePoint.getTime() == pairTimeSplitWrapper.getCardPointSupposedStart().getTime()) {
            return 41;
        }
        //2.班次没有休息，打卡点在应打卡起止时间之间
        else if (!pairTimeSplitWrapper.hasRestTime() &&
                timePoint.after(pairTimeSplitWrapper.getCardPointSupposedStart()) &&
                timePoint.before(pairTimeSplitWrapper.getCardPointSupposedEnd())) {
            // If a range matches but the tag is neither 1 nor 2, nothing is returned in that
            // branch. The flow falls past the chain to the warning and the RuntimeException.
            if (tag == 1) {
                return 4;
            } else if(tag==2){
                return 7;
            }
        }
        //3.打卡点在起始应打卡时间与休息开始之间
        else if (timePointBetweenStartSupposedAndRestTimeFlag(timePoint, pairTimeSplitWrapper)) {
            if (tag == 1) {
                return 5;
            } else if(tag==2){
                return 8;
            }
        }
        //4.在休息起始点打卡
        else if (timePointInRestStart(timePoint, pairTimeSplitWrapper)) {
            return 14;
        }
        //5.在休息时间内打卡
        else if (timePointBetweenRestTimeFlag(timePoint, pairTimeSplitWrapper)) {
            if (tag == 1) {
                return 13;
            } else if(tag==2){
                return 12;
            }
        }
        //6.在下班休息时间内打卡
        else if (timePointBetweenOffDutyRestTimeFlag(timePoint, pairTimeSplitWrapper)) {
            if (tag == 1) {
                return 13;
            } else if(tag==2){
                return 12;
            }
        }
        //7.在休息结束点打卡
        else if (timePointInRestEnd(timePoint, pairTimeSplitWrapper)) {
            return 15;
        }
        //8.休息结束后到结束应打卡时间之前打卡
        else if (timePointAfterRestEndAndBeforeSupposedEnd(timePoint, pairTimeSplitWrapper)) {
            if (tag == 1) {
                return 6;
            } else if(tag==2){
                return 9;
            }
        }
        //9.打卡点等于结束应打卡时间
        else if (timePoint.getTime() == pairTimeSplitWrapper.getCardPointSupposedEnd().getTime()) {
            return 42;
        }
        //10.打卡点在结束应打卡时间之后
        else if (timePoint.after(pairTimeSplitWrapper.getCardPointSupposedEnd())) {
            if (pairTimeSplitWrapper.isLast()) {
                return 16;
            } else {
                return 12;
            }
        }
        // Reached when no range matched, or when a matched range had no case for the tag.
        LOG.warn("漏掉了场景,timePoint->{}", timePoint);
        throw new RuntimeException("wrong scene");
    }
    protected int getPointTypeNew(Date timePoint, PairTimeSplitWrapper pairTimeSplitWrapper, int tag) {
        //1.打卡点在起始应打卡时间之前
        if (timePoint.before(pairTimeSplitWrapper.getCardPointSupposedStart())) {
            // Unlike getPointTypeOld, an early tag-2 punch on the first wrapper gives 51 instead
            // of 1.
            if (pairTimeSplitWrapper.isFirst()) {
                if(tag==1) {
                    return 1;
                }else {
                    return 51;
                }
            } else {
                return 13;
            }
        }
        //1.5打卡点等于起始应打卡时间
        if (timePoint.getTime() == pairTimeSplitWrapper.getCardPointSupposedStart().getTime()) {
            // A tag-2 punch exactly at the start of the first wrapper gives 51; every other case
            // at the start gives 41.
            if(pairTimeSplitWrapper.isFirst() && tag==2) {
                return 51;
            }
            return 41;
        }
        //2.班次没有休息，打卡点在应打卡起止时间之间
        else if (!pairTimeSplitWrapper.hasRestTime() &&
                timePoint.after(pairTimeSplitWrapper.getCardPointSupposedStart()) &&
                timePoint.before(pairTimeSplitWrapper.getCardPointSupposedEnd())) {
            if (tag == 1) {
                return 4;
            } else if(tag==2){
                return 7;
            }
        }
        //3.打卡点在起始应打卡时间与休息开始之间
        else if (timePointBetweenStartSupposedAndRestTimeFlag(timePoint, pairTimeSplitWrapper)) {
            if (tag == 1) {
                return 5;
            } else if(tag==2){
                return 8;
            }
        }
        //4.在休息起始点打卡
        else if (timePointInRestStart(timePoint, pairTimeSplitWrapper)) {
            return 14;
        }
        //5.在休息时间内打卡
        else if (timePointBetweenRestTimeFlag(timePoint, pairTimeSplitWrapper)) {
            if (tag == 1) {
                return 13;
            } else if(tag==2){
                return 12;
            }
        }
        //6.在下班休息时间内打卡
        else if (timePointBetweenOffDutyRestTimeFlag(timePoint, pairTimeSplitWrapper)) {
            if (tag == 1) {
                return 13;
            } else if(tag==2){
                return 12;
            }
        }
        //7.在休息结束点打卡
        else if (timePointInRestEnd(timePoint, pairTimeSplitWrapper)) {
            return 15;
        }
        //8.休息结束后到结束应打卡时间之前打卡
        else if (timePointAfterRestEndAndBeforeSupposedEnd(timePoint, pairTimeSplitWrapper)) {
            if (tag == 1) {
                return 6;
            } else if(tag==2){
                return 9;
            }
        }
        //9.打卡点等于结束应打卡时间
        else if (timePoint.getTime() == pairTimeSplitWrapper.getCardPointSupposedEnd().getTime()) {
            return 42;
        }
        //10.打卡点在结束应打卡时间之后
        else if (timePoint.after(pairTimeSplitWrapper.getCardPointSupposedEnd())) {
            if (pairTimeSplitWrapper.isLast()) {
                // On the last wrapper, a late tag-1 punch gives 52. Any other tag still gives 16,
                // as in getPointTypeOld.
                if(tag==1) {
                    return 52;
                }
                return 16;
            } else {
                return 12;
            }
        }
        LOG.warn("漏掉了场景,timePoint->{}", timePoint);
        throw new RuntimeException("wrong scene");
    }

    /**
     * 场景 8.休息结束后到结束应打卡时间之前打卡
     */
    private boolean timePointAfterRestEndAndBeforeSupposedEnd(Date timePoint,
        PairTimeSplitWrapper pairTimeSplitWrapper) {
        // Strict bounds: a punch exactly at the end of the rest falls to timePointInRestEnd, and a
        // punch exactly at the supposed end falls to the check for 42.
        return (pairTimeSplitWrapper.getRestTimeEnd() != null &&
                timePoint.after(pairTimeSplitWrapper.getRestTimeEnd()) &&
                timePoint.before(pairTimeSplitWrapper.getCardPointSupposedEnd()));
    }

    /**
     * 场景 4.在休息起始点打卡
     */
    private boolean timePointInRestStart(Date timePoint, PairTimeSplitWrapper pairTimeSplitWrapper) {
        // False when the wrapper has no rest start, so the chain moves on to the next check.
        return (pairTimeSplitWrapper.getRestTimeStart() != null &&
                timePoint.getTime() == pairTimeSplitWrapper.getRestTimeStart().getTime());
    }
    /**
     * 场景 7.在休息结束点打卡
     */
    private boolean timePointInRestEnd(Date timePoint, PairTimeSplitWrapper pairTimeSplitWrapper) {
        return (pairTimeSplitWrapper.getRestTimeEnd() != null &&
                timePoint.getTime() == pairTimeSplitWrapper.getRestTimeEnd().getTime());
    }
    /**
     * 场景 3.打卡点在起始应打卡时间与休息开始之间
     */
    private boolean timePointBetweenStartSupposedAndRestTimeFlag(Date timePoint, PairTimeSplitWrapper pairTimeSplitWrapper) {
        // Strict bounds on both sides. A wrapper without a rest start never matches this range.
        return (timePoint.after(pairTimeSplitWrapper.getCardPointSupposedStart()) &&
                pairTimeSplitWrapper.getRestTimeStart() != null &&
                timePoint.before(pairTimeSplitWrapper.getRestTimeStart()));
    }
    /**
     * 场景 6.在下班休息时间内打卡
     */
    private boolean timePointBetweenOffDutyRestTimeFlag(Date timePoint, PairTimeSplitWrapper pairTimeSplitWrapper) {
        // Both the start and end of the off-duty rest must be present. A punch strictly between
        // them matches.
        return (pairTimeSplitWrapper.getOffDutyRestTimeStart() != null && timePoint.after(
                pairTimeSplitWrapper.getOffDutyRestTimeStart()) &&
                pairTimeSplitWrapper.getOffDutyRestTimeEnd() != null &&
                timePoint.before(pairTimeSplitWrapper.getOffDutyRestTimeEnd()));
    }
    /**
     * 场景 5.在休息时间内打卡
     */
    private boolean timePointBetweenRestTimeFlag(Date timePoint, PairTimeSplitWrapper pairTimeSplitWrapper) {
        // Strict bounds on both sides, so the rest start and rest end themselves fall to types 14
        // and 15.
        return (pairTimeSplitWrapper.getRestTimeStart() != null &&
                timePoint.after(pairTimeSplitWrapper.getRestTimeStart()) &&
                pairTimeSplitWrapper.getRestTimeEnd() != null &&
                timePoint.before(pairTimeSplitWrapper.getRestTimeEnd()));
    }

    public int getSupposedPointTypeOfAbsent(Date timePointStart, Date timePointEnd, int tag) {
        // Classifies a pair that lacks a real punch. Both missing gives 3 for tag 1, or else 11.
        // Only the start missing gives 2 or 26. Only the end missing gives 25 or 10. Any tag other
        // than 1 follows the second value.
        if (null == timePointStart) {
            if (null == timePointEnd) {
                return tag == 1 ? 3 : 11;
            } else {
                return tag == 1 ? 2 : 26;
            }
        } else {
            if (null == timePointEnd) {
                return tag == 1 ? 25 : 10;
            }
        }
        // Both times are present, which is not an absence case. It logs a warning and returns -1.
        LOG.warn("wrong sence,timePointStart->{},timePointEnd->{},tag->{}", timePointStart, timePointEnd, tag);
        return -1;
    }
    public int getPointTypeOfAbsent(Date timePoint, Date cardPointSupposed, int tag) {
        // Compares a real punch with its supposed time. For tag 1, earlier gives 35, later 36 and
        // equal 37. For any other tag, earlier gives 40, later 39 and equal 38.
        if(tag == 1) {
            if (timePoint.getTime() < cardPointSupposed.getTime()) {
                return 35;
            }
            else if (timePoint.getTime() > cardPointSupposed.getTime()) {
                return 36;
            }
            else {
                return 37;
            }
        }else {
            if (timePoint.getTime() < cardPointSupposed.getTime()) {
                return 40;
            }
            else if (timePoint.getTime() > cardPointSupposed.getTime()) {
                return 39;
            }
            else {
                return 38;
            }
        }
    }

    private void setOtherAttr(TimeBucket.Builder rawTimeBucketBiulder, RawPara para){
        // Every bucket carries the roster and attendance mode of the day being calculated.
        rawTimeBucketBiulder.roster(para.roster);
        rawTimeBucketBiulder.attMode(para.attMode);
    }

    public List<TimeBucket> calculateForBillTrial(TieContextStd context, RawPara para) {
        // A lighter version of calculate. Buckets get only their start, end, shift property and
        // position. There are no seq ids, punch relations, bill states or non-time buckets, and
        // afterCalculate is not called.
        List<TimeBucket.Builder> timeBucketBuilderList = new ArrayList<>(16);
        //获取到所有的时间点
        List<AbstractCardPoint> allTimePoint = getAllTimePoint(context, para, getPairTimeSplitWrappers(para, context));
        if (allTimePoint.isEmpty()) {
            return Collections.emptyList();
        }
        //首先计算所有的有色点的时间段
        AbstractCardPoint previousPoint = null;
        ShiftTimeBucketPropertyEnum shiftTimeBucketPropertyEnum = ShiftTimeBucketPropertyEnum.BEFORE_SHIFT;
        for (AbstractCardPoint cardPoint : allTimePoint) {
            // Points that share a time are not merged here; only the shift property moves, and the
            // later point becomes the start of the next bucket.
            if (previousPoint != null && !previousPoint.getTimePoint().equals(cardPoint.getTimePoint())) {
                TimeBucket.Builder rawTimeBucketBuilder = TimeBucket.builder()
                                .startTime(WTCDateUtils.toLocalDateTime(previousPoint.getTimePoint(), context.getZoneId()))
                                .endTime(WTCDateUtils.toLocalDateTime(cardPoint.getTimePoint(), context.getZoneId()))
                                .shiftTimeBucketProperty(shiftTimeBucketPropertyEnum)
                                .timeBucketPosition(shiftTimeBucketPropertyEnum.genTimeBucketPosition());

                shiftTimeBucketPropertyEnum = shiftTimeBucketPropertyEnum.switchShiftTimeBucketPropertyStatus(cardPoint,
                        para.roster.getShiftSpec().getOffNonPlan());
                previousPoint = cardPoint;
                timeBucketBuilderList.add(rawTimeBucketBuilder);
            }else {
                shiftTimeBucketPropertyEnum = shiftTimeBucketPropertyEnum.switchShiftTimeBucketPropertyStatus(cardPoint,
                        para.roster.getShiftSpec().getOffNonPlan());
                previousPoint = cardPoint;
            }
        }
        // Builders are finished with CleanableBuilder.build instead of buildForRaw, then cast back
        // to TimeBucket.
        return timeBucketBuilderList.stream()
                .map(CleanableBuilder::build)
                .map(TimeBucket.class::cast)
                .collect(Collectors.toList());

    }
}
