package app.billing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;

import app.ads2.FirebaseAnalyticsService;
import app.auth.AssertionCredential;
import app.broadcast.LocalBroadcasts;
import app.broadcast.ReceiverRecord;
import app.common.Preconditions;
import app.core.AppHelpers;
import app.game.GameSetup;
import app.game.PlayerProfile;
import app.main.GameApp;
import app.support.Locale2;
import app.tasks.TransportCallback;
import app.transport.api.EncodingFormat;
import app.transport.api.Priority;
import app.transport.api.TransportEvent;
import app.transport.backend.TransportDestinations;
import app.transport.runtime.EventTransport;
import app.transport.runtime.EventTransportRuntime;
import app.util2.Helpers;

import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;
import com.google.android.gms.internal.firebase_auth_api.zzags;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzfz;

import java.util.ArrayList;

import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.fpack.games.DialogCloseListener;
import org.welvidex.fpack.games.GameActionTask;
import org.welvidex.fpack.games.GameScreen;

/**
 * delegate is a transport, a BroadcastReceiver or a GameScreen, depending on the constructor and
 * methods used. Each method casts it to its own type, and loggingDisabled is read differently by
 * each use.
 */
public final class AuthReceiverManager {

    
	public boolean loggingDisabled;
	public Object delegate;

	public static AuthReceiverManager instance;

	public AuthReceiverManager(Object delegate, boolean loggingDisabled) {
		this.delegate = delegate;
		this.loggingDisabled = loggingDisabled;
	}

	public AuthReceiverManager() {
		loggingDisabled = false;
	}

	/**
	 * Any Throwable during setup turns logging off instead of failing construction. In that case
	 * delegate stays null.
	 */
	public AuthReceiverManager(Context appContext) {
		try {
			EventTransportRuntime.initialize(appContext);
			delegate = EventTransportRuntime.getInstance().newFactory(TransportDestinations.MAIN)
					.getTransport("PLAY_BILLING_LIBRARY", new EncodingFormat("proto"),
							BillingTransformer.INSTANCE);
		} catch (Throwable e) {
			loggingDisabled = true;

		}
	}

	public void logEvent(zzfz event) {
		// After a failed setup, events are dropped with one log line each.
		if (loggingDisabled) {
			zzb.zzj("BillingLogger",
					"Skipping logging since initialization failed.");
			return;
		}
		// Scheduling failures are caught and logged, so they never reach the caller.
		try {
			EventTransport loggerTransport = (EventTransport) delegate;
			TransportEvent transportEvent = new TransportEvent(event, Priority.DEFAULT);
			loggerTransport.schedule(transportEvent, new TransportCallback(4));
		} catch (Throwable e) {
			zzb.zzj("BillingLogger", "logging failed.");
		}
	}
	

