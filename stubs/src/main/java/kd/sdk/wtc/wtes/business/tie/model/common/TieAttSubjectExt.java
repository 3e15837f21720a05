/* Stand-in for the extension SDK (kd.sdk.wtc): marker view of one calculation subject (no members are read here). */
package kd.sdk.wtc.wtes.business.tie.model.common;

public interface TieAttSubjectExt {
}
