package ai;

/**
 * Subclasses pass player to BitMaskBase unchanged and define compute.
 */
public abstract class Computation extends BitMaskBase {
	public Computation(int player) {
		super(player);
	}

	public abstract int compute(int budget);
}
