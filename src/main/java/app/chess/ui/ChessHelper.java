/*
 * Collects unrelated static helpers next to an abstract base type whose many abstract hooks cover
 * physics contacts, rendering, input, fonts and sign-in. The helpers cover argument checks, a
 * logging backend chosen once and cached, libGDX Matrix3 and Quaternion math, a compact hash table
 * whose bucket heads live in a byte, short or int array, a frame delta clock, an email sign-in
 * chain on Firebase tasks, and key-event dispatch for Android releases below API 28. The hash
 * helpers work as a set: createTable sizes the bucket array, hashOf and smearHash pick the bucket,
 * getEntry and setEntry read and write heads, and findEntryIndex unlinks entries. Static fields
 * hold shared state: the chosen logger factory, the non-continuous graphics wrapper, and
 * reflection results cached after the first lookup.
 */
package app.chess.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.WindowedMean;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.I18NBundle;
import com.bulletphysics.collision.narrowphase.PersistentManifold;
import com.google.android.gms.internal.firebase_auth_api.zzafj;
import com.google.android.gms.tasks.Task;
import com.google.android.recaptcha.RecaptchaAction;
import com.google.firebase.auth.FirebaseAuth;

import collect.BoardMetrics;
import collect.LeaveNotice;
import collect.NaturalOrder;

import views.KeyDispatchTarget;
import views.MessageSink;
import views.UnhandledKeyTracker;
import views.ViewState;

import compat.CallbackRunnable;
import compat.ListenerCasts;

import app.core3.NonContinuousGraphics;
import app.game2.GameScreen;
import app.lobby.ConfirmClickListener;
import app.lobby.DismissClickListener;
import app.lobby.LobbyPlayer;
import app.lobby.LobbySession;
import app.lobby.NetworkManager;
import app.lobby.OfflineState;
import app.font.PixelSnapLabel;
import app.games2.PieceSetChooser;
import app.util2.Helpers;
import io.buffer.MoveRules;
import game.model.StoneColor;
import pieces.Bishop;
import pieces.King;
import pieces.Knight;
import pieces.Pawn;
import pieces.Piece;
import pieces.Queen;
import pieces.Rook;
import position.Board;
import position.CastlingRight;
import position.Move;
import squares.Direction;
import squares.File2;
import squares.KingTargets;
import squares.KnightTargets;
import squares.NorthEast;
import squares.NorthWest;
import squares.Rank;
import squares.SlideDirections;
import squares.SouthEast;
import squares.SouthWest;
import squares.Square;

import bodies.Body;
import captcha.CaptchaHelper;
import checks.Intrinsics;
import collision.CollisionHandler;
import collision.Locale2;
import flows.ChainedContinuation;
import handlers.ResultHandler;
import pairs.ActorCounter;
import pairs.PairEntry;
import pairs.PairPhase;
import panels.GoalPanel;
import wrappers.BodyWrapper;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.SortedSet;
import java.util.WeakHashMap;

import notices.RetryNotice;

import org.welvidex.fpack.lite.R;
import org.welvidex.fpack.widgets.WidgetFactory;

import results.TaskResult;

/**
 * Subclasses must implement every abstract hook; the static helpers work without any instance.
 */
public abstract class ChessHelper {
    /**
     * Set lazily by createLogger on its first call and reused afterwards; volatile, so a factory
     * written by one thread is visible to the others.
     */
    public static volatile ChessHelper logFactory;

    /**
     * Checks only the first length slots, so later nulls pass. A length longer than the array
     * throws ArrayIndexOutOfBoundsException. The message names the first null found; for {a, null}
     * with length 2 it reads "at index 1".
     */
    public static void checkNotNullElements(int length, Object[] elements) {
        for (int i = 0; i < length; i++) {
            if (elements[i] == null) {
                throw new NullPointerException("at index " + i);
            }
        }
    }

    /**
     * Zero passes; only values below zero throw, with the name and value in the message.
     */
    public static void checkNonnegative(final int value, final String name) {
        if (value < 0)
            throw new IllegalArgumentException(name + " cannot be negative but was: " + value);
    }


