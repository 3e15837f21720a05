/*
 * Loads attendance record adjustments for people and date ranges, and turns them into the values
 * and ledger rows that the attendance calculation chain writes. listByAttPersonIdAndRangeDate
 * queries the adjustment history and splits it into period-level and day-level AttRecordAdjust
 * lists. builtAttitemValueWithParent applies one adjustment to a prior item value, converting
 * units through the shift spec, and records before and after values in an AttRecordTrimResult.
 * builtTrimDy, builtTotalTrim and geneAdjustNode then fill caller-owned collections with
 * adjustment entries, main ledger rows and detail ledger rows. Callers pass these collections in
 * and keep them across calls, so call order decides which rows are created and which are reused.
 */
package kd.wtc.wtes.business.util;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.model.attendperson.AdminOrg;
import kd.wtc.wtbs.business.model.attendperson.Company;
import kd.wtc.wtbs.business.model.attendperson.Job;
import kd.wtc.wtbs.business.model.attendperson.Position;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.AttPeriodSpliteModel;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordAdjust;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrim;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimData;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimResult;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 考勤记录调整工具
 */
public class AttRecordTrimUtil {
    private static final Log LOG = LogFactory.getLog(AttRecordTrimUtil.class);

    /**
     * Shared by every call for reading adjustment history; listByAttPersonIdAndRangeDate only
     * reads through it.
     */
    private static HRBaseServiceHelper revisionHisHelper = new HRBaseServiceHelper("wtte_revisionhis");
    private static HRBaseServiceHelper perattperiodHelper = new HRBaseServiceHelper("wtp_perattperiod");
    /**
     * Every key that getAttRecordAdjustEntity and ListAttRecordAdjustEntity read from a row must
     * be listed here, because the query returns only these fields.
     */
    private static final String SELECT_FIELDS =
            "startdate,enddate,revisiontype,attfilebase.employee.id,attitem.id,attitem.name,attitem.unit,attitemto.id,"
                    + "attfilebase.id,id,revisionentryid,adjusttype,value,datastatus,modifier.id";


    /**
     * Returns adjustments for the given people, split into day-level and period-level lists. The
     * query window can be wider than fromDate..toDate because it uses the accounting period
     * bounds, but only day-level records are clipped back to fromDate..toDate.
     */
    public static AttRecordTrim listByAttPersonIdAndRangeDate(Collection<Long> attPersonIds, LocalDate fromDate, LocalDate toDate, AttPeriodTable attPeriodTable){

        //查询调整记录范围的开始时间和结束时间，优先取核算期间的最小开始日期和最大结束日期
        Optional<PerAttPeriod> optionalMin = attPeriodTable.getAccountMinAttPeriodBeginDate();
        // When the period table has no accounting period, the requested fromDate is the lower
        // bound; the upper bound on the next lines falls back to toDate the same way.
        Date periodStartDate = optionalMin.isPresent()?optionalMin.get().getPerAttBeginDate() : WTCDateUtils.toDate(fromDate);
        Optional<PerAttPeriod> optionalMax = attPeriodTable.getAccountMaxAttPeriodEndDate();
        Date periodEndDate = optionalMax.isPresent()?optionalMax.get().getPerAttEndDate() : WTCDateUtils.toDate(toDate);

        // Rows whose start-end range overlaps the window are returned; see getQueryCondition for
        // the exact overlap test.
        DynamicObject[] dynamicObjects = revisionHisHelper.queryOriginalArray(SELECT_FIELDS,getQueryCondition(attPersonIds,periodStartDate,periodEndDate));
        List<AttRecordAdjust> attDayRecordAdjustList = new ArrayList<>(16);
        List<AttRecordAdjust> attPeriodRecordAdjustList = new ArrayList<>(16);
        // 找到对应每条明细数据进行查询并创建对象
		if (dynamicObjects != null && dynamicObjects.length > 0) {
			// When the query returns null or no rows, both lists stay empty and the result still
			// holds two empty lists rather than nulls.
			for (DynamicObject dynamicObject : dynamicObjects) {
				ListAttRecordAdjustEntity(dynamicObject, fromDate, toDate, attDayRecordAdjustList, attPeriodRecordAdjustList);
			}
		}

		// Both lists are freshly created per call, so the returned AttRecordTrim owns them.
		return AttRecordTrim.with().attDayRecordAdjustList(attDayRecordAdjustList)
				.attPeriodRecordAdjustList(attPeriodRecordAdjustList).build();
	}

	/**
	 * Adds one history row to one of the two lists. A "period" row produces one entry with no
	 * calculate date. Any other revision type produces one entry per day in its range that also
	 * lies within fromDate..toDate.
	 */
	private static void ListAttRecordAdjustEntity(DynamicObject dynamicObject, LocalDate fromDate, LocalDate toDate,
			List<AttRecordAdjust> attDayRecordAdjustList, List<AttRecordAdjust> attPeriodRecordAdjustList) {
		// 开始日期或结束日期为空时，不需要创建调整记录
		LocalDate endDate = WTCDateUtils.toLocalDate(dynamicObject.getDate("enddate"));
		LocalDate startDate = WTCDateUtils.toLocalDate(dynamicObject.getDate("startdate"));
		if (endDate == null || startDate == null) {
			return;
		}
		// Period entries are added whole, without checking fromDate and toDate, so they can cover
		// days outside the requested range.
		if (HRStringUtils.equals(dynamicObject.getString("revisiontype"), "period")) {
			attPeriodRecordAdjustList.add(getAttRecordAdjustEntity(dynamicObject, null));
		} else {
			// 如果不是期间数据，按之间天数进行拆分，创建多条记录
			LocalDate calculateDate = startDate;
			// Inclusive of both endDate and startDate. A row from day 1 to day 5 visits five days,
			// and a row whose start equals its end visits exactly one.
			while (endDate.compareTo(calculateDate) >= 0) {
				// Only days within fromDate..toDate inclusive are kept. For example, a row
				// covering days 1 to 5 with a window of days 3 to 10 yields entries for days 3, 4
				// and 5.
				if (calculateDate.compareTo(fromDate) >= 0 && calculateDate.compareTo(toDate) <= 0) {
					attDayRecordAdjustList.add(getAttRecordAdjustEntity(dynamicObject, calculateDate));
				}
				calculateDate = calculateDate.plusDays(1);
			}
		}
	}

