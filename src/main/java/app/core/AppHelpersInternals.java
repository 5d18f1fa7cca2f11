/*
 * Gathers unrelated static helpers and an abstract callback base: thread start-up, one-entry map
 * lookups, a reflective setAccessible that reports failure instead of throwing, a wait on a Task,
 * component builders, a mipmapped texture upload and a GATT status formatter. The statics share no
 * state except the lazily created sharedInstance. Subclasses inherit empty defaults for reset,
 * release, key, mouse, scroll and view callbacks, and must supply touch handling, view creation
 * and isActive themselves.
 */
package app.core;

import android.content.Context;
import android.opengl.GLES20;
import android.view.View;

import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.Scaling;
import com.google.android.gms.tasks.Task;

import app.chess.ui.ChessHelper;
import app.font.PixelSnapLabel;
import app.game.GameSetup;
import app.game.SlotGroup;
import app.game2.GameScreen;
import app.games2.PieceSetChooser;
import app.lobby.ConfirmClickListener;
import app.util2.Helpers;
import board.Board;
import board.HistoryEntry;
import builders.Achievement;
import concurrent.queue.QueueMetrics;
import format.NumberText;
import geometry.Square;
import holders.FloatValueHolder;
import pieces.Bishop;
import pieces.BishopType;
import pieces.Knight;
import pieces.KnightType;
import pieces.Pawn;
import pieces.Piece;
import render.CellNode;
import text.Concat;
import values.FloatSource;
import views.ViewCallback;

import java.lang.reflect.AccessibleObject;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.welvidex.bgl.ui.widgets.Animatable;
import org.welvidex.bgl.ui.widgets.LifecycleHook;
import org.welvidex.bgl.ui.widgets.ModalBackground;
import org.welvidex.fpack.widgets.EndGameDialog$Companion$show$1;
import org.welvidex.fpack.widgets.EndOfGameWidget;
import org.welvidex.fpack.widgets.FixedSizeActor;
import org.welvidex.fpack.widgets.WidgetFactory;

import platform.RetryNotice;

import games.GameDefinition;

import listeners.Listener;

/**
 * The members of the R8-merged AppHelpers that the game does not call: Firebase/Play services and
 * coroutine glue, a GL mipmap upload, map-entry helpers, GATT status names and an input-callback
 * base. Kept out of the build (their libraries are not available).
 */
public abstract class AppHelpersInternals implements FloatSource, ViewCallback {
    /**
     * Set on the first getSharedInstance call and reused after that; volatile so a thread sees an
     * instance another thread stored.
     */
    public static volatile Listener sharedInstance;

    /**
     * The name is set before start(), so it applies from the thread's first instruction; the
     * thread is already running when this returns.
     */
    public static void startNamedThread(String name, ob.a_2 worker) {
        Thread thread = new y4.b_2(worker);
        thread.setName(name);
        thread.start();
    }

    /**
     * Copies the first entry in iteration order (insertion order for a LinkedHashMap) into an
     * immutable one-entry map, dropping any later entries; an empty map makes next() throw
     * NoSuchElementException.
     */
    public static final Map singletonEntryMap(LinkedHashMap linkedHashMap) {
        Map.Entry next = (Map.Entry) linkedHashMap.entrySet().iterator().next();
        Map<Object, Object> singletonMap = Collections.singletonMap(next.getKey(), next.getValue());
        ib.f_2.e(singletonMap, "with(...)");
        return singletonMap;
    }

    /**
     * Returns the failure rather than throwing it: null on success, the SecurityException or
     * InaccessibleObjectException when access is refused, or an UnsupportedOperationException when
     * isInReflection is true and RetryNotice.setAccessibleEnabled is false. Any other
     * RuntimeException propagates.
     */
    public static RuntimeException setAccessibleOrFail(AccessibleObject obj, boolean isInReflection) {
        if (!isInReflection || RetryNotice.setAccessibleEnabled) {
            try {
                obj.setAccessible(true);
                return null;
            } catch (SecurityException e) {
                return e;
            } catch (RuntimeException e2) {
                // Matched by class name because InaccessibleObjectException may not exist on the
                // runtime, so it cannot be named in a catch clause.
                if ("java.lang.reflect.InaccessibleObjectException".equals(e2.getClass().getName())) {
                    return e2;
                }
                throw e2;
            }
        } else {
            return new UnsupportedOperationException("Reflective setAccessible(true) disabled");
        }
    }

    /**
     * A finished task is settled at once: its exception is rethrown as is, a cancelled one raises
     * CancellationException, otherwise its result is returned. An unfinished task is resumed later
     * through the completion listener.
     */
    public static final Object awaitTask(Task task, ib.c_2 continuation) {
        if (!task.isComplete()) {
            xb.k_2 cancellable = new xb.k_2(1, Helpers.intercept(continuation));
            cancellable.s();
            task.addOnCompleteListener(fc.a_2.a, new androidx.fragment.app.k_2(cancellable, 2));
            return cancellable.r();
        }
        Exception exception = task.getException();
        if (exception != null) {
            // sneakyThrow lets a checked exception leave without wrapping; the throw keyword only
            // satisfies the compiler, since sneakyThrow never returns.
            throw AppHelpersInternals.<RuntimeException>sneakyThrow(exception);
        } else if (!task.isCanceled()) {
            return task.getResult();
        } else {
            throw new CancellationException("Task " + task + " was cancelled normally.");
        }
    }

