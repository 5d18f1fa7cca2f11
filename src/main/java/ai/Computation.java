package ai;

/**
 * Subclasses pass i to BitMaskBase unchanged and define compute.
 */
public abstract class Computation extends BitMaskBase {
	public Computation(int i) {
		super(i);
	}

	public abstract int compute(int mm);
}
