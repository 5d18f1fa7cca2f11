/*
 * Packs many unrelated jobs into one final class whose instances carry an integer kind tag and two
 * untyped slots, first and second. Each constructor picks a kind and fills the slots with the
 * objects that one group of methods expects, and each method casts the slots back to those types.
 * The groups cover axis-aligned box tests on Vector3 pairs, billing event logging and receiver
 * unregistering, SQL argument binding, routing a found sign-in provider to a welcome-back screen,
 * forwarding lifecycle events to a parent, transport backend lookup from manifest metadata, text
 * classifier lookup, posting typeface results, opening URLs and parsing texture atlas files.
 * Nothing here checks that a method is called on an instance of the matching kind, so calling one
 * on another layout typically fails with a ClassCastException. After construction, only getBackend
 * writes a slot, caching its backend map in second.
 */
package app.core3;

import android.animation.Animator;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.textclassifier.TextClassificationManager;
import android.view.textclassifier.TextClassifier;
import android.widget.TextView;

import app.anim.Stoppable;
import app.atlas.AtlasField;
import app.atlas.AtlasPage;
import app.atlas.AtlasRegion;
import app.atlas.EntryField;
import app.atlas.IndexField;
import app.auth.EmailProviderHandler;
import app.auth.model.FlowArgs;
import app.auth.model.Outcome;
import app.auth.model.PendingIntentException;
import app.auth.model.SignInUser;
import app.auth.result.ResponseBuilder;
import app.auth.result.SignInException;
import app.auth.result.SignInResponse;
import app.auth.util.Intents;
import app.billing.AuthReceiverManager;
import app.billing.EventLogger;
import app.billing.UpdateListener;
import app.callbacks.ResultCallback;
import app.cells.CellNode;
import app.files.FileHandle;
import app.fonts.RetrievedTask;
import app.fonts.TypefaceOutcome;
import app.future.ResultFuture;
import app.inject.InstanceFactory;
import app.inject.Source;
import app.math.Reductions;
import app.platform.Settings;
import util.Vector3Pool;
import app.signal.Finishable;
import app.solver.DistanceComparator;
import app.sql.ArgBinder;
import app.sql.BoundQuery;
import app.tasks.DispatchRunnable;
import app.transport.BackendContextFactory;
import app.transport.BackendDirectory;
import app.math.CapacityMath;
import app.util2.Helpers;
import app.viewmodel.ArgsViewModel;
import app.viewmodel.ResultViewModel;
import app.work.FailedState;
import app.work.StatefulTask;
import app.work.SucceededState;

import com.badlogic.gdx.backends.android.AndroidApplicationBase;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.StreamUtils;
import com.firebase.ui.auth.ui.email.WelcomeBackEmailLinkPrompt;
import com.firebase.ui.auth.ui.email.WelcomeBackPasswordPrompt;
import com.firebase.ui.auth.ui.idp.WelcomeBackIdpPrompt;
import com.google.android.datatransport.cct.CctBackendFactory;
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzfb;
import com.google.android.gms.internal.play_billing.zzff;
import com.google.android.gms.internal.play_billing.zzfm;
import com.google.android.gms.internal.play_billing.zzfy;
import com.google.android.gms.internal.play_billing.zzfz;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.BufferedReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements several single-method interfaces at once; which one is meaningful depends on the kind
 * the instance was built with, e.g. bindArgs needs an Object[] in second and getStringValue a
 * String in first.
 */
public final class TaggedHolder implements Finishable, BoundQuery, StatefulTask, OnSuccessListener, InstanceFactory {
    /**
     * Tag chosen by the constructor; finish reads it to tell kind 5 (an Animator in first) apart
     * from every other kind, and the int constructor switches on it.
     */
    public int kind;
    /**
     * Untyped slots whose content depends on the kind; methods cast them without checks, so they
     * must hold what the calling method expects.
     */
    public Object first;
    public Object second;

    /**
     * Kind 12 with both slots null.
     */
    public TaggedHolder() {
        this.kind = 12;
    }

    /**
     * Kind 9: keeps the name in first for getStringValue; second stays null.
     */
    public TaggedHolder(String name) {
        this(9, name, (Object) null);
    }

    /**
     * Kind 13: the zzfm value goes in first and an EventLogger built from context goes in second,
     * the layout logClientEvent and logSkuEvent read; a null zzfm is allowed and is then simply
     * left off logged events.
     */
    public TaggedHolder(Context context, zzfm billingResult) {
        this.kind = 13;
        this.second = new EventLogger(context);
        this.first = billingResult;
    }

    /**
     * Kind 0: requires a non-null TextView in first, used by getTextClassifier for its Context;
     * second starts null, so the classifier is looked up on each call.
     */
    public TaggedHolder(TextView view) {
        this.kind = 0;
        Objects.requireNonNull(view);
        this.first = view;
    }

