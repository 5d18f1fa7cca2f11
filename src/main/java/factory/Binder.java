/*
 * Declares binding a class qualifier to a GoalPanel, returning a Binder.
 */
package factory;

import goal.GoalPanel;

public interface Binder {
	Binder bind(Class qualifier, GoalPanel clazz);

}
