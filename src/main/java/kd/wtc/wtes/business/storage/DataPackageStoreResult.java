/*
 * Outcome of storing one batch of data packages: success, or failure with the message, the
 * attendance persons of the batch and the name of the store service that failed.
 */
package kd.wtc.wtes.business.storage;

import java.util.Collections;
import java.util.Set;

public class DataPackageStoreResult {

    private final boolean success;

    private final String failMsg;

    private final Set<Long> attPersonIds;

    private String serviceName;

    private DataPackageStoreResult(boolean success, String failMsg, Set<Long> attPersonIds) {
        this.success = success;
        this.failMsg = failMsg;
        this.attPersonIds = attPersonIds;
    }

    public static DataPackageStoreResult success() {
        return new DataPackageStoreResult(true, null, Collections.emptySet());
    }

    public static DataPackageStoreResult fail(String failMsg, Set<Long> attPersonIds) {
        return new DataPackageStoreResult(false, failMsg, attPersonIds == null ? Collections.emptySet() : attPersonIds);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getFailMsg() {
        return failMsg;
    }

    public Set<Long> getAttPersonIds() {
        return attPersonIds;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
}
