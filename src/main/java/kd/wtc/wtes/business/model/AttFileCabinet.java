/*
 * Keeps attendance-person file versions in memory, answers date and version lookups over them, and
 * at construction batch-loads the company, admin org, position and job histories those versions
 * reference. Person lookups go through getByAttPersonId and then scan each TimeSeqBo, either for
 * the version in force on a date (optionally matched on bid) or for a given version id. The four
 * org-type maps stay null when the constructor gets an empty map or when no version references
 * that type. getTimeSeqVersionByDate treats a null map as no match. queryFieldModeMap is set
 * separately, and ruleEngineCacheMap is held for rule-engine runs.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.model.attendperson.AdminOrg;
import kd.wtc.wtbs.business.model.attendperson.Company;
import kd.wtc.wtbs.business.model.attendperson.Job;
import kd.wtc.wtbs.business.model.attendperson.Position;
import kd.wtc.wtbs.business.org.WTCOrgQuerySupport;
import kd.wtc.wtbs.business.person.WTCJobQuerySupport;
import kd.wtc.wtbs.business.position.WTCPositionQuerySupport;
import kd.wtc.wtbs.business.ruleengine.SceneQueryPropMode;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.web.attendperson.AttendPersonServiceImpl;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.ruleengine.RuleEngineCacheModel;

/**
 * 员工档案暂存数据
 *
 */
public class AttFileCabinet {

	/**
	 * Keyed by attendance person BO id. Each value holds one or more time-sequence BOs whose
	 * versions are AttFileModel.
	 */
	private Map<Long,List<TimeSeqBo<AttFileModel>>> attFileTimeSeqBoMap;
	/**
	 * 公司版本时序BO
	 */
	private Map<Long,TimeSeqBo<Company>> companyMap;
	/**
	 * 管理组织版本时序BO
	 */
	private Map<Long,TimeSeqBo<AdminOrg>> adminOrgMap;
	/**
	 * 职位版本时序BO
	 */
	private Map<Long,TimeSeqBo<Position>> positionMap;
	/**
	 * 职务版本时序BO
	 */
	private Map<Long,TimeSeqBo<Job>> jobMap;
	
	private Map<String,SceneQueryPropMode> queryFieldModeMap;

	/**
	 * 规则引擎运行缓存
	 */
	private Map<String, Map<RuleEngineCacheModel, DynamicObject>> ruleEngineCacheMap = new ConcurrentHashMap<>();

	public List<TimeSeqBo<AttFileModel>> getByAttPersonId(long attPersonId) {
		// Relies on attFileTimeSeqBoMap having been set by the map-taking constructor. An unknown
		// person gets a new empty list that is not stored in the map.
		return this.attFileTimeSeqBoMap.getOrDefault(attPersonId,new ArrayList<>());
	}

	/**
	 * 获取指定日期生效的员工档案
	 * @param employeeBoId 员工档案BOID
	 */
	public AttFileModel getByAttPersonIdAndDate(long employeeBoId, LocalDate inDate) {
		List<TimeSeqBo<AttFileModel>> attFileBoList = this.getByAttPersonId(employeeBoId);
		AttFileModel result = null;
		for (TimeSeqBo<AttFileModel> attFileModelTimeSeqBo : attFileBoList) {
			// getVersionByDate may return a version whose end date lies before inDate. The
			// end-date check rejects such a version, and the loop tries the next BO. The first BO
			// whose version covers inDate wins.
			result = (AttFileModel) attFileModelTimeSeqBo.getVersionByDate(inDate);
			if (null != result && result.getEndDate().compareTo(inDate) >= 0) {
				return result;
			}
			// Cleared so a version rejected in the last BO is not returned as the result.
			result = null;
		}
		return result;
	}

	/**
	 * 获取指定版本ID的员工档案
	 * @param attPersonId 员工档案BOID
	 * @param attFileId 员工档案版本ID
	 */
	public AttFileModel getByAttPersonIdAndDate(long attPersonId, long attFileId){
		List<TimeSeqBo<AttFileModel>> attFileBoList = this.getByAttPersonId(attPersonId);
		for(TimeSeqBo<AttFileModel> attFileModelTimeSeqBo:attFileBoList){
			List<AttFileModel> versions = attFileModelTimeSeqBo.getVersions();
			// Searches each BO's full version list, ignoring dates. The first BO holding a version
			// with that id wins, and null means none matched.
			Optional<AttFileModel> attFileModel = versions.stream().filter(attModel -> attModel.getId() == attFileId).findFirst();
			if (attFileModel.isPresent()){
				return  attFileModel.get();
			}
		}
		return null;
	}

