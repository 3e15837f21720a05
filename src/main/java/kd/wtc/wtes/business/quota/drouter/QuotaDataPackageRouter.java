/*
 * Receives the data packages of one person's quota line, one per chain, and routes them to
 * storage. The engine configures it with the init params, request and person range; the line
 * commits packages and closes it when done; the engine reads its span data for the run report.
 */
package kd.wtc.wtes.business.quota.drouter;

import java.util.Map;

import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaDataPackage;
import kd.wtc.wtes.business.quota.service.QuotaRequest;

public interface QuotaDataPackageRouter<T extends IQuotaDataNode<T>> {

    void setInitParams(Map<String, Object> initParams);

    void setQuotaRequest(QuotaRequest quotaRequest);

    void setAttSubject(AttPersonRange attSubject);

    void commit(QuotaDataPackage<T> dataPackage);

    void close();

    /**
     * Report figures: "spanName", "startTime" and "duration" (Long millis) and "committedNum".
     */
    Map<String, Object> getSpanData();
}
