/* Stand-in for the extension SDK (kd.sdk.wtc): view of an attendance item definition: its business id and the wrapped engine object. */
package kd.sdk.wtc.wtes.business.tie.model.attitem;

public interface AttItemSpecExt {
    long getBid();

    <T> T getInstance();
}
