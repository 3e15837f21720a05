/* Stand-in for the extension SDK (kd.sdk.wtc): marker view of an attendance file's time zone (no members are read here). */
package kd.sdk.wtc.wtes.business.tie.model.attfile;

public interface TimeZoneExt {
}