    /**
     * Returns a logger named after the RetryNotice class, created through the cached factory.
     */
    public static ThemeBoard getLogger(){
        return createLogger(RetryNotice.class.getName());
    }

    /**
     * Probes the backends in a fixed order, SLF4J, then Log4J 2, then Log4J, then
     * java.util.logging. A probe counts as failed when getting the instance or logging its debug
     * line throws a LinkageError or Exception, as happens when the library is missing. The last
     * fallback is not wrapped in a try. If two threads arrive while the factory is still null,
     * both probe and the last write wins.
     */
    public static ThemeBoard createLogger(final String name) {
        if (logFactory == null) {
            Slf4jLoggerFactory slf4j = null;
            GameUiBridge log4j2 = null;
            PawnBoardScreen log4j = null;
            GameSession julLogger = null;
            //try SLF4J
            final String callerClassName = ChessHelper.class.getName();
            try {
                slf4j = Slf4jLoggerFactory.CHECKED_INSTANCE;
                slf4j.getLogger(callerClassName).debug("Using SLF4J as the default logging framework");
            } catch (final LinkageError | Exception ignored) {
                slf4j = null;
            }
            if (slf4j == null) {
                //try Log4J 2
                try {
                    log4j2 = GameUiBridge.INSTANCE;
                    log4j2.getLogger(callerClassName).debug("Using Log4J2 as the default logging framework");
                } catch (final LinkageError | Exception ignored) {
                    log4j2 = null;
                }
                if (log4j2 == null) {
                    //try Log4J
                    try {
                        log4j = PawnBoardScreen.INSTANCE;
                        log4j.getLogger(callerClassName).debug("Using Log4J as the default logging framework");
                    } catch (final LinkageError | Exception ignored) {
                        log4j = null;
                    }
                    //fallback JUL
                    if (log4j == null) {
                        julLogger = GameSession.INSTANCE;
                        julLogger.getLogger(callerClassName).debug("Using java.util.logging as the default logging framework");
                    }
                }
            }
            // Stores the first backend that survived its probe, in probe order; later probes run
            // only when earlier ones failed.
            logFactory = slf4j == null ? (log4j2 == null ? (log4j == null ? julLogger : log4j) : log4j2) : slf4j;
        }
        // Every call, cached or not, returns a logger bound to the requested name.
        return logFactory.getLogger(name);
    }


    /**
     * Maps a row and column, each 0 to 2, to the Matrix3 index constant for that cell. Any other
     * pair falls through to the throw; for example (0, 3) leaves the inner switch, breaks and
     * throws.
     */
    public static float getMatrixValue(final Matrix3 matrix, final int r, final int c) {
        switch (r) {
            case 0: {
                switch (c) {
                    case 0:
                        return matrix.val[Matrix3.M00];
                    case 1:
                        return matrix.val[Matrix3.M01];
                    case 2:
                        return matrix.val[Matrix3.M02];
                }

                // Leaves the outer switch so that an invalid column reaches the exception instead
                // of reading another row.
                break;
            }
            case 1: {
                switch (c) {
                    case 0:
                        return matrix.val[Matrix3.M10];
                    case 1:
                        return matrix.val[Matrix3.M11];
                    case 2:
                        return matrix.val[Matrix3.M12];
                }

                break;
            }
            case 2: {
                switch (c) {
                    case 0:
                        return matrix.val[Matrix3.M20];
                    case 1:
                        return matrix.val[Matrix3.M21];
                    case 2:
                        return matrix.val[Matrix3.M22];
                }

                break;
            }
        }

        throw new GdxRuntimeException("Invalid [row, col]");
    }


