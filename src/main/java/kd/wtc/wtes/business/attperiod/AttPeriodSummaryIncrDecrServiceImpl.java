/*
 * Computes period increase/decrease results: for each employee period, it evaluates configured
 * conditions on summed attendance item values and writes the resulting item values into the split
 * models' detail rows. saveAttTotal first loads the period records and sums them per period and
 * item. It then picks each period's file, plan, rule and configs, and hands every config's entries
 * to processCondition. parseExpress turns an entry's limits into a boolean expression, and
 * newAttItemValue writes the result items for entries that match. Within one period, attItemMap
 * carries values written by earlier entries into the conditions and amounts of later ones, so
 * entry order matters.
 */
package kd.wtc.wtes.business.attperiod;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.executor.rlotcal.PolicyResultHelp;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.AttPeriodSpliteModel;
import kd.wtc.wtes.business.model.rlid.IncrDecrConf;
import kd.wtc.wtes.business.model.rlid.IncrDecrConfEntry;
import kd.wtc.wtes.business.model.rlid.IncrDecrPlan;
import kd.wtc.wtes.business.model.rlid.IncrDecrRule;
import kd.wtc.wtes.business.model.util.ParserUtil;
import kd.wtc.wtes.common.lang.WtesException;

/**
 * 期间增减计算实现类
 */
public class AttPeriodSummaryIncrDecrServiceImpl extends AbstractAttPeriodSummary implements AttPeriodSummaryService {

	private static final Log LOG = LogFactory.getLog(AttPeriodSummaryIncrDecrServiceImpl.class);

	private static final String VALUELONG = "valuelong";

	private static final String APPEND = "&&";
	/**
	 * 需要查询的结果的字段
	 */
	private static final String[] SELECTS = new String[]{"attmain.employeeid", "attmain.attperattperiodid",
			"attmain.perattperiodid", "attmain.orgid", "attitemtype", "attitemid", VALUELONG,
			"attmain.perperiodbegindate", "attmain.perperiodenddate", "attitemvid", "attitemid", "owndate",
			"attmain.jobvid", "attmain.companyvid", "attmain.departmentvid", "attmain.positionvid",
			"attmain.affiliateadminorgvid", "attmain.reckoner", "attmain.attfileid", "attmain.attfilevid"};

	/**
	 * Results are written into the detail collections of splitModelList in place, and this method
	 * always returns null, so callers must read the outcome from the list they passed in.
	 */
	@Override
	public AttPeriodSpliteModel sumBatch(TieAttPeriodContext tieAttPeriodContext,
										 List<AttPeriodSummaryRequest> summaryRequestList,
										 List<AttPeriodSpliteModel> splitModelList) {
		saveAttTotal(tieAttPeriodContext, summaryRequestList, splitModelList);
		return null;
	}

