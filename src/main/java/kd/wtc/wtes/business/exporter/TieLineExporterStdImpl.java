/*
 * Records the progress and messages of one attendance subject's calculation line and reports them
 * to a shared exporter. alarm appends each message to a buffer and raises the worst level seen,
 * and error messages are also sent straight to the exporter. finishOneChain counts finished
 * chains, keeps the latest finished date as tieToDate, and records a date per attendance file.
 * stateChanged copies the ids, timestamps, level, message and status into one TieLineState and
 * caches it on terminal states. On an error, clearAfterErrorDate removes stored data after the
 * last finished date.
 */
package kd.wtc.wtes.business.exporter;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.TieState;
import kd.wtc.wtes.business.core.exporter.ITieLineExporter;
import kd.wtc.wtes.business.model.TieLineState;
import kd.wtc.wtes.business.std.AbstractTieExporter;
import kd.wtc.wtes.business.storage.DataPackageStoreManager;

public class TieLineExporterStdImpl implements ITieLineExporter {

    private static final Log LOG = LogFactory.getLog(TieLineExporterStdImpl.class);

    /**
     * Shared with the other lines. It supplies the engine state and request, and receives error
     * messages and cached line states.
     */
    private AbstractTieExporter tieExporter;
    /**
     * One mutable instance reused across all state changes, so each addCacheLine call passes this
     * same object.
     */
    private final TieLineState tieLineState = new TieLineState();
    /**
     * Collects every alarm message for the whole line and is never cleared, so later snapshots
     * keep earlier messages.
     */
    private final StringBuilder stringBuilder = new StringBuilder();
    /**
     * Only moves upward, from INFO to WARNING to ERROR.
     */
    private TieMsgLevel level = TieMsgLevel.INFO;
    private final AttSubject attSubject;
    private final Map<AttSubject.AttFileBo, LocalDate> lastTieDateMap; //每个AttFileBo最近一次计算完成的日期
    /**
     * Character cap for the stored message. A longer buffer is cut to 200 characters plus "...",
     * so the message has at most 203 characters.
     */
    private static final int MAX_EXPORT_SIZE = 200;


    /**
     * The line's date range and person id come from the subject. The map is sized to the subject's
     * number of attendance files, since it holds at most one entry per file.
     */
    public TieLineExporterStdImpl(AbstractTieExporter tieExporter, AttSubject attSubject) {
        this.tieExporter = tieExporter;
        tieLineState.setAttPersonId(attSubject.getAttPersonId());
        tieLineState.setLineBeginDate(attSubject.getStartDate());
        tieLineState.setLineEndDate(attSubject.getEndDate());
        this.attSubject = attSubject;
        lastTieDateMap = new HashMap<>(attSubject.getAttFileBos().size());
    }

    @Override
    public void alarm(TieMsgLevel msgLevel, String msg) {
        // Each entry has the form level, colon, message, semicolon, using the localized symbols.
        stringBuilder.append(msgLevel).append(WTCSymbolMultiLanguageUtil.getColonSymbol());
        stringBuilder.append(msg).append(WTCSymbolMultiLanguageUtil.getSemicolonSymbol());
        // ERROR always replaces the level, while WARNING only replaces INFO. For example, WARNING
        // then ERROR then WARNING leaves the level at ERROR.
        if (TieMsgLevel.ERROR == msgLevel) {
            level = msgLevel;
        }
        if (TieMsgLevel.WARNING == msgLevel
               && TieMsgLevel.INFO == level) {
            level = msgLevel;
        }
        if (TieMsgLevel.ERROR == msgLevel) {
            //error消息同时推送给导出器
            tieExporter.pushSubjectErrorMsg(attSubject.getAttPersonId(), msg);
        }
    }

    @Override
    public void stateChanged(TieState oldState, TieState newState) {
        // Task ids and timestamps are refreshed on every transition, so the snapshot reflects the
        // latest change.
        tieLineState.setEngineStateId(tieExporter.getEngineState().getSubTaskId());
        tieLineState.setTaskId(tieExporter.getEngineState().getTaskid());
        tieLineState.setEndTime(LocalDateTime.now());
        tieLineState.setTaskStatusRefreshTime(LocalDateTime.now());
        tieLineState.setMessageLevel(level.name());
        // For example, a 250-character buffer is stored as its first 200 characters followed by
        // "...".
        if (stringBuilder.length() > MAX_EXPORT_SIZE) {
            tieLineState.setMessage(stringBuilder.substring(0, MAX_EXPORT_SIZE) + "...");
        } else {
            tieLineState.setMessage(stringBuilder.toString());
        }
        tieLineState.setStatus(newState.name());
        // Intermediate states only update the shared object, and only SUCCESS, ERROR and
        // TERMINATED are handed to the exporter's cache.
        if (TieState.SUCCESS == newState
                || TieState.ERROR == newState
                || TieState.TERMINATED == newState) {
            tieExporter.addCacheLine(tieLineState, newState);
            if (TieState.ERROR == newState) {
                //排除报错之后的日期
                this.clearAfterErrorDate(null);
            }
        }
    }

