/*
 * Saves view state together with the parent's saved state, using EMPTY_STATE to stand for a parent
 * with no state.
 */
package app.state;

import android.os.Parcel;
import android.os.Parcelable;

import app.core3.ViewStateCreator;

/**
 * Parcelable state that wraps the saved state of a superclass.
 */
public abstract class ViewState implements Parcelable {

  /**
   * The marker the constructors turn into null and back, so it survives a trip through a Parcel.
   */
  public static final EmptyState EMPTY_STATE = new EmptyState();
  public static final Creator<ViewState> CREATOR = new ViewStateCreator(3);

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeParcelable(superState, flags);
  }

  public ViewState() {
    superState = null;
  }

  public ViewState(Parcelable superState) {
    // A missing parent state must be passed as EMPTY_STATE, not null.
    if (superState == null) {
      throw new IllegalArgumentException("superState must not be null");
    }
    // The empty marker stands for a superclass without state.
    this.superState = superState != EMPTY_STATE ? superState : null;
  }

  public ViewState(Parcel in, ClassLoader loader) {
    Parcelable superState = in.readParcelable(loader);
    // A null read from the parcel becomes EMPTY_STATE again.
    this.superState = superState != null ? superState : EMPTY_STATE;
  }

  public final Parcelable superState;

}
