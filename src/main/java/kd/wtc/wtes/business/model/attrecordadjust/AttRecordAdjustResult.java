/*
 * The outcome of applying one revision to an item value on a day. Nothing in this build creates
 * one; items only carry the (empty) reference.
 */
package kd.wtc.wtes.business.model.attrecordadjust;

public class AttRecordAdjustResult {
}
