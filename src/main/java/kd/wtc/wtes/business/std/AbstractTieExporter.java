/*
 * Wraps the engine's per-subject finish, per-subject error and state-change callbacks with timing,
 * then hands each one to an abstract hook that subclasses implement. The wall-clock time of the
 * first callback of any kind is kept once in firstStartTime. Finish and error handling time is
 * summed in elapsedInNano, and state-change time is summed separately in
 * stateChangedElapsedInNano. setAttSubjects builds the person-ID lookup that setInitMap needs,
 * because setInitMap uses it to collect discarded attendance file versions that overlap a subject.
 * Call setAttSubjects first; otherwise no version overlaps and the discard set stays empty.
 */
package kd.wtc.wtes.business.std;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.TieState;
import kd.wtc.wtes.business.core.exporter.ITieExporter;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.TieEngineState;
import kd.wtc.wtes.business.model.TieLineState;

/**
 * description: 项目标准的抽象的Exporter
 *    主要是添加通用逻辑,如计时
 * ClassName: AbstractTieExporter
 */
public abstract class AbstractTieExporter implements ITieExporter {
    /**
     * 计算起始时间
     */
    private long firstStartTime=0L;
    /**
     * 累计的处理时间
     */
    private long elapsedInNano;
    /**
     * 状态变化累计耗时
     */
    private long stateChangedElapsedInNano;
    /**
     * 考勤项目信息 Key为考勤人员ID
     */
    private Map<Long, AttSubject> attSubjectMap;
    /**
     * Parameters as passed to setInitMap; only the "ATT_FILE" entry is read here.
     */
    private Map<String,Object>  initParams;
    /**
     * Null until setInitMap runs, so getEpRelDiscardAttFileBoIds returns null before that call.
     */
    private Set<Long> epRelDiscardAttFileBoIds;

    private TieRequest tieRequest;

    @Override
    public void finishOneLine(AttSubject attSubject) {
        // Zero means no callback has run yet; only the first finish, error or state-change call
        // records the start, and later calls leave it alone.
        if(firstStartTime==0L){
            firstStartTime = System.currentTimeMillis();
        }
        // nanoTime is monotonic, which makes it suited to durations; if finishOneSubject throws,
        // its time is not added.
        long sTime=System.nanoTime();
        //调用导出器处理
        finishOneSubject(attSubject);
        //记录时间
        elapsedInNano+=System.nanoTime()-sTime;
    }

    /**
     * 实现此接口，完成考勤项目进入完成状态
     * @param attSubject 考勤项目参数
     */
    protected abstract void  finishOneSubject(AttSubject attSubject);

    @Override
    public void errorOneLine(AttSubject attSubject) {
        // Error handling time goes into the same total as finish time.
        if(firstStartTime==0L){
            firstStartTime = System.currentTimeMillis();
        }
        long sTime=System.nanoTime();
        //调用导出器处理
        errorOneSubject(attSubject);
        //记录时间
        elapsedInNano+=System.nanoTime()-sTime;
    }

    /**
     * 实现此接口，完成考勤项目进入异常状态
     * @param attSubject 考勤项目参数
     */
    protected abstract void errorOneSubject(AttSubject attSubject);

    @Override
    public void stateChanged(TieState oldState, TieState newState) {
        if(firstStartTime==0L){
            firstStartTime = System.currentTimeMillis();
        }
        // State-change time has its own counter so it stays apart from per-subject processing
        // time.
        long sTime=System.nanoTime();

        //调用导出器处理
        afterStateChanged(oldState, newState);
        //记录时间
        stateChangedElapsedInNano+=System.nanoTime()-sTime;
    }

    /**
     * 实现此接口，完成考勤项目状态变化后的处理
     * @param oldState 上一个状态
     * @param newState 当前状态
     */
    protected abstract void afterStateChanged(TieState oldState ,TieState newState);

    /**
     * 添加新的Subject异常记录
     * @param attPersonId 人员档案ID
     * @param errorMsg 异常具体信息
     */
    public abstract void pushSubjectErrorMsg(Long attPersonId,String errorMsg);

