/*
 * Immutable parcelable event made of a name, a ColoredPolygonActor of parameters, an origin string
 * and a timestamp, written under ids 2 to 5. The copy constructor reuses another event's name,
 * params and origin under a new timestamp, and toString leaves the timestamp out.
 */
package app.measurement;

import android.os.Parcel;
import android.os.Parcelable;

public final class EventParcel extends x5.a_2 {
    public static final Parcelable.Creator<EventParcel> CREATOR = new q6.i_2(26, 0);
    public final String name;
    public final ColoredPolygonActor params;
    public final String origin;
    public final long timestamp;

    public EventParcel(EventParcel other, long timestamp) {
        p4.e_2.h(other);
        this.name = other.name;
        // params is shared with the source event, not copied, so both events point at the same
        // object.
        this.params = other.params;
        this.origin = other.origin;
        this.timestamp = timestamp;
    }

    @Override
    public final String toString() {
        // String.valueOf gives "null" for a null params instead of throwing.
        String paramsDebug = String.valueOf(this.params);
        return a0.a_2.m((new StringBuilder("origin=")).append(this.origin).append(",name="), this.name, ",params=", paramsDebug);
    }

    public EventParcel(String name, ColoredPolygonActor params, String origin, long timestamp) {
        this.name = name;
        this.params = params;
        this.origin = origin;
        this.timestamp = timestamp;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int header = p4.e_2.m0(20293, parcel);
        p4.e_2.g0(parcel, 2, this.name, false);
        p4.e_2.f0(parcel, 3, this.params, i, false);
        p4.e_2.g0(parcel, 4, this.origin, false);
        p4.e_2.r0(parcel, 5, 8);
        parcel.writeLong(this.timestamp);
        p4.e_2.p0(header, parcel);
    }
}
