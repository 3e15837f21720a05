/* Stand-in for the wtbs base module: per-category factory of task objects (the detail repository). */
package kd.wtc.wtbs.business.task;

import kd.wtc.wtbs.business.task.repository.std.WTCCalTaskRepository;

public class WTCTaskObjectFactory {
    private final String category;
    private final WTCCalTaskRepository repository;

    public WTCTaskObjectFactory(String category) {
        this.category = category;
        this.repository = new WTCCalTaskRepository(category);
    }

    public Object getRepository() {
        return repository;
    }
}