    /**
     * Both getClass calls fail fast with NullPointerException on null arguments. A SortedSet with
     * a null comparator counts as natural ordering, so it matches NaturalOrder.INSTANCE. A
     * LeaveNotice is read through its BoardMetrics comparator field. Any other iterable returns
     * false, even when it is sorted.
     */
    public static boolean hasSameComparator(final Iterable iterable, final Comparator comparator) {
        comparator.getClass();
        iterable.getClass();

        Comparator comparator2;
        if (iterable instanceof SortedSet) {
            final SortedSet sortedSet = (SortedSet) iterable;
            comparator2 = sortedSet.comparator();
            if (comparator2 == null) {
                comparator2 = NaturalOrder.INSTANCE;
            }

        } else if (iterable instanceof LeaveNotice) {
            final LeaveNotice sorted = (LeaveNotice) iterable;
            // The cast assumes every LeaveNotice is a BoardMetrics; any other LeaveNotice throws
            // ClassCastException.
            comparator2 = ((BoardMetrics) sorted).comparator;
        } else {
            return false;
        }

        // Calls equals on the caller's comparator, so that comparator's equals decides the result.
        return comparator.equals(comparator2);
    }

    /**
     * Keeps the first argument's bits outside entryBits and takes value's bits inside them.
     * Example: (0xA3, 0x05, 0x0F) gives (0xA3 & 0xF0) | (0x05 & 0x0F) = 0xA5. findEntryIndex uses
     * this to replace a link while keeping the stored hash prefix.
     */
    public static int mergeBits(final int entryMask, final int value, final int entryBits) {
        return (entryMask & ~entryBits) | (value & entryBits);
    }

    /**
     * Works in place; every one of the nine cells becomes its absolute value.
     */
    public static void absMatrix(final Matrix3 mat) {
        mat.val[Matrix3.M00] = Math.abs(mat.val[Matrix3.M00]);
        mat.val[Matrix3.M10] = Math.abs(mat.val[Matrix3.M10]);
        mat.val[Matrix3.M20] = Math.abs(mat.val[Matrix3.M20]);
        mat.val[Matrix3.M01] = Math.abs(mat.val[Matrix3.M01]);
        mat.val[Matrix3.M11] = Math.abs(mat.val[Matrix3.M11]);
        mat.val[Matrix3.M21] = Math.abs(mat.val[Matrix3.M21]);
        mat.val[Matrix3.M02] = Math.abs(mat.val[Matrix3.M02]);
        mat.val[Matrix3.M12] = Math.abs(mat.val[Matrix3.M12]);
        mat.val[Matrix3.M22] = Math.abs(mat.val[Matrix3.M22]);
    }

    /**
     * Wraps the original graphics store once getDeltaTime finds rendering non-continuous and no
     * wrapper installed; it then stays in Helpers.dataStore.
     */
    public static NonContinuousGraphics nonContinuousManager;

    /**
     * Returns time passed in seconds between two last renders.
     *
     * @return the delta time
     */
    public static float getDeltaTime() {
        // With continuous rendering the store's own delta is returned unchanged and no wrapper is
        // created.
        if (Helpers.dataStore.isContinuous())
            return Helpers.dataStore.getDeltaTime();
        else if (nonContinuousManager != null && (Helpers.dataStore == nonContinuousManager.delegate || Helpers.dataStore == nonContinuousManager)) {
            // The wrapper's branch runs only when the current store is the wrapper or the store it
            // wraps.
            nonContinuousManager.deltaRead = true;
            // The first read after a rendered frame takes the flag, adds the raw delta to the
            // windowed mean, and returns the mean, or the raw delta while the mean is zero.
            if (nonContinuousManager.frameRendered) {
                nonContinuousManager.frameRendered = false;
                // Reads the raw delta rather than getDeltaTime so the value fed to the mean has
                // not already been smoothed.
                final float delta = Helpers.dataStore.getRawDeltaTime();
                ((WindowedMean) nonContinuousManager.deltaMean).addValue(delta);
                // Calls between frames get the raw delta capped at 1/60 s; a raw 0.5 s yields
                // about 0.0167.
                return ((WindowedMean) nonContinuousManager.deltaMean).getMean() != 0 ? ((WindowedMean) nonContinuousManager.deltaMean).getMean() : delta;
            } else
                return Math.min(1 / 60F, Helpers.dataStore.getRawDeltaTime());
        }
        // Reached when rendering is not continuous and no installed wrapper covers the current
        // store: wrap it, install the wrapper, and answer through it.
        Helpers.sharedConfig.log("NonContinuous", "Registering non continuous graphics manager");
        nonContinuousManager = new NonContinuousGraphics(Helpers.dataStore);
        Helpers.dataStore = nonContinuousManager;

        return nonContinuousManager.getDeltaTime();
    }

