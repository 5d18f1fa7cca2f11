/*
 * Collects static helpers that share little state: byte-order reads and writes on byte arrays,
 * {}-style and %s-style message formatting, auth response and credential conversions, sprite part
 * building, coroutine and promise plumbing, and a few Android compatibility calls.
 * formatLogMessage renders its arguments through appendElement, which falls back to
 * appendSafeToString; logWithArg and logWithTwoArgs only wrap their arguments for it, and clampMax
 * builds its error text with lenientFormat. Static state lives in suppressLayoutEnabled, in the
 * dynamite thread and class loader cached under the class lock, and in stateHolder and keyStore.
 * The abstract members carry no code here and are left to subclasses.
 */
package app.util2;

import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.InputEvent;
import android.view.ViewGroup;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.google.android.gms.internal.firebase_auth_api.zzafq;
import com.google.android.gms.internal.firebase_auth_api.zzagq;
import com.google.android.gms.internal.firebase_auth_api.zzags;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.core3.TaggedHolder;

import session.DataStore;
import session.FontFileSource;
import session.SessionState;
import session.SharedConfig;

import auth.AuthCredential;
import auth.EmailAuthCredential;
import auth.FacebookAuthCredential;
import auth.GithubAuthCredential;
import auth.GoogleAuthCredential;
import auth.MultiFactorInfo;
import auth.PhoneMultiFactorInfo;
import auth.PlayGamesAuthCredential;
import auth.TotpMultiFactorInfo;
import auth.TwitterAuthCredential;

import callback.BinaryCallback;

import org.welvidex.bgl.ui.widgets.FloatValueHolder;
import org.welvidex.ebone.ImageDef;
import org.welvidex.ebone.ImagePart;
import org.welvidex.ebone.SolidImage;
import org.welvidex.ebone.SpriteDef;
import org.welvidex.ebone.SpritePart;

import graphics.AnimationSet;
import graphics.DrawableWrapper;

import future.FailurePromise;
import future.TaggedValue;

import app.game2.HeightTrackedSolidImage;
import app.game2.MaskedSolidImage;

import app.transport.ShutdownTask;

import binding.Binding;
import binding.BindingResult;
import binding.StateStore;
import bits.BitLayout;
import cells.CellNode;
import checks.Preconditions;
import collections.ArrayUtils;
import collections.EmptyListHolder;
import coroutines.Completion;
import coroutines.Context;
import coroutines.EmptyContext;
import coroutines.InterceptorKey;
import enums.EnumEntriesList;
import events.EventData;
import holder.StateHolder;
import app.math.CapacityMath;
import platform.AndroidVersion;
import reflect.ReflectiveSuppress;
import render.RenderTarget;
import result.FailureResult;
import runtime.CreatableLambda;
import runtime.Interceptable;
import runtime.Intrinsics;
import shapes.Shape;
import statemachine.StateInfo;
import statemachine.StateMachine;
import statemachine.StateValue;
import app.chess.ui.ChessHelper;
import support.WarningLog;
import threads.NamedThreadFactory;
import wrappers.ContextSuspendWrapper;
import wrappers.SuspendWrapper;

public abstract class HelpersInternals {

    public static final EnumEntriesList enumEntries(Enum[] entries) {
        Intrinsics.checkNotNullParameter(entries, "entries");
        return new EnumEntriesList(entries);
    }

    /**
     * The factor kind follows from which fields are set. A non-empty zze() gives a
     * PhoneMultiFactorInfo; otherwise a non-null zzb() gives a TotpMultiFactorInfo. A response
     * with neither, or a null response, gives null.
     */
    public static MultiFactorInfo toUserInfo(zzafq response) {
        TotpMultiFactorInfo totpMultiFactorInfo = null;
        if (response == null) {
            return null;
        }
        if (!TextUtils.isEmpty(response.zze())) {
            String enrollmentId = response.zzd();
            String displayName = response.zzc();
            long timestamp = response.zza();
            String phoneNumber = response.zze();
            Preconditions.checkNotEmpty(phoneNumber);
            return new PhoneMultiFactorInfo(timestamp, enrollmentId, displayName, phoneNumber);
        }
        if (response.zzb() != null) {
            String enrollmentId2 = response.zzd();
            String displayName2 = response.zzc();
            long timestamp2 = response.zza();
            zzagq totpInfo = response.zzb();
            Preconditions.checkNotNull(totpInfo, "totpInfo cannot be null.");
            totpMultiFactorInfo = new TotpMultiFactorInfo(enrollmentId2, displayName2, timestamp2, totpInfo);
        }
        return totpMultiFactorInfo;
    }


    /**
     * The single argument is also the last array entry, so a Throwable passed here is reported as
     * the exception unless a {} placeholder consumes it.
     */
    public static TaggedValue logWithArg(Object arg0, String message) {
            return formatLogMessage(message, new Object[]{arg0});
        }

    /**
     * Works like logWithArg with two values; only arg1, being last, can be taken as the throwable.
     */
    public static TaggedValue logWithTwoArgs(Object arg0, String message, Object arg1) {
            return formatLogMessage(message, new Object[]{arg0, arg1});
        }

        /**
         * Reads four bytes at offset, most significant first; masking each byte with 0xFF stops
         * sign extension. Bytes 01 02 03 04 give 0x01020304, and 80 00 00 00 gives
         * Integer.MIN_VALUE. offset + 3 must lie inside the array.
         */
        public static int readIntBigEndian(int offset, byte[] bytes) {
            return (bytes[3 + offset] & 0xFF) | ((bytes[offset] & 0xFF) << 24) | ((bytes[1 + offset] & 0xFF) << 16) | ((bytes[2 + offset] & 0xFF) << 8);
        }

