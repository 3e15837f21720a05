/* Stand-in for the wtp module (kd.wtc.wtp): a quota type as the deduction rules name it. */
package kd.wtc.wtp.business.cumulate.calculate.model;

public class QTType {
    private long id;
    private String number;
    private String name;

    public long getId() {
        return id;
    }

    public QTType() {
    }

    public QTType(long id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }
}