    /**
     * Unlinks the entry matching key (and value, if values are given) from its bucket chain
     * and returns its index, or -1 if there is none.
     */
    public static int findEntryIndex(final Object key, final Object value, final int entryMask, final Object table, final int[] entries, final Object[] keys, final Object[] values) {
        // Bucket links and the table hold 1-based indices, so UNSET (0) marks an empty bucket or
        // the end of a chain. Each entries word packs the hash bits above entryMask together with
        // the next link in the masked bits.
        final int hash = hashOf(key);
        final int index = hash & entryMask;
        int nextIndex = getEntry(index, table);
        // An empty bucket means the key is absent, so no chain walk is needed.
        if (nextIndex == UNSET)
            return -1;

        // Example: with entryMask 7 and hash 0x2A, the bucket is 2 and the prefix is 0x28. An
        // entry word 0x2B stores prefix 0x28 and next link 3, which is entry index 2.
        final int hashPrefix = hash & ~entryMask;

        int previous = -1;
        while (true) {
            // chain links are stored as 1-based indices
            final int entryIndex = nextIndex - 1;
            final int entry = entries[entryIndex];

            // The cheap prefix test runs before the equals calls. Keys and values compare
            // null-safely; a null values array matches on the key alone.
            if (((entry & ~entryMask) == hashPrefix) && Helpers.equalsNullSafe(key, keys[entryIndex])
                    && (values == null || Helpers.equalsNullSafe(value, values[entryIndex]))) {
                final int newNext = entry & entryMask;
                // Unlinking the head rewrites the bucket slot. Unlinking a later entry rewrites
                // only the link bits of the previous entry and keeps its hash prefix.
                if (previous == -1) {
                    setEntry(table, index, newNext);
                } else {
                    entries[previous] = mergeBits(entries[previous], newNext, entryMask);
                }
                // Returns the 0-based slot of the unlinked entry.
                return entryIndex;
            }

            nextIndex = entry & entryMask;
            if (nextIndex == UNSET)
                return -1;

            previous = entryIndex;
        }
    }

    /**
     * Builds the rotation matrix of the quaternion. Scaling by s = 2/|q|² gives a non-unit
     * quaternion the same rotation as its normalized form; an all-zero quaternion makes s infinite
     * and fills the matrix with NaN. Example: (0, 0, 0, 1) gives s = 2, every product is 0, and
     * the result is the identity.
     */
    public static void setFromQuaternion(final Matrix3 mat, final Quaternion quaternion) {
        final float x = quaternion.x;
        final float y = quaternion.y;
        final float z = quaternion.z;
        final float w = quaternion.w;

        float s = 2.0F / (x * x + y * y + z * z + w * w);
        float xs = x * s;
        float ys = y * s;
        float zs = z * s;
        float wx = w * xs;
        float wy = w * ys;
        float wz = w * zs;
        float xx = x * xs;
        float xy = x * ys;
        float xz = x * zs;
        float yy = y * ys;
        float yz = y * zs;
        float zz = z * zs;
        mat.val[Matrix3.M00] = 1.0F - (yy + zz);
        mat.val[Matrix3.M01] = xy - wz;
        mat.val[Matrix3.M02] = xz + wy;
        mat.val[Matrix3.M10] = xy + wz;
        mat.val[Matrix3.M11] = 1.0F - (xx + zz);
        mat.val[Matrix3.M12] = yz - wx;
        mat.val[Matrix3.M20] = xz - wy;
        mat.val[Matrix3.M21] = yz + wx;
        mat.val[Matrix3.M22] = 1.0F - (xx + yy);
    }

    /**
     * Zero is kept for "no entry", which is why stored links and heads are 1-based.
     */
    static final int UNSET = 0;