	/**
	 * Maps one history row to an AttRecordAdjust. calculateDate is null for period entries and the
	 * specific day for day entries. All other fields are read from the row, so every split day of
	 * one row carries the same ids, value and range.
	 */
	private static AttRecordAdjust getAttRecordAdjustEntity(final DynamicObject dynamicObject,
			final LocalDate calculateDate) {
		long attPersonId = dynamicObject.getLong("attfilebase.employee.id");

		// 设置创建时间与编辑时间
		Date now = WTCDateUtils.toDate(LocalDate.now());
		// createTime and modifyTime both take the same value, built from today's date, so every
		// entry from one call has identical timestamps.
		return AttRecordAdjust.with().attPersonId(attPersonId)
				.attfileId(dynamicObject.getLong("attfilebase.id")).calculateDate(calculateDate)
				.bemoveItemId(dynamicObject.getLong("attitemto.id"))
				.revisionType(dynamicObject.getString("revisiontype"))
				.itemId(dynamicObject.getLong("attitem.id"))
				.itemName(dynamicObject.getString("attitem.name")).adjustTrimId(dynamicObject.getLong("id"))
				.adjustDetailId(dynamicObject.getLong("revisionentryid"))
				.trimType(dynamicObject.getString("adjusttype")).itemUnit(dynamicObject.getString("attitem.unit"))
				.valueUpdate(dynamicObject.getBigDecimal("value"))
				.datastatus(dynamicObject.getString("datastatus")).createTime(now)
				.modifier(dynamicObject.getLong("modifier.id")).modifyTime(now)
				.startDate(WTCDateUtils.toLocalDate(dynamicObject.getDate("startdate")))
				.endDate(WTCDateUtils.toLocalDate(dynamicObject.getDate("enddate"))).build();
	}

    /**
     * Builds an overlap test rather than a containment test: a record matches when it starts on or
     * before the window end and ends on or after the window start. A record from day 1 to day 20
     * therefore matches a window of days 5 to 10.
     */
    private static QFilter[] getQueryCondition(Collection<Long> attPersonIds ,Date fromDate, Date toDate){
        QFilter attPersonIdsFilter = new QFilter("attfilebase.employee", "in",attPersonIds);
        QFilter fromDateFilter = new QFilter("startdate", "<=",toDate);
        QFilter toDateDateFilter = new QFilter("enddate", ">=",fromDate);
        // Only rows whose data status is the string "1" are returned; other statuses never reach
        // the adjustment lists.
        QFilter statusFilter = new QFilter("datastatus", "=","1");
        return new QFilter[]{attPersonIdsFilter,fromDateFilter,toDateDateFilter,statusFilter};
    }