    /**
     * Kind 2: copies the two lists into parallel primitive arrays of the ticks' length, int[] in
     * first and float[] in second. bumps must have at least as many elements as ticks and no
     * element may be null, or indexing or unboxing throws.
     */
    public TaggedHolder(ArrayList<Integer> ticks, ArrayList<Float> bumps) {
        this.kind = 2;
        int n = ticks.size();
        this.first = new int[n];
        this.second = new float[n];
        for (int i = 0; i < n; i++) {
            ((int[]) this.first)[i] = ticks.get(i);
            ((float[]) this.second)[i] = bumps.get(i);
        }
    }

    /**
     * Kind 2 with two stops: first holds {start, end}, paired with the fractions {0, 1} in second,
     * the same parallel-array layout as the list constructor.
     */
    public TaggedHolder(int start, int end) {
        this.kind = 2;
        this.first = new int[]{start, end};
        this.second = new float[]{0.0F, 1.0F};
    }

    /**
     * Kind 26: context in first and second null, so the first getBackend call builds and caches
     * the backend map.
     */
    public TaggedHolder(Context context) {
        this.kind = 26;
        this.second = null;
        this.first = context;
    }

    /**
     * Kind 15: passes this holder to the AuthReceiverManager kept in second, whose registered flag
     * unregisterReceiver checks.
     */
    public TaggedHolder(Context context, UpdateListener listener, TaggedHolder cache) {
        this.kind = 15;
        this.first = context;
        this.second = new AuthReceiverManager(this, listener, cache);
    }

    /**
     * Kind 16: application in first, used by openUrl for its Context and to start activities; a
     * new CellNode goes in second, and settings is not stored.
     */
    public TaggedHolder(AndroidApplicationBase application, Settings settings) {
        this.kind = 16;
        this.first = application;
        this.second = new CellNode();
    }

    /**
     * Kind 6: an empty CopyOnWriteArrayList in first and the given manager in second, the layout
     * the dispatch methods read.
     */
    public TaggedHolder(androidx.fragment.app.l0_2 manager) {
        this.kind = 6;
        this.first = new CopyOnWriteArrayList<>();
        this.second = manager;
    }

    /**
     * The argument order matters: the first argument lands in second and the second in first, the
     * reverse of the (int, Object, Object) constructor, so mixing the two up swaps the slots.
     */
    public TaggedHolder(Object secondValue, Object firstValue, int kind) {
        this.kind = kind;
        this.second = secondValue;
        this.first = firstValue;
    }

    /**
     * Treats each holder as an axis-aligned box with first as its lower corner and second as its
     * upper corner, and returns true when the boxes overlap or touch on all three axes. Example:
     * (0,0,0)-(2,2,2) and (2,1,1)-(3,3,3) touch at x = 2 and give true; starting the second box at
     * x = 2.5 gives false.
     */
    public static boolean intersects(TaggedHolder a, TaggedHolder b) {
        return ((Vector3) a.first).x <= ((Vector3) b.second).x &&
                ((Vector3) a.second).x >= ((Vector3) b.first).x &&
                ((Vector3) a.first).y <= ((Vector3) b.second).y &&
                ((Vector3) a.second).y >= ((Vector3) b.first).y &&
                ((Vector3) a.first).z <= ((Vector3) b.second).z &&
                ((Vector3) a.second).z >= ((Vector3) b.first).z;
    }

    /**
     * Writes into c the smallest box enclosing a and b: per axis, the smaller lower bound into
     * c.first and the larger upper bound into c.second; on a tie b's equal value is written.
     * Example: a (0,0,0)-(1,1,1) and b (2,-1,0)-(3,0,5) give c (0,-1,0)-(3,1,5). c must already
     * hold two Vector3 instances.
     */
    public static void unionInto(TaggedHolder a, TaggedHolder b, TaggedHolder c) {
        for (int i = 0; i < 3; i++) {
            if (Reductions.component(i, (Vector3) a.first) < Reductions.component(i, (Vector3) b.first)) {
                Reductions.setComponent((Vector3) c.first, i, Reductions.component(i, (Vector3) a.first));
            } else {
                Reductions.setComponent((Vector3) c.first, i, Reductions.component(i, (Vector3) b.first));
            }
            if (Reductions.component(i, (Vector3) a.second) > Reductions.component(i, (Vector3) b.second)) {
                Reductions.setComponent((Vector3) c.second, i, Reductions.component(i, (Vector3) a.second));
            } else {
                Reductions.setComponent((Vector3) c.second, i, Reductions.component(i, (Vector3) b.second));
            }
        }
    }