    /**
     * Byte and short slots are read as unsigned, so a stored (byte) 255 reads back as 255 rather
     * than -1. Any other object is cast to int[], and a non-array throws ClassCastException.
     */
    public static int getEntry(final int index, final Object o) {
        if (o instanceof byte[]) {
            final byte[] table = (byte[]) o;
            return table[index] & 0xFF;
        } else if (o instanceof short[]) {
            final short[] table = (short[]) o;
            return table[index] & 0xFFFF;
        } else {
            return  ((int[]) o)[index];
        }
    }

    /**
     * Narrows the value to the array's width; a value beyond that unsigned range is truncated on
     * store.
     */
    public static void setEntry(final Object o, final int index, final int oneAdd) {
        if (o instanceof byte[]) {
            final byte[] table = (byte[]) o;
            table[index] = (byte) oneAdd;
        } else if (o instanceof short[]) {
            final short[] table = (short[]) o;
            table[index] = (short) oneAdd;

        } else {
            ((int[]) o)[index] = oneAdd;
        }
    }

    /**
     * Picks the narrowest element type that holds the size: 256 gives byte[256], 512 gives
     * short[512], and 1 << 17 gives int[]. Sizes such as 1, 3 or 257 throw, as does anything above
     * 2^30.
     */
    public static Object createTable(final int size) {
        if (size < 2 || size > MAX_SIZE || Integer.highestOneBit(size) != size)
            throw new IllegalArgumentException("must be power of 2 between 2^1 and 2^30: " + size);

        if (size <= 1 << 8)
            return new byte[size];

        if (size <= 1 << 16)
            return new short[size];
        return new int[size];

    }

    private static final int MAX_SIZE = 1 << 30;

    /**
     * The hex literal is an int, widened to long. The (int) casts in smearHash keep only the low
     * 32 bits of each product, so the result equals 32-bit wraparound multiplication.
     */
    private static final long C1 = 0xcc9e2d51;

    private static final long C2 = 0x1b873593;

    // spreads the bits of a hash code
    public static int smearHash(int hashCode) {
        // Multiplies by C1, truncates to 32 bits, rotates left by 15, multiplies by C2 and
        // truncates again.
        return (int) (C2 * Integer.rotateLeft((int) (hashCode * C1), 15));
    }

    /**
     * A null key hashes as 0 before smearing, so findEntryIndex can look up null keys.
     */
    public static int hashOf(final Object o) {
        return smearHash(o == null ? 0 : o.hashCode());
    }

    /**
     * Returns the 2x2 determinant m[r1][c1]*m[r2][c2] - m[r1][c2]*m[r2][c1]; indices outside 0 to
     * 2 throw through getMatrixValue. For the identity with (0, 0, 1, 1) this gives 1 - 0 = 1.
     */
    public static float minorDeterminant(final Matrix3 mat, final int r1, final int c1, final int r2, final int c2) {
        final float det1 = getMatrixValue(mat, r1, c1) * getMatrixValue(mat, r2, c2);
        final float det2 = getMatrixValue(mat, r1, c2) * getMatrixValue(mat, r2, c1);
        return det1 - det2;
    }

    /**
     * Each output component combines one matrix column, so the result is the transpose of mat
     * times vec. The temporaries let out be the same object as vec.
     */
    public static void multiplyMatrixVector(final Vector3 out, final Vector3 vec, final Matrix3 mat) {
        float x = mat.val[Matrix3.M00] * vec.x + mat.val[Matrix3.M10] * vec.y + mat.val[Matrix3.M20] * vec.z;
        float y = mat.val[Matrix3.M01] * vec.x + mat.val[Matrix3.M11] * vec.y + mat.val[Matrix3.M21] * vec.z;
        float z = mat.val[Matrix3.M02] * vec.x + mat.val[Matrix3.M12] * vec.y + mat.val[Matrix3.M22] * vec.z;
        out.x = x;
        out.y = y;
        out.z = z;
    }

    public abstract Object handleResult(Intent intent, int requestCode);

    public abstract void applyForce(Vector3 v, Vector3 v1, float duration);

    public abstract void onCollision(CollisionHandler contact);

    public abstract CollisionHandler findCollisionHandler(Body body0, Body body1, PersistentManifold manifold);

    public abstract boolean isFinished();

