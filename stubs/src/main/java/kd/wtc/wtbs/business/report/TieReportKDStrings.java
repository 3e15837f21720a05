/* Stand-in for the wtbs base module: names of the report nodes and counters written into task traces. */
package kd.wtc.wtbs.business.report;

import kd.bos.dataentity.resource.ResManager;

public enum TieReportKDStrings {
    ATTPERIODSUMMARYSERVICEIMPL("Attendance period summary", "TieReportKDStrings_0"),
    ATT_SUBJECTS_NUM("Attendance subjects", "TieReportKDStrings_1"),
    EXCLUDE_ATT_SUBJECTS_NUM("Excluded attendance subjects", "TieReportKDStrings_2"),
    DATA_PACKAGE_COMMITTED("Data packages committed", "TieReportKDStrings_3"),
    ENGINE_BEFORE_RUN_DATE_CLEAN("Clean data before run date", "TieReportKDStrings_4"),
    ENGINE_DO_RUN_AFTER("Engine after-run callbacks", "TieReportKDStrings_5"),
    STORE_BATCH_NUM("Store batches", "TieReportKDStrings_6"),
    STORE_TOTAL_COUNT("Stored records", "TieReportKDStrings_7");

    private final String text;
    private final String key;

    TieReportKDStrings(String text, String key) {
        this.text = text;
        this.key = key;
    }

    public String loadKDString() {
        return ResManager.loadKDString(text, key, "wtc-wtbs-business", new Object[0]);
    }
}
