/*
 * Runs the "trim" step of the monthly attendance summary, adding document adjustment values onto
 * the original values of attendance item details. sumBatch merges all requests' periods and calls
 * saveAttTotal. saveAttTotal reads the adjustments from the trim data held in TieAttPeriodContext
 * and gathers details and their main rows from a copy of the split models. It then walks each
 * detail against every adjustment, keeping a running total per item, person and period key. It
 * returns only the details that were adjusted, their mains, and one before/after result per
 * applied adjustment.
 */
package kd.wtc.wtes.business.attperiod;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.model.AttPeriodSpliteModel;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordAdjust;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimData;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimResult;
import kd.wtc.wtes.business.util.AttRecordTrimUtil;
import kd.wtc.wtes.business.util.PeriodContextUtil;

/**
 * 月度考勤汇总:考勤项目单据调整
 */
public class AttPeriodRecordTrim extends AbstractAttPeriodSummary implements AttPeriodSummaryService {

	@Override
	public AttPeriodSpliteModel sumBatch(TieAttPeriodContext tieAttPeriodContext, List<AttPeriodSummaryRequest> attPeriodSummaryRequestList, List<AttPeriodSpliteModel> attPeriodSpliteModelList) {
		List<PerAttPeriod> perAttPeriods = attPeriodSummaryRequestList.stream().map(AttPeriodSummaryRequest::getPerAttPeriods).flatMap(Collection::stream).collect(Collectors.toList());
		return saveAttTotal(tieAttPeriodContext, attPeriodSpliteModelList, perAttPeriods);
	}

