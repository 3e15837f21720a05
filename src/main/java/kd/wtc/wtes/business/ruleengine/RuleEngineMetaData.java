/*
 * Holds the rule engine setup loaded in one pass: plan version id to configuration, every loaded
 * business rule by id, and the formula rules among them. All three maps are filled by init through
 * RuleEngineInitHelper and then read by the getters. init must run first; before that, lookups
 * return null and the list methods return empty lists. The map getters return the live maps rather
 * than copies, so changes made by callers show up here.
 */
package kd.wtc.wtes.business.ruleengine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.model.rlfm.FormulaConfigPackage;
import kd.wtc.wtes.business.model.rlfm.FormulaRulePackage;

/**
 * @description 代表规则引擎初始化的全部配置数据
 *
 */

public class RuleEngineMetaData implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final Log LOG = LogFactory.getLog(RuleEngineMetaData.class);

    /**
     * 方案版本id -> 规则引擎配置的map
     */
    private Map<Long, RuleEngineConf> confMap = new NullableConcurrentHashMap<>(16);

    /**
     * 所有的规则
     */
    private Map<Long, Object> businessRuleMap = new NullableConcurrentHashMap<>(16);

    /**
     * 所有的公式规则
     */
    private Map<Long, Object> formulaRuleMap = new NullableConcurrentHashMap<>(16);

    public void init(InitParam initRequest) {
        RuleEngineInitHelper.initConf(initRequest, this.confMap, this.businessRuleMap, this.formulaRuleMap);
        // The guard skips the debug call for three possibly large maps unless debug logging is
        // enabled.
        if (LOG.isDebugEnabled()) {
            LOG.debug("confMap = {} | businessRuleMap = {} | formulaRuleMap = {}", confMap, businessRuleMap, formulaRuleMap);
        }
    }

    /**
     * 根据方案id获取规则引擎配置
     *
     * @param vid
     * @return
     */
    public RuleEngineConf getRuleEngineConfByPlanId(Long vid) {
        return confMap.get(vid);
    }

    /**
     * 根据编号主键从缓存的businessRuleMap中获取【业务对象】
     *
     * @param id 主键
     * @param <T> 范型
     * @return
     */
    public <T> T getBizRuleById(Long id) {
        // The cast is unchecked, so a mismatch between the stored object and the caller's expected
        // type surfaces as ClassCastException at the caller's assignment.
        return (T) businessRuleMap.get(id);
    }

    public Map<Long, RuleEngineConf> getConfMap() {
        return confMap;
    }

    public Map<Long, Object> getBusinessRuleMap() {
        return businessRuleMap;
    }

    public List<Long> getFormulaConfigIdList() {
        Collection<Object> values = this.formulaRuleMap.values();
        List<FormulaConfigPackage> configPackages = new ArrayList<>(10);
        for (Object value : values) {
            // Assumes every formula rule value is a TimeSeqBo of FormulaRulePackage. It flattens
            // each rule version's configs into their config versions and keeps duplicates, so two
            // rule versions reaching the same config version yield its id twice.
            TimeSeqBo<FormulaRulePackage> formulaRulePackageTimeSeqBo = (TimeSeqBo<FormulaRulePackage>) value;
            List<FormulaRulePackage> rulePackages = formulaRulePackageTimeSeqBo.getVersions();
            for (FormulaRulePackage rulePack : rulePackages) {
                for (TimeSeqBo<FormulaConfigPackage> configPack : rulePack.getConfigs()) {
                    configPackages.addAll(configPack.getVersions());
                }
            }
        }
        return configPackages.stream().map(IEntity::getId).collect(Collectors.toList());
    }

    public List<TimeSeqBo<FormulaRulePackage>> getFormulaRulePackageList() {
        // Returns a new list over the map's values, so callers may change the list without
        // touching the map, although the elements are the same objects.
        return new ArrayList(this.formulaRuleMap.values());
    }

}