        /**
         * Reads the same four bytes least significant first: 01 02 03 04 give 0x04030201.
         */
        public static int readIntLittleEndian(int offset, byte[] bytes) {
            return (bytes[offset] & 255) | ((bytes[1 + offset] & 255) << 8) | ((bytes[2 + offset] & 255) << 16) | ((bytes[3 + offset] & 255) << 24);
        }

        /**
         * Returns size() − 1, which is −1 for an empty list.
         */
        public static int lastIndex(List<?> $this$lastIndex) {
        Intrinsics.checkNotNullParameter($this$lastIndex, "<this>");
        return $this$lastIndex.size() - 1;
    }

        /**
         * Reads eight bytes, most significant first. Masking with 255L widens each byte to long
         * before shifting; an int shift by 32 or more would wrap around instead.
         */
        public static long readLongBigEndian(int offset, byte[] bytes) {
            return ((bytes[offset + 5] & 255L) << 16) | ((bytes[offset] & 255L) << 56) | ((bytes[offset + 1] & 255L) << 48) | ((bytes[offset + 2] & 255L) << 40) | ((bytes[offset + 3] & 255L) << 32) | ((bytes[offset + 4] & 255L) << 24) | ((bytes[offset + 6] & 255L) << 8) | (bytes[offset + 7] & 255L);
        }

        /**
         * Reads eight bytes, least significant first: 01 followed by seven zero bytes gives 1.
         */
        public static long readLongLittleEndian(int offset, byte[] bytes) {
            return (bytes[offset] & 255L) | ((bytes[offset + 1] & 255L) << 8) | ((bytes[offset + 2] & 255L) << 16) | ((bytes[offset + 3] & 255L) << 24) | ((bytes[offset + 4] & 255L) << 32) | ((bytes[offset + 5] & 255L) << 40) | ((bytes[offset + 6] & 255L) << 48) | ((bytes[offset + 7] & 255L) << 56);
        }

        /**
         * Reads three bytes, most significant first, without sign extension, so the result stays
         * in 0..16777215 and FF FF FF reads as 16777215, not −1.
         */
        public static int readInt24BigEndian(int offset, byte[] bytes) {
            return (bytes[offset + 2] & 255) | ((bytes[offset] & 255) << 16) | ((bytes[offset + 1] & 255) << 8);
        }

        /**
         * Reads three bytes, least significant first: 01 02 03 give 0x030201.
         */
        public static int readInt24LittleEndian(int offset, byte[] bytes) {
            return (bytes[offset] & 255) | ((bytes[offset + 1] & 255) << 8) | ((bytes[offset + 2] & 255) << 16);
        }

    /**
     * Returns the intercepted form when the completion is Interceptable and supplies a non-null
     * one, and the completion itself otherwise, so a non-null input never yields null.
     */
    public static Completion unwrapIntercepted(Completion $this$intercepted) {
        Intrinsics.checkNotNullParameter($this$intercepted, "<this>");
        Interceptable interceptable = $this$intercepted instanceof Interceptable ? (Interceptable) $this$intercepted : null;
        if (interceptable != null) {
            Completion it = interceptable.intercepted();
            if (it != null) {
                return it;
            }
        }
        return $this$intercepted;
    }