	/**
	 * <p>计算规则:
	 * <p>在考勤项目明细的原始值上累加单据调整值，仅返回存在调整的明细及调整结果
	 */
	private AttPeriodSpliteModel saveAttTotal(TieAttPeriodContext tieAttPeriodContext, List<AttPeriodSpliteModel> attPeriodSpliteModelList, List<PerAttPeriod> periods) {
		AttRecordTrimData attRecordTrimData = tieAttPeriodContext.getAttRecordTrimData();
		// When there is no trim data, or no adjustment falls in the periods, the method returns a
		// model with two empty collections, so callers always get a non-null model.
		if (attRecordTrimData == null) {
			return new AttPeriodSpliteModel(new DynamicObjectCollection(), new DynamicObjectCollection());
		}
		/*
		    单据:搜集周期内生效的单据明细信息
		 */    
		List<AttRecordAdjust> currentAdjust = attRecordTrimData.getAttRecordAdjust(periods, "trim");
		if (WTCCollections.isEmpty(currentAdjust)) {
			return new AttPeriodSpliteModel(new DynamicObjectCollection(), new DynamicObjectCollection());
		}
		List<DynamicObject> deailDynamicObjects = Lists.newArrayListWithExpectedSize(16);
		// The parameter is reassigned to the returned list, so every detail and main gathered
		// below comes from that list rather than the caller's argument.
		attPeriodSpliteModelList = PeriodContextUtil.copyAttPeriodSpliteModelList(attPeriodSpliteModelList); //深浅复制
		// The detail list must be filled here before getMainDysByDetail runs, since the main rows
		// are derived from these details.
		PeriodContextUtil.dealDetailDynamicObjectList(attPeriodSpliteModelList, deailDynamicObjects);
		List<DynamicObject> mainDynamicObjects = PeriodContextUtil.getMainDysByDetail(deailDynamicObjects, attPeriodSpliteModelList);
		/*
		   生成单据调整节点
		 */
		kd.wtc.wtes.business.util.AttRecordTrimUtil.geneAdjustNode(tieAttPeriodContext, deailDynamicObjects, attRecordTrimData, mainDynamicObjects,"trim" , periods);
		DynamicObjectCollection mainDynamicObjectList = new DynamicObjectCollection();
		DynamicObjectCollection detailDynamicObjectList = new DynamicObjectCollection();
		List<AttRecordTrimResult> attRecordTrimResultList = Lists.newArrayListWithExpectedSize(16);
		// This map starts empty and is shared by every builtTotalTrim call in the loop, so it
		// carries state from one detail to the next.
		Map<Long, Long> attmainMap = Maps.newHashMapWithExpectedSize(mainDynamicObjects.size());
		//以考勤项目、人员和考勤期间标识唯一键，存放累计调整后的值
		Map<String, BigDecimal> itemValueMap = Maps.newHashMapWithExpectedSize(deailDynamicObjects.size());
		// Main rows are indexed by id for the file version check; if two mains share an id, the
		// first one is kept.
		Map<Long, DynamicObject> mainDyMap = mainDynamicObjects.stream().collect(Collectors.toMap(dyn->dyn.getLong("id"), Function.identity(),(v1,v2)->v1));
		for (DynamicObject detailDynamicObject : deailDynamicObjects) {
			Long attitemId = detailDynamicObject.getLong("attitemid");
			// Each detail gets its own fresh wtte_atttotaldetail copy, which receives the adjusted
			// value, while the source detail's fields are only read.
			DynamicObject deatilAttTotalDy = BusinessDataServiceHelper.newDynamicObject("wtte_atttotaldetail");
			//复制考勤项目明细数据
			HRDynamicObjectUtils.copy(detailDynamicObject, deatilAttTotalDy);
			Long attmainId = detailDynamicObject.getLong("attmain");
			Long personId = AttRecordTrimUtil.getPersionId(mainDynamicObjects, attmainId);
			// A detail whose main yields no person, or whose main id matches no main row, is
			// skipped and produces no copy or result.
			if (personId == null) {
				continue;
			}
			DynamicObject mainDy = mainDynamicObjects.stream().filter(ob -> ob.getLong("id") == attmainId).findFirst().orElse(null);
			if (null == mainDy) {
				continue;
			}
			Long attPerAttPeriodpk = mainDy.getLong("attperattperiodpk");
			Long perAttPeriodid = detailDynamicObject.getLong("perattperiodid");
			// For example, item 101, person 7 and period pk 55 give "101&&7&&55". Details sharing
			// this key share one running total in itemValueMap.
			String key = new StringBuilder(attitemId.toString()).append("&&").append(personId).append("&&").append(attPerAttPeriodpk).toString();
			for (AttRecordAdjust attRecordAdjust : currentAdjust) {
				//判断是单据明细行是否有效如果无效直接跳到下一条记录
				if (!AttRecordTrimUtil.isAdjust(attRecordAdjust, attitemId, personId, tieAttPeriodContext.getAttPeriodTable(), perAttPeriodid)) {
					continue;
				}
				// An adjustment that passes isAdjust is still dropped when the file version check
				// for this main returns true.
				if (AttRecordTrimUtil.checkAttfileVersionByAdjustDate(tieAttPeriodContext, mainDyMap, attmainId, attRecordAdjust)) {
					continue;
				}
				//调整前的值:itemValueMap存放累计调整后的值,若itemValueMap中无数据再从原始取值
				BigDecimal orginValue = AttRecordTrimUtil.getOrginValue(detailDynamicObject, itemValueMap.get(key));
				BigDecimal valueUpdate = attRecordAdjust.getValueUpdate();
				//调整后的值
				BigDecimal valueAfter = orginValue.add(valueUpdate);
				itemValueMap.put(key, valueAfter);
				//此时不应该直接更新DB
				deatilAttTotalDy.set("valuelong", valueAfter);
				AttRecordTrimResult attRecordTrimResult = AttRecordTrimResult.with().attRecordAdjust(attRecordAdjust).valueAfter(valueAfter).valueBefore(orginValue).attperiodId(perAttPeriodid).build();
				attRecordTrimResultList.add(attRecordTrimResult);
			}
			//整体汇总:仅仅当该项目有调整的情况才会保存
			if (itemValueMap.containsKey(key)) {
				// The key is present once any adjustment has been applied under this item, person
				// and period. The copy is passed with the valuelong left by the last adjustment
				// applied to it.
				AttRecordTrimUtil.builtTotalTrim(attmainId, mainDynamicObjectList, detailDynamicObjectList, mainDynamicObjects, attmainMap, deatilAttTotalDy);
			}
		}
		// The adjusted mains and details are bundled together with the per-adjustment before/after
		// results.
		return AttRecordTrimUtil.getAttPeriodSpliteModel(mainDynamicObjectList, detailDynamicObjectList, attRecordTrimResultList);
	}
}
