/*
 * Attendance status relations of a run (init key ATT_STATUS_RELATION). No initializer in this
 * build provides them, so readers only ever see none.
 */
package kd.wtc.wtes.business.model.rlra;

public class AttStatusConfigData {
}