    /**
     * Sums first and second of each box, which is twice its center, and returns the Manhattan
     * distance between those sums, i.e. twice the center-to-center Manhattan distance. Example: a
     * (0,0,0)-(2,2,2) sums to (2,2,2), b (4,0,0)-(6,2,2) sums to (10,2,2), and the result is 8.
     */
    public static float dimensionDistance(TaggedHolder a, TaggedHolder b) {
        Vector3Pool pool = Vector3Pool.instance();
        // The arithmetic runs on two scratch vectors from the pool, so neither box is modified;
        // release hands them back before the result is returned.
        Vector3 v0 = pool.obtain();
        Vector3 v1 = pool.obtain();
        v0.set((Vector3) a.first).add((Vector3) a.second);
        v1.set((Vector3) b.first).add((Vector3) b.second);
        v0.sub(v1);
        float v2 = Math.abs(v0.x);
        float v3 = Math.abs(v0.y) + v2;
        float v4 = Math.abs(v0.z) + v3;
        pool.release();
        return v4;
    }

    // Returns the number of values read after the key (at most 4), or 0 if the line has no key.
    public static int parseKeyValues(String keyValuePairs, String[] keyValuePairList) {
        if (keyValuePairs == null) return 0;

        keyValuePairs = keyValuePairs.trim();

        if (keyValuePairs.length() == 0) return 0;

        // Everything before the first colon, trimmed, becomes the key in slot 0; a line without a
        // colon is not treated as a key/value line.
        int colon = keyValuePairs.indexOf(':');
        if (colon == -1) return 0;
        keyValuePairList[0] = keyValuePairs.substring(0, colon).trim();

        // Values after the colon are comma delimited
        int keyValueIndex = 1;
        // Values fill slots 1 to 4 in order. Example: "size: 64, 32" stores "size", "64" and "32"
        // and returns 2, while "key:" stores one empty value and returns 1.
        int valueStart = colon + 1;
        while (true) {
            int valueEnd = keyValuePairs.indexOf(',', valueStart);
            if (valueEnd == -1) {
                keyValuePairList[keyValueIndex] = keyValuePairs.substring(valueStart).trim();
                return keyValueIndex;
            } else {
                keyValuePairList[keyValueIndex] = keyValuePairs.substring(valueStart, valueEnd).trim();
                valueStart = valueEnd + 1;
            }

            // After slot 4 is filled the loop stops even if more commas remain, so values past the
            // fourth are dropped and the caller's array needs five slots for a line with four or
            // more values.
            if (keyValueIndex == 4) return 4;

            keyValueIndex++;
        }
    }

    /**
     * Copies the values of both corners into this holder's own Vector3 objects, so later changes
     * to other do not affect this one.
     */
    public final void copyFrom(TaggedHolder other) {
        ((Vector3) this.first).set((Vector3) other.first);
        ((Vector3) this.second).set((Vector3) other.second);
    }

    /**
     * Hands listener to the object in first, then mirrors terminal states into the ResultFuture in
     * second: a SucceededState completes it and a FailedState fails it with its error, while any
     * other state only reaches first.
     */
    public final void addListener(Helpers listener) {
        ((androidx.lifecycle.z_2) this.first).h(listener);
        if (listener instanceof SucceededState) {
            ((ResultFuture) this.second).complete((SucceededState) listener);
        } else if (listener instanceof FailedState) {
            ((ResultFuture) this.second).fail(((FailedState) listener).error);
        }
    }

    /**
     * Builds one event from the stored zzfm value, when present, plus the given event type, and
     * passes it to the EventLogger in second.
     */
    public final void logClientEvent(zzfb eventType) {
        try {
            zzfy builder = zzfz.zzv();
            zzfm clientInfo = (zzfm) this.first;
            if (clientInfo != null) {
                builder.zzk(clientInfo);
            }
            builder.zzi(eventType);
            ((EventLogger) this.second).logEvent((zzfz) builder.zzc());
        } catch (Throwable e) {
            // Any failure while building or logging, including a slot of the wrong type, is caught
            // here and reported through zzb.zzj instead of propagating to the caller.
            zzb.zzj("BillingLogger", "Unable to log.");
        }
    }

    /**
     * Same steps as logClientEvent, except that the argument is set on the builder through zzj
     * rather than zzi.
     */
    public final void logSkuEvent(zzff skuType) {
        try {
            zzfy builder = zzfz.zzv();
            zzfm clientInfo = (zzfm) this.first;
            if (clientInfo != null) {
                builder.zzk(clientInfo);
            }
            builder.zzj(skuType);
            ((EventLogger) this.second).logEvent((zzfz) builder.zzc());
        } catch (Throwable e) {
            zzb.zzj("BillingLogger", "Unable to log.");
        }
    }

    /**
     * Unregisters the receiver held in the manager owner's second slot and clears the flag, so a
     * repeated call only logs a message instead of reaching Context.unregisterReceiver, which
     * throws for a receiver that is not registered.
     */
    public final void unregisterReceiver() {
        AuthReceiverManager receiver = (AuthReceiverManager) this.second;
        Context context = (Context) this.first;
        if (receiver.registered) {
            context.unregisterReceiver((AuthReceiverManager) receiver.owner.second);
            receiver.registered = false;
        } else {
            zzb.zzj("BillingBroadcastManager", "Receiver is not registered.");
        }
    }

