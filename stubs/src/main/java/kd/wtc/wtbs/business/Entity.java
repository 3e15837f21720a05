/* Stand-in for the wtbs base module: base of simple models identified by id and number. */
package kd.wtc.wtbs.business;

import java.io.Serializable;

public class Entity implements IEntity, Serializable {

    private static final long serialVersionUID = 1L;

    private final long id;
    private final String number;

    public Entity(long id, String number) {
        this.id = id;
        this.number = number;
    }

    @Override
    public long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + ", number=" + number + '}';
    }
}
