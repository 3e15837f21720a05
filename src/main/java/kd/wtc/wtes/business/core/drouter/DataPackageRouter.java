/*
 * Receives the data packages of one attendance subject's line, one per chain, and routes them to
 * storage. The engine configures it with the init params, request and subject; the line commits
 * packages and closes it when done; the engine reads its span data for the run report.
 */
package kd.wtc.wtes.business.core.drouter;

import java.util.Map;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.datanode.DataPackage;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;

public interface DataPackageRouter<T extends ITieDataNode<T>> {

    void setInitParams(Map<String, Object> initParams);

    void setTieRequest(TieRequest tieRequest);

    void setAttSubject(AttSubject attSubject);

    void commit(DataPackage<T> dataPackage);

    void close();

    /**
     * Report figures: "spanName", "startTime" and "duration" (Long millis) and "committedNum".
     */
    Map<String, Object> getSpanData();
}