	/**
	 * 说明：
	 * 1、获取人员档案数据（tieAttPeriodContext.getAttFileCabinet().getByAttPersonIdAndDate）
	 * 2、通过人员档案数据获取增减计算方案（getIncrDecrPlan），根据增减计算方案的设置规则方式，获取增减规则
	 * 3、通过增减计算规则，获取匹配的增减计算配置 对应的获取方法为：getMatchConfigByIncrDecrRule(增减计算规则)
	 * 4、通过增减计算配置，计算增减结果，源数据为按考勤期间汇总的数据，结果写入期间明细
	 */
	private void saveAttTotal(TieAttPeriodContext tieAttPeriodContext, List<AttPeriodSummaryRequest> summaryRequestList, List<AttPeriodSpliteModel> spliteModelList) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("AttPeriodSummaryIncrDecrServiceImpl_beigin_version_{}", tieAttPeriodContext.getVersion());
		}
		List<PerAttPeriod> perAttPeriods = summaryRequestList.stream().map(AttPeriodSummaryRequest::getPerAttPeriods).flatMap(Collection::stream).collect(Collectors.toList());
		// Records for all periods are loaded once up front; the per-period loop below never
		// queries records again.
		List<DynamicObject> recordDys = getPeriodRecordDys(perAttPeriods, tieAttPeriodContext);
		// The key is "attperattperiodid&&attitemid". For example, two records for period P1 and
		// item 101 with 3.5 and 4 give "P1&&101" → 7.5. Values are summed as double.
		Map<String, Double> sumMap = recordDys.stream().collect(Collectors.groupingBy(
				dy -> dy.getString("attmain.attperattperiodid") + AttPeriodSummaryIncrDecrServiceImpl.APPEND + dy.getLong("attitemid"),
				Collectors.summingDouble(dy -> dy.getBigDecimal("valuelong").doubleValue())));
		AttFileCabinet attFileCabinet = tieAttPeriodContext.getAttFileCabinet();
		for (PerAttPeriod perAttPeriod : perAttPeriods) {
			String period = perAttPeriod.getId();
			Long attPersonId = perAttPeriod.getEmployeeId();
			if (LOG.isDebugEnabled()) {
				LOG.debug("AttPeriodSummaryIncrDecrServiceImpl_attPersonId_{},period_{}", attPersonId, period);
			}
			// This date selects the file, plan, rule and config versions. processCondition later
			// uses the period's begin date instead for item versions and specs.
			LocalDate chainDate = tieAttPeriodContext.getPeriodData(perAttPeriod);
			AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(attPersonId, chainDate);
			IncrDecrPlan incrDecrPlan = attFileModel.getIncrDecrPlan(chainDate);
			// A period with no plan, or whose plan yields no rule, is skipped and gets no
			// increase/decrease rows.
			if (incrDecrPlan == null) {
				LOG.warn("AttPeriodSummaryIncrDecrServiceImpl incrDecrPlan is null");
				continue;
			}
			IncrDecrRule rule = getIncrDecrRule(tieAttPeriodContext, incrDecrPlan, perAttPeriod);
			if (null == rule) {
				LOG.warn("AttPeriodSummaryIncrDecrServiceImpl rule is null");
				continue;
			}
			List<IncrDecrConf> configList = getMatchConfigByIncrDecrRule(rule, chainDate);
			//该期间下，上次计算的增减考勤项目为新的当前值，传入后续计算，然后更新
			Map<Long, BigDecimal> attItemMap = new HashMap<>(configList.size());
			for (IncrDecrConf conf : configList) {
				//跳过适用类型为1的配置
				if (HRStringUtils.equals("1", conf.getSuitType())) {
					continue;
				}
				List<IncrDecrConfEntry> entry = conf.getEntry();
				processCondition(entry, attItemMap, sumMap, tieAttPeriodContext, period, perAttPeriod, spliteModelList);
			}
		}
	}

	private void processCondition(List<IncrDecrConfEntry> entry,
								  Map<Long, BigDecimal> attItemMap,
								  Map<String, Double> sumMap,
								  TieAttPeriodContext tieAttPeriodContext,
								  String period, PerAttPeriod perAttPeriod,
								  List<AttPeriodSpliteModel> spliteModelList) {
		LocalDate chainDate = WTCDateUtils.toLocalDate(perAttPeriod.getPerAttBeginDate());
		AttItemSpecData attItemSpecData = tieAttPeriodContext.getAttItemSpecData();
		//对于每个增减计算配置，解析每条条件，判断是否满足条件
		for (IncrDecrConfEntry conditionEntry : entry) {
			/*
			1.先解析，
			2.再计算，
			3.判断是否匹配,
				如不匹配，直接下一循环；
				如匹配，则产生对应结果;
			4.生成增减结果项目明细，
			 */
			boolean matchExpress = parseExpress(conditionEntry, attItemMap, period, sumMap);
			// Each matching entry writes its results before the next entry is parsed, so later
			// conditions in the same loop see those values through attItemMap.
			if (matchExpress) {
				newAttItemValue(spliteModelList, conditionEntry, perAttPeriod, chainDate, attItemSpecData, attItemMap);
			}
		}
	}

	/**
	 * 解析表达式，是否满足增减条件
	 */
	private boolean parseExpress(IncrDecrConfEntry confEntry,
								 Map<Long, BigDecimal> attItemMap,
								 String period,
								 Map<String, Double> sumMap) {
		BigDecimal attValue;
		String relateExpress = confEntry.getRelateExpress();
		List<IncrDecrConfEntry.LimitEntry> limitEntries = confEntry.getLimitEntry();
		//替换为具体的值
		for (IncrDecrConfEntry.LimitEntry limitEntry : limitEntries) {
			// Each limit starts from zero and adds up its items. For example, items cached at 5
			// and 4.5 give attValue 9.5, written into the text as 9.5000000000.
			attValue = BigDecimal.ZERO;
			for (Long attItemId : limitEntry.getAttItems()) {
				attValue = attValue.add(getAmount(attItemMap, period, attItemId, sumMap));
			}
			//将限制条件中的attValue替换为项目值，再以限制条件编号替换到关联表达式中
			String parse = limitEntry.getParser().replaceAll("attValue", attValue.setScale(10, RoundingMode.HALF_UP).toString());
			relateExpress = relateExpress.replaceAll(limitEntry.getLimitNo(), parse);
		}
		try {
			if (LOG.isDebugEnabled()) {
				LOG.debug(" IncrDecrEvaluator calculate,relateExpress:{}", relateExpress);
			}
			// Any failure while evaluating the filled-in expression is rethrown as WtesException
			// with code rlid_01, carrying the original exception as an argument.
			boolean matchExpress = new ParserUtil().calculate(relateExpress, null);
			return matchExpress;
		} catch (Exception e) {
			throw new WtesException(new ErrorCode("rlid_01", ResManager.loadKDString("增减计算限制条件解析异常。", "IncrDecrEvaluator_2", "wtc-wtes-business", new Object[0])), new Object[]{e});
		}
	}

	private void newAttItemValue(List<AttPeriodSpliteModel> spliteModelList,
								 IncrDecrConfEntry entry,
								 PerAttPeriod perAttPeriod,
								 LocalDate chainDate,
								 AttItemSpecData attItemSpecData,
								 Map<Long, BigDecimal> attItemMap) {
		Set<Long> attItemIds = entry.getResultEntry()
				.stream()
				.map(IncrDecrConfEntry.ResultEntry::getResultItemId)
				.collect(Collectors.toSet());
		Date date = WTCDateUtils.toDate(chainDate);
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_attitem");
		QFilter[] qFilters = new QFilter[4];
		// The query keeps item version rows whose boid is a result item, with iscurrentversion
		// "0", itemtype "2" or "3", and a bsed–bsled range that covers the date.
		qFilters[0] = new QFilter("boid", "in", attItemIds);
		qFilters[1] = new QFilter("iscurrentversion", "=", "0");
		qFilters[2] = new QFilter("itemtype", "in", Arrays.asList("2", "3"));
		qFilters[3] = new QFilter("bsed", "<=", date).and("bsled", ">=", date);
		DynamicObject[] attItemDys = serviceHelper.query("id,boid", qFilters);
		//按考勤项目BO分组，id为考勤项目版本id
		Map<Long, List<DynamicObject>> attItemDyMap = Arrays.stream(attItemDys).collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
		for (IncrDecrConfEntry.ResultEntry resultEntry : entry.getResultEntry()) {
			Long attItemId = resultEntry.getResultItemId();
			String incdecRelation = resultEntry.getResultRel();
			BigDecimal amount = resultEntry.getResultValue();
			//配置的是减，此处计算时减一下
			if (StringUtils.equals(incdecRelation, "B")) {
				amount = BigDecimal.ZERO.subtract(amount);
			}
			// The main row is found for each result entry. If no split model holds a main for this
			// employee and period, the entry is skipped.
			Map<String, Object> map = getAttMainId(spliteModelList, perAttPeriod);
			Long attMainIdValue = (Long) map.get("attMainId");
			long attMainId = attMainIdValue == null ? 0L : attMainIdValue;
			if (attMainId <= 0L) {
				continue;
			}
			int index = (Integer) map.get("index");
			BigDecimal cacheAmount = attItemMap.get(attItemId);
			// Values already written for the same item in this period are added on. For example,
			// cache 3 with "B" 2 gives -2 + 3 = 1, so result items accumulate across matching
			// entries.
			if (null != cacheAmount) {
				amount = amount.add(cacheAmount);
			}
			List<DynamicObject> attItemDyList = attItemDyMap.get(attItemId);
			// When no item version matches the date, nothing is written and the cache is left
			// unchanged.
			if (HRCollUtil.isNotEmpty(attItemDyList)) {
				DynamicObject attItemDy = attItemDyList.get(0);
				DynamicObject resDyn = BusinessDataServiceHelper.newDynamicObject("wtte_atttotaldetail");
				resDyn.set("attmain", attMainId);
				resDyn.set("valuelong", amount);
				resDyn.set("perattperiodid", perAttPeriod.getAttPeriodId());
				AttItemSpec attItemSpec = attItemSpecData.getByBidAndDate(attItemId, chainDate);
				// attitemtype is "0" when the spec at the begin date marks an original item,
				// otherwise "1".
				resDyn.set("attitemtype", attItemSpec.isOriginalItem() ?
						"0" : "1");
				resDyn.set("attitemid", attItemDy.get("boid"));
				resDyn.set("attitemvid", attItemDy.get("id"));
				AttPeriodSpliteModel model = spliteModelList.get(index);
				DynamicObjectCollection collection = model.getDetailDynamicObjects();
				// Existing rows in this model with the same main, period id and item are removed
				// before the new row is added, so the new value replaces them.
				Iterator<DynamicObject> iterator = collection.iterator();
				while (iterator.hasNext()) {
					DynamicObject dy = iterator.next();
					boolean sameAttMainId = dy.getLong("attmain") == attMainId;
					boolean samePerAttPeriodId = dy.getLong("perattperiodid")
							== perAttPeriod.getAttPeriodId();
					boolean sameAttItemId = dy.getLong("attitemid") == attItemId;
					if (sameAttMainId && samePerAttPeriodId && sameAttItemId) {
						iterator.remove();
					}
				}
				//移除已存在的明细后重新添加，由最新结果覆盖旧的
				model.getDetailDynamicObjects().add(resDyn);
				// The cache is updated only after a row has actually been written.
				attItemMap.put(attItemId, amount);
			}
		}
	}

	/**
	 * Returns a map with "index" (the model's position in the list) and "attMainId". A main
	 * matches on employee, perattperiodid, and attperattperiodid compared case-insensitively, and
	 * the first match in list order wins. The map is empty when nothing matches, which the caller
	 * reads as id 0.
	 */
	private Map<String, Object> getAttMainId(List<AttPeriodSpliteModel> spliteModelList, PerAttPeriod perAttPeriod) {
		Map<String, Object> map = new HashMap<>(4);
		long attMainId = 0L;
		for (AttPeriodSpliteModel model : spliteModelList) {
			DynamicObjectCollection mainDynamicObjects = model.getMainDynamicObjects();
			for (DynamicObject mainDy : mainDynamicObjects) {
				boolean sameAttPersonId = mainDy.getLong("employeeid")
						== perAttPeriod.getEmployeeId();
				boolean sameAttPerAttPeriodId = HRStringUtils.equalsIgnoreCase(mainDy.getString("attperattperiodid"),
						perAttPeriod.getId());
				boolean samePerAttPeriodId = mainDy.getLong("perattperiodid")
						== perAttPeriod.getAttPeriodId();
				if (sameAttPerAttPeriodId && sameAttPersonId && samePerAttPeriodId) {
					attMainId = mainDy.getLong("id");
					int index = spliteModelList.indexOf(model);
					map.put("index", index);
					map.put("attMainId", attMainId);
					break;
				}
			}
			// Scanning stops at the first model that produced a positive id.
			if (attMainId > 0) {
				return map;
			}
		}
		return map;
	}

	/**
	 * 获取考勤项目值
	 */
	private BigDecimal getAmount(Map<Long, BigDecimal> attItemMap,
								 String period,
								 Long attItemId,
								 Map<String, Double> sumMap) {
		BigDecimal amount;
		// A value already computed in this period takes priority over the record sum, and an item
		// with neither counts as zero. For example, item 101 with no cache and a sum of 7.5 gives
		// 7.5.
		BigDecimal cacheAmount = attItemMap.get(attItemId);
		if (null != cacheAmount) {
			amount = cacheAmount;
		} else {
			String key = period + AttPeriodSummaryIncrDecrServiceImpl.APPEND + attItemId;
			Double amountDouble = sumMap.get(key);
			amount = BigDecimal.valueOf(amountDouble == null ? 0 : amountDouble);
		}
		return amount;
	}

	//依据增减计算规则获取配置列表
	private List<IncrDecrConf> getMatchConfigByIncrDecrRule(IncrDecrRule rule, LocalDate chainDate) {
		List<IncrDecrConf> configList = new LinkedList<>();
		List<IncrDecrRule.Tuple> tuples = rule.getEntities();
		for (IncrDecrRule.Tuple tuple : tuples) {
			// Each tuple contributes the config version valid at the date. Tuples without such a
			// version are dropped, and the remaining configs keep tuple order.
			IncrDecrConf incrDecrConf = (IncrDecrConf) tuple.getIncrDecrConfBo().getVersionByDate(chainDate);
			if (null != incrDecrConf) {
				configList.add(incrDecrConf);
			}
		}
		return configList;
	}

	//根据设置规则方式获取增减计算规则
	private IncrDecrRule getIncrDecrRule(TieAttPeriodContext tieAttPeriodContext, IncrDecrPlan incrDecrPlan, PerAttPeriod perAttPeriod) {
		IncrDecrRule rule;
		// Set-rule way "2" asks the rule engine in PolicyResultHelp. Any other value takes the
		// plan's rule version valid at the context's period date. Either path may return null,
		// which the caller treats as a skip.
		if (HRStringUtils.equalsIgnoreCase("2", incrDecrPlan.getSetRuleWay())) {
			rule = PolicyResultHelp.getIncrRuleEngineRule(tieAttPeriodContext, incrDecrPlan, perAttPeriod);
		} else {
			rule = (IncrDecrRule) incrDecrPlan.getIncrDecrRule().getVersionByDate(tieAttPeriodContext.getPeriodData(perAttPeriod));
		}
		return rule;
	}

}
