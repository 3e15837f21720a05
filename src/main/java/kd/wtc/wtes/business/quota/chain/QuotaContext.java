/*
 * Defines everything a configurable quota step can read while it runs: the subject, request, data
 * package, init params, scoped variables, step identity, quota type, leave info, detail key and
 * storage cut-off. The default methods are lookups built only on getDataPackage, getQuotaVariable
 * and getInitParams. An implementation therefore supplies those accessors, and node queries,
 * variable access and typed parameter reads follow from them.
 */
package kd.wtc.wtes.business.quota.chain;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaDataPackage;
import kd.wtc.wtes.business.quota.datanode.QuotaPhaseDataResult;
import kd.wtc.wtes.business.quota.datanode.QuotaStepDataResult;
import kd.wtc.wtes.business.quota.service.QuotaRequest;
import kd.wtc.wtes.common.lang.NotNull;
import kd.wtc.wtes.common.lang.Nullable;
import kd.wtc.wtes.common.lang.WtesBizException;
import kd.wtc.wtes.common.util.Assert;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;

/**
 * 上下文（可用于判断等操作，因为定额执行方案可配置，这里提供足够的上下文定义）
 *
 */
public interface QuotaContext<T extends IQuotaDataNode<T>> {

    /**
     * 获取考勤档案
     * @return 考勤档案
     */
    AttPersonRange getAttSubjectEntry();

    /**
     * 获取定额请求
     * @return 定额请求
     */
    QuotaRequest getRequest();

    /**
     * 获取数据访问器
     * @return 数据访问器
     */
    QuotaDataPackage<T> getDataPackage();

    /**
     * 获取当前计算方案执行中的所有数据节点
     * @return 所有数据节点
     */
    default List<T> getAllDataNodes() {
        // Covers all nodes collected in the data package for the current scheme run.
        return getDataPackage().getAllDataNodes();
    }

    /**
     * 获取执行阶段中的定额数据
     * @param phaseNumber 阶段编码
     * @return 定额数据
     */
    default List<T> getDataNodesByPhaseNumber(String phaseNumber) {
        return getDataPackage().getDataNodesByPhaseNumber(phaseNumber);
    }

    /**
     * 获取执行阶段中的定额数据
     * @param phaseNumber 阶段编码
     * @param stepNumber 步骤编码
     * @return 定额数据
     */
    default List<T> getDataNodesByStepNumber(String phaseNumber, String stepNumber) {
        // Null arguments are rejected before any filtering.
        Assert.nonNull(phaseNumber, "phaseNumber");
        Assert.nonNull(stepNumber, "stepNumber");
        // Keeps the nodes of that phase whose step identity number equals stepNumber; the result
        // is a new list, empty when nothing matches.
        return getDataNodesByPhaseNumber(phaseNumber).stream()
                .filter((dataNode) -> dataNode.getStepIdentity().getNumber().equals(stepNumber))
                .collect(Collectors.toList());
    }

    /**
     * 获取执行阶段中的定额数据
     * @param id ID
     * @return 定额数据
     */
    @Nullable
    default T getDataNodeById(long id) {
        // A linear scan over all nodes; when ids repeat, the first in list order wins, and the
        // result is null when none matches.
        return getAllDataNodes().stream()
                .filter((dataNode) -> dataNode.getId() == id)
                .findFirst()
                .orElse(null);
    }

    /**
     * 获取上一步的数据节点
     * @return 获取上一步的数据节点
     */
    default List<T> getDataNodesOfPrevStepExecutor() {
        // Only the last executed step counts, so nodes of earlier steps are not included; before
        // any step has run the result is an empty list.
        Optional<QuotaStepDataResult<T>> lastExecutedStepResult = getDataPackage().getLastExecutedStepResult();
        // The step's nodes are wrapped by CollectionUtils.unmodifiableList before being returned.
        return lastExecutedStepResult.map(stepDataResult ->
                CollectionUtils.unmodifiableList(stepDataResult.getDataNodes())).orElseGet(Collections::emptyList);
    }

