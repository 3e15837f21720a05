/*
 * The punch-point configurations of a run (init key CHECKPOINT_TAG). No initializer in this build
 * provides them, so readers only ever see none.
 */
package kd.wtc.wtes.business.model.rlra;

public class PunchCardTagData {
}
