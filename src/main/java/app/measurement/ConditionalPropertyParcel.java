/*
 * Holds thirty final values tied to an appId and flattens them into an Android Parcel. An instance
 * comes from one of two constructors. The first stores every value exactly as passed. The second
 * fills in fixed values for two fields and adjusts alternateId. writeToParcel writes every field
 * under its own numeric id, and CREATOR is the Parcelable.Creator that Android uses to build
 * instances back from a Parcel.
 */
package app.measurement;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class ConditionalPropertyParcel extends x5.a_2 {
    public static final Parcelable.Creator<ConditionalPropertyParcel> CREATOR = new q6.i_2(29, 0);
    public final String appId;
    public final String alternateId;
    public final String label;
    public final long code;
    public final String source;
    public final long startTime;
    public final long endTime;
    public final String checksum;
    public final boolean enabled;
    public final boolean initial;
    public final String token;
    public final long reserved;
    public final long timestamp;
    public final int mode;
    public final boolean allowed;
    public final boolean permitted;
    public final String details;
    /**
     * The only boxed field, so unlike the other flags it can hold null as well as true or false.
     */
    public final Boolean state;
    public final long interval;
    public final List entries;
    public final String reservedText;
    public final String extra;
    public final String config;
    public final String status;
    public final boolean active;
    public final long revision;
    public final int kind;
    public final String description;
    public final int priority;
    public final long lastSeen;

    /**
     * The parameter order differs from the field order: code comes after initial, not after label,
     * so callers must follow this list and not the field list.
     */
    public ConditionalPropertyParcel(String appId, String alternateId, String label, String source, long startTime, long endTime, String checksum, boolean enabled,
            boolean initial, long code, String token, long reserved, long timestamp, int mode, boolean allowed, boolean permitted, String details, Boolean state, long interval,
            ArrayList entries, String reservedText, String extra, String config, String status, boolean active, long revision, int kind, String description, int priority, long lastSeen)
    {
        this.appId = appId;
        this.alternateId = alternateId;
        this.label = label;
        this.code = code;
        this.source = source;
        this.startTime = startTime;
        this.endTime = endTime;
        this.checksum = checksum;
        this.enabled = enabled;
        this.initial = initial;
        this.token = token;
        this.reserved = reserved;
        this.timestamp = timestamp;
        this.mode = mode;
        this.allowed = allowed;
        this.permitted = permitted;
        this.details = details;
        this.state = state;
        this.interval = interval;
        this.entries = entries;
        this.reservedText = reservedText;
        this.extra = extra;
        this.config = config;
        this.status = status;
        this.active = active;
        this.revision = revision;
        this.kind = kind;
        this.description = description;
        this.priority = priority;
        this.lastSeen = lastSeen;
    }
    
    /**
     * Takes two fewer values than the other constructor: there are no reserved or reservedText
     * parameters, and code sits right after label. The entries field keeps the caller's List
     * object itself, so later changes to that list show through.
     */
    public ConditionalPropertyParcel(String appId, String alternateId, String label, long code, String source, long startTime, long endTime, String checksum,
            boolean enabled, boolean initial, String token, long timestamp, int mode, boolean allowed, boolean permitted, String details, Boolean state, long interval,
            List entries, String extra, String config, String status, boolean active, long revision, int kind, String description, int priority, long lastSeen)
    {
        p4.e_2.e(appId);
        this.appId = appId;
        // TextUtils.isEmpty is true for null and for a zero-length string, so both "" and null are
        // stored as null, while "abc" is kept.
        this.alternateId = true != TextUtils.isEmpty(alternateId) ? alternateId : null;
        this.label = label;
        this.code = code;
        this.source = source;
        this.startTime = startTime;
        this.endTime = endTime;
        this.checksum = checksum;
        this.enabled = enabled;
        this.initial = initial;
        this.token = token;
        // Only the first constructor can set a nonzero reserved or a non-null reservedText; here
        // they are always 0 and null.
        this.reserved = 0L;
        this.timestamp = timestamp;
        this.mode = mode;
        this.allowed = allowed;
        this.permitted = permitted;
        this.details = details;
        this.state = state;
        this.interval = interval;
        this.entries = entries;
        this.reservedText = null;
        this.extra = extra;
        this.config = config;
        this.status = status;
        this.active = active;
        this.revision = revision;
        this.kind = kind;
        this.description = description;
        this.priority = priority;
        this.lastSeen = lastSeen;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i)
    {
        // The int returned here is handed to p0 after the last field, so every field write has to
        // stay between these two calls.
        int header = p4.e_2.m0(20293, parcel);
        // Ids run from 2 to 34, with 17, 20 and 33 never used; each field keeps one fixed id,
        // whatever its declaration order.
        p4.e_2.g0(parcel, 2, this.appId, false);
        p4.e_2.g0(parcel, 3, this.alternateId, false);
        p4.e_2.g0(parcel, 4, this.label, false);
        p4.e_2.g0(parcel, 5, this.source, false);
        // Each long write follows an r0 call with its id and 8, and each int or boolean write
        // follows one with its id and 4; each pair stays adjacent.
        p4.e_2.r0(parcel, 6, 8);
        parcel.writeLong(this.startTime);
        p4.e_2.r0(parcel, 7, 8);
        parcel.writeLong(this.endTime);
        p4.e_2.g0(parcel, 8, this.checksum, false);
        p4.e_2.r0(parcel, 9, 4);
        // Booleans are written as ints: true as 1, false as 0.
        parcel.writeInt(this.enabled ? 1 : 0);
        p4.e_2.r0(parcel, 10, 4);
        parcel.writeInt(this.initial ? 1 : 0);
        p4.e_2.r0(parcel, 11, 8);
        // code goes under id 11, between initial and token, not next to label where it is
        // declared.
        parcel.writeLong(this.code);
        p4.e_2.g0(parcel, 12, this.token, false);
        p4.e_2.r0(parcel, 13, 8);
        parcel.writeLong(this.reserved);
        p4.e_2.r0(parcel, 14, 8);
        parcel.writeLong(this.timestamp);
        p4.e_2.r0(parcel, 15, 4);
        parcel.writeInt(this.mode);
        p4.e_2.r0(parcel, 16, 4);
        parcel.writeInt(this.allowed ? 1 : 0);
        p4.e_2.r0(parcel, 18, 4);
        parcel.writeInt(this.permitted ? 1 : 0);
        p4.e_2.g0(parcel, 19, this.details, false);
        p4.e_2.X(parcel, 21, this.state);
        p4.e_2.r0(parcel, 22, 8);
        parcel.writeLong(this.interval);
        p4.e_2.i0(parcel, 23, this.entries);
        p4.e_2.g0(parcel, 24, this.reservedText, false);
        p4.e_2.g0(parcel, 25, this.extra, false);
        p4.e_2.g0(parcel, 26, this.config, false);
        p4.e_2.g0(parcel, 27, this.status, false);
        p4.e_2.r0(parcel, 28, 4);
        parcel.writeInt(this.active ? 1 : 0);
        p4.e_2.r0(parcel, 29, 8);
        parcel.writeLong(this.revision);
        p4.e_2.r0(parcel, 30, 4);
        parcel.writeInt(this.kind);
        p4.e_2.g0(parcel, 31, this.description, false);
        p4.e_2.r0(parcel, 32, 4);
        parcel.writeInt(this.priority);
        p4.e_2.r0(parcel, 34, 8);
        parcel.writeLong(this.lastSeen);
        p4.e_2.p0(header, parcel);
    }
}