    /**
     * Binds each element of the Object[] in second to the statement by its runtime type; a null
     * array binds nothing.
     */
    @Override
    public final void bindArgs(ArgBinder statement) {
        Object[] objectArray = (Object[]) this.second;
        if (objectArray == null) {
            return;
        }
        int length = objectArray.length;
        int n = 0;
        while (n < length) {
            Object u = objectArray[n];
            // Binding positions start at 1
            n++;
            // Example: {null, "a", true} binds null at 1, "a" at 2 and 1L at 3.
            if (u == null) {
                statement.bindNull(n);
                continue;
            }
            if (u instanceof byte[]) {
                statement.bindBytes(n, (byte[]) u);
                continue;
            }
            // Float is widened to double, so it goes through the same bind call as Double.
            if (u instanceof Float) {
                statement.bindDouble(n, ((Float) u).floatValue());
                continue;
            }
            if (u instanceof Double) {
                statement.bindDouble(n, (Double) u);
                continue;
            }
            if (u instanceof Long) {
                statement.bindLong(n, (Long) u);
                continue;
            }
            // Integer, Short and Byte are all widened to long.
            if (u instanceof Integer) {
                statement.bindLong(n, ((Integer) u).intValue());
                continue;
            }
            if (u instanceof Short) {
                statement.bindLong(n, ((Short) u).shortValue());
                continue;
            }
            if (u instanceof Byte) {
                statement.bindLong(n, ((Byte) u).byteValue());
                continue;
            }
            if (u instanceof String) {
                statement.bindString(n, (String) u);
                continue;
            }
            // Boolean is the last accepted type; anything else, such as a Character, stops binding
            // with an IllegalArgumentException naming the value and its 1-based position, after
            // the earlier positions were already bound.
            if (!(u instanceof Boolean)) {
                throw new IllegalArgumentException("Cannot bind " + u + " at index " + n + " Supported types: null, byte[], float, double, long, int, short, byte, string");
            }
            // true binds as 1 and false as 0.
            statement.bindLong(n, ((Boolean) u).booleanValue() ? 1L : 0L);
        }
    }

    /**
     * Kind given by the caller, with object in first and object2 in second.
     */
    public TaggedHolder(int n, Object object, Object object2) {
        this.kind = n;
        this.first = object;
        this.second = object2;
    }

    /**
     * Casts first, so it suits instances made with the String constructor; on other layouts the
     * cast can throw a ClassCastException.
     */
    @Override
    public final String getStringValue() {
        return (String) this.first;
    }

    @Override
    public final void finish() {
        // Kind 5 holds an Animator, which end() finishes; for any other kind first must be a
        // Stoppable.
        switch (this.kind) {
            case 5:
                ((Animator) this.first).end();
                return;
            default:
                ((Stoppable) this.first).stop();
                return;
        }
    }

    /**
     * Going by the comparisons, returns true when this box encloses container on every axis: its
     * lower corner at or below container's and its upper corner at or above it. Example: this
     * (0,0,0)-(4,4,4) with container (1,1,1)-(2,2,2) gives true, and swapping the two gives false.
     */
    public final boolean isWithin(TaggedHolder container) {
        return ((Vector3) this.first).x <= ((Vector3) container.first).x &&
                ((Vector3) this.first).y <= ((Vector3) container.first).y &&
                ((Vector3) this.first).z <= ((Vector3) container.first).z &&
                ((Vector3) this.second).x >= ((Vector3) container.second).x &&
                ((Vector3) this.second).y >= ((Vector3) container.second).y &&
                ((Vector3) this.second).z >= ((Vector3) container.second).z;
    }

    /**
     * Asks both Sources on each call and returns a new BackendDirectory from the Context and
     * BackendContextFactory they supply; nothing is cached here.
     */
    @Override
    public final Object get() {
        Context v0 = (Context) ((Source) this.first).get();
        Object v1 = ((Source) this.second).get();
        return new BackendDirectory(v0, (BackendContextFactory) v1);
    }

