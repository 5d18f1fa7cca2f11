/*
 * Exception handler registered under key z_2.a that does work only on Android API 26 and 27: it
 * forwards the throwable to the thread's uncaught-exception pre-handler, found through reflection.
 * The lookup is cached in _preHandler, so reflection runs at most once per successful store.
 */
package yb;

import android.os.Build;

import gb.j_2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import xb.a0_2;
import xb.z_2;

public final class b_2 extends gb.a_2 implements a0_2 {
    /**
     * Holds this object as a "not looked up yet" marker, then the found Method or null; volatile
     * makes the stored result visible to other threads.
     */
    private volatile Object _preHandler = this;

    public b_2() {
        super(z_2.a);
    }

    // On API 26-27 the platform pre-handler is not called for coroutine crashes, so forward to it here.
    public void g(j_2 context, Throwable throwable) throws IllegalAccessException, InvocationTargetException {
        Method preHandlerMethod;
        if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT < 28) {
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = null;
            Object obj = this._preHandler;
            if (obj != this) {
                preHandlerMethod = (Method) obj;
            } else {
                try {
                    preHandlerMethod = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
                    // The method is later invoked with a null receiver, so only a public static
                    // method is kept.
                    if (!Modifier.isPublic(preHandlerMethod.getModifiers()) || !Modifier.isStatic(preHandlerMethod.getModifiers())) {
                        preHandlerMethod = null;
                    }
                } catch (Throwable th) {
                    preHandlerMethod = null;
                }
                this._preHandler = preHandlerMethod;
            }
            // When no usable method or handler is found, nothing is forwarded and the call ends
            // quietly.
            Object invoke = preHandlerMethod == null ? null : preHandlerMethod.invoke(null);
            if (invoke instanceof Thread.UncaughtExceptionHandler) {
                uncaughtExceptionHandler = (Thread.UncaughtExceptionHandler) invoke;
            }
            if (uncaughtExceptionHandler != null) {
                uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), throwable);
            }
        }
    }
}
