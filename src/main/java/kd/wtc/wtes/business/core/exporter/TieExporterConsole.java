/*
 * Implements the exporter by writing calls to the log instead of keeping any data. The request,
 * finished and failed lines (by person id), alarms, state changes and sub-task errors are logged
 * at info level. The subject and init-parameter setters and periodErrorLine do nothing.
 */
package kd.wtc.wtes.business.core.exporter;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.TieState;

/**
 * description: 控制台导出器
 *
 */
public class TieExporterConsole implements ITieExporter {

    private static final Log LOG = LogFactory.getLog(TieExporterConsole.class);


    /**
     * This returns null rather than a line exporter, so a caller that uses the result must handle
     * null here.
     */
    @Override
    public ITieLineExporter newLineExporter(AttSubject attSubject) {
        return null;
    }

    /**
     * Both date maps come back as null, not as empty maps.
     */
    @Override
    public Map<AttSubject.AttFileBo, LocalDate> getLastTieDateMap() {
        return null;
    }

    @Override
    public Map<AttSubject.AttFileBo, LocalDate> getErrorDateMap() {
        return null;
    }

    @Override
    public void setTieRequest(TieRequest request) {
        LOG.info("TieExporterConsole-setTieRequest:{}", request);
    }

    @Override
    public void setAttSubjects(List<AttSubject> attSubjects) {

    }

    @Override
    public void finishOneLine(AttSubject attSubject) {
        // The person id is read before logging, so a null attSubject throws here and in
        // errorOneLine.
        LOG.info("TieExporterConsole-finishOneLine:{}", attSubject.getAttPersonId());
    }

    @Override
    public void errorOneLine(AttSubject attSubject) {
        LOG.info("TieExporterConsole-errorOneLine:{}", attSubject.getAttPersonId());
    }

    @Override
    public void alarm(TieMsgLevel msgLevel, String msg) {
        LOG.info("TieExporterConsole-alarm:{}, msg:{}", msgLevel, msg);
    }

    @Override
    public void stateChanged(TieState oldState, TieState newState) {
        // Only the new state is logged; oldState is ignored.
        LOG.info("TieExporterConsole-refreshState:{}", newState);
    }

    @Override
    public void updateSubErrorResult(Set<Long> personIds, String msg) {
        LOG.info("TieExporterConsole-updateSubResult:{},msg:{}", personIds, msg);
    }

    @Override
    public void setInitMap(Map<String, Object> initParams) {

    }

    @Override
    public void periodErrorLine(WTCCalTaskDetailEntity detail) {

    }

}
