/*
 * Extra data handed to the store services together with a person's records: the date range of
 * the package and named parameters (for example the exception step nodes by step code) that some
 * store services read besides the records.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDate;
import java.util.Map;

public class StoreExtendDataInfo {

    private LocalDate startDate;

    private LocalDate endDate;

    private Map<String, Object> extendParams;

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    public Map<String, Object> getExtendParams() {
        return extendParams;
    }

    public void setExtendParams(Map<String, Object> extendParams) {
        this.extendParams = extendParams;
    }
}