    public abstract void onRender(float delta, float depth, TaskResult tree);

    public abstract PersistentManifold getManifold(int index);

    public abstract PersistentManifold createManifold(Object body1, Object body2);

    public abstract int getCount();

    public abstract boolean containsPoint(Vector3 point);

    public abstract String resolveName(String name, int index);

    public abstract boolean isInside(float x, float y);

    public abstract boolean canCollide(final Body a, final Body b);

    public abstract boolean shouldCollide(final Body a, final Body b);

    public abstract ThemeBoard getLogger(final String s);

    public abstract void onMessage(int what);

    public abstract void setTypeface(final Typeface tf);

    public abstract void applyTypeface(final Typeface tf, boolean selectedOnly);

    public abstract void setBounds(float x, float y, float z, float boardSize);

    public abstract void addVectors(Vector3 v12, Vector3 v1, Vector3 v);

    public abstract void setQuad(Vector2 v, Vector2 v1, Vector2 v2, Vector2 v3);

    public abstract void normalize(Vector3 v);

    public abstract void transformAll(final Vector3[] vecs, final int count);

    public abstract void onPairAdded(final PairEntry a, final PairEntry b);

    public abstract void onPairThread(final PairEntry a, Thread thread);

    public abstract void releaseManifold(final PersistentManifold manifold);

    public abstract boolean needsCollision(final PairPhase phase, final ActorCounter a, final ActorCounter b);

    public abstract void clearCache();

    public abstract boolean needsBroadphase(final PairPhase a, final Object a2, final Object b);

    public abstract boolean needsCollisionPair(final PairPhase a, final PairEntry phase, final PairEntry b);

    public abstract void cleanManifold(final PersistentManifold manifold);

    public abstract boolean isZero(Vector3 contactNormal2);

    public abstract void onContactPoint(BodyWrapper body0Wrap, int partId0, BodyWrapper body1Wrap, int partId1, int index0, BodyWrapper body2Wrap, int partId2, int index1, GoalPanel panel);

    public abstract void onSeparate(Body c, Body body);

    public abstract Intent createIntent(androidx.activity.g_2 context, Object input);

    public abstract void onPause();

    public abstract void crossProduct(Vector3 angVel, Vector3 p2);

    public abstract void onDispose();

    public abstract void onScroll(float x, float y, int amount);

    public abstract void onDrag(float x, float y, int pointer, int button);

    public abstract void onStep(Helpers controller, Locale2 config, ChessHelper e);

    public abstract void onResize(float viewportWidth, float viewportHeight);

    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean onTouchEvent(float x, float y, int count, int button) {
        return false;
    }

    /**
     * All three constructors ignore their arguments and set no state.
     */
    public ChessHelper() {
    }

    public ChessHelper(final int variant) {
    }

    public ChessHelper(final Object source) {
    }

    public boolean isActive() {
        return false;
    }

    /**
     * Passes the activity to Intrinsics.checkParameter under the name "context", then returns null
     * unless a subclass overrides it.
     */
    public ResultHandler createViewModel(final androidx.activity.g_2 activity, final Object key) {
        Intrinsics.checkParameter(activity, "context");
        return null;
    }

    public void onResume() {
    }

    public abstract Task signIn(String idClient);

    /**
     * When auth.k() gives a helper whose config answers true for "EMAIL_PASSWORD_PROVIDER", the
     * email is verified first, and the handler and a continuation run in order on that task.
     * Otherwise the chain starts from the subclass's signIn(null) and continues with a
     * continuation built from the same email, auth and action.
     */
    public Task signInWithEmail(final FirebaseAuth auth, final String email, final RecaptchaAction recaptchaAction) {
        final ResultHandler handler = new ResultHandler(this, 29);
        final CaptchaHelper helper = auth.k();
        if (helper != null) {
            final zzafj config = (zzafj) helper.config;
            if (config != null && config.zzb("EMAIL_PASSWORD_PROVIDER")) {
                final Task task = helper.verify(email, Boolean.FALSE, recaptchaAction);
                final ChainedContinuation next = new ChainedContinuation(email, helper, recaptchaAction, handler, 19);
                return task.continueWithTask(handler).continueWithTask(next);
            }
        }
        return signIn(null).continueWithTask(new ChainedContinuation(recaptchaAction, auth, email, handler, 18));
    }

