/*
 * The punch-point configurations of a run (init key CHECKPOINT_TAG), as loaded by
 * CardPointUtil, with a lookup of the tag for a date, property and relation.
 */
package kd.wtc.wtes.business.model.rlra;

import java.util.List;


public class PunchCardTagData {

    private final List<PunchCardTagEntity> entities;

    public PunchCardTagData(List<PunchCardTagEntity> entities) {
        this.entities = entities;
    }

    public List<PunchCardTagEntity> getEntities() {
        return entities;
    }

    /**
     * The tag of the first loaded configuration that maps the property and relation, or null.
     */
    public String getPunchCardTag(String shiftTimeBucketProperty, String timeCardRelation) {
        for (PunchCardTagEntity entity : entities) {
            String tag = entity.getPunchCardTag(shiftTimeBucketProperty, timeCardRelation);
            if (tag != null) {
                return tag;
            }
        }
        return null;
    }
}
