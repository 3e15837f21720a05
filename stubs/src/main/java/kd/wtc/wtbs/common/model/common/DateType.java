/* Stand-in for the wtbs base module: a date type of the work calendar (wtbd_datetype): id, number and names. */
package kd.wtc.wtbs.common.model.common;

import java.io.Serializable;

import kd.bos.dataentity.entity.OrmLocaleValue;

public class DateType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final String number;
    private final String name;
    private final String chineseName;
    private final String description;
    private final OrmLocaleValue ormLocaleName;

    private DateType(Long id, String number, String name, String chineseName, String description, OrmLocaleValue ormLocaleName) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.chineseName = chineseName;
        this.description = description;
        this.ormLocaleName = ormLocaleName;
    }

    public static DateType of(Long id, String number, String name) {
        return new DateType(id, number, name, name, null, null);
    }

    public static DateType of(Long id, String number, String name, String chineseName, String description,
            OrmLocaleValue ormLocaleName) {
        return new DateType(id, number, name, chineseName, description, ormLocaleName);
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getChineseName() {
        return chineseName;
    }

    public OrmLocaleValue getOrmLocaleName() {
        return ormLocaleName;
    }

    @Override
    public String toString() {
        return "DateType{id=" + id + ", number=" + number + '}';
    }
}