    /**
     * Receives the provider found for the email in first and reports it to the
     * EmailProviderHandler in second. Every branch sets a failure outcome: null gives a
     * SignInException(0), and a provider gives a PendingIntentException carrying the intent for a
     * welcome-back screen and a request code. Provider strings are matched case-insensitively.
     */
    @Override
    public final void onSuccess(Object object) {
        String string = (String) object;
        if (string == null) {
            Log.w("EmailProviderResponseHa", "No providers known for user (" + (String) this.first + ") this email address may be reserved.");
            ((EmailProviderHandler) this.second).setResult(Outcome.failure(new SignInException(0)));
        } else if ("password".equalsIgnoreCase(string)) {
            // The same handler serves as the ResultViewModel that takes the outcome and as the
            // ArgsViewModel supplying the application and flow arguments for the intent.
            ResultViewModel handler = (EmailProviderHandler) this.second;
            ArgsViewModel viewModel = (EmailProviderHandler) this.second;
            Application application = viewModel.application;
            FlowArgs args = (FlowArgs) viewModel.arguments;
            String email = (String) this.first;
            SignInUser user = new SignInUser("password", email, null, null, null);
            // The response wraps a user built from only the provider and the email, and the intent
            // carries it as extra_idp_response.
            SignInResponse response = new ResponseBuilder(user).build();
            int i = WelcomeBackPasswordPrompt.J;
            Intent intent = Intents.create(application, WelcomeBackPasswordPrompt.class, args).putExtra("extra_idp_response", response);
            handler.setResult(Outcome.failure(new PendingIntentException(intent, 104)));
        } else if ("emailLink".equalsIgnoreCase(string)) {
            // Same steps as the password branch, but with the emailLink provider,
            // WelcomeBackEmailLinkPrompt and its own request code.
            ResultViewModel handler = (EmailProviderHandler) this.second;
            ArgsViewModel viewModel = (EmailProviderHandler) this.second;
            Application application = viewModel.application;
            FlowArgs args = (FlowArgs) viewModel.arguments;
            String email = (String) this.first;
            SignInUser user = new SignInUser("emailLink", email, null, null, null);
            SignInResponse response = new ResponseBuilder(user).build();
            int i = WelcomeBackEmailLinkPrompt.G;
            Intent intent = Intents.create(application, WelcomeBackEmailLinkPrompt.class, args).putExtra("extra_idp_response", response);
            handler.setResult(Outcome.failure(new PendingIntentException(intent, 112)));
        } else {
            // Any other non-null string is taken as a provider id as-is and passed with the email
            // to WelcomeBackIdpPrompt.v to get the intent.
            ResultViewModel handler = (EmailProviderHandler) this.second;
            ArgsViewModel viewModel = (EmailProviderHandler) this.second;
            Application application = viewModel.application;
            FlowArgs args = (FlowArgs) viewModel.arguments;
            String email = (String) this.first;
            Intent intent = WelcomeBackIdpPrompt.v(application, args, new SignInUser(string, email, null, null, null), null);
            handler.setResult(Outcome.failure(new PendingIntentException(intent, 103)));
        }
    }

