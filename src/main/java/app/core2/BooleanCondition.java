/*
 * Condition with a fixed answer: isActive always returns the value given at construction.
 */
package app.core2;

public final class BooleanCondition extends TypedHolder {
	public final boolean value;

	public BooleanCondition(final GameUiBridge service, final boolean value) {
		super(service, 0);
		this.value = value;
	}

	@Override
	public final boolean isActive() {
		return value;
	}
}
