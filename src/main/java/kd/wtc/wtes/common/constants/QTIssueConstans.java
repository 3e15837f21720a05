/*
 * Fields loaded from quota installment issue records (wtte_issuerecord): the header fields and
 * the issue plan rows of entryentity.
 */
package kd.wtc.wtes.common.constants;

public final class QTIssueConstans {

    public static final String[] SELECTS = {"id", "installmentissue", "ownvalue", "qtdetailid", "busstatus",
        "installmentissuedate", "entryentity.issuequota", "entryentity.issueday"};

    private QTIssueConstans() {
    }
}
