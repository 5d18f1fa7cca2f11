/*
 * Saved state that carries a SparseArray of per-id Parcelable states. The parcel constructor reads
 * what writeToParcel writes, in the same order: the count, then the id array, then the state
 * array, all after the inherited part.
 */
package coordinator;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import shared.SavedStateCreator;

public final class CoordinatorSavedState extends n0.b_2 {
	public static final Creator<CoordinatorSavedState> CREATOR = new SavedStateCreator(2);

	public SparseArray sparseStates;

	public CoordinatorSavedState(Parcel source, ClassLoader loader) {
		super(source, loader);

		int size = source.readInt();

		int[] stateIds = new int[size];
		source.readIntArray(stateIds);

		Parcelable[] savedStates = source.readParcelableArray(loader);

		sparseStates = new SparseArray(size);
		// Example: ids [3, 7] with states [A, B] rebuild {3→A, 7→B}. append suits the ascending
		// key order that keyAt yields when writing.
		for (int i = 0; i < size; i++) sparseStates.append(stateIds[i], savedStates[i]);
	}

	public CoordinatorSavedState(Parcelable source) {
		super(source);
	}

	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(a, flags);

		// A null sparseStates is written as count 0 with two empty arrays, which reads back as an
		// empty SparseArray.
		int size = sparseStates != null ? sparseStates.size() : 0;
		dest.writeInt(size);

		int[] stateIds = new int[size];
		Parcelable[] savedStates = new Parcelable[size];

		for (int i = 0; i < size; i++) {
			stateIds[i] = sparseStates.keyAt(i);
			savedStates[i] = (Parcelable) sparseStates.valueAt(i);
		}

		dest.writeIntArray(stateIds);
		dest.writeParcelableArray(savedStates, flags);
	}
}
