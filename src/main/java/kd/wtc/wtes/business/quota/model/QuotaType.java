/*
 * A quota (leave) type as loaded for a run: its name, its name in the user's language, its
 * number and its special type (e.g. parental leave).
 */
package kd.wtc.wtes.business.quota.model;

public class QuotaType {

    private String name;

    private String cnName;

    private String number;

    private String specialType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCnName() {
        return cnName;
    }

    public void setCnName(String cnName) {
        this.cnName = cnName;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSpecialType() {
        return specialType;
    }

    public void setSpecialType(String specialType) {
        this.specialType = specialType;
    }
}
