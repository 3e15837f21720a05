/* Stand-in for the wtp module (kd.wtc.wtp): a quota type as the deduction rules name it. */
package kd.wtc.wtp.business.cumulate.calculate.model;

public class QTType {
    private long id;
    private String number;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public QTType() {
    }

    public QTType(long id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }
}