	/**
	 * 获取指定日期生效的员工档案
	 * @param attPersonId 员工档案BOID
	 * @param boid 员工档案版本BOID
	 */
	public AttFileModel getByAttPersonIdAndDate(long attPersonId, LocalDate inDate, Long boid) {
		// With no boid, this falls back to the plain date lookup.
		if (boid==null){
			return this.getByAttPersonIdAndDate(attPersonId,inDate);
		}
		List<TimeSeqBo<AttFileModel>> attFileBoList = this.getByAttPersonId(attPersonId);
		AttFileModel result = null;
		for (TimeSeqBo<AttFileModel> attFileModelTimeSeqBo : attFileBoList) {
			result = (AttFileModel) attFileModelTimeSeqBo.getVersionByDate(inDate);
			// Applies the same end-date check as the date-only lookup, and additionally requires
			// the version's bid to match boid.
			if (null != result && result.getEndDate().compareTo(inDate) >= 0 && result.getBid()==boid) {
				return result;
			}
			result = null;
		}
		return result;
	}
	
	public AttFileCabinet(Map<Long, List<TimeSeqBo<AttFileModel>>> attFileTimeSeqBoMap) {
		this.attFileTimeSeqBoMap = attFileTimeSeqBoMap;
		// Loading runs inside the constructor, so creating a cabinet issues the org, position and
		// job queries immediately.
		this.initCommonRelateData(attFileTimeSeqBoMap);
	}
	
	/**
	 * 按员工档案集合中的若干个值关联公司，管理组织，职位，职务，并且获取其时序BO
	 */
	private void initCommonRelateData(Map<Long, List<TimeSeqBo<AttFileModel>>> attFileTimeSeqBoMap) {
		// A null or empty map skips all loading and leaves the four org-type maps null.
		if(WTCCollections.isNotEmpty(attFileTimeSeqBoMap)) {
			int attFileTimeSeqBoMapSize = attFileTimeSeqBoMap.size();
			// Sized by person count only as an estimate, since one person's versions can reference
			// several distinct ids.
			Set<Long> companySet = Sets.newHashSetWithExpectedSize(attFileTimeSeqBoMapSize);
			Set<Long> adminOrgSet = Sets.newHashSetWithExpectedSize(attFileTimeSeqBoMapSize);
			Set<Long> positionSet = Sets.newHashSetWithExpectedSize(attFileTimeSeqBoMapSize);
			Set<Long> jobSet = Sets.newHashSetWithExpectedSize(attFileTimeSeqBoMapSize);
			for(List<TimeSeqBo<AttFileModel>> value : attFileTimeSeqBoMap.values()) {
				if(WTCCollections.isNotEmpty(value)) {
					for(TimeSeqBo<AttFileModel> attFileModelTimeSeqBo : value) {
						for (AttFileModel version : attFileModelTimeSeqBo.getVersions()) {
							Long companyId = version.getCompanyId();
							Long adminOrgId = version.getAdminOrgId();
							Long positionId = version.getPositionId();
							Long jobId = version.getJobId();
							// Null and 0 ids are treated as unset and are never queried.
							if(null != companyId && 0L != companyId) {
								companySet.add(companyId);
							}
							if(null != adminOrgId && 0L != adminOrgId) {
								adminOrgSet.add(adminOrgId);
							}
							if(null != positionId && 0L != positionId) {
								positionSet.add(positionId);
							}
							if(null != jobId && 0L != jobId) {
								jobSet.add(jobId);
							}
						}
					}
				}
			}
			AttendPersonServiceImpl instance = AttendPersonServiceImpl.getInstance();
			WTCOrgQuerySupport instanceHaos = WTCOrgQuerySupport.getInstance();
			// The queries span the whole range from the minimum to the maximum end date, so every
			// version of each referenced id is loaded, whatever dates the files cover.
			Date minEndDate = WTCHisServiceHelper.getMinEndDate();
			Date maxEndDate = WTCHisServiceHelper.getMaxEndDate();
			if(WTCCollections.isNotEmpty(companySet)) {
				// Company ids are fetched through the same admin-org version query used for admin
				// orgs, then converted with genCompany instead of genAdminOrg.
				companyMap = instance.getTimeSeqBoMap(
						instanceHaos.queryAdminOrgVersionByTimePeriodToMap(
								minEndDate,
								maxEndDate,
								new ArrayList<>(companySet)),
						instance::genCompany);
			}
			if(WTCCollections.isNotEmpty(adminOrgSet)) {
				adminOrgMap = instance.getTimeSeqBoMap(
						instanceHaos.queryAdminOrgVersionByTimePeriodToMap(
								minEndDate,
								maxEndDate,
								new ArrayList<>(adminOrgSet)),
						instance::genAdminOrg);
			}
			if(WTCCollections.isNotEmpty(positionSet)) {
				positionMap = instance.getTimeSeqBoMap(
						WTCPositionQuerySupport.getInstance().queryPositionHisVersion(
								minEndDate,
								maxEndDate,
								new ArrayList<>(positionSet),
								null),
						instance::genPosition);
			}
			if(WTCCollections.isNotEmpty(jobSet)) {
				jobMap = instance.getTimeSeqBoMap(
						WTCJobQuerySupport.getInstance().getJobVersionChangeInfoByEventId(
								minEndDate,
								maxEndDate,
								new ArrayList<>(jobSet)),
						instance::genJob);
			}
		}
	}
	
