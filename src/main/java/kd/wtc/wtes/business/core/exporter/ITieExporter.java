/*
 * Defines what an accounting exporter must offer. It takes the request, the subject lists and init
 * parameters, and hands out a line exporter for each subject. It is told whether each subject's
 * line finished, failed or hit a period error. It also receives alarms and state changes through
 * the interfaces it extends, and exposes per-file-BO date maps.
 */
package kd.wtc.wtes.business.core.exporter;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.subject.AttExcludeSubject;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieAlarm;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.TieStateListener;

/**
 * description: 核算导出接口
 *
 */
public interface ITieExporter extends TieAlarm, TieStateListener {

    /**
     * 记录核算请求
     *
     * @param request 请求数据
     */
    void setTieRequest(TieRequest request);

    /**
     * 设置考勤科目表
     *
     * @param attSubjects 考勤科目表
     */
    void setAttSubjects(List<AttSubject> attSubjects);

    /**
     * 设置排除科目表
     *
     * @param attExcludeSubjects 排除科目表
     */
    default void setAttExcludeSubjects(List<AttExcludeSubject> attExcludeSubjects){

    }

    /**
     * 完成当前明细，保存数据
     */
    void finishOneLine(AttSubject attSubject);

    /**
     * 抛弃当前明细，清空数据
     */
    void errorOneLine(AttSubject attSubject);

    /**
     * 获取当前明细的导出器
     *
     * @param attSubject 考勤科目
     */
    ITieLineExporter newLineExporter(AttSubject attSubject);

    /**
     * Maps each file BO to a date; it uses the same key and value types as the line exporter's map
     * of the same name.
     */
    Map<AttSubject.AttFileBo, LocalDate> getLastTieDateMap();

    Map<AttSubject.AttFileBo, LocalDate> getErrorDateMap();


    /**
     * Unless overridden, this returns an immutable empty list, so callers get no task detail
     * entries rather than null.
     */
    default List<WTCCalTaskDetailEntity> getResult() {
        return Collections.emptyList();
    }

    /**
     * 更新子任务的错误结果
     */
    void updateSubErrorResult(Set<Long> personIds, String msg);


    void setInitMap(Map<String, Object> initParams);

    /**
     * Takes a whole task detail entity, unlike errorOneLine, which takes only the subject.
     */
    void periodErrorLine(WTCCalTaskDetailEntity detail);
}
