/* Stand-in for the wtbs base module: hands out unique numbers for quota line details (QT + date + sequence). */
package kd.wtc.wtbs.business.quota;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicLong;

public class QTlineDetailNumberService {
    private static final QTlineDetailNumberService INSTANCE = new QTlineDetailNumberService();
    private final AtomicLong sequence = new AtomicLong();

    public static QTlineDetailNumberService getInstance() {
        return INSTANCE;
    }

    public String[] genBatchNum(int count) {
        String prefix = "QT" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        String[] numbers = new String[Math.max(0, count)];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = prefix + String.format("%08d", sequence.incrementAndGet());
        }
        return numbers;
    }
}
