/*
 * Two unrelated jobs share one object and its delegate field. The constructor sets up an event
 * transport for billing log events, and logEvent schedules each event on it unless setup threw.
 * register instead stores a broadcast receiver in delegate and files it in the LocalBroadcasts
 * receiver and action maps, which unregister undoes for the static instance. parseAssertion
 * rebuilds a credential from an intent extra. delegate is cast to whatever type each method
 * expects, so one instance serves either logging or receiving.
 */
package app.billing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;

import app.auth.AssertionCredential;
import app.broadcast.LocalBroadcasts;
import app.broadcast.ReceiverRecord;
import app.common.Preconditions;
import app.tasks.TransportCallback;
import app.transport.api.EncodingFormat;
import app.transport.api.Priority;
import app.transport.api.TransportEvent;
import app.transport.backend.TransportDestinations;
import app.transport.runtime.EventTransport;
import app.transport.runtime.EventTransportRuntime;

import com.google.android.gms.internal.firebase_auth_api.zzags;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzfz;

import java.util.ArrayList;

/**
 * The Play Billing logger and Firebase Auth intent receiver that R8 merged into
 * AuthReceiverManager (Google SDK internals; nothing in the app calls them, so this stays out of
 * the build). delegate is a transport or a BroadcastReceiver, depending on the members used.
 */
public final class BillingAuthInternals {

	public boolean loggingDisabled;
	public Object delegate;

	public static BillingAuthInternals instance;

	public BillingAuthInternals(Context appContext) {
		// The runtime is initialized before getInstance is asked for a factory.
		try {
			EventTransportRuntime.initialize(appContext);
			delegate = EventTransportRuntime.getInstance().newFactory(TransportDestinations.MAIN)
					.getTransport("PLAY_BILLING_LIBRARY", new EncodingFormat("proto"),
							BillingTransformer.INSTANCE);
		} catch (Throwable e) {
			// Any failure during setup, of any Throwable type, leaves delegate unset and turns
			// logging off, so logEvent returns early instead of casting a null transport.
			loggingDisabled = true;

		}
	}

	public void logEvent(zzfz event) {
		if (loggingDisabled) {
			zzb.zzj("BillingLogger",
					"Skipping logging since initialization failed.");
			return;
		}
		// A failed schedule or a delegate that is not an EventTransport is caught and logged, so
		// logging never throws into the caller.
		try {
			EventTransport loggerTransport = (EventTransport) delegate;
			TransportEvent transportEvent = new TransportEvent(event, Priority.DEFAULT);
			loggerTransport.schedule(transportEvent, new TransportCallback(4));
		} catch (Throwable e) {
			zzb.zzj("BillingLogger", "logging failed.");
		}
	}
	

    public void register(Activity activity, BroadcastReceiver receiver) {
        delegate = receiver;
        LocalBroadcasts broadcasts = LocalBroadcasts.getInstance(activity);
        IntentFilter filter = new IntentFilter("com.google.firebase.auth.ACTION_RECEIVE_FIREBASE_AUTH_INTENT");
        // Both maps change under the receivers lock, the same lock unregister takes, so a record
        // is never in one map without the other.
        synchronized (broadcasts.receivers) {
            ReceiverRecord record = new ReceiverRecord(receiver, filter);
            ArrayList<ReceiverRecord> r = (ArrayList<ReceiverRecord>) broadcasts.receivers.get(receiver);
            if (r == null) {
                r = new ArrayList<ReceiverRecord>(1);
                broadcasts.receivers.put(receiver, r);
            }
            r.add(record);
            // The filter holds one action, so the record is added once, under that action's list.
            int i = 0;
            while (i < filter.countActions()) {
                String action = filter.getAction(i);
                r = (ArrayList<ReceiverRecord>) broadcasts.actions.get(action);
                if (r == null) {
                    r = new ArrayList<ReceiverRecord>(1);
                    broadcasts.actions.put(action, r);
                }
                r.add(record);
                i++;
            }
        }
    }

    /**
     * Works on the static instance, which must be set before this is called.
     */
    public static void unregister(final Context context) {
        BillingAuthInternals manager = instance;
        manager.loggingDisabled = false;
        BroadcastReceiver receiver = (BroadcastReceiver) manager.delegate;
        if (receiver != null) {
            LocalBroadcasts broadcasts = LocalBroadcasts.getInstance(context);
			synchronized (broadcasts.receivers) {
				ArrayList<ReceiverRecord> r = (ArrayList<ReceiverRecord>) broadcasts.receivers.remove(receiver);
				if (r != null) {
					// Each record of the receiver is marked dead, and its entries are removed from
					// every action list it was filed under.
					for (int i = r.size() - 1; i >= 0; i--) {
						ReceiverRecord record = r.get(i);
						record.dead = true;
						for (int j = 0; j < record.filter.countActions(); j++) {
							String action = record.filter.getAction(j);
							ArrayList<ReceiverRecord> s = (ArrayList<ReceiverRecord>) broadcasts.actions.get(action);
							if (s != null) {
								// The scan runs backwards so that removing index k leaves the
								// indices still to visit unchanged.
								for (int k = s.size() - 1; k >= 0; k--) {
									ReceiverRecord other = s.get(k);
									if (other.receiver == receiver) {
										other.dead = true;
										s.remove(k);
									}
								}
								// An action with no receivers left is dropped from the map.
								if (s.size() <= 0) {
									broadcasts.actions.remove(action);
								}
							}
						}
					}
				}
			}

        }
        // Cleared whether or not a receiver was registered.
        instance.delegate = null;
    }
	

	public static AssertionCredential parseAssertion(Intent intent) {
		Preconditions.checkNotNull(intent);
		Parcelable.Creator<zzags> creator = zzags.CREATOR;
		byte[] byteArrayExtra = intent
				.getByteArrayExtra("com.google.firebase.auth.internal.VERIFY_ASSERTION_REQUEST");
		// When the extra is missing, deserialize is skipped and zzc is called on null, which
		// throws NullPointerException.
		return AssertionCredential
				.create(((zzags) (byteArrayExtra == null ? null : Preconditions.deserialize(
						byteArrayExtra, creator))).zzc(true));
	}

}
