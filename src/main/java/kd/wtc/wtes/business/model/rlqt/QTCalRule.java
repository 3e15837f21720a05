/*
 * Groups the quota rules fetched by time sequence for one quota calculation: generation, usage
 * with its qualification, overdraw with its own qualification, carry-down with its own
 * qualification, and the transfer-in and transfer-out conversions. The time-sequenced parts are
 * wrapped in TimeSeqAvailableBo, while the two conversions are plain objects. The setters return
 * this so that a rule can be filled in one chained expression.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.io.Serializable;

import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;

/*
   假勤算法中间数据模型,假勤算法执行时按时间序列获取的规则配置
 */
public class QTCalRule implements IEntity, Serializable {


    /**
     * Serialization version of this rule holder.
     */
    private static final long serialVersionUID = 905415416373981807L;
    /*
     * 额度生成配置
     */
    private TimeSeqAvailableBo<QTGenConfig> genConfig;

    /*
     * 额度使用配置
     */
    private TimeSeqAvailableBo<QTUseConfig> useConfig;

    /*
     * 使用资格
     */
    private TimeSeqAvailableBo<QTQualification> useQualification;

    /*
      欠额
     */
    private TimeSeqAvailableBo<QTOverDraw> overDraw;

    /**
     * Qualification rule that applies to the overdraw setting. It is kept apart from the usage and
     * carry-down qualifications.
     */
    private TimeSeqAvailableBo<QTQualification> overQualification;


    /*
      结转
     */
    private TimeSeqAvailableBo<QTCarryDown> carryDown;

    /**
     * Qualification rule that applies to carry-down.
     */
    private TimeSeqAvailableBo<QTQualification> carryQualification;

    /*
    转入转换
   */
    private QTInConvert inconVersion;

    /*
   转出转换
   */
    private QTTurnOverConvert turnOverConversion;

    public TimeSeqAvailableBo<QTQualification> getCarryQualification() {
        return carryQualification;
    }

    /**
     * Like every setter here, it returns this so that calls can be chained.
     */
    public QTCalRule setCarryQualification(TimeSeqAvailableBo<QTQualification> carryQualification) {
        this.carryQualification = carryQualification;
        return this;
    }

    public TimeSeqAvailableBo<QTGenConfig> getGenConfig() {
        return genConfig;
    }

    public QTCalRule setGenConfig(TimeSeqAvailableBo<QTGenConfig> genConfig) {
        this.genConfig = genConfig;
        return this;
    }

    public TimeSeqAvailableBo<QTUseConfig> getUseConfig() {
        return useConfig;
    }

    public QTCalRule setUseConfig(TimeSeqAvailableBo<QTUseConfig> useConfig) {
        this.useConfig = useConfig;
        return this;
    }

    public TimeSeqAvailableBo<QTQualification> getUseQualification() {
        return useQualification;
    }

    public QTCalRule setUseQualification(TimeSeqAvailableBo<QTQualification> useQualification) {
        this.useQualification = useQualification;
        return this;
    }

    public TimeSeqAvailableBo<QTOverDraw> getOverDraw() {
        return overDraw;
    }

    public QTCalRule setOverDraw(TimeSeqAvailableBo<QTOverDraw> overDraw) {
        this.overDraw = overDraw;
        return this;
    }

    public TimeSeqAvailableBo<QTQualification> getOverQualification() {
        return overQualification;
    }

    public QTCalRule setOverQualification(TimeSeqAvailableBo<QTQualification> overQualification) {
        this.overQualification = overQualification;
        return this;
    }

    public TimeSeqAvailableBo<QTCarryDown> getCarryDown() {
        return carryDown;
    }

    public QTCalRule setCarryDown(TimeSeqAvailableBo<QTCarryDown> carryDown) {
        this.carryDown = carryDown;
        return this;
    }

    public QTInConvert getInconVersion() {
        return inconVersion;
    }

    /**
     * Not time-sequenced, unlike the rule parts above.
     */
    public QTCalRule setInconVersion(QTInConvert inconVersion) {
        this.inconVersion = inconVersion;
        return this;
    }

    public QTTurnOverConvert getTurnOverConversion() {
        return turnOverConversion;
    }

    public QTCalRule setTurnOverConversion(QTTurnOverConvert turnOverConversion) {
        this.turnOverConversion = turnOverConversion;
        return this;
    }

    /**
     * Always returns 0, so this holder carries no identity of its own.
     */
    @Override
    public long getId() {
        return 0;
    }

    /**
     * Always returns null, for the same reason.
     */
    public String getNumber() {
        return null;
    }
}
