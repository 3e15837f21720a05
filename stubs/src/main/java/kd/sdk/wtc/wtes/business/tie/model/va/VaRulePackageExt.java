/* Stand-in for the extension SDK (kd.sdk.wtc): marker view of the leave rule package (no members are read here). */
package kd.sdk.wtc.wtes.business.tie.model.va;

public interface VaRulePackageExt {
}