    /**
     * 获取当前阶段所有数据节点
     * @return 当前阶段所有数据节点
     */
    default List<T> getDataNodesInCurPhase() {
        // The current phase is taken to be the last phase result in the data package, and the
        // nodes of all its step results are flattened into one list.
        Optional<QuotaPhaseDataResult<T>> lastExecutedPhaseResult = getDataPackage().getLastPhaseResult();
        return lastExecutedPhaseResult.map(phaseResult -> {
            List<T> dataNodesInStepResults = QuotaDataPackage.getDataNodesInStepResults(phaseResult.getStepDataResults());
            return CollectionUtils.unmodifiableList(dataNodesInStepResults);
        }).orElseGet(Collections::emptyList);
    }

    QuotaVariable getQuotaVariable();

    /**
     * 设置参数
     * @param key 键
     * @param value 值
     * @param vScope 变量范围
     * @return 上一个值
     */
    @Nullable
    default Object setVariable(String key, Object value, VScope vScope) {
        // Writes into the map of the given scope and returns the value it replaced, or null when
        // the key was new.
        return getQuotaVariable().getVariableMap(vScope).put(key, value);
    }

    /**
     * 获取参数
     * @param key 键
     * @param vScope 变量范围
     * @param <V> 参数类型
     * @return 参数
     */
    @Nullable
    default <V> V getVariable(String key, VScope vScope) {
        // The cast is unchecked, so a wrong V only fails at the caller's assignment, not here.
        return (V) getQuotaVariable().getVariableMap(vScope).get(key);
    }

    /**
     * 是否包含指定的参数
     * @param key 键
     * @param vScope 变量范围
     * @return 是否包含
     */
    default boolean containsVariable(String key, VScope vScope) {
        return getQuotaVariable().getVariableMap(vScope).containsKey(key);
    }

    /**
     * 获取初始化参数
     * @return 初始化参数
     */
    Map<String, Object> getInitParams();

    /**
     * 获取初始化参数（不检查类型）
     * @param key 键
     * @param <V> 参数类型
     * @return 参数
     */
    @Nullable
    default <V> V getInitParam(String key) {
        // An unchecked cast, like getVariable; a missing key gives null.
        return (V) getInitParams().get(key);
    }

    /**
     * 获取初始化参数，不允许为空
     * @param key 键
     * @param typeClz 类型
     * @return 参数
     */
    default <V> V getInitParamMust(String key, Class<V> typeClz) {
        // A missing key and a null value are treated alike and throw.
        Object result = getInitParams().get(key);
        if (result == null) {
            throw new WtesBizException("Could not find [" + key + "] in init params");
        }
        // A value of the wrong type throws with the key and both class names. For example, a Long
        // stored under a key and read as String throws here instead of failing later with a
        // ClassCastException.
        if (!typeClz.isInstance(result)) {
            throw new WtesBizException("Param type mismatch, expected: " + typeClz.getName()
            + ",actual:" + result.getClass().getName() + ",the param key is: " + key);
        }
        return typeClz.cast(result);
    }

    /**
     * 获取初始化参数
     * @param key 键
     * @param typeClz 类型
     * @return 参数
     */
    default <V> Optional<V> getInitParamOptional(String key, Class<V> typeClz) {
        // Absence gives an empty Optional, but a value of the wrong type still throws below, so
        // the Optional covers only a missing or null value.
        Object result = getInitParams().get(key);
        if (result == null) {
            return Optional.empty();
        }
        if (!typeClz.isInstance(result)) {
            throw new WtesBizException("Param type mismatch, expected: " + typeClz.getName()
                    + ",actual:" + result.getClass().getName() + ",the param key is: " + key);
        }
        return Optional.of(typeClz.cast(result));
    }


    /**
     * 获取步骤标识
     * @return 步骤标识
     */
    @NotNull
    TieStepIdentity getQuotaStepIdentity();

    /**
     * 获取定额类型id
     * @return 定额类型id
     */
    Long getQuotaTypeId();

    /**
     * 获取当前卡片的休假信息
     * @return 休假信息
     */
    CircleRestVo getCircleRestVo();

    /**
     * 获取当前卡片明细维度key
     * @return 当前卡片明细维度key
     */
    DetailLogicKey getCurDetailLogicKey();

    /**
     * 获取明细数据截止日期
     */
    Date getStorageTo();
}