    /**
     * 验证链上下文合法性
     * @param context
     * @return
     */
    public static TieDataResultStd vailte(TieContextStd context){
        LocalDate chainDate = context.getChainDate();
        long attPersonId = context.getAttPersonId();
        // The checks run in a fixed order: shift table, shift spec for the chain date, item spec
        // data, then trim data. The first missing piece returns an exclusion with a WARNING
        // message, and the rest are not checked.
        ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        if (shiftTableSingle == null) {
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.WARNING, String.format(Locale.ROOT,
                    "There is no attDayRecordTrimEvaluator shiftTableSingle exists for attPersonId=%s", attPersonId)));
        }
        ShiftSpec shiftSpec = shiftTableSingle.getShiftSpec(chainDate);
        if (shiftSpec == null) {
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.WARNING, String.format(Locale.ROOT,
                    "There is no attDayRecordTrimEvaluator shiftSpec exists for attPersonId=%s, chainDate=%s",
                    attPersonId, chainDate)));
        }
        AttItemSpecData attItemSpecData = ContextUtil.getAttItemSpecData(context);
        if (attItemSpecData == null) {
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.WARNING,
                    "There is no attDayRecordTrimEvaluator AttItemSpecData exists"));
        }
        AttRecordTrimData attRecordTrimData = ContextUtil.getAttRecordTrimtData(context);
        if (attRecordTrimData == null) {
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.WARNING,
                    "There is no attDayRecordTrimEvaluator attRecordAdjustData exists"));
        }
        // Null here means all four inputs exist; callers must treat a null result as valid rather
        // than as an error.
        return null;
    }

    /**
     * 获取精度
     * @param oldPrecisionTail
     * @return
     */
    public static int getPrecisionTail(String oldPrecisionTail) {
        // Returns an int rounding mode for BigDecimal.divide: 4 is ROUND_HALF_UP, 1 is ROUND_DOWN
        // and 0 is ROUND_UP. Any value other than "2" or "3", including null, gets 4.
        int precisionTail=4;
        if (HRStringUtils.equals("2", oldPrecisionTail)) {
            precisionTail = 1;
        } else if (StringUtils.equals("3", oldPrecisionTail)) {
            precisionTail = 0;
        }
        return precisionTail;
    }

    /**
     * 秒转换成小时
     * @param seconds
     * @param scale
     * @param roundModel
     * @return
     */
    public static BigDecimal secondToHour(BigDecimal seconds,int scale,int roundModel) {
        if(seconds == null){
            return BigDecimal.ZERO;
        }
        // The scale fixes the number of decimals. With scale 2 and mode 4, 5400 seconds gives 1.50
        // hours and 5000 seconds gives 1.39. A null input yields zero, not null.
        return seconds.divide(BigDecimal.valueOf(3600L), scale, roundModel);
    }

    /**
     * 秒转换成分钟
     * @param seconds
     * @param scale
     * @param roundModel
     * @return
     */
    public static BigDecimal secondToMinute(BigDecimal seconds,int scale,int roundModel) {
        if(seconds == null){
            return BigDecimal.ZERO;
        }
        // With scale 0 and mode 4, 90 seconds is 1.5 minutes, which rounds half up to 2.
        return seconds.divide(BigDecimal.valueOf(60L),scale, roundModel);
    }

    /**
     * 分钟转换成秒
     * @param minute
     * @return
     */
    public static BigDecimal minuteToSecond(BigDecimal minute) {
        if(minute == null){
            return BigDecimal.ZERO;
        }
        // Multiplication needs no scale or rounding, so 2.5 minutes becomes exactly 150.0 seconds.
        return minute.multiply(BigDecimal.valueOf(60L));
    }

    public static BigDecimal hourToSecond(BigDecimal hour) {
        if(hour == null){
            return BigDecimal.ZERO;
        }
        // For example, 0.5 hours becomes 1800.0 seconds. A null input yields zero.
        return hour.multiply(BigDecimal.valueOf(3600L));
    }

    /**
     * Both BigDecimal operands must be non-null, which is why callers replace a null valueBefore
     * with zero first.
     */
    private static BigDecimal calculateValue(boolean isAdd,BigDecimal valueBefore,BigDecimal adjustValue){
        return isAdd?valueBefore.add(adjustValue):valueBefore.subtract(adjustValue);
    }
    
    /**
     * 为调整项构造AttItemValue,用于向算薪汇总推算结果,存在其它项上时t使用
     * @param attItemSpec
     * @param attRecordAdjust
     * @param valueBefore
     * @param curAttItemValue
     * @param shiftSpec
     * @param isAdd
     * @param isUpNode
     * @param resultAttRecordTrimResult
     * @return
     */
    public static AttItemValue builtAttitemValueWithParent(AttItemSpec attItemSpec,AttRecordAdjust attRecordAdjust,BigDecimal valueBefore,
    		AttItemValue curAttItemValue,ShiftSpec shiftSpec,boolean isAdd,boolean isUpNode,AttRecordTrimResult resultAttRecordTrimResult) {
    	// The new value keeps the current value's parent data nodes, so it stays linked to the
    	// same upstream nodes. With no current value it gets an empty list.
    	List<TieDataNodeStd> parentDataNodes;
    	if(curAttItemValue == null) {
    		parentDataNodes = Collections.EMPTY_LIST;
    	}else {
    		parentDataNodes = curAttItemValue.parentDataNodes();
    	}
		 // A missing prior value counts as zero, so the adjustment applies to zero.
		 if(valueBefore == null) {
	    	valueBefore = BigDecimal.ZERO;
	  	  }
         int dataAccuracy = attItemSpec.getDataAccuracy();
         // Accuracy and rounding come from the item spec, while the unit that picks the branch
         // below comes from the adjustment record.
         int precisionTail = getPrecisionTail(attItemSpec.getPrecisionTail());
         String itemUnit = attRecordAdjust.getItemUnit();
         BigDecimal valueToAfter = null;
         BigDecimal valueToBefore = null;
         // The "to" values are copied from a result built for another item, so one
         // AttRecordTrimResult records both the source and target sides of a move.
         if (resultAttRecordTrimResult != null) {
         	valueToAfter = resultAttRecordTrimResult.getValueAfter();
         	valueToBefore = resultAttRecordTrimResult.getValueBefore();
         }
         // Both lists are new and empty for each call; the instance receives them empty.
         List<AttRecordTrimResult> attRecordMoveTrimResultList = Lists.newArrayListWithExpectedSize(16);
         List<AttRecordTrimResult> attRecordTrimResultList = Lists.newArrayListWithExpectedSize(16);		
		 AttItemInstance attItemInstance;
	        // The unit string must not be null, because a switch on a null String throws
	        // NullPointerException.
	        switch (itemUnit) {
	            case "time":
	            	// For "time" units the value is used as is, with no unit conversion. It goes
	            	// into the second constructor slot, and the day and second slots get null and
	            	// zero.
	            	BigDecimal valueAfter = calculateValue(isAdd,valueBefore,attRecordAdjust.getValueUpdate());
	            	attItemInstance = new AttItemInstance(attItemSpec,valueAfter,null,BigDecimal.ZERO,
	            			attRecordMoveTrimResultList,
	                        AttRecordTrimResult.with()
	                        .attRecordAdjust(attRecordAdjust)
	                        .valueAfter(valueAfter)
	                        .valueBefore(valueBefore)
	                        .valueToBefore(valueToBefore)
	                        .valueToAfter(valueToAfter)
	                        .build(),
	            			attRecordTrimResultList);
	                break;
	            case "day":
	            	// When isUpNode is false, valueBefore arrives in seconds and is converted to
	            	// days through the shift spec before the adjustment is added. When it is true,
	            	// valueBefore is already in days. The seconds slot is derived back from the
	            	// resulting days.
	            	valueBefore = isUpNode?valueBefore:shiftSpec.secondsToDays(valueBefore);
	            	valueAfter = calculateValue(isAdd,valueBefore,attRecordAdjust.getValueUpdate());
	                attItemInstance = new AttItemInstance(attItemSpec,null,valueAfter,shiftSpec.daysToSecondDecimal(valueAfter),
	                		attRecordMoveTrimResultList,
	                        AttRecordTrimResult.with()
	                        .attRecordAdjust(attRecordAdjust)
	                        .valueAfter(valueAfter)
	                        .valueBefore(valueBefore)
	                        .valueToBefore(valueToBefore)
	                        .valueToAfter(valueToAfter)
	                        .build(),
	                		attRecordTrimResultList);
	                break;
	            case "hour":
	            	// For example, 7200 seconds with accuracy 2 and mode 4 becomes 2.00 hours.
	            	// Adding an adjustment of 0.5 gives 2.50 hours, which is stored back as 9000
	            	// seconds and converted to days through the shift spec.
	            	valueBefore = isUpNode?valueBefore:secondToHour(valueBefore,dataAccuracy,precisionTail);
	            	valueAfter = calculateValue(isAdd,valueBefore,attRecordAdjust.getValueUpdate());
	                BigDecimal second = hourToSecond(valueAfter);
	                attItemInstance = new AttItemInstance(attItemSpec,null,shiftSpec.secondsToDays(second),second,
	                		attRecordMoveTrimResultList,
	                        AttRecordTrimResult.with()
	                        .attRecordAdjust(attRecordAdjust)
	                        .valueAfter(valueAfter)
	                        .valueBefore(valueBefore)
	                        .valueToBefore(valueToBefore)
	                        .valueToAfter(valueToAfter)
	                        .build(),
	                		attRecordTrimResultList);
	                break;
	            case "minute":
	            	// The same flow as hours but in minutes. For example, 600 seconds is 10
	            	// minutes, subtracting 4 gives 6 minutes, which is stored as 360 seconds.
	            	valueBefore = isUpNode?valueBefore:secondToMinute(valueBefore,dataAccuracy,precisionTail);
	            	valueAfter = calculateValue(isAdd,valueBefore,attRecordAdjust.getValueUpdate());
	                second = minuteToSecond(valueAfter);
	                attItemInstance = new AttItemInstance(attItemSpec,null,shiftSpec.secondsToDays(second),second,
	                		attRecordMoveTrimResultList,
	                        AttRecordTrimResult.with()
	                        .attRecordAdjust(attRecordAdjust)
	                        .valueAfter(valueAfter)
	                        .valueBefore(valueBefore)
	                        .valueToBefore(valueToBefore)
	                        .valueToAfter(valueToAfter)
	                        .build(),
	                		attRecordTrimResultList);
	                break;
	            default:
	            	// Any other unit treats both valueBefore and the adjustment as seconds, so
	            	// isUpNode makes no difference here.
	            	valueAfter = calculateValue(isAdd,valueBefore,attRecordAdjust.getValueUpdate());
	            	second = valueAfter; 
	                attItemInstance = new AttItemInstance(attItemSpec,null,shiftSpec.secondsToDays(second),second,
	                		attRecordMoveTrimResultList,
	                        AttRecordTrimResult.with()
	                        .attRecordAdjust(attRecordAdjust)
	                        .valueAfter(valueAfter)
	                        .valueBefore(valueBefore)
	                        .valueToBefore(valueToBefore)
	                        .valueToAfter(valueToAfter)
	                        .build(),
	                		attRecordTrimResultList);
	                break;
	        }
	        // Extra labels from the current instance carry over to the new one, so labels attached
	        // earlier in the chain are not lost.
	        if(curAttItemValue != null) {
	        	attItemInstance.getExtraLabels().addAll(curAttItemValue.getAttItemInstance().getExtraLabels());
	        }
	        AttItemValue newAttItemValue=AttItemValue.builder().attItemInstance(attItemInstance).parentDataNodes(parentDataNodes).build();
	        return newAttItemValue;
	}

	
	/**
	 * 为调整项构造AttItemValue,用于向出勤推算摘要,且推到新项上时使用
	 * @param attItemSpec
	 * @return
	 */
	public static AttItemValue builtNewAttitemValueWithOutParent(AttItemSpec attItemSpec) {
		// Builds a zero-valued item with no parents, for an adjustment whose item has no prior
		// value in this phase. "time" units use the two-argument constructor and every other unit
		// uses the three-argument one, both with zeros. A null unit throws in the switch.
		List<TieDataNodeStd> parentDataNodes =Collections.EMPTY_LIST;
		 BigDecimal valueBefore = BigDecimal.ZERO;
		 String itemUnit = attItemSpec.getUnit();
		 AttItemInstance attItemInstance;
	        switch (itemUnit) {
	            case "time":
	            	attItemInstance = new AttItemInstance(attItemSpec,valueBefore);
	                break;
	            default:
	            	attItemInstance = new AttItemInstance(attItemSpec,valueBefore,valueBefore);
	                break;
	        }
	        AttItemValue newAttItemValue=AttItemValue.builder().attItemInstance(attItemInstance).parentDataNodes(parentDataNodes).build();
	        return newAttItemValue;
	}

	/**
	 * 获取对应项为attItemSpec在列表attItemValueList中的最新值item value
	 * @param attItemSpec
	 * @param attItemValueList
	 * @return
	 */
	public static AttItemValue getAttItemSpecAttItemValue(AttItemSpec attItemSpec,List<AttItemValue> attItemValueList) {
		// Matching uses AttItemSpec.equals, and the last match wins, so the list must be in
		// chronological order for the result to be the latest value. Returns null when nothing
		// matches.
		List<AttItemValue> filterList = attItemValueList.stream().filter(attItemValue->attItemValue.getAttItemInstance().getAttItemSpec().equals(attItemSpec)).collect(Collectors.toList());
		if(CollectionUtils.isNotEmpty(filterList)) {
			return filterList.get(filterList.size()-1);
		}
		return null;
	}
	
	/**
	 * 获取当前步骤调整项对应的计算项二维明细在attItemValueMap的项值
	 * @param dataNodesInCurPhase
	 * @param attItemValueMap
	 * @param attItemSpec
	 * @param isbeMove
	 * @return
	 */
	public static AttItemValue getCurAttItemInstance(List<TieDataNodeStd> dataNodesInCurPhase,Map<Long,AttItemValue> attItemValueMap,AttItemSpec attItemSpec,boolean isbeMove) {
		// Keeps only the nodes of the current phase that contain the item, in their original
		// order.
		List<TieDataNodeStd> curPhasecollect = dataNodesInCurPhase.stream()
				.filter(dataNode -> dataNode.containsAttItem(attItemSpec)).collect(Collectors.toList());
		if(CollectionUtils.isEmpty(curPhasecollect)) {
			// With no node in this phase, the value comes from attItemValueMap, keyed by the
			// spec's bid. Failing that, a moved-to item gets null and any other item gets a fresh
			// zero value from builtNewAttitemValueWithOutParent.
			if(!CollectionUtils.isEmpty(attItemValueMap) && attItemValueMap.containsKey(attItemSpec.getBid())) {
				//在attItemValueMap中存在时返回对应的项值
				return attItemValueMap.get(attItemSpec.getBid());
			}
			//被移动项且在attItemValueMap中不存在,则返回null
			if(isbeMove) {
				return null;
			}
			//非被移动项且在attItemValueMap中不存在,则返回以sum方式生成的新项
			return builtNewAttitemValueWithOutParent(attItemSpec);
		}
		//获取本阶调整项对应的计算项二维明细的最新值，返回其项值
        TieDataNodeStd nextStepLastNode = curPhasecollect.get(curPhasecollect.size() - 1);
        // Only the last matching node is searched, and its instance is paired with the parents
        // stored for the same bid in attItemValueMap, so the map is expected to hold that bid
        // whenever this phase has a node for it.
        List<AttItemInstance>attItemInstanceList=nextStepLastNode.getAttItemInstances();
        for(AttItemInstance attItemInstance: attItemInstanceList) {
        	 // Returns null when the last node contains no instance whose bid equals the spec's
        	 // bid.
        	 if(attItemInstance.getAttItemSpec().getBid() == attItemSpec.getBid()) {
        		return AttItemValue.builder().attItemInstance(attItemInstance).parentDataNodes(attItemValueMap.get(attItemSpec.getBid()).parentDataNodes()).build();
        	}
        }
		return null;
	}
	
	/**
	 * 构建调整单分录数据
	 * @param adjustDyn
	 * @param attRecordTrimResult
	 */
	public static void builtTrimDy(DynamicObject adjustDyn,AttRecordTrimResult attRecordTrimResult){
		// Copies one trim result onto an adjustment entry row. The adjustment supplies the item
		// ids, the value, the history id and the file, and the result supplies the before and
		// after values on both sides of a move.
		AttRecordAdjust attRecordAdjust = attRecordTrimResult.getAttRecordAdjust();
		adjustDyn.set("attitemto", attRecordAdjust.getBemoveItemId());
		adjustDyn.set("attitem", attRecordAdjust.getItemId());
		adjustDyn.set("value", attRecordAdjust.getValueUpdate());
		adjustDyn.set("revisionhisid",attRecordAdjust.getAdjustTrimId());
		// The creator is set from the adjustment's modifier, so creator and modifier are always
		// the same user here.
		adjustDyn.set("creator",attRecordAdjust.getModifier());
		adjustDyn.set("modifier", attRecordAdjust.getModifier());
		adjustDyn.set("createtime", attRecordAdjust.getCreateTime());
		adjustDyn.set("modifytime", attRecordAdjust.getModifyTime());
		adjustDyn.set("attfilebase", attRecordAdjust.getAttfileId());
		adjustDyn.set("valuebefore", attRecordTrimResult.getValueBefore());
		adjustDyn.set("valueafter", attRecordTrimResult.getValueAfter());
		adjustDyn.set("valuebeforeto", attRecordTrimResult.getValueToBefore());
		adjustDyn.set("valueafterto", attRecordTrimResult.getValueToAfter());
	}
  
  /**
   * 构造总账及明细账实例
   * @param attmainId
   * @param mainDynamicObjectList
   * @param detailDynamicObjectList
   * @param mainDynamicObjects
   * @param attmainMap
   * @param deatilAttTotalDy
   */
  public static void builtTotalTrim(Long attmainId,DynamicObjectCollection mainDynamicObjectList,DynamicObjectCollection detailDynamicObjectList,List<DynamicObject> mainDynamicObjects,Map<Long,Long> attmainMap,
		  DynamicObject deatilAttTotalDy) {
	   	 //查询属于该调整数据所属的期间的总账是否已经存在调整数据所属的期间的总账实例，若存在，则不再生成总账实例，只需生成该总账实例下对应的明细账实例,否则，生成总账实例，同时生成对应的明细账 实例
		    Long newAttmainId = attmainMap.get(attmainId);
	   	    // attmainMap maps an original main ledger id to its copy. The copy is made only the
	   	    // first time an id appears, and later details for that id point at the same copy.
	   	    if(newAttmainId == null) {
	   	    	 // When no main row with this id is in mainDynamicObjects, nothing is added:
	   	    	 // neither a main copy nor the detail row.
	   	    	 DynamicObject mainDy = builtMainDynamicObject(attmainId,mainDynamicObjects);
	   	    	 if(mainDy != null) {
	   	    		 newAttmainId = mainDy.getLong("id");
	   	    		 attmainMap.put(attmainId, newAttmainId);
	   	    		 //设置明细的父级id
		            deatilAttTotalDy.set("attmain", newAttmainId);
		            //生成明细账
		            detailDynamicObjectList.add(deatilAttTotalDy);
	   	   	    	 //生成总账实例
	   	    		 mainDynamicObjectList.add(mainDy);
	   	    	 }
	   	    }else {
	   	        //设置明细的父级id
	            deatilAttTotalDy.set("attmain", newAttmainId);
	            //生成明细账
	            detailDynamicObjectList.add(deatilAttTotalDy);
	   	    }	   
  }
  
  
  /**
   * 获取调整后总账及明细账DB插入实体
   *
   * @param mainDynamicObjectList
   * @param detailDynamicObjectList
   * @param attRecordTrimResultList
   * @return
   */
  public static AttPeriodSpliteModel getAttPeriodSpliteModel(DynamicObjectCollection mainDynamicObjectList, DynamicObjectCollection detailDynamicObjectList,
          List<AttRecordTrimResult> attRecordTrimResultList) {
	  AttPeriodSpliteModel attPeriodSpliteModel = new AttPeriodSpliteModel(mainDynamicObjectList,detailDynamicObjectList);
	  attPeriodSpliteModel.setAttRecordTrimResultList(attRecordTrimResultList); 
      return attPeriodSpliteModel;
  }

  /**
   * Copies the first main row whose id matches into a new wtte_atttotalbase object and gives the
   * copy a freshly generated id, so the original row is left unchanged and the copy is inserted as
   * a separate row.
   */
  private static DynamicObject builtMainDynamicObject(Long attmainId,List<DynamicObject> mainDynamicObjects){
	      DynamicObject mainDy =  mainDynamicObjects.stream()
	    		    .filter(ob ->attmainId.equals(ob.getLong("id"))).findFirst().orElse(null);
	    	if (mainDy != null) {
	    		 DynamicObject baseAttTotalDy = BusinessDataServiceHelper.newDynamicObject("wtte_atttotalbase");
	    		 HRDynamicObjectUtils.copy(mainDy, baseAttTotalDy);
	    		 baseAttTotalDy.set("id", DB.genLongId("wtte_atttotalbase"));
	    		 return baseAttTotalDy;
	    	}
	    	return null;
  }
  
  /**
   * 判断是否是调整项
   * @param attRecordAdjust
   * @param attitemId
   * @param personId
   * @param attPeriodTable
   * @param perAttPeriodid
   * @return
   */
  public static boolean isAdjust(AttRecordAdjust attRecordAdjust,Long attitemId,Long personId,AttPeriodTable attPeriodTable,Long perAttPeriodid){
	  // An adjustment applies only when both the item and the person match; the date and period
	  // checks below run only after that.
	  if (attitemId.longValue() != attRecordAdjust.getItemId()
              || personId.longValue() != attRecordAdjust.getAttPersonId()) {
          return false;
      }
	  LocalDate startDate = attRecordAdjust.getStartDate();
      LocalDate endDate = attRecordAdjust.getEndDate();
      if (startDate == null || endDate == null
          ) {
          return false;
      }
      // The adjustment counts only when the period table finds a person period for its start and
      // end dates under the given period id.
      Optional<PerAttPeriod> optional = attPeriodTable.getPerAttPeriod(personId, startDate, endDate, perAttPeriodid);
      if(!optional.isPresent()){
    	  return false;
      }
	  return true;
  }
  
  /**
   * 获取原始值
   * @param detailDynamicObject
   * @param itemValue
   * @return
   */
  public static BigDecimal getOrginValue(DynamicObject detailDynamicObject,BigDecimal itemValue) {
	  // An explicit item value wins, even zero. Otherwise the detail row's valuelong is used, and
	  // null is returned when neither exists.
	  if (itemValue != null) {
          return itemValue;
      }
      if (detailDynamicObject != null) {
          return detailDynamicObject.getBigDecimal("valuelong");
      }
      return null;
  }
  
  /**
   * 根据总账id获取对应的人员id
   * @param mainDynamicObjects
   * @param attmainId
   * @return
   */
  public static Long getPersionId(List<DynamicObject> mainDynamicObjects,Long attmainId) {
	  // 根据同期间下本人员某个明细账id，主要获取其人员id
      DynamicObject main = mainDynamicObjects.stream()
              .filter(ob -> ob.getLong("id") == attmainId).findFirst().orElse(null);
      // Returns null when no main row has the given id, so callers must handle a missing person.
      if (main == null) {
          return null;
      }
      return main.getLong("employeeid");
  }
  
  /**
   * 构造需要处理的无拆分节点,用于配置项推算
   * @param tieAttPeriodContext
   * @param deailDynamicObjects
   * @param attRecordTrimData
   * @param mainDynamicObjects
   * @param trimType
   * @param periods
   */
  public static void geneAdjustNode(TieAttPeriodContext tieAttPeriodContext,List<DynamicObject> deailDynamicObjects,
		  AttRecordTrimData attRecordTrimData,List<DynamicObject> mainDynamicObjects,
		  String trimType,List<PerAttPeriod> periods) {
      // Adjustments come grouped by person-period id string for the given trim type; with none
      // there is nothing to create.
      Map<String, List<AttRecordAdjust>> adjustmap =
              attRecordTrimData.getPeriodAdjustRecordMap(trimType);
      if (WTCCollections.isEmpty(adjustmap)) {
          return;
      }
      // Periods are indexed by id; if two share an id, the first one is kept. Adjustments whose
      // period id is not in this list are skipped.
      Map<String,PerAttPeriod> periodMap = periods.stream().collect(Collectors.toMap(PerAttPeriod::getId, period -> period, (o1, o2) -> o1));
      // Built from the existing rows and kept current as rows are added: person-period id, then
      // item id, then main ledger id.
      Map<String, Map<Long, Long>> map = getPerattPeriodMap(mainDynamicObjects, deailDynamicObjects);
      for (Map.Entry<String, List<AttRecordAdjust>> entry : adjustmap.entrySet()) {
          String periodIdStr = entry.getKey();
          PerAttPeriod perAttPeriod = periodMap.get(periodIdStr);
          if (null == perAttPeriod) {
              continue;
          }
          List<AttRecordAdjust> attRecordAdjustList = entry.getValue();
          for (AttRecordAdjust attRecordAdjust : attRecordAdjustList) {
        	  //调整项所属期间是否存在明细账实例,如果存在,无需添加
              Map<Long, Long> tupelMap  = map.get(periodIdStr);
              // A period that already has details needs a new detail only for items it lacks, and
              // that detail hangs under an existing main row of the same period.
              if (!CollectionUtils.isEmpty(tupelMap)) {
            	  //调整项所属期间存在明细账实例,如果调整项不存在,仍需生成明细账
            	  Long attMainId = tupelMap.get(attRecordAdjust.getItemId());
            	  // When the item already has a detail in this period, nothing is created; the
            	  // continue below moves to the next adjustment.
            	  if(attMainId == null) {
            		  //取同期间下其它明细账id
            		  attMainId = tupelMap.entrySet().iterator().next().getValue();
            		  // Any main id of the same period works, because all of a period's details
            		  // belong to the same person-period.
            		  builtWithOutParentNode(tieAttPeriodContext, attRecordAdjust, mainDynamicObjects, deailDynamicObjects, 
            				  attMainId, perAttPeriod);
            		  tupelMap.put(attRecordAdjust.getItemId(), attMainId);
            	  }
            	  continue;
              }else {
            	  //调整项所属期间不存在明细账实例,此时仍需生成明细账
            	  builtWithOutParentNode(tieAttPeriodContext, attRecordAdjust, mainDynamicObjects, deailDynamicObjects, 
            			  null, perAttPeriod);
            	  map = getPerattPeriodMap(mainDynamicObjects, deailDynamicObjects);
              }              
          }
      }
  }
  
  /**
   * 构造需要处理的无拆分节点,用于出勤推算
   * @param tieAttPeriodContext
   * @param deailDynamicObjects
   * @param attRecordTrimData
   * @param mainDynamicObjects
   * @param trimType
   */
  @Deprecated
  public static void geneAdjustNode(TieAttPeriodContext tieAttPeriodContext,List<DynamicObject> deailDynamicObjects,
		  AttRecordTrimData attRecordTrimData,List<DynamicObject> mainDynamicObjects,
		  String trimType) {
  }
  
  /**
   * 为明细账中不存在的调整项的期间，生成明细账
   * @param tieAttPeriodContext
   * @param attRecordAdjust
   * @param mainDynamicObjectList
   * @param deailDynamicObjectList
   * @param attMainId
   * @param perAttPeriod
   */
  private static void builtWithOutParentNode(TieAttPeriodContext tieAttPeriodContext,AttRecordAdjust attRecordAdjust,
  		List<DynamicObject> mainDynamicObjectList, List<DynamicObject> deailDynamicObjectList,Long attMainId,PerAttPeriod perAttPeriod) {   
	          //生成总账
	          if (attMainId == null) {
	        	     // A null attMainId means the period has no main row yet, so a new main row is
	        	     // created with a generated id and filled from the period, the file and the
	        	     // context.
	        	     attMainId = DB.genLongId("wtte_atttotalbasehis");
	                  AttFileModel attFile = tieAttPeriodContext.getAttFileModelById(perAttPeriod.getEmployeeId(),perAttPeriod.getFileId());
	                  DynamicObject mainAttTotalDy = BusinessDataServiceHelper.newDynamicObject("wtte_atttotalbase");
	                  mainAttTotalDy.set("versionid", tieAttPeriodContext.getVersion());
	                  mainAttTotalDy.set("id", attMainId);
	                  mainAttTotalDy.set("employeeid", perAttPeriod.getEmployeeId());
	                  mainAttTotalDy.set("attperattperiodid",perAttPeriod.getId());
	                  mainAttTotalDy.set("attperattperiodpk",perAttPeriod.getPrimaryId());
	                  mainAttTotalDy.set("perattperiodid",perAttPeriod.getAttPeriodId());
	                  // The org, company, position and job snapshot values below are all looked up
	                  // as of this date from the period and the file.
	                  LocalDate endDate = tieAttPeriodContext.getPeriodData(perAttPeriod, attFile);
	                  AttFileCabinet attFileCabinet = tieAttPeriodContext.getAttFileCabinet();
	                  AttendPersonModel personModel = tieAttPeriodContext.getAttendPersonModel(attFile, endDate);
	                  // Without a person model, the method logs a warning and returns before
	                  // adding anything, so neither a main row nor a detail row is created for
	                  // this adjustment.
	                  if(personModel == null ){
	                 	 LOG.warn("periodrecord_not_find_personModel_personId={},endDate={}",perAttPeriod.getEmployeeId(),endDate);
	                 	 return;
	                  }               
	                  AdminOrg adminOrgByDate = attFileCabinet.getAdminOrgByDate(attFile.getAdminOrgId(), endDate);
	                  Company companyByDate = attFileCabinet.getCompanyByDate(attFile.getCompanyId(), endDate);
	                  Position positionByDate = attFileCabinet.getPositionByDate(attFile.getPositionId(), endDate);
	                  Job jobByDate = attFileCabinet.getJobByDate(attFile.getJobId(), endDate);
	                  // Org snapshot ids default to 0 when no version exists on the end date, so
	                  // the row is still created with empty references.
	                  mainAttTotalDy.set("companyvid", companyByDate == null ? 0l : companyByDate.getId());
	                  mainAttTotalDy.set("departmentvid", adminOrgByDate == null ? 0l : adminOrgByDate.getId());
	                  mainAttTotalDy.set("positionvid", positionByDate == null ? 0l : positionByDate.getId());
	                  mainAttTotalDy.set("jobvid", jobByDate == null ? 0l : jobByDate.getId());
	                  mainAttTotalDy.set("orgid", attFile.getOrgId());
	                  mainAttTotalDy.set("affiliateadminorgvid", attFile.getAffiliateAdminOrgVid(endDate));
	                  mainAttTotalDy.set("createtime", WTCDateUtils.toDate(tieAttPeriodContext.getRequest().getCreateTime()));
	                  mainAttTotalDy.set("reckoner", tieAttPeriodContext.getRequest().getCreateUserId());
	                  mainAttTotalDy.set("perperiodbegindate", perAttPeriod.getPerAttBeginDate());
	                  mainAttTotalDy.set("perperiodenddate", perAttPeriod.getPerAttEndDate());
	                  mainAttTotalDy.set("attfileid", attFile.getTimeSeqInfo().getBid());
	                  mainAttTotalDy.set("attfilevid", attFile.getTimeSeqInfo().getVid());
	                  // The main row is added before the detail is built; the detail below points
	                  // at attMainId, whether it was newly generated or passed in.
	                  mainDynamicObjectList.add(mainAttTotalDy);
	          }          
	           //生成明细账
	          Long trimItemId = attRecordAdjust.getItemId();
	        AttItemSpecData attItemSpecData = tieAttPeriodContext.getAttItemSpecData();
	  	    DynamicObject deatilMoveToAttTotalDy = BusinessDataServiceHelper.newDynamicObject("wtte_atttotaldetail");
		    deatilMoveToAttTotalDy.set("attmain", attMainId);
		    deatilMoveToAttTotalDy.set("perattperiodid", perAttPeriod.getAttPeriodId());
		    // The item's bid must be present in the spec data, because the lookup result is
		    // dereferenced before the null check on the spec.
		    AttItemSpec attItemSpec = (AttItemSpec)attItemSpecData.getByBid(trimItemId).getBoVersion();
	        deatilMoveToAttTotalDy.set("attitemtype", attItemSpec == null ? null : attItemSpec.getItemType());
	        deatilMoveToAttTotalDy.set("attitemid", trimItemId);
	        deatilMoveToAttTotalDy.set("attitemvid", attItemSpec == null ? null : Long.valueOf(attItemSpec.getId()));
	        // The new detail starts at zero, so the adjustment is applied to a zero base later.
	        deatilMoveToAttTotalDy.set("valuelong", BigDecimal.ZERO);
	        deailDynamicObjectList.add(deatilMoveToAttTotalDy);
  }
  
  /**
   * 构造节点：未拆分且存在的明细账实例，按照期间分组
   * @param mainDynamicObjects
   * @param deailDynamicObjects
   */
  private static Map<String, Map<Long, Long>> getPerattPeriodMap(List<DynamicObject> mainDynamicObjects,
          List<DynamicObject> deailDynamicObjects) {
      // Main rows are grouped by id so each detail can find its main row's person-period id.
      Map<Long, List<DynamicObject>> dyMap = mainDynamicObjects.stream().collect(Collectors.groupingBy(ob -> ob.getLong("id")));
      Map<String, Map<Long, Long>> map = Maps.newHashMapWithExpectedSize(16);
      for(DynamicObject deailDynamicObject:deailDynamicObjects) {
    	   Long attitemId = deailDynamicObject.getLong("attitemid");
    	   Long attMainId = deailDynamicObject.getLong("attmain");
    	   List<DynamicObject> mainObjectList = dyMap.get(attMainId);
    	   if(!CollectionUtils.isEmpty(mainObjectList)) {
    		   // Details whose main row is absent are skipped. When two details of one period
    		   // share an item id, the later one's main id replaces the earlier one.
    		   Map<Long, Long> attitemMap = map.computeIfAbsent(mainObjectList.get(0).getString("attperattperiodid"), key -> new HashMap<>(16));
    		   attitemMap.put(attitemId, attMainId);
    	   }
      }
      return map;
  }
  
  /**
   * 检查期间内的人员档案和调整日期是否是同一条档案
   * @param tieAttPeriodContext
   * @param mainDyMap
   * @param attmainId
   * @param attRecordAdjust
   * @return
   */
  public static boolean checkAttfileVersionByAdjustDate(TieAttPeriodContext tieAttPeriodContext,Map<Long,DynamicObject> mainDyMap,Long attmainId,AttRecordAdjust attRecordAdjust) {
	  // Returns false when the main id is unknown or its person-period cannot be found by the main
	  // row's period primary key.
	  if (!mainDyMap.containsKey(attmainId)) {
          return false;
      }
      DynamicObject mainDy = mainDyMap.get(attmainId);
      // 调整日期是否在本周期
      PerAttPeriod perAttPeriod = tieAttPeriodContext.getPerAttPeriodByPrimaryId(mainDy.getLong("attperattperiodpk"));
      if(null == perAttPeriod ) {
    	  return false;
      }
      // Returns true only when the adjustment's start date falls outside the person-period's
      // begin-to-end range; a start date inside the range returns false.
      return !WTCDateUtils.betweenDay(WTCDateUtils.toDate(attRecordAdjust.getStartDate()), perAttPeriod.getPerAttBeginDate(), perAttPeriod.getPerAttEndDate());
  }
}
