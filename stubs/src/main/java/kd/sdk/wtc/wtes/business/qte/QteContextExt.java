/* Stand-in for the extension SDK (kd.sdk.wtc): marker view of the quota calculation context (no members are read here). */
package kd.sdk.wtc.wtes.business.qte;

public interface QteContextExt {
}