    public void register(Activity activity, BroadcastReceiver receiver) {
        // The receiver is kept in delegate so unregister can find it.
        delegate = receiver;
        LocalBroadcasts broadcasts = LocalBroadcasts.getInstance(activity);
        IntentFilter filter = new IntentFilter("com.google.firebase.auth.ACTION_RECEIVE_FIREBASE_AUTH_INTENT");
        // Both maps change under the receivers lock. Registering the same receiver twice adds a
        // second record to each list.
        synchronized (broadcasts.receivers) {
            ReceiverRecord record = new ReceiverRecord(receiver, filter);
            ArrayList<ReceiverRecord> r = (ArrayList<ReceiverRecord>) broadcasts.receivers.get(receiver);
            if (r == null) {
                r = new ArrayList<ReceiverRecord>(1);
                broadcasts.receivers.put(receiver, r);
            }
            r.add(record);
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
     * Works on the static instance, which must be set. delegate is cleared at the end even when no
     * receiver was registered.
     */
    public static void unregister(final Context context) {
        AuthReceiverManager manager = instance;
        manager.loggingDisabled = false;
        BroadcastReceiver receiver = (BroadcastReceiver) manager.delegate;
        if (receiver != null) {
            LocalBroadcasts broadcasts = LocalBroadcasts.getInstance(context);
			synchronized (broadcasts.receivers) {
				ArrayList<ReceiverRecord> r = (ArrayList<ReceiverRecord>) broadcasts.receivers.remove(receiver);
				if (r != null) {
					// Walking backwards keeps remaining indexes valid while entries are removed.
					for (int i = r.size() - 1; i >= 0; i--) {
						ReceiverRecord record = r.get(i);
						record.dead = true;
						for (int j = 0; j < record.filter.countActions(); j++) {
							String action = record.filter.getAction(j);
							ArrayList<ReceiverRecord> s = (ArrayList<ReceiverRecord>) broadcasts.actions.get(action);
							if (s != null) {
								for (int k = s.size() - 1; k >= 0; k--) {
									ReceiverRecord other = s.get(k);
									if (other.receiver == receiver) {
										other.dead = true;
										s.remove(k);
									}
								}
								// Empty action lists are dropped from the map.
								if (s.size() <= 0) {
									broadcasts.actions.remove(action);
								}
							}
						}
					}
				}
			}

        }
        instance.delegate = null;
    }
	

	public static AssertionCredential parseAssertion(Intent intent) {
		Preconditions.checkNotNull(intent);
		Parcelable.Creator<zzags> creator = zzags.CREATOR;
		byte[] byteArrayExtra = intent
				.getByteArrayExtra("com.google.firebase.auth.internal.VERIFY_ASSERTION_REQUEST");
		// Without the extra the value is null, and the zzc call throws NullPointerException.
		return AssertionCredential
				.create(((zzags) (byteArrayExtra == null ? null : Preconditions.deserialize(
						byteArrayExtra, creator))).zzc(true));
	}

	/**
	 * A null setup only fades to black when loggingDisabled is set; otherwise nothing happens.
	 */
	public void createGame(final GameSetup setup) {
		if (setup != null) {
			((GameScreen) this.delegate).releaseGame();
			final GameScreen screen = (GameScreen) this.delegate;
			String gameName = screen.config.definition.name;
			((FirebaseAnalyticsService) ((GameApp) screen.app).analytics).logEvent(gameName, "new_game", "");
            
			try {
				Helpers.sharedConfig.log("GameScreen", "Creating game for setup: " + setup.toJson());
				
				final WidgetGroup game = ((GameScreen) this.delegate).config.createView(setup);

				// "players" event value: "<mode>_<number of enabled players>"
				StringBuilder builder = new StringBuilder().append(setup.getMode()).append("_");
				Array players = setup.players;
				int size = players.size;
				// For example, mode M with 2 of 4 players enabled gives "M_2".
				int count = 0;
				for (int i = 0; i < size; i++) {
					if (((PlayerProfile) players.get(i)).isEnabled()) {
						count++;
					}
				}
				String s = builder.append(count).toString();
				String name = ((GameScreen) this.delegate).config.definition.name;
				((FirebaseAnalyticsService) ((GameApp) ((GameScreen) this.delegate).app).analytics)
						.logEvent("players", s, name);

				final GameScreen target = (GameScreen) this.delegate;
				target.setGame(game, new GameActionTask(target));

			} catch (Exception exception) {
				StringBuilder message = new StringBuilder();
				message.append("Failed to initialize new '");
				message.append(((GameScreen) this.delegate).config.definition.name);
				message.append("' game");
				// Any failure is logged with the game name and shown in an error dialog. The back
				// action is passed only when loggingDisabled is set.
				Exception error = new Exception(message.toString(), exception);
				Locale2.logError(error);

				final GameApp app = (GameApp) ((GameScreen) this.delegate).app;
				final ModalBackground dialog = AppHelpers.createDialog(app,
						app.strings.get("error.title"),
						((GameApp) ((GameScreen) this.delegate).app).strings.get("error.new.game.failed"),
						loggingDisabled ? ((GameScreen) this.delegate).backAction : null);

				DialogCloseListener listener = ((GameScreen) this.delegate).dialogListener;

				// The listener is added before showing, so it sees the dialog's transitions.
				dialog.transitionListeners.add(listener);
				dialog.showOnStage(((GameScreen) this.delegate).stage);
			}

		} else if (loggingDisabled) {
			((GameScreen) this.delegate).fadeToBlack();
		}
	}
}