	/**
	 * Leaves every map except ruleEngineCacheMap null until set elsewhere. Person lookups need
	 * attFileTimeSeqBoMap to have been set.
	 */
	public AttFileCabinet(){}

	public Map<Long, List<TimeSeqBo<AttFileModel>>> getAttFileTimeSeqBoMap() {
		return attFileTimeSeqBoMap;
	}

	public Map<Long, TimeSeqBo<Company>> getCompanyMap() {
		return companyMap;
	}

	public Map<Long, TimeSeqBo<AdminOrg>> getAdminOrgMap() {
		return adminOrgMap;
	}

	public Map<Long, TimeSeqBo<Position>> getPositionMap() {
		return positionMap;
	}

	public Map<Long, TimeSeqBo<Job>> getJobMap() {
		return jobMap;
	}

	/**
	 * 根据公司id获取对应日期的公司版本
	 */
	public Company getCompanyByDate(Long boId, LocalDate date) {
		return getTimeSeqVersionByDate(companyMap, boId, date);
	}
	
	/**
	 * 根据管理组织id获取对应日期的管理组织版本
	 */
	public AdminOrg getAdminOrgByDate(Long boId, LocalDate date) {
		return getTimeSeqVersionByDate(adminOrgMap, boId, date);
	}
	
	/**
	 * 根据职位id获取对应日期的职位版本
	 */
	public Position getPositionByDate(Long boId, LocalDate date) {
		return getTimeSeqVersionByDate(positionMap, boId, date);
	}
	
	/**
	 * 根据职务id获取对应日期的职务版本
	 */
	public Job getJobByDate(Long boId, LocalDate date) {
		return getTimeSeqVersionByDate(jobMap, boId, date);
	}
	
	/**
	 * 获取时序版本
	 */
	private <T extends AbstractTimeSeqVersion> T getTimeSeqVersionByDate(Map<Long, TimeSeqBo<T>> timeSeqBoMap, Long boId, LocalDate date) {
		// Returns null when the map was never loaded, the id is unknown, or getVersionByDate finds
		// nothing. Unlike the person lookups, no extra end-date check is applied here.
		if(WTCCollections.isEmpty(timeSeqBoMap)) {
			return null;
		}
		TimeSeqBo<T> timeSeqBo = timeSeqBoMap.get(boId);
		if(timeSeqBo == null) {
			return null;
		}
		// Unchecked cast, which relies on each map holding only versions of its declared type T.
		return (T) timeSeqBo.getVersionByDate(date);
	}

	public Map<String,SceneQueryPropMode> getQueryFieldModeMap() {
		return queryFieldModeMap;
	}

	public void setQueryFieldModeMap(Map<String,SceneQueryPropMode> queryFieldModeMap) {
		this.queryFieldModeMap = queryFieldModeMap;
	}

	public Map<String, Map<RuleEngineCacheModel, DynamicObject>> getRuleEngineCacheMap() {
		return ruleEngineCacheMap;
	}
}
