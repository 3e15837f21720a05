/*
 * Runs one accounting scheme for one attendance subject entry on one chain date. The line injects
 * every collaborator through the setters before execute; afterwards makeDataPackage hands the
 * result to the data package router.
 */
package kd.wtc.wtes.business.core.chain;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.datanode.DataPackage;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.datanode.PhaseDataResult;
import kd.wtc.wtes.business.core.datanode.TieDataNodeWrapper;
import kd.wtc.wtes.business.core.exporter.ITieLineExporter;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.core.scheme.TieSchemeIdentity;

public interface TieChainExecutor<T extends ITieDataNode<T>> extends TieExecutor<T> {

    DataPackage<T> makeDataPackage();

    LocalDate getChainDate();

    void setChainDate(LocalDate chainDate);

    TieScheme getTieScheme();

    void setTieScheme(TieScheme tieScheme);

    TieSchemeIdentity getSchemeIdentity();

    AttSubject.AttSubjectEntry getAttSubjectEntry();

    void setAttSubjectEntry(AttSubject.AttSubjectEntry attSubjectEntry);

    TieRequest getTieRequest();

    void setTieRequest(TieRequest tieRequest);

    Map<String, Object> getEngineVariable();

    void setEngineVariable(Map<String, Object> engineVariable);

    Map<String, Object> getLineVariable();

    void setLineVariable(Map<String, Object> lineVariable);

    Map<String, Object> getInitParams();

    void setInitParams(Map<String, Object> initParams);

    void setLineExporter(ITieLineExporter lineExporter);

    TieDataNodeWrapper<T> getDataNodeWrapper();

    void setDataNodeWrapper(TieDataNodeWrapper<T> dataNodeWrapper);

    TieIdService getIdService();

    void setIdService(TieIdService idService);

    TieStepExecutorUnitFactory<T> getStepExecutorUnitFactory();

    void setStepExecutorUnitFactory(TieStepExecutorUnitFactory<T> stepExecutorUnitFactory);

    /**
     * One result per phase that ran so far, in execution order.
     */
    List<PhaseDataResult<T>> getPhaseDataResults();
}
