/*
 * Adapts one-argument callbacks. The kind fixed at construction decides what invoke does with its
 * argument and which type target is cast to, so each kind works only with the target type its
 * branch expects. Kinds 0, 5 and 6 pass the cause to onCancellation, which switches on kind again:
 * 0 works on a CardBase, 5 on a Reporter, and any other kind cancels a CancellationTokenSource.
 * The remaining kinds format values and ranges, map throwables, toggle a multicast lock or pass a
 * PlayerProfile to selectProfile, returning Unit.INSTANCE when there is no value.
 */
package app.net;

import android.net.wifi.WifiManager;

import com.google.android.gms.tasks.CancellationTokenSource;

import java.util.ArrayList;

import app.game.PlayerProfile;
import app.util2.Helpers;

import callback.UnaryCallback;

import collection.SelfReference;

import events.Reporter;

import internal.Intrinsics;

import lang.Failure;
import lang.Unit;

import org.welvidex.fpack.widgets.AvatarSelector;
import org.welvidex.fpack.widgets.PlayerCard;
import org.welvidex.fpack.widgets.PopupOwnerB;

import range.IntRange;

import reflect.LambdaBase;

import text.Alignment;

public final class CallbackLambdaInternals extends LambdaBase implements UnaryCallback {
    public final int kind;
    public final Object target;

    public CallbackLambdaInternals(Object obj, int i) {
        super(1);
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        CharSequence charSequence;
        Throwable th;
        switch (this.kind) {
            case 0:
                onCancellation((Throwable) obj);
                return unit;
            case 1:
                // Comparing by identity prints a marker for the collection's own entry instead of
                // calling its toString, which would recurse into itself.
                return obj == ((SelfReference) this.target) ? "(this Collection)" : String.valueOf(obj);
            case 2: {
                String line = (String) obj;
                Intrinsics.checkNotNullParameter(line, "line");
                return Alignment.append(new StringBuilder(), (String) this.target, line);
            }
            case 3:
                IntRange intRange = (IntRange) obj;
                Intrinsics.checkNotNullParameter(intRange, "it");
                charSequence = (CharSequence) this.target;
                Intrinsics.checkNotNullParameter(charSequence, "<this>");
                // IntRange.last is inclusive and subSequence's end is exclusive, hence the +1:
                // first 2 and last 4 on "abcdef" give "cde".
                return charSequence.subSequence(Integer.valueOf(intRange.first), Integer.valueOf(intRange.last).intValue() + 1).toString();
            case 4:
                th = (Throwable) obj;
                UnaryCallback unaryCallback = (UnaryCallback) this.target;
                Object exception;
                try {
                    // The mapped throwable is kept only when its message equals the original's
                    // message or the original's toString(); otherwise the result is null. A throw
                    // from the mapper becomes a Failure and also yields null.
                    Throwable mapped = (Throwable) unaryCallback.invoke(th);
                    exception = mapped;
                    if (!Intrinsics.areEqual(th.getMessage(), mapped.getMessage()) && !Intrinsics.areEqual(mapped.getMessage(), th.toString())) {
                        exception = null;
                    }
                } catch (Throwable th2) {
                    exception = Helpers.createFailure(th2);
                }
                if (exception instanceof Failure) {
                    return null;
                }
                return (Throwable) exception;
            case 5:
                onCancellation((Throwable) obj);
                return unit;
            case 6:
                onCancellation((Throwable) obj);
                return unit;
            case 7:
                // true acquires the lock and false releases it; a null argument fails when it is
                // unboxed.
                if (((Boolean) obj).booleanValue()) {
                    ((WifiManager.MulticastLock) this.target).acquire();
                } else {
                    ((WifiManager.MulticastLock) this.target).release();
                }
                return unit;
            case 8:
                selectProfile((PlayerProfile) obj);
                return unit;
            default:
                selectProfile((PlayerProfile) obj);
                return unit;
        }
    }

    public final void onCancellation(Throwable th) {
        switch (this.kind) {
            case 0:
                // A non-null cause is posted to the card's callbacks first. With or without a
                // cause, the card's absolute path then leaves CARDS under CardBase.LOCK.
                if (th != null) {
                    ((CardBase) this.target).callbacks.post(new AlquerqueState(th));
                }
                synchronized (CardBase.LOCK) {
                    CardBase.CARDS.remove(((CardBase) this.target).getFile().getAbsolutePath());
                }
                return;
            case 5:
                ((Reporter) this.target).report();
                return;
            default:
                ((CancellationTokenSource) this.target).cancel();
                return;
        }
    }

}
