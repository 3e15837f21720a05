/* Stand-in for the extension SDK (kd.sdk.wtc): marker view of a leave base-setting version (no members are read here). */
package kd.sdk.wtc.wtes.business.tie.model.va;

public interface VaBaseSetPackageExt {
}
