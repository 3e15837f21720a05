/*
 * Carries the inputs of one rule engine request (scene, strategy, business app, plan version, BU,
 * person, date and parameters) and defines which of them make two requests the same. Equality and
 * hashing use only the scene, strategy id, plan version and a string fingerprint of the input
 * parameter hashes. Requests that differ only in person, date, business app, BU number or the raw
 * inputParaMap therefore compare equal. Fields are mutable, so an instance used as a map key must
 * not be changed after insertion.
 */
package kd.wtc.wtes.business.ruleengine;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class RuleParam implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 场景字典值
     */
    private String sceneNumber;

    /**
     * 策略id
     */
    private Long strategyId;

    /**
     * 业务应用，用于区分不同的业务
     */
    private String bizApp;

    /**
     * map中放着一些需要的数据，用于修改、查询策略参数
     */
    private Map<String, Object> inputParaMap;

    /**
     * 传递BU编号，为了定位取哪一个规则引擎的配置
     */
    private String buNumber;

    /**
     * 方案生效版本
     */
    private Long planVersionId;

    /**
     * 传递初始化的一些参数
     */
    private Map<String, Object> initParams;

    /**
     * 日期（打卡）
     */
    private LocalDate chainDate;

    /**
     * 人员id
     */
    private Long personId;

    /**
     * 场景方案名称
     */
    private String scenePlanName;

    /**
     * @deprecated 已经废弃
     */
    @Deprecated
    private int inputParaMapHashCode;

    /**
     * inputParaMap数据的hashCode缓存串，用于判断缓存的引擎是否可以继续使用
     */
    private String inputParaMapHashStr;

    /**
     * Leaves strategyId, the fingerprint and the other fields null. sceneNumber and planVersionId
     * must be non-null because equals dereferences them.
     */
    public RuleParam(String sceneNumber, String bizApp, Long planVersionId) {
        this.sceneNumber = sceneNumber;
        this.bizApp = bizApp;
        this.planVersionId = planVersionId;
    }


    /**
     * personId arrives as a primitive long and is boxed into the field, so this constructor never
     * leaves it null.
     */
    public RuleParam(String sceneNumber, String bizApp, Long planVersionId, long personId,
            LocalDate chainDate, Map<String, Object> initParams) {
        this.sceneNumber = sceneNumber;
        this.bizApp = bizApp;
        this.planVersionId = planVersionId;
        this.personId = personId;
        this.chainDate = chainDate;
        this.initParams = initParams;
    }


    public Long getPlanVersionId() {
        return planVersionId;
    }

    public void setPlanVersionId(Long planVersionId) {
        this.planVersionId = planVersionId;
    }

    public String getBuNumber() {
        return buNumber;
    }

    public void setBuNumber(String buNumber) {
        this.buNumber = buNumber;
    }

    public String getSceneNumber() {
        return sceneNumber;
    }

    public void setSceneNumber(String sceneNumber) {
        this.sceneNumber = sceneNumber;
    }

    public Long getStrategyId() {
        return strategyId;
    }

    public void setStrategyId(Long strategyId) {
        this.strategyId = strategyId;
    }

    public Map<String, Object> getInputParaMap() {
        return inputParaMap;
    }

    public void setInputParaMap(Map<String, Object> inputParaMap) {
        this.inputParaMap = inputParaMap;
    }

    public String getBizApp() {
        return bizApp;
    }

    public void setBizApp(String bizApp) {
        this.bizApp = bizApp;
    }

    public Map<String, Object> getInitParams() {
        return initParams;
    }

    public void setInitParams(Map<String, Object> initParams) {
        this.initParams = initParams;
    }

    public LocalDate getChainDate() {
        return chainDate;
    }

    public void setChainDate(LocalDate chainDate) {
        this.chainDate = chainDate;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public String getScenePlanName() {
        return scenePlanName;
    }

    public void setScenePlanName(String scenePlanName) {
        this.scenePlanName = scenePlanName;
    }

    /**
     * @param inputParaMapHashCode inputParaMap数据的hashCode
     * @deprecated 已经废弃
     */
    @Deprecated
    public void setInputParaMapHashCode(int inputParaMapHashCode) {
        this.inputParaMapHashCode = inputParaMapHashCode;
    }

    public void setInputParaHashStr(Map<String, String> hashCodeMap) {
        // Copying into a TreeMap sorts by key before toString, so the fingerprint does not depend
        // on the input map's order: {b=2, a=1} and {a=1, b=2} both give "{a=1, b=2}". A null map
        // gives the empty string, while never calling this leaves the field null, and those two do
        // not compare equal.
        this.inputParaMapHashStr = hashCodeMap != null ? new TreeMap<>(hashCodeMap).toString() : "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RuleParam ruleParam = (RuleParam) o;
        // sceneNumber and planVersionId are compared with equals directly, so a null value in this
        // instance throws NullPointerException. strategyId and the fingerprint go through
        // Objects.equals, which tolerates null.
        return sceneNumber.equals(ruleParam.sceneNumber) && Objects.equals(strategyId, ruleParam.strategyId)
                && planVersionId.equals(ruleParam.planVersionId) && Objects.equals(inputParaMapHashStr, ruleParam.inputParaMapHashStr);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal params always share a hash.
        return Objects.hash(sceneNumber, strategyId, planVersionId, inputParaMapHashStr);
    }

    @Override
    public String toString() {
        // Leaves out person, date, init params and the fingerprint, so two params that print the
        // same may still be unequal.
        return "RuleParam{" +
                "sceneNumber='" + sceneNumber + '\'' +
                ", strategyId=" + strategyId +
                ", bizApp='" + bizApp + '\'' +
                ", inputParaMap=" + inputParaMap +
                ", buNumber='" + buNumber + '\'' +
                ", planVersionId=" + planVersionId +
                '}';
    }
}