    /**
     * 获取引擎当前的状态信息
     * @return TieEngineState 引擎状态
     */
    public abstract TieEngineState getEngineState();

    /**
     * 添加缓存行
     * @param lineState 行状态
     * @param newLineState 新的处理节点
     */
    public abstract void addCacheLine(TieLineState lineState, TieState newLineState);

    @Override
    public void setAttSubjects(List<AttSubject> attSubjects) {
        // Null or empty input gives an immutable empty map. Otherwise entries are keyed by person
        // ID, and the first subject in list order wins on a duplicate ID: [A(7), B(7)] maps 7 to
        // A.
        if(WTCCollections.isEmpty(attSubjects)){
            attSubjectMap=Collections.emptyMap();
        }else {
            //转成Map，方便获取
            attSubjectMap = attSubjects.stream().collect(Collectors.toMap(AttSubject::getAttPersonId, Function.identity(), (oldValue, newValue) -> oldValue));
        }
    }

    @Override
    public void setInitMap(Map<String,Object> initParams) {
        this.initParams=initParams;
        // Computed once per call from the subject map set earlier, so calling this before
        // setAttSubjects yields an empty set.
        epRelDiscardAttFileBoIds = this.initDiscardEpRelBoIds();
    }

    private Set<Long> initDiscardEpRelBoIds(){
        Set<Long> attFileBoIds = Sets.newHashSetWithExpectedSize(10);
        // Without an "ATT_FILE" entry the result is an empty, mutable set.
        AttFileCabinet attFileCabinet=(AttFileCabinet)initParams.get("ATT_FILE");
        if( null == attFileCabinet){
            return attFileBoIds;
        }
        Map<Long, List<TimeSeqBo<AttFileModel>>> attFileTimeSeqBoMap = attFileCabinet.getAttFileTimeSeqBoMap();
        // Walks every version of every time sequence for every person. Because bids go into a set,
        // versions that share a bid collapse into one entry.
        for(List<TimeSeqBo<AttFileModel>> value : attFileTimeSeqBoMap.values()){
            for(TimeSeqBo<AttFileModel> attFileSeq : value){
                for(AttFileModel attFileModel : attFileSeq.getVersions()){
                    if(attFileModel.epRelStatusDiscard() && isOverlap(attFileModel)){
                        attFileBoIds.add(attFileModel.getTimeSeqInfo().getBid());
                    }
                }
            }
        }
        return attFileBoIds;
    }

    protected Set<Long> getEpRelDiscardAttFileBoIds(){
        return epRelDiscardAttFileBoIds;
    }

    private boolean isOverlap(AttFileModel attFileModel){
        AttSubject attSubject = this.getAttSubjectMap().get(attFileModel.getAttPersonId());
        // A version whose person has no subject is never counted as overlapping.
        if(null == attSubject){
            return false;
        }
        LocalDate bsed=attFileModel.getTimeSeqInfo().getBsed();
        LocalDate blsed=attFileModel.getTimeSeqInfo().getBlsed();
        LocalDate startDate = attSubject.getStartDate();
        LocalDate endDate = attSubject.getEndDate();

        // Inclusive overlap of [bsed, blsed] with [startDate, endDate]. A version from the 1st to
        // the 10th overlaps a subject from the 10th to the 20th because both include the 10th. A
        // version ending on the 9th does not overlap.
        return !blsed.isBefore(startDate) && !endDate.isBefore(bsed);
    }

    public Map<Long,AttSubject> getAttSubjectMap(){
        // Never returns null; before setAttSubjects runs it returns an empty map.
        if(WTCCollections.isEmpty(attSubjectMap)){
            return Collections.emptyMap();
        }
        return attSubjectMap;
    }

    @Override
    public void setTieRequest(TieRequest request) {
        this.tieRequest=request;
    }

    /**
     * Throws ClassCastException if the request that was set is not a TieRequestStd.
     */
    public TieRequestStd getTieRequest(){
        return (TieRequestStd)tieRequest;
    }
}
