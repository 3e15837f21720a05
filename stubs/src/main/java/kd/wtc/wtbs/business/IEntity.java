/* Stand-in for the wtbs base module: anything identified by a long id. */
package kd.wtc.wtbs.business;

public interface IEntity {

    long getId();
}
