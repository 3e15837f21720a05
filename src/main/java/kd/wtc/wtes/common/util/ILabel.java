/*
 * A key-value tag attached to attendance items and time buckets, such as the exception type or
 * punch-card result that produced them.
 */
package kd.wtc.wtes.common.util;

public interface ILabel {

    String getKey();

    String getValue();
}
