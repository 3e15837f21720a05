/*
 * Keeps two in-memory indexes of retrieval rule match dimensions and turns a lookup by employee,
 * roster date and category into a fresh set of result objects. The context index is keyed by
 * category, then employee, then date. The database index drops the category level.
 * getByEmployeeBoIdAndDate reads the context index first and falls back to the database index only
 * when the category itself has no non-empty entry. Both indexes are replaced wholesale through the
 * setters before lookups.
 */
package kd.wtc.wtes.business.model.retrieval;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbd.business.retrieval.service.RetrievalRuleMatchDimension;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Sets;

public class BillRetrievalValueData {

	/**
	 * Nesting is category → employee id → roster date → dimensions.
	 */
	private Map<String, Map<Long, Map<LocalDate, List<RetrievalRuleMatchDimension>>>> contextDimensionResult = new NullableConcurrentHashMap<>(4);
	private Map<Long, Map<LocalDate, List<RetrievalRuleMatchDimension>>> dbDimensionResult = new NullableConcurrentHashMap<>(16);

	public Set<BillRetrievalDimensionResult> getByEmployeeBoIdAndDate(long employeeBoId, LocalDate chainDate, String category){
		Map<Long, Map<LocalDate, List<RetrievalRuleMatchDimension>>> longMapMap = contextDimensionResult.get(category);
		// The fallback to dbDimensionResult happens only when the category's map is missing or
		// empty. If the category exists but lacks this employee, the method returns an empty set
		// without consulting the database index.
		if(WTCCollections.isNotEmpty(longMapMap)){
			Map<LocalDate, List<RetrievalRuleMatchDimension>> localDateListMap = longMapMap.get(employeeBoId);
			if(WTCCollections.isNotEmpty(localDateListMap)){
				List<RetrievalRuleMatchDimension> matchDimensions = localDateListMap.get(chainDate);
				return toResult(matchDimensions,employeeBoId,chainDate);
			}
		}else{
			//表示以类别查询取不到数据，从数据库重新查询的数据备份中查
			Map<LocalDate, List<RetrievalRuleMatchDimension>> localDateListMap = dbDimensionResult.get(employeeBoId);
			if(WTCCollections.isNotEmpty(localDateListMap)){
				List<RetrievalRuleMatchDimension> dimensions = localDateListMap.get(chainDate);
				return toResult(dimensions,employeeBoId,chainDate);
			}
		}
		// Returns a new modifiable empty set, so callers may add to the result in every case.
		return  WTCCollections.modifiableEmptySet();
	}

	/**
	 * convert
	 */
	private Set<BillRetrievalDimensionResult> toResult(List<RetrievalRuleMatchDimension> dimensions,long employeeBoId,LocalDate chainDate){
		if (WTCCollections.isNotEmpty(dimensions)) {
			Set<BillRetrievalDimensionResult> results = Sets.newHashSetWithExpectedSize(dimensions.size());
			for (RetrievalRuleMatchDimension dimension : dimensions) {
				if(dimension == null){
					continue;
				}
				BillRetrievalDimensionResult result = new BillRetrievalDimensionResult();
				result.setRetrievalDimension(dimension);
				result.setRosterDate(chainDate);
				result.setEmployeeBoId(employeeBoId);
				result.setDimensionKey(dimension.getDimensionKey());
				results.add(result);
			}
			return results;
		}
		return WTCCollections.modifiableEmptySet();
	}


	/**
	 * Stores the caller's map reference itself, so later changes to that map are visible to
	 * lookups.
	 */
	public void setContextDimensionResult(Map<String, Map<Long, Map<LocalDate, List<RetrievalRuleMatchDimension>>>> contextDimensionResult) {
		this.contextDimensionResult = contextDimensionResult;
	}

	public void setDbDimensionResult(Map<Long, Map<LocalDate, List<RetrievalRuleMatchDimension>>> dbDimensionResult) {
		this.dbDimensionResult = dbDimensionResult;
	}

}