        /**
         * Replaces each %s in order with the next argument, overwriting the args array in place
         * with the rendered strings. A null argument prints as null, and a toString that throws is
         * logged at WARNING and replaced by a <class@hash threw ExceptionClass> marker. Extra
         * placeholders stay literal: ("%s of %s", 1) gives "1 of %s", while ("x", 1, 2) gives "x
         * [1, 2]".
         */
        public static String lenientFormat(String template, Object... args) {
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                if (arg == null) {
                    arg = "null";
                } else {
                    try {
                        arg = arg.toString();
                    } catch (Exception e) {
                        String obj = arg.getClass().getName();
                        String hexString = Integer.toHexString(System.identityHashCode(arg));
                        String sb = new StringBuilder(1 + obj.length() + String.valueOf(hexString).length()).append(obj).append('@').append(hexString).toString();
                        Logger logger = Logger.getLogger("com.google.common.base.Strings");
                        Level level = Level.WARNING;
                        String str2 = "Exception during lenientFormat for ";
                        String valueOf2 = String.valueOf(sb);
                        logger.log(level, valueOf2.length() != 0 ? str2.concat(valueOf2) : new String(str2), e);
                        String name = e.getClass().getName();
                        arg = new StringBuilder(9 + String.valueOf(sb).length() + name.length()).append("<").append(sb).append(" threw ").append(name).append(">").toString();
                    }
                }
                args[i] = arg;
            }
            // Sized for the template plus about 16 characters per argument to limit regrowth.
            StringBuilder builder = new StringBuilder(template.length() + (16 * args.length));
            int templateStart = 0;
            int argIndex = 0;
            while (argIndex < args.length) {
                int placeholderStart = template.indexOf("%s", templateStart);
                if (placeholderStart == -1) {
                    break;
                }
                builder.append(template, templateStart, placeholderStart);
                builder.append(args[argIndex]);
                // Skips the two characters of %s so the next search starts after it.
                templateStart = placeholderStart + 2;
                argIndex++;
            }
            builder.append(template, templateStart, template.length());
            // Arguments without a placeholder are appended in square brackets.
            if (argIndex < args.length) {
                builder.append(" [").append(args[argIndex]);
                for (int i3 = 1 + argIndex; i3 < args.length; i3++) {
                    builder.append(", ").append(args[i3]);
                }
                builder.append(']');
            }
            return builder.toString();
        }

        /**
         * The list from Collections.singletonList is immutable, so add or set on it throw
         * UnsupportedOperationException.
         */
        public static List singletonList2(Object element) {
            List it = Collections.singletonList(element);
            Intrinsics.checkNotNullExpressionValue(it, "singletonList(...)");
            return it;
        }

        /**
         * No arguments give the shared EmptyListHolder.instance; otherwise the array is handed to
         * ArrayUtils.asList.
         */
        public static List listOf(Object... elements) {
            boolean z;
            if (elements.length > 0) {
                z = true;
            } else {
                z = false;
            }
            if (z) {
                return ArrayUtils.asList(elements);
            }
            return EmptyListHolder.instance;
        }

        public static long combineLongBits(long high, long low) {
            return BitLayout.base + ((high & low) << (BitLayout.shift - 1));
        }

        /**
         * Adds img to its own SpritePart, positions that part and appends it to sprites. The first
         * entry in sprites, when there is one, becomes the parent, and its origin is added to x
         * and y. Sizes come from originalWidth and originalHeight for an AnimationSet and from the
         * region size otherwise.
         */
        public static SpritePart addSpriteImage(Array<SpritePart> sprites, String name, SolidImage img, DrawableWrapper wrapper, float scale, int anchorFlags, float x, float y, int alignFlags, int insets) {
            float ow;
            float oh;
            SpritePart parent = sprites.size == 0 ? null : sprites.first();
            SpritePart spritePart = img.parent;
            if (wrapper instanceof AnimationSet) {
                ow = ((AnimationSet) wrapper).originalWidth;
            } else {
                ow = wrapper.regionWidth;
            }
            if (wrapper instanceof AnimationSet) {
                oh = ((AnimationSet) wrapper).originalHeight;
            } else {
                oh = wrapper.regionHeight;
            }
            spritePart.addImage(img);
            if (parent != null) {
                spritePart.setParent(parent);
                x += parent.getOriginX();
                y += parent.getOriginY();
            }
            // Origin y comes from the height: anchor bit 2 gives oh − insets, bit 4 gives insets,
            // and otherwise half the height. Origin x comes from the width: bit 8 gives insets,
            // bit 16 gives ow − insets, and otherwise half. With oh 100, insets 10 and bit 2,
            // origin y is 90.
            float ax = (anchorFlags & 2) != 0 ? oh - insets : (anchorFlags & 4) != 0 ? insets : oh * 0.5f;
            float ay = (anchorFlags & 8) != 0 ? insets : (anchorFlags & 16) != 0 ? ow - insets : ow * 0.5f;
            // Align bits move the part by half its inset-trimmed size times scale: bit 2 lowers y,
            // bit 4 raises it, bit 8 raises x and bit 16 lowers it. With oh 100, insets 10, scale
            // 2 and bit 2, y drops by 80.
            if ((alignFlags & 2) != 0) {
                y -= (oh - (insets * 2)) * 0.5f * scale;
            } else if ((alignFlags & 4) != 0) {
                y += (oh - (insets * 2)) * 0.5f * scale;
            }
            if ((alignFlags & 8) != 0) {
                x += (ow - (insets * 2)) * 0.5f * scale;
            } else if ((alignFlags & 16) != 0) {
                x -= (ow - (insets * 2)) * 0.5f * scale;
            }
            spritePart.name = name;
            spritePart.setOrigin(ay, ax);
            spritePart.setScale(scale);
            spritePart.setPosition(x, y);
            sprites.add(spritePart);
            return spritePart;
        }

        /**
         * Passes 1 for both the anchor and the align flags. Since 1 sets none of bits 2, 4, 8 or
         * 16, the part is centred on its own size at (position, position) with no inset shift.
         */
        public static SpritePart createSpritePart(FloatValueHolder bar, Array<SpritePart> realEls, String name, AnimationSet animation, float scale, float position, int flags) {
            return addSpriteImage(realEls, name, new MaskedSolidImage(bar, new SpritePart(), animation, flags), animation, scale, 1, position, position, 1, 0);
        }

        /**
         * Builds one quad image for the animation and adds its sprite to parts. With a null
         * animation, an empty SpritePart is still added.
         */
        public static void addQuadPart(FloatValueHolder host, Array<SpritePart> parts, AnimationSet ranim, float xmid, float ymid) {
            SpritePart sprite = new SpritePart();
            if (ranim != null) {
                float xend;
                float yend;
                float texX;
                float texY;
                float texEX;
                float texEY;
                // For an AnimationSet, the drawn area starts at offsetX and offsetY and spans
                // packedWidth by packedHeight within the original size; otherwise it spans the
                // whole region from 0.
                if (ClassReflection.isInstance(AnimationSet.class, ranim)) {
                    texX = ranim.offsetX;
                    xend = ranim.packedWidth + texX;
                    texY = ranim.offsetY;
                    yend = ranim.packedHeight + texY;
                    texEX = ranim.originalWidth;
                    texEY = ranim.originalHeight;
                } else {
                    texX = 0.0f;
                    texY = 0.0f;
                    texEX = ranim.regionWidth;
                    texEY = ranim.regionHeight;
                    xend = texEX;
                    yend = texEY;
                }
                float w = texEX * 0.5f;
                float h = texEY * 0.5f;
                // Each edge goes to CapacityMath.interpolate together with the half size and the
                // mid value; the same half sizes become the sprite's origin below.
                float xmin = CapacityMath.interpolate(texX, w, xmid, w);
                float xmax = CapacityMath.interpolate(xend, w, xmid, w);
                float ymin = CapacityMath.interpolate(texY, h, ymid, h);
                float ymax = CapacityMath.interpolate(yend, h, ymid, h);
                // The four corners are given as x,y pairs running round the rectangle and are
                // indexed by ImageDef.QUAD_INDICES.
                float[] vertices = {xmin,ymin,xmax,ymin,xmax,ymax,xmin,ymax};
                sprite.addImage(new HeightTrackedSolidImage(host, sprite, ImageDef.QUAD_INDICES, vertices));
                sprite.setOrigin(w, h);
            }
            parts.add(sprite);
        }

        public abstract float getProgress();

        /**
         * Flattens query parameters into one map. Values of link and continueUrl, matched
         * case-insensitively, are parsed as URIs and walked recursively, so the parameters of a
         * nested link appear at the top level. A later name overwrites an earlier one, and any
         * exception stops the walk and returns what was collected so far.
         */
        public static HashMap parseQueryParams(Uri uriComponents) {
            HashMap result = new HashMap();
            try {
                for (String parameter : uriComponents.getQueryParameterNames()) {
                    if (parameter.equalsIgnoreCase("link") || parameter.equalsIgnoreCase("continueUrl")) {
                        result.putAll(parseQueryParams(Uri.parse(uriComponents.getQueryParameter(parameter))));
                    } else {
                        String parameterValue = uriComponents.getQueryParameter(parameter);
                        if (parameterValue != null) {
                            result.put(parameter, parameterValue);
                        }
                    }
                }
            } catch (Exception e) {
                return result;
            }
            return result;
        }

        /**
         * An EmptyContext adds nothing, so the receiver is returned unchanged; otherwise context
         * is folded onto the receiver with InterceptorKey.key as the combining operation.
         */
        public static Context plusContext(Context $this$plus, Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return context == EmptyContext.instance ? $this$plus : (Context) context.fold($this$plus, InterceptorKey.key);
    }


        /**
         * Records exception as suppressed by the receiver. Adding a throwable to itself is
         * skipped, since Throwable.addSuppressed rejects self-suppression with
         * IllegalArgumentException.
         */
        public static void addSuppressedException(Throwable $this$addSuppressed, Throwable exception) {
        boolean useReflection = false;
        Intrinsics.checkNotNullParameter($this$addSuppressed, "<this>");
        Intrinsics.checkNotNullParameter(exception, "exception");
        if ($this$addSuppressed == exception) {
            return;
        }
        // Below API 19 the reflective method is used instead, and the call is silently dropped
        // when that method is absent; an unknown SDK level (null) takes the direct call.
        Integer num = AndroidVersion.sdkInt;
        if (num != null) {
            if (num.intValue() < 19) {
                useReflection = true;
            }
        }
        if (useReflection) {
            Method method = ReflectiveSuppress.addSuppressedMethod;
            if (method != null) {
                try {
                    method.invoke($this$addSuppressed, exception);
                } catch (Throwable t) {
                    // Any throwable from the reflective call, including its
                    // InvocationTargetException wrapper, propagates unchecked.
                    throw sneakyThrow(t);
                }
            }
            return;
        }
        $this$addSuppressed.addSuppressed(exception);
    }

    /**
     * A throwing toString is reported on System.err with its stack trace, and [FAILED toString()]
     * is appended in its place, so the message is still completed.
     */
    public static void appendSafeToString(Object o, StringBuilder sbuf) {
            try {
                String oAsString = o.toString();
                sbuf.append(oAsString);
            } catch (Throwable t) {
                System.err.println("SLF4J: Failed toString() invocation on an object of type [" + o.getClass().getName() + "]");
                t.printStackTrace();
                sbuf.append("[FAILED toString()]");
            }
        }

        /**
         * Returns the rendered message and the throwable to report. A Throwable in the last
         * argument is reported only if no {} consumed it: ("a {}", [1, ex]) gives "a 1" with ex,
         * while ("a {} b {}", [1, ex]) renders ex into the text and reports no throwable.
         */
        public static TaggedValue formatLogMessage(String template, Object[] argArray) {
            // With no arguments, the template is returned as is, placeholders included.
            if (argArray.length == 0) {
                return new TaggedValue(template, null);
            }
            int lastIndex = argArray.length - 1;
            Object lastEntry = argArray[lastIndex];
            Throwable throwable;
            if (lastEntry instanceof Throwable) {
                throwable = (Throwable) lastEntry;
            } else {
                throwable = null;
            }
            if (template == null) {
                return new TaggedValue(null, throwable);
            }
            // A template without {} is returned unchanged, together with any throwable.
            int j = template.indexOf("{}");
            if (j == -1) {
                return new TaggedValue(template, throwable);
            }
            StringBuilder sb = new StringBuilder(template.length() + 50);
            int i = 0;
            int index = 0;
            do {
                // A placeholder preceded by a single backslash is escaped; a double backslash escapes the backslash.
                boolean substitute;
                if (j != 0 && template.charAt(j - 1) == '\\') {
                    substitute = false;
                } else {
                    substitute = true;
                }
                if (substitute) {
                    sb.append(template, i, j);
                } else {
                    // The escaping backslash is dropped. "\{}" outputs "{}" and uses no argument,
                    // while "\\{}" with 5 outputs "\5".
                    sb.append(template, i, j - 1);
                    substitute = j >= 2 && template.charAt(j - 2) == '\\';
                }
                i = j + 2;
                if (substitute) {
                    appendElement(sb, argArray[index], null);
                    index++;
                    // Stops at the first placeholder past the last argument; the rest of the
                    // template, placeholders included, is copied after the loop.
                    if (index > lastIndex) {
                        break;
                    }
                } else {
                    sb.append("{}");
                }
                j = template.indexOf("{}", i);
            } while (j != -1);
            sb.append(template, i, template.length());
            // An index past lastIndex means the last argument was used as a value, so it is not
            // reported again as the throwable.
            Throwable throwableToReport = index <= lastIndex ? throwable : null;
            return new TaggedValue(sb.toString(), throwableToReport);
        }

        /**
         * A single worker with an unbounded queue runs tasks one at a time in submission order.
         * DiscardPolicy silently drops any task the pool rejects, which with an unbounded queue
         * happens after shutdown. unconfigurableExecutorService hides the ThreadPoolExecutor, so
         * callers cannot cast it and resize the pool.
         */
        public static ExecutorService newNamedExecutor(String name) {
            ExecutorService executor = Executors.unconfigurableExecutorService(new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), new NamedThreadFactory(name, new AtomicLong(1)), new ThreadPoolExecutor.DiscardPolicy()));
            // Each executor created here registers its own JVM shutdown hook thread, which runs a
            // ShutdownTask for this executor.
            Runtime.getRuntime().addShutdownHook(new Thread(new ShutdownTask(name, executor, TimeUnit.SECONDS), "Crashlytics Shutdown Hook for ".concat(name)));
            return executor;
        }

        /**
         * Writes value most significant byte first, each cast keeping the low eight bits:
         * 0x01020304 gives 01 02 03 04, the inverse of readIntBigEndian.
         */
        public static void writeIntBigEndian(byte[] bytes, int offset, int value) {
            bytes[offset] = (byte) (value >>> 24);
            bytes[offset + 1] = (byte) (value >>> 16);
            bytes[offset + 2] = (byte) (value >>> 8);
            bytes[offset + 3] = (byte) value;
        }

        /**
         * Writes least significant byte first, the inverse of readIntLittleEndian.
         */
        public static void writeIntLittleEndian(byte[] bytes, int offset, int value) {
            bytes[offset] = (byte) value;
            bytes[offset + 1] = (byte) (value >>> 8);
            bytes[offset + 2] = (byte) (value >>> 16);
            bytes[offset + 3] = (byte) (value >>> 24);
        }

        /**
         * Here the value comes before the offset, unlike in the int writers. Bytes land most
         * significant first, the inverse of readLongBigEndian.
         */
        public static void writeLongBigEndian(byte[] bytes, long value, int offset) {
            bytes[offset] = (byte) (value >>> 56);
            bytes[offset + 1] = (byte) (value >>> 48);
            bytes[offset + 2] = (byte) (value >>> 40);
            bytes[offset + 3] = (byte) (value >>> 32);
            bytes[offset + 4] = (byte) (value >>> 24);
            bytes[offset + 5] = (byte) (value >>> 16);
            bytes[offset + 6] = (byte) (value >>> 8);
            bytes[offset + 7] = (byte) value;
        }

        /**
         * Writes least significant byte first, the inverse of readLongLittleEndian; offset again
         * comes last.
         */
        public static void writeLongLittleEndian(byte[] bytes, long value, int offset) {
            bytes[offset] = (byte) value;
            bytes[offset + 1] = (byte) (value >>> 8);
            bytes[offset + 2] = (byte) (value >>> 16);
            bytes[offset + 3] = (byte) (value >>> 24);
            bytes[offset + 4] = (byte) (value >>> 32);
            bytes[offset + 5] = (byte) (value >>> 40);
            bytes[offset + 6] = (byte) (value >>> 48);
            bytes[offset + 7] = (byte) (value >>> 56);
        }

        /**
         * Captures printStackTrace output in memory and decodes it with the platform default
         * charset. Errors from closing are ignored, since closing a ByteArrayOutputStream has no
         * effect.
         */
        public static String stackTraceToString(Throwable throwable) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);
            throwable.printStackTrace(ps);
            ps.flush();
            try {
                String tmpStr = new String(baos.toByteArray());
                try {
                    baos.close();
                } catch (IOException e) {
                }
                return tmpStr;
            } catch (Throwable th) {
                try {
                    baos.close();
                } catch (IOException e2) {
                }
                throw th;
            }
        }

        /**
         * From API 29 on, suppressLayout is called directly. Below that, the call is tried until
         * it fails: a NoSuchMethodError clears suppressLayoutEnabled, and every later call on such
         * a device then does nothing.
         */
        public static void setSuppressLayout(ViewGroup target, boolean value) {
            if (Build.VERSION.SDK_INT >= 29) {
                target.suppressLayout(value);
            } else if (suppressLayoutEnabled) {
                try {
                    target.suppressLayout(value);
                } catch (NoSuchMethodError e) {
                    suppressLayoutEnabled = false;
                }
            }
        }

        /**
         * Returns value raised to at least other and capped at 1073741823 (2^30 − 1); other itself
         * must not exceed that cap. Value 5 with other 10 gives 10, value 2000000000 with other 0
         * gives 1073741823, and other 2^30 throws IllegalArgumentException.
         */
        public static int clampMax(int value, int other) {
            if (other > 1073741823) {
                throw new IllegalArgumentException(lenientFormat("min (%s) must be less than or equal to max (%s)", Integer.valueOf(other), 1073741823));
            }
            return Math.min(Math.max(value, other), 1073741823);
        }

        /**
         * Always throws ArithmeticException and never returns normally.
         */
        public static void throwCountOverflow() {
        throw new ArithmeticException("Count overflow has happened.");
    }

    public abstract void onRenderPart(Shape shape, Vector3 from, Vector3 to);

    /**
     * A CreatableLambda builds its own completion from the receiver. Any other callback is
     * wrapped: in a SuspendWrapper when the completion's context is EmptyContext.instance, and
     * otherwise in a ContextSuspendWrapper that also keeps the context.
     */
    public static Completion createCoroutine(Object $this$createCoroutineUnintercepted, Completion completion, BinaryCallback callback) {
        Completion completion2;
        Intrinsics.checkNotNullParameter(callback, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");
    if (callback instanceof CreatableLambda) {
            completion2 = ((CreatableLambda) callback).create($this$createCoroutineUnintercepted, completion);
        } else {
            Context context = completion.getContext();
            completion2 = context == EmptyContext.instance ? new SuspendWrapper($this$createCoroutineUnintercepted, completion, callback) : new ContextSuspendWrapper(completion, context, callback, $this$createCoroutineUnintercepted);
        }
        return completion2;
    }


    public abstract Object resumeWith(Completion completion);

    /**
     * Tries to fail the promise with cause; if it was already complete, the logger, when present,
     * gets a warning. A promise that had succeeded is reported regardless of isWarnEnabled. One
     * that had already failed is reported only when warnings are on, and only then is its earlier
     * cause's stack trace turned into a string.
     */
    public static void notifyFailure(FailurePromise promise, Throwable cause, WarningLog logger) {
        if (!promise.trySetFailure(cause) && logger != null) {
            Throwable finalCause = promise.cause();
            if (finalCause == null) {
                logger.warn("Failed to mark a promise as failure because it has succeeded already: {}", promise, cause);
            } else if (logger.isWarnEnabled()) {
                logger.warn("Failed to mark a promise as failure because it has failed already: {}, unnotified cause: {}", promise, stackTraceToString(finalCause), cause);
            }
        }
    }

        /**
         * Replaces the whole stack trace with one frame for invokerClass and methodName, with no
         * file name and line −1, which StackTraceElement treats as unknown.
         */
        public static void setStackTraceElement(Exception exception, Class invokerClass, String methodName) {
            exception.setStackTrace(new StackTraceElement[]{new StackTraceElement(invokerClass.getName(), methodName, null, -1)});
        }

        /**
         * Renders one log argument: null as null, a boxed Long, Integer, Short, Byte, Double or
         * Float by its value, any other object through appendSafeToString, and arrays as [a, b,
         * c], with [] for an empty one.
         */
        public static void appendElement(StringBuilder sbuf, Object o, Set<Object[]> seenSet) {
            if (o == null) {
                sbuf.append("null");
                return;
            }
            Class objClass = o.getClass();
            if (!objClass.isArray()) {
                if (Number.class.isAssignableFrom(objClass)) {
                    if (objClass == Long.class) {
                        sbuf.append(((Long) o).longValue());
                        return;
                    } else if (objClass == Integer.class || objClass == Short.class || objClass == Byte.class) {
                        sbuf.append(((Number) o).intValue());
                        return;
                    } else if (objClass == Double.class) {
                        sbuf.append(((Double) o).doubleValue());
                        return;
                    } else if (objClass == Float.class) {
                        sbuf.append(((Float) o).floatValue());
                        return;
                    }
                }
                appendSafeToString(o, sbuf);
                return;
            }
            sbuf.append('[');
            if (objClass == boolean[].class) {
                boolean[] boolArray = (boolean[]) o;
                if (boolArray.length != 0) {
                    sbuf.append(boolArray[0]);
                    for (int i = 1; i < boolArray.length; i++) {
                        sbuf.append(", ");
                        sbuf.append(boolArray[i]);
                    }
                }
            } else if (objClass == byte[].class) {
                byte[] byteArray = (byte[]) o;
                if (byteArray.length != 0) {
                    sbuf.append(byteArray[0]);
                    for (int i2 = 1; i2 < byteArray.length; i2++) {
                        sbuf.append(", ");
                        sbuf.append(byteArray[i2]);
                    }
                }
            } else if (objClass == char[].class) {
                char[] charArray = (char[]) o;
                if (charArray.length != 0) {
                    sbuf.append(charArray[0]);
                    for (int i3 = 1; i3 < charArray.length; i3++) {
                        sbuf.append(", ");
                        sbuf.append(charArray[i3]);
                    }
                }
            } else if (objClass == short[].class) {
                short[] shortArray = (short[]) o;
                if (shortArray.length != 0) {
                    sbuf.append(shortArray[0]);
                    for (int i4 = 1; i4 < shortArray.length; i4++) {
                        sbuf.append(", ");
                        sbuf.append(shortArray[i4]);
                    }
                }
            } else if (objClass == int[].class) {
                int[] intArray = (int[]) o;
                if (intArray.length != 0) {
                    sbuf.append(intArray[0]);
                    for (int i5 = 1; i5 < intArray.length; i5++) {
                        sbuf.append(", ");
                        sbuf.append(intArray[i5]);
                    }
                }
            } else if (objClass == long[].class) {
                long[] longArray = (long[]) o;
                if (longArray.length != 0) {
                    sbuf.append(longArray[0]);
                    for (int i6 = 1; i6 < longArray.length; i6++) {
                        sbuf.append(", ");
                        sbuf.append(longArray[i6]);
                    }
                }
            } else if (objClass == float[].class) {
                float[] floatArray = (float[]) o;
                if (floatArray.length != 0) {
                    sbuf.append(floatArray[0]);
                    for (int i7 = 1; i7 < floatArray.length; i7++) {
                        sbuf.append(", ");
                        sbuf.append(floatArray[i7]);
                    }
                }
            } else if (objClass == double[].class) {
                double[] doubleArray = (double[]) o;
                if (doubleArray.length != 0) {
                    sbuf.append(doubleArray[0]);
                    for (int i8 = 1; i8 < doubleArray.length; i8++) {
                        sbuf.append(", ");
                        sbuf.append(doubleArray[i8]);
                    }
                }
            } else {
                Object[] objectArray = (Object[]) o;
                if (objectArray.length != 0) {
                    // seenSet holds only the arrays on the current printing path. It is created on
                    // the first non-empty object array and matches arrays by identity, since
                    // arrays do not override equals.
                    if (seenSet == null) {
                        seenSet = new HashSet<>(objectArray.length);
                    }
                    // Arrays already being printed are shown as "..." to avoid endless recursion.
                    if (seenSet.add(objectArray)) {
                        appendElement(sbuf, objectArray[0], seenSet);
                        for (int i9 = 1; i9 < objectArray.length; i9++) {
                            sbuf.append(", ");
                            appendElement(sbuf, objectArray[i9], seenSet);
                        }
                        // Removing the array after printing lets the same array appear twice side
                        // by side, so only a true cycle prints "...": an array a = {1, a} renders
                        // as [1, [...]].
                        seenSet.remove(objectArray);
                    } else {
                        sbuf.append("...");
                    }
                }
            }
            sbuf.append(']');
        }

        /**
         * Maps each supported credential class to a zzags carrying its tokens, provider id and
         * typeName. The checks run in order and the first assignable class wins, so a subclass of
         * an earlier type takes that type's branch. An email credential with a cachedResponse
         * returns that object unchanged, and any other class throws IllegalArgumentException.
         */
        public static zzags toCredential(AuthCredential credential, String typeName) {
            Preconditions.checkNotNull(credential);
            if (GoogleAuthCredential.class.isAssignableFrom(credential.getClass())) {
                GoogleAuthCredential googleCredential = (GoogleAuthCredential) credential;
                return new zzags(googleCredential.idToken, googleCredential.accessToken, "google.com", null, null, null, typeName, null, null);
            } else if (FacebookAuthCredential.class.isAssignableFrom(credential.getClass())) {
                return new zzags(null, ((FacebookAuthCredential) credential).accessToken, "facebook.com", null, null, null, typeName, null, null);
            } else if (TwitterAuthCredential.class.isAssignableFrom(credential.getClass())) {
                TwitterAuthCredential twitterAuthCredential = (TwitterAuthCredential) credential;
                return new zzags(null, twitterAuthCredential.token, "twitter.com", null, twitterAuthCredential.secret, null, typeName, null, null);
            } else if (GithubAuthCredential.class.isAssignableFrom(credential.getClass())) {
                return new zzags(null, ((GithubAuthCredential) credential).token, "github.com", null, null, null, typeName, null, null);
            } else if (PlayGamesAuthCredential.class.isAssignableFrom(credential.getClass())) {
                return new zzags(null, null, "playgames.google.com", null, null, ((PlayGamesAuthCredential) credential).serverAuthCode, typeName, null, null);
            } else if (EmailAuthCredential.class.isAssignableFrom(credential.getClass())) {
                EmailAuthCredential emailCredential = (EmailAuthCredential) credential;
                zzags zzags = emailCredential.cachedResponse;
                return zzags != null ? zzags : new zzags(emailCredential.idToken, emailCredential.accessToken, emailCredential.providerId, null, emailCredential.secret, null, typeName, emailCredential.nonce, emailCredential.pendingToken);
            }
            throw new IllegalArgumentException("Unsupported credential type.");
        }

        /**
         * The GmsDynamite thread found or started by getDynamiteClassLoader, kept once found.
         */
        public static Thread dynamiteLoaderThread;

        /**
         * The cached loader; a null value counts as not cached, so the next call looks again.
         */
        public static ClassLoader dynamiteClassLoader;

        // Uses the context class loader of the "GmsDynamite" thread, starting that thread if none exists yet.
        public static synchronized ClassLoader getDynamiteClassLoader() {
            if (dynamiteClassLoader == null) {
                Thread loaderThread = dynamiteLoaderThread;
                ClassLoader loader = null;
                if (loaderThread == null) {
                    ThreadGroup parentThread = Looper.getMainLooper().getThread().getThreadGroup();
                    if (parentThread == null) {
                        loaderThread = null;
                    } else {
                        synchronized (Void.class) {
                            try {
                                // Searches the main thread's group for a child group named
                                // dynamiteLoader, creating it when absent, then searches that
                                // group for a thread named GmsDynamite. If none is found, a new
                                // GmsDynamiteThread is started with a null context class loader.
                                int groupCount = parentThread.activeGroupCount();
                                ThreadGroup[] groups = new ThreadGroup[groupCount];
                                parentThread.enumerate(groups);
                                ThreadGroup loaderGroup = null;
                                for (int i = 0; i < groupCount; i++) {
                                    if ("dynamiteLoader".equals(groups[i].getName())) {
                                        loaderGroup = groups[i];
                                        break;
                                    }
                                }
                                if (loaderGroup == null) {
                                    loaderGroup = new ThreadGroup(parentThread, "dynamiteLoader");
                                }
                                int threadCount = loaderGroup.activeCount();
                                Thread[] children = new Thread[threadCount];
                                loaderGroup.enumerate(children);
                                for (int i = 0; i < threadCount; i++) {
                                    if ("GmsDynamite".equals(children[i].getName())) {
                                        loaderThread = children[i];
                                        break;
                                    }
                                }
                                if (loaderThread == null) {
                                    loaderThread = new GmsDynamiteThread(loaderGroup);
                                    loaderThread.setContextClassLoader(null);
                                    loaderThread.start();
                                }
                            } catch (SecurityException se) {
                                // Enumeration failures are logged, not thrown.
                                Log.w("DynamiteLoaderV2CL", "Failed to enumerate thread/threadgroup " + se.getMessage());
                            }
                        }
                    }
                    dynamiteLoaderThread = loaderThread;
                }
                if (loaderThread != null) {
                    // The context class loader is read while holding the thread's monitor; a
                    // SecurityException is logged and leaves the loader null.
                    synchronized (loaderThread) {
                        try {
                            loader = dynamiteLoaderThread.getContextClassLoader();
                        } catch (SecurityException se2) {
                            Log.w("DynamiteLoaderV2CL", "Failed to get thread context classloader " + se2.getMessage());
                        }
                    }
                }
                dynamiteClassLoader = loader;
            }
            return dynamiteClassLoader;
        }

        /**
         * Converts each response with toUserInfo and drops those that give null; a null or empty
         * list yields a new empty ArrayList, never null.
         */
        public static ArrayList toUserInfoList(List list) {
            if (list == null || list.isEmpty()) {
                return new ArrayList();
            }
            ArrayList userInfoList = new ArrayList();
            for (zzafq response : (List<zzafq>) list) {
                MultiFactorInfo multiFactorInfo = toUserInfo(response);
                if (multiFactorInfo != null) {
                    userInfoList.add(multiFactorInfo);
                }
            }
            return userInfoList;
        }

        /**
         * Makes a fresh instance of def and sets handle as the host of every MaskedSolidImage and
         * HeightTrackedSolidImage in every render part; other image kinds are left unchanged.
         */
        public SpriteDef newRenderDef(SpriteDef def, FloatValueHolder handle) {
            SpriteDef newDef = def.newInstance();
            SpritePart[] parts = newDef.getRenderParts();
            SpritePart[] spritePartArr = parts;
            int m = spritePartArr.length;
            for (int i = 0; i < m; i++) {
                ImagePart[] images = spritePartArr[i].getImages();
                ImagePart[] imagePartArr = images;
                int length = images.length;
                for (int i2 = 0; i2 < length; i2++) {
                    ImagePart iph = imagePartArr[i2];
                    if (iph instanceof MaskedSolidImage) {
                        ((MaskedSolidImage) iph).host = handle;
                    } else if (iph instanceof HeightTrackedSolidImage) {
                        ((HeightTrackedSolidImage) iph).host = handle;
                    }
                }
            }
            return newDef;
        }

    public abstract RenderTarget getRenderer();

    public abstract Helpers getParentState();

    public abstract StateStore getStateStore();

    public abstract void processSingle(Binding binding, ChessHelper chessHelper);

    public abstract Object processPair(Binding first, Binding second, ChessHelper chessHelper);

    public abstract BindingResult createBinding(Binding first, Binding second);

    public abstract void updateVectors(Binding binding, Vector3 min, Vector3 max);

    public abstract boolean canTransition(StateMachine stateMachine, StateInfo expected, StateInfo update);

    /**
     * Starts true; setSuppressLayout clears it the first time the pre-API-29 call is missing, and
     * nothing here sets it back.
     */
    public static boolean suppressLayoutEnabled = true;

    public abstract boolean matchesState(StateMachine stateMachine, Object expected, Object update);

    public static StateHolder stateHolder;

    public abstract void applyBinding(Binding binding, ChessHelper chessHelper);

    public static TaggedHolder keyStore;

    public abstract Binding createEntry(Vector3 min, Vector3 max, Object userData, short group, short mask);

    public abstract void removeBinding(Binding binding, ChessHelper chessHelper);

    public abstract void handleRequest(no.nordicsemi.android.ble.f0_2 request);

    public abstract void onCompleted(ChessHelper chessHelper);

    public abstract Object handleInputEvent(Uri uri, InputEvent inputEvent, Completion completion);

    public abstract void transitionState(StateValue state, StateValue next);

    public abstract boolean checkState(StateMachine stateMachine, StateValue expected, StateValue update);

    public abstract Object handleUri(Uri uri, Completion completion);

    public abstract void bindThread(StateValue state, Thread thread);

    public abstract void dispatchEvent(EventData eventData, ChessHelper chessHelper);

    public abstract void postRunnable(Runnable runnable);

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is. The
        // declared RuntimeException return type lets callers write throw sneakyThrow(t), so the
        // compiler sees the branch end.
        throw (T) thrown;
    }
}