    /**
     * When the manager's r value is non-null, the event is first forwarded through it with
     * recursive set to true, whatever this call's argument is, before the list in first is looked
     * at.
     */
    public final void dispatchCreate(boolean recursive) {
        androidx.fragment.app.q_2 parent = ((androidx.fragment.app.l0_2) this.second).r;
        if (parent != null) {
            parent.q().m.dispatchCreate(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.first).iterator();
        if (iterator.hasNext()) {
            CapacityMath.check(iterator.next());
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    /**
     * Same parent-first order as dispatchCreate; it also reads the manager's context, which
     * requires the manager's p value to be non-null.
     */
    public final void dispatchActivityCreated(boolean recursive) {
        androidx.fragment.app.l0_2 manager = (androidx.fragment.app.l0_2) this.second;
        Context context = manager.p.c;
        androidx.fragment.app.q_2 parent = manager.r;
        if (parent != null) {
            parent.q().m.dispatchActivityCreated(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.first).iterator();
        if (iterator.hasNext()) {
            CapacityMath.check(iterator.next());
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    /**
     * Same parent-first forwarding as dispatchCreate, for the start event.
     */
    public final void dispatchStart(boolean recursive) {
        androidx.fragment.app.q_2 parent = ((androidx.fragment.app.l0_2) this.second).r;
        if (parent != null) {
            parent.q().m.dispatchStart(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.first).iterator();
        if (iterator.hasNext()) {
            CapacityMath.check(iterator.next());
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    public final void dispatchResume(boolean recursive) {
        androidx.fragment.app.q_2 parent = ((androidx.fragment.app.l0_2) this.second).r;
        if (parent != null) {
            parent.q().m.dispatchResume(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.first).iterator();
        if (iterator.hasNext()) {
            CapacityMath.check(iterator.next());
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    public final void dispatchPause(boolean recursive) {
        androidx.fragment.app.q_2 parent = ((androidx.fragment.app.l0_2) this.second).r;
        if (parent != null) {
            parent.q().m.dispatchPause(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.first).iterator();
        if (iterator.hasNext()) {
            CapacityMath.check(iterator.next());
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    public final void dispatchStop(boolean recursive) {
        androidx.fragment.app.q_2 parent = ((androidx.fragment.app.l0_2) this.second).r;
        if (parent != null) {
            parent.q().m.dispatchStop(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.first).iterator();
        if (iterator.hasNext()) {
            CapacityMath.check(iterator.next());
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    public final void dispatchDestroyView(boolean recursive) {
        androidx.fragment.app.l0_2 manager = (androidx.fragment.app.l0_2) this.second;
        Context context = manager.p.c;
        androidx.fragment.app.q_2 parent = manager.r;
        if (parent != null) {
            parent.q().m.dispatchDestroyView(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.first).iterator();
        if (iterator.hasNext()) {
            CapacityMath.check(iterator.next());
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    /**
     * Same parent-first forwarding as dispatchCreate for destroy; the parent always receives true
     * whatever recursive is.
     */
    public final void dispatchDestroy(boolean recursive) {
        androidx.fragment.app.q_2 parent = ((androidx.fragment.app.l0_2) this.second).r;
        if (parent != null) {
            parent.q().m.dispatchDestroy(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.first).iterator();
        if (iterator.hasNext()) {
            CapacityMath.check(iterator.next());
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    public final void dispatchSaveState(boolean recursive) {
        androidx.fragment.app.q_2 parent = ((androidx.fragment.app.l0_2) this.second).r;
        if (parent != null) {
            parent.q().m.dispatchSaveState(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.first).iterator();
        if (iterator.hasNext()) {
            CapacityMath.check(iterator.next());
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    public final void dispatchPreCreate(boolean recursive) {
        androidx.fragment.app.q_2 parent = ((androidx.fragment.app.l0_2) this.second).r;
        if (parent != null) {
            parent.q().m.dispatchPreCreate(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.first).iterator();
        if (iterator.hasNext()) {
            CapacityMath.check(iterator.next());
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    public final void dispatchAttach(boolean recursive) {
        androidx.fragment.app.q_2 parent = ((androidx.fragment.app.l0_2) this.second).r;
        if (parent != null) {
            parent.q().m.dispatchAttach(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.first).iterator();
        if (iterator.hasNext()) {
            CapacityMath.check(iterator.next());
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    public final void dispatchDetach(boolean recursive) {
        androidx.fragment.app.q_2 parent = ((androidx.fragment.app.l0_2) this.second).r;
        if (parent != null) {
            parent.q().m.dispatchDetach(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.first).iterator();
        if (iterator.hasNext()) {
            CapacityMath.check(iterator.next());
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    public final void dispatchConfigChanged(boolean recursive) {
        androidx.fragment.app.q_2 parent = ((androidx.fragment.app.l0_2) this.second).r;
        if (parent != null) {
            parent.q().m.dispatchConfigChanged(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.first).iterator();
        if (iterator.hasNext()) {
            CapacityMath.check(iterator.next());
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    public final void dispatchLowMemory(boolean recursive) {
        androidx.fragment.app.q_2 parent = ((androidx.fragment.app.l0_2) this.second).r;
        if (parent != null) {
            parent.q().m.dispatchLowMemory(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.first).iterator();
        if (iterator.hasNext()) {
            CapacityMath.check(iterator.next());
            if (recursive) {
                throw null;
            }
            throw null;
        }
    }

    /**
     * Looks up the factory class registered for name in the app's manifest metadata and returns a
     * new instance of it, or null when no class is registered or it cannot be created.
     */
    public final CctBackendFactory getBackend(String name) {
        // The map is built on the first call and cached in second; an empty map from missing
        // metadata is cached too, so the metadata is not read again.
        if ((Map) this.second == null) {
            Context context = (Context) this.first;
            Bundle bundle;
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.");
                    bundle = null;
                } else {
                    // The metadata comes from the service entry for TransportBackendDiscovery in
                    // this app's package.
                    ServiceInfo serviceInfo = packageManager.getServiceInfo(new ComponentName(context, TransportBackendDiscovery.class), 128);
                    if (serviceInfo != null) {
                        bundle = serviceInfo.metaData;
                    } else {
                        Log.w("BackendRegistry", "TransportBackendDiscovery has no service info.");
                        bundle = null;
                    }
                }
            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                Log.w("BackendRegistry", "Application info not found.");
                bundle = null;
            }
            Map map;
            if (bundle == null) {
                Log.w("BackendRegistry", "Could not retrieve metadata, returning empty list of transport backends.");
                map = Collections.emptyMap();
            } else {
                // Maps each backend name listed under a "backend:<class>" key to that class name
                HashMap<String, String> backends = new HashMap<>();
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    // Example: key "backend:pkg.FooFactory" with value "cct, cct2" maps both cct
                    // and cct2 to pkg.FooFactory; non-string values and keys without the prefix
                    // are ignored.
                    if (value instanceof String && key.startsWith("backend:")) {
                        // The -1 limit keeps empty pieces, which the isEmpty check then drops, so
                        // "a,,b," yields only a and b.
                        String[] entries = ((String) value).split(",", -1);
                        for (String entry : entries) {
                            String trimmed = entry.trim();
                            if (!trimmed.isEmpty()) {
                                // substring(8) strips the 8-character "backend:" prefix. If two
                                // keys list the same name, the later put wins, and the bundle's
                                // key order decides which one that is.
                                backends.put(trimmed, key.substring(8));
                            }
                        }
                    }
                }
                map = backends;
            }
            this.second = map;
        }
        // A name no key lists returns null without any logging.
        String string = (String) ((Map) this.second).get(name);
        if (string == null) {
            return null;
        }
        try {
            // Each call creates a new instance through the class's declared no-argument
            // constructor; the listed failures are logged and end in null, while a class that is
            // not a CctBackendFactory makes asSubclass throw a ClassCastException, which is not
            // caught here.
            return (CctBackendFactory) Class.forName(string).asSubclass(CctBackendFactory.class).getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException v12) {
            Log.w("BackendRegistry", String.format("Class %s is not found.", string), v12);
        } catch (IllegalAccessException v12) {
            Log.w("BackendRegistry", String.format("Could not instantiate %s.", string), v12);
        } catch (InstantiationException v12) {
            Log.w("BackendRegistry", String.format("Could not instantiate %s.", string), v12);
        } catch (NoSuchMethodException v12) {
            Log.w("BackendRegistry", String.format("Could not instantiate %s", string), v12);
        } catch (InvocationTargetException v12) {
            Log.w("BackendRegistry", String.format("Could not instantiate %s", string), v12);
        }
        return null;
    }

    /**
     * Returns the classifier stored in second if there is one; otherwise it asks the TextView's
     * context for the TextClassificationManager on every call without storing the result, and
     * falls back to TextClassifier.NO_OP when that service is missing.
     */
    public final TextClassifier getTextClassifier() {
        TextClassifier classifier = (TextClassifier) this.second;
        if (classifier == null) {
            TextClassificationManager manager = ((TextView) this.first).getContext().getSystemService(TextClassificationManager.class);
            if (manager != null) {
                return manager.getTextClassifier();
            }
            return TextClassifier.NO_OP;
        }
        return classifier;
    }

    /**
     * Status 0 means success and posts the value to the callback through a RetrievedTask; any
     * other status is posted as the failure code through a DispatchRunnable. Both are posted to
     * the Handler in second, so the callback runs later on that handler's thread rather than
     * inside this call.
     */
    public final void postResult(TypefaceOutcome result) {
        int n = result.status;
        if (n == 0) {
            ResultCallback callback = (ResultCallback) this.first;
            ((Handler) this.second).post(new RetrievedTask(this, callback, result.value, 0));
        } else {
            ResultCallback callback = (ResultCallback) this.first;
            ((Handler) this.second).post(new DispatchRunnable(this, callback, n, 4, 0));
        }
    }

    /**
     * Starts a VIEW intent for the parsed URI through the application in first.
     */
    public final void openUrl(String string) {
        Uri uri = Uri.parse(string);
        try {
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            // A context that is not an Activity gets an extra flag added to the intent before it
            // is started; an Activity context starts it unchanged.
            if (!(((AndroidApplicationBase) this.first).getContext() instanceof Activity)) {
                intent.addFlags(268435456);
            }
            ((AndroidApplicationBase) this.first).startActivity(intent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            // No activity can open the link; ignore it.
        }
    }

    /**
     * Builds a holder whose slot contents are decided by the kind alone.
     */
    public TaggedHolder(int empty) {
        kind = empty;

        // Kinds 19, 23, 24 and 25 leave both slots null, 20 creates the two Vector3 corners the
        // box methods need, and 28 creates only a HashMap in second.
        switch (kind) {
            case 19:
                return;
            case 20:
                this.first = new Vector3();
                this.second = new Vector3();
                return;
            case 23:
                return;
            case 24:
                return;
            case 25:
                return;
            case 28:
                this.second = new HashMap<>();
                return;
            // Every other kind becomes a task holder: first gets the object addListener registers
            // with, second a fresh ResultFuture, and the initial state is passed through
            // addListener right away.
            default:
                this.first = new androidx.lifecycle.z_2();
                this.second = new ResultFuture();
                this.addListener(StatefulTask.INITIAL_STATE);
        }
    }

    /**
     * Kind 2 with three stops: the three ints in first, paired with the fractions 0, 0.5 and 1 in
     * second.
     */
    public TaggedHolder(int mode, int texturesCount, int end) {
        this.kind = 2;
        this.first = new int[]{mode, texturesCount, end};
        this.second = new float[]{0.0f, 0.5f, 1.0f};
    }

    /**
     * Kind 17: reads a text atlas into pages (first) and regions (second). After a header, the
     * file holds blocks separated by blank lines; each block starts with an image file name and
     * its key/value lines, followed by regions, each a name line and its key/value lines.
     */
    public TaggedHolder(FileHandle atlasFile, FileHandle imagesDir) {
        kind = 17;
        this.first = new Array<>();
        this.second = new Array<>();
        // Shared buffer that parseKeyValues fills with the key in slot 0 and up to four values
        // after it; the field objects below are built on this same array and each is applied right
        // after the line that filled it.
        String[] entry = new String[5];
        // Keys a page line may set; page keys not in this map are skipped.
        ObjectMap<String, AtlasField> pageFields = new ObjectMap<>(15, 0.99f);
        pageFields.put("size", new EntryField(entry, 3));
        pageFields.put("format", new EntryField(entry, 4));
        pageFields.put("filter", new EntryField(entry, 5));
        pageFields.put("repeat", new EntryField(entry, 6));
        pageFields.put("pma", new EntryField(entry, 7));
        // Set when a region has an "index" entry; such atlases are sorted after reading
        boolean[] hasIndexes = new boolean[1];
        hasIndexes[0] = false;
        // Region keys with a dedicated field; region keys not in this map are kept generically in
        // names and values.
        ObjectMap<String, AtlasField> regionFields = new ObjectMap<>(127, 0.99f);
        regionFields.put("xy", new EntryField(entry, 8));
        regionFields.put("size", new EntryField(entry, 9));
        regionFields.put("bounds", new EntryField(entry, 10));
        regionFields.put("offset", new EntryField(entry, 11));
        regionFields.put("orig", new EntryField(entry, 0));
        regionFields.put("offsets", new EntryField(entry, 1));
        regionFields.put("rotate", new EntryField(entry, 2));
        regionFields.put("index", new IndexField(entry, hasIndexes));
        BufferedReader reader = atlasFile.reader(1024);
        try {
            String line;
            // Skips leading blank lines.
            for (line = reader.readLine(); line != null && line.trim().length() == 0; line = reader.readLine()) {}
            // Skip the header's key/value lines
            for (; line != null && line.trim().length() != 0 && parseKeyValues(line, entry) != 0; line = reader.readLine()) {}
            // page is null whenever the next non-blank line must start a new page; names and
            // values are created on first use and reused across regions.
            AtlasPage page = null;
            Array<String> names = null;
            Array<int[]> values = null;
            readLines:
            while (line != null) {
                // A blank line closes the current page, so the next non-blank line is taken as an
                // image file name.
                if (line.trim().length() == 0) {
                    line = reader.readLine();
                    page = null;
                    continue;
                }
                // The image file is resolved as a child of imagesDir, using the whole line as its
                // name.
                if (page == null) {
                    page = new AtlasPage();
                    page.textureFile = imagesDir.child(line);
                    while (true) {
                        line = reader.readLine();
                        // The first line that is not key/value, or the end of the file, closes the
                        // page header; the page is stored and that line is handled again at the
                        // top as a region name, a blank line or the end.
                        if (parseKeyValues(line, entry) == 0) {
                            ((Array) this.first).add(page);
                            continue readLines;
                        }
                        AtlasField field = pageFields.get(entry[0]);
                        if (field != null) {
                            field.apply(page);
                        }
                    }
                }
                // Any non-blank line while a page is open starts a region on that page, named by
                // the trimmed line.
                AtlasRegion region = new AtlasRegion();
                region.page = page;
                region.name = line.trim();
                while (true) {
                    line = reader.readLine();
                    int count = parseKeyValues(line, entry);
                    // As with the page header, a line that is not key/value ends the region and is
                    // handled again by the outer loop.
                    if (count == 0) {
                        // A region whose original size is still 0 by 0 takes its width and height
                        // as its original size.
                        if (region.originalWidth == 0 && region.originalHeight == 0) {
                            region.originalWidth = region.width;
                            region.originalHeight = region.height;
                        }
                        // Generic entries are copied into the region's own arrays, then the shared
                        // lists are cleared for the next region.
                        if (names != null && names.size > 0) {
                            region.names = names.toArray(String.class);
                            region.values = values.toArray(int[].class);
                            names.clear();
                            values.clear();
                        }
                        ((Array) this.second).add(region);
                        break;
                    }
                    AtlasField field = regionFields.get(entry[0]);
                    if (field != null) {
                        field.apply(region);
                    } else {
                        // Example: a line "custom: 1, 2" for a key with no field adds the name
                        // custom and the array {1, 2}.
                        if (names == null) {
                            names = new Array<>(8);
                            values = new Array<>(8);
                        }
                        names.add(entry[0]);
                        // Sized by the value count parseKeyValues returned, so a key with one
                        // value gets a one-element array.
                        int[] entryValues = new int[count];
                        int i = 0;
                        while (i < count) {
                            try {
                                entryValues[i] = Integer.parseInt(entry[i + 1]);
                            } catch (NumberFormatException nfe) {
                                // A value that is not a number stays 0
                            }
                            i = i + 1;
                        }
                        values.add(entryValues);
                    }
                }
            }
        } catch (Exception ex) {
            // I/O and parse failures alike are rethrown wrapped, with the atlas file named in the
            // message.
            throw new GdxRuntimeException("Error reading texture atlas file: " + atlasFile, ex);
        } finally {
            StreamUtils.closeQuietly(reader);
        }
        // Sorting happens only after the whole file has been read, using a DistanceComparator
        // built with this holder.
        if (hasIndexes[0]) {
            ((Array) this.second).sort(new DistanceComparator(this, 1));
        }
    }
}