    @Override
    public Map<AttSubject.AttFileBo, LocalDate> getLastTieDateMap() {
        return lastTieDateMap;
    }

    /**
     * 一条流水线计算完成
     * @param attSubjectEntry 考勤主体条目
     */
    @Override
    public void finishOneChain(AttSubject.AttSubjectEntry attSubjectEntry) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("finishOneChain:{}", attSubjectEntry);
        }
        LocalDate currentDate = attSubjectEntry.getCurrentDate();
        // Each finished chain adds one to the counter.
        tieLineState.setChainFinish(tieLineState.getChainFinish() + 1);
        // Chains can finish in any order, so tieToDate is kept as the latest finished date rather
        // than the last one reported.
        if (tieLineState.$getTieToDate() == null) {
            tieLineState.setTieToDate(currentDate);
        } else if (currentDate.isAfter(tieLineState.$getTieToDate())) {
            tieLineState.setTieToDate(currentDate);
        }
        //记录所属考勤档案的计算日期
        this.pushLastDate(currentDate);
    }

    /**
     * 产生报错时触发 前面逻辑已经输出报错消息，这里只负责删除报错日期后面的数据
     * @param attSubjectEntry subject
     */
    @Override
    public void errorOneChain(AttSubject.AttSubjectEntry attSubjectEntry) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(ResManager.loadKDString("流水线出现失败：errorOneChain:{}。",
                    "TieLineExporterStdImpl_0", "wtc-wtes-business", new Object[0]), attSubjectEntry);
        }
        this.clearAfterErrorDate(attSubjectEntry.getAttFileBoid());
    }

    /**
     * 记录一个lastDate
     * @param currentDate  当前日期
     */
    private void pushLastDate(LocalDate currentDate) {
        List<AttSubject.AttFileBo> attFileBos = attSubject.getAttFileBos();
        for (AttSubject.AttFileBo attFileBo : attFileBos) {
            // Start date is inclusive and end date is exclusive, and the first matching file wins.
            // For a file running from the 1st to the 31st, the 31st itself matches nothing. put
            // overwrites the entry, so it holds the date from the latest call, not the maximum
            // date.
            if ((attFileBo.getStartDate().isEqual(currentDate)
                    || attFileBo.getStartDate().isBefore(currentDate))
                    && attFileBo.getEndDate().isAfter(currentDate)) {
                lastTieDateMap.put(attFileBo, currentDate);
                break;
            }
        }
    }

    /**
     * 清理TieToDate之后的数据
     * 拿不到TieToDate就从lineBeginDate开始删除
     * @param attFileBoId 考勤档案BoId，为空时按日期获取
     */
    @Override
    public void clearAfterErrorDate(Long attFileBoId) {
        // Backtrack and bill-calculation requests never clear stored data.
        if (tieExporter.getTieRequest().isBacktrack()) {
            return;
        }
        if (tieExporter.getTieRequest().isBillCal()) {
            return;
        }
        DataPackageStoreManager dataPackageStoreManager = DataPackageStoreManager.getInstance();
        // Case one: no chain has finished, so the line clears from its begin date. Case two:
        // tieToDate is before the line end, so it clears from tieToDate. If tieToDate equals or
        // passes the end date, nothing is cleared. With a null id, the file is looked up by the
        // date used.
        if (null == tieLineState.getTieToDate()
                && null != tieLineState.getLineBeginDate()) {
            //没有计算成功的日期，从开始日期起清理
            attFileBoId = attFileBoId == null ?
                    attSubject.getAttFileBoId(WTCDateUtils.toLocalDate(tieLineState.getLineBeginDate())) : attFileBoId;
            dataPackageStoreManager.clearAfterErrorDate(attFileBoId, tieLineState.getLineBeginDate());
        } else if (null != tieLineState.getTieToDate()
                && null != tieLineState.getLineEndDate()) {
            //只报了某些天的错，需要清理TieToDate后面的数据
            if (tieLineState.getTieToDate().compareTo(tieLineState.getLineEndDate()) < 0) {
                attFileBoId = attFileBoId == null ?
                        attSubject.getAttFileBoId(WTCDateUtils.toLocalDate(tieLineState.getTieToDate())) : attFileBoId;
                dataPackageStoreManager.clearAfterErrorDate(attFileBoId, tieLineState.getTieToDate());
            }
        }
    }
}