    /**
     * Null gives a NullPointerException whose message is the bare parameter name; empty gives an
     * IllegalArgumentException, e.g. message "id" yields Param 'id' must not be empty. A blank
     * string such as " " passes.
     */
    public static void requireNotEmpty(String str, String message) {
        if (str == null) {
            throw new NullPointerException(message);
        } else if (str.isEmpty()) {
            throw new IllegalArgumentException(Concat.of("Param '", message, "' must not be empty"));
        }
    }

    /**
     * Builds the r9.a_2 value here, once, from both strings and hands it to the factory; type 1
     * matches createContextComponent.
     */
    public static p8.b_2 createComponent(String createComponent, String createdComponent) {
        r9.a_2 version = new r9.a_2(createComponent, createdComponent);
        Achievement builder = p8.b_2.a(r9.a_2.class);
        builder.type = 1;
        builder.factory = new p8.a_2(version, 0);
        return builder.build();
    }

    /**
     * Unlike createComponent, declares Context as a dependency and passes the name and context to
     * the factory instead of building a value here.
     */
    public static p8.b_2 createContextComponent(String createContextComponent, j0.r_2 context) {
        Achievement builder = p8.b_2.a(r9.a_2.class);
        builder.type = 1;
        builder.add(p8.k_2.a(Context.class));
        builder.factory = new r9.d_2(createContextComponent, context, 0);
        return builder.build();
    }

    /**
     * Uploads the pixels as level 0 of the texture bound to target 3553, using the data's own
     * internal format, format and type, then has GL generate the remaining mipmap levels from it;
     * a texture must already be bound.
     */
    public static void uploadTexture(o2.i_2 iBufferData) {
        // The getClass() calls only force a NullPointerException if these holders are null; their
        // results are unused.
        Helpers.sharedConfig.getClass();
        CellNode cellNode = Helpers.primaryTokens;
        int internalFormat = iBufferData.f();
        Gdx2DPixmap nativePixmap = iBufferData.a;
        int width = nativePixmap.b;
        int height = nativePixmap.c;
        int glFormat = iBufferData.d();
        int glType = iBufferData.g();
        ByteBuffer data = iBufferData.h();
        cellNode.getClass();
        GLES20.glTexImage2D(3553, 0, internalFormat, width, height, 0, glFormat, glType, data);
        Helpers.secondaryTokens.getClass();
        GLES20.glGenerateMipmap(3553);
    }

    /**
     * Returns entry itself when its key matches, otherwise null.
     */
    public static gb.h_2 findEntry(gb.h_2 entry, gb.i_2 key) {
        ib.f_2.f(key, "key");
        if (ib.f_2.a(entry.getKey(), key)) {
            return entry;
        }
        return null;
    }

    public static ChessHelper getSharedInstance() {
        if (AppHelpersInternals.sharedInstance == null) {
            AppHelpersInternals.sharedInstance = new Listener();
        }
        return AppHelpersInternals.sharedInstance;
    }

    /**
     * The reverse of findEntry: a matching key yields gb.k_2.a in place of the entry, and any
     * other key leaves the entry as it is.
     */
    public static gb.j_2 getEntryOrDefault(gb.h_2 entry, gb.i_2 key) {
        ib.f_2.f(key, "key");
        return ib.f_2.a(entry.getKey(), key) ? gb.k_2.a : entry;
    }

    /**
     * Codes without a case, negatives included, fall to the default and are wrapped by
     * NumberText.enclose between UNKNOWN ( and ).
     */
    public static String gattStatusToString(int i) {
        String status;
        switch(i) {
            case 0:
                status = "SUCCESS";
                break;
            case 1:
                status = "GATT CONN L2C FAILURE";
                break;
            case 8:
                status = "GATT CONN TIMEOUT";
                break;
            case 19:
                status = "GATT CONN TERMINATE PEER USER";
                break;
            case 22:
                status = "GATT CONN TERMINATE LOCAL HOST";
                break;
            case 34:
                status = "GATT CONN LMP TIMEOUT";
                break;
            case 62:
                status = "GATT CONN FAIL ESTABLISH";
                break;
            case 133:
                status = "GATT ERROR";
                break;
            case 256:
                status = "GATT CONN CANCEL ";
                break;
            default:
                status = NumberText.enclose("UNKNOWN (", i, ")");
                break;
        }
        return status;
    }

    @Override
    public float getFloatValue() {
        // Reads value through a cast, so only a subclass that is also a FloatValueHolder may call
        // this; any other gets a ClassCastException.
        return ((FloatValueHolder) this).value;
    }

    /**
     * Empty defaults, so a subclass overrides only the callbacks it handles.
     */
    public void onReset() {
    }

    @Override
    public void release() {
    }

    public void onKeyDown(int keyCode) {
    }

    public void onKeyTyped(char c) {
    }

    public void onKeyUp(int keyCode) {
    }

    @Override
    public void onView(View view) {
    }

    public void onMouseMoved(int screenX, int screenY) {
    }

    public void onScrolled(float amountX, float amountY) {
    }

    /**
     * The touch, view and isActive callbacks have no default and every concrete subclass must
     * supply them.
     */
    public abstract boolean onTouchDown(int pointer0x, int screenX, int screenY, int pointer);

    public abstract boolean onTouchUp(int pointer, int screenX, int screenY);

    public abstract boolean onTouchDragged(int pX, int pY, int screenX, int screenY);

    public abstract View createView(int index);

    public abstract boolean isActive();

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so any Throwable, checked or not, is thrown
        // unchanged and the method never returns normally.
        throw (T) thrown;
    }
}