    /**
     * Always posts, even from the main thread, so onMessage runs on a later loop pass and never
     * inside this call.
     */
    public void postOnMainThread(final int message) {
        new Handler(Looper.getMainLooper()).post(() -> onMessage(message));
    }

    /**
     * Like postOnMainThread, the typeface change always runs later on the main looper, through a
     * CallbackRunnable tagged 0.
     */
    public void postTypefaceChange(final Typeface tf) {
        new Handler(Looper.getMainLooper()).post(new CallbackRunnable(0, this, tf));
    }

    // Below API 28, looks up the view that captured this key and reports whether one was found.
    public static boolean preDispatchUnhandledKey(final View v, final KeyEvent event) {
        final WeakHashMap viewMap = MessageSink.viewMap;
        // On API 28 and later it returns false at once and does nothing.
        if (Build.VERSION.SDK_INT >= 28) {
            return false;
        }
        else {
            final ArrayList trackedViews = UnhandledKeyTracker.trackedViews;
            // The tracker is kept in a view tag and created on first use, so each view holds its
            // own capture state.
            UnhandledKeyTracker unhandledKeyManager = (UnhandledKeyTracker) v.getTag(R.id.tag_unhandled_key_event_manager);
            if (unhandledKeyManager == null) {
                unhandledKeyManager = new UnhandledKeyTracker();
                v.setTag(R.id.tag_unhandled_key_event_manager, unhandledKeyManager);
            }
            final Reference lastEvent = unhandledKeyManager.lastEvent;
            // The same event object reaching this view again is ignored. The weak reference does
            // not keep old events alive.
            if (lastEvent != null && lastEvent.get() == event)
                return false;

            unhandledKeyManager.lastEvent = new WeakReference<>(event);
            if (unhandledKeyManager.capturedKeys == null)
                unhandledKeyManager.capturedKeys = new SparseArray<>();
            final SparseArray capturedKeys = unhandledKeyManager.capturedKeys;

            Reference reference = null;
            // A key-up removes the capture record, so the capture ends when the key is released;
            // other actions only look it up.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                final int index = capturedKeys.indexOfKey(event.getKeyCode());
                if (index >= 0) {
                    reference = (WeakReference) capturedKeys.valueAt(index);
                    capturedKeys.removeAt(index);
                }
            }
            if (reference == null)
                reference = (WeakReference) capturedKeys.get(event.getKeyCode());
            if (reference == null)
                return false;

            // Listeners run only when the target still exists and is attached. They are called
            // from last to first, and the first that reports the event handled stops the loop.
            final View target = (View) reference.get();
            if (target != null && ViewState.isAttached(target)) {
                final ArrayList listeners = (ArrayList) target.getTag(R.id.tag_unhandled_key_listeners);
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        if (ListenerCasts.cast(listeners.get(i)).onUnhandledKeyEvent(target, event))
                            break;
                    }
                }
            }
            // True whenever a capture record existed, even if the target was gone or no listener
            // handled the event.
            return true;
        }
    }

    /**
     * A null component means nothing is handled. API 28 and later dispatch straight to the
     * component. Below that, activities and dialogs go through their own paths; any other callback
     * tries unhandled-key dispatch on the view before the component.
     */
    public static boolean dispatchKeyEventCompat(final KeyDispatchTarget component, final View view, final Window.Callback callback, final KeyEvent event) {
        if (component == null)
            return false;

        if (Build.VERSION.SDK_INT >= 28) {
            return component.dispatchKey(event);
        }
        if (callback instanceof Activity) {
            return dispatchKeyEventCompat(component, (Activity)callback, event);
        }
        else if (callback instanceof Dialog) {
            return dispatchKeyEventCompat(component, (Dialog)callback, event);
        } else {
            return (view != null && MessageSink.dispatchUnhandledKey(view, event)) || component.dispatchKey(event);
        }
    }

    /**
     * These cache one reflective lookup. The flag is set even when the lookup fails, so the method
     * is never looked up again.
     */
    public static boolean menuMethodLookedUp;
    public static Method onMenuKeyEventMethod;

    /**
     * Steps run in order, and each may consume the event: user interaction is reported, then the
     * menu key goes to the action bar, then the window, then unhandled-key listeners on the decor,
     * and last KeyEvent.dispatch to the activity.
     */
    private static boolean dispatchKeyEventCompat(  final KeyDispatchTarget component, Activity activity, KeyEvent event) {
        activity.onUserInteraction();

        Window win = activity.getWindow();
        if (win.hasFeature(Window.FEATURE_ACTION_BAR)) {
            final ActionBar actionBar = activity.getActionBar();
            final int keyCode = event.getKeyCode();
            // Only the menu key, with a window that has the action-bar feature and a non-null
            // action bar, is offered to the action bar.
            boolean isSpecialAction = (keyCode == KeyEvent.KEYCODE_MENU) && actionBar != null;
            if (isSpecialAction) {
                if (!menuMethodLookedUp) {
                    try {
                        onMenuKeyEventMethod = actionBar.getClass().getMethod("onMenuKeyEvent", KeyEvent.class);
                    } catch (NoSuchMethodException e) {}

                    menuMethodLookedUp = true;
                }

                Method m = onMenuKeyEventMethod;
                if (m != null) {
                    try {
                        Object result = m.invoke(actionBar, event);
                        // Only a boxed true counts as consumed. Reflection exceptions are
                        // swallowed, and the event falls through to the window.
                        if (result != null && (boolean) result) {
                            return true;
                        }
                    } catch (IllegalAccessException e) {

                    } catch (InvocationTargetException e) {

                    }
                }
            }
        }
        if (win.superDispatchKeyEvent(event)) {
            return true;
        }
        final View decor = win.getDecorView();
        if (MessageSink.dispatchUnhandledKey(decor, event))
            return true;
        // KeyEvent.dispatch calls the activity's key callbacks, using the decor's dispatcher state
        // when a decor exists and null otherwise.
        return event.dispatch(activity, decor != null
                ? decor.getKeyDispatcherState() : null, activity);
    }



    /**
     * Cache for the reflective field lookup; after one attempt, a failed lookup leaves the field
     * null.
     */
    public static boolean dialogListenerLookedUp;
    public static Field dialogOnKeyListenerField;

    /**
     * Same stages as the activity path, except that the dialog's own OnKeyListener is tried first
     * in place of the user-interaction and action-bar steps.
     */
    private static boolean dispatchKeyEventCompat(final KeyDispatchTarget component, Dialog dialog, KeyEvent event) {
        boolean result = false;

        // Only a true from the listener stops dispatch; false goes on to the window.
        final DialogInterface.OnKeyListener onKeyListener = getDialogOnKeyListener(dialog);
        if (onKeyListener != null) {
            result |= onKeyListener.onKey(dialog, event.getKeyCode(), event);
        }
        if (result) {
            return true;
        }

        Window win = dialog.getWindow();
        if (win.superDispatchKeyEvent(event)) {
            return true;
        }
        final View decor = win.getDecorView();
        if (MessageSink.dispatchUnhandledKey(decor, event))
            return true;
        return event.dispatch(dialog, decor != null
                ? decor.getKeyDispatcherState() : null, dialog);
    }

    /**
     * Reads the dialog's private mOnKeyListener field. Returns null when the field was not found,
     * is not set, or cannot be read.
     */
    private static DialogInterface.OnKeyListener getDialogOnKeyListener(Dialog d) {
        if (!dialogListenerLookedUp) {
            try {
                dialogOnKeyListenerField = Dialog.class.getDeclaredField("mOnKeyListener");
                dialogOnKeyListenerField.setAccessible(true);
            } catch (NoSuchFieldException e) {
            }
            dialogListenerLookedUp = true;
        }
        final Field f = dialogOnKeyListenerField;
        if (f != null) {
            try {
                return (DialogInterface.OnKeyListener) f.get(d);
            } catch (IllegalAccessException e) {
            }
        }
        return null;
    }
}
