/*
 * Coroutine exception handler that only acts on Android API 26–27, where it passes each exception
 * to the thread pre-handler returned by Thread's getUncaughtExceptionPreHandler. It looks that
 * method up by reflection on first use and caches the Method, or null, in _preHandler. Later calls
 * reuse the cached value.
 */
package app.coroutines;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class AndroidExceptionPreHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
  /**
   * Holds this as a marker for the lookup not having run yet, and afterwards the found Method or
   * null. It is volatile so a value stored on one thread is seen on others.
   */
  private volatile Object _preHandler;
  public AndroidExceptionPreHandler() {
    super(CoroutineExceptionHandler.Key);
    this._preHandler = this;
  }
  @Override
  public final void handleException(CoroutineContext coroutineContext, Throwable th) {
    Object invoke;
    Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
    Method method;
    // Only API 26-27 forward to the thread's uncaught-exception pre-handler
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
      Object obj = this._preHandler;
      // Any value other than this means the lookup already ran; a cached null means no usable
      // method was found.
      if (obj != this) {
        method = (Method) obj;
      } else {
        try {
          method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
          boolean z = true;
          // Only a public static method is kept, because it is invoked below with a null receiver.
          if (!(Modifier.isPublic(method.getModifiers()) && Modifier.isStatic(method.getModifiers()))) {
            z = false;
          }
          if (!z) {
            method = null;
          }
        } catch (Throwable th2) {
          method = null;
        }
        // A failed lookup is cached as null too, so it is not retried.
        this._preHandler = method;
      }
      Thread.UncaughtExceptionHandler uncaughtExceptionHandler2 = null;
      if (method != null) {
        try {
          invoke = method.invoke(null, new Object[0]);
        } catch (IllegalAccessException | InvocationTargetException e) {
          // A failure of the call itself escapes handleException as an unchecked exception.
          throw new RuntimeException(e);
        }
      } else {
        invoke = null;
      }
      // instanceof is also false for null, which covers the no-method case.
      if (invoke instanceof Thread.UncaughtExceptionHandler) {
        uncaughtExceptionHandler = (Thread.UncaughtExceptionHandler) invoke;
      } else {
        uncaughtExceptionHandler = null;
      }
      if (uncaughtExceptionHandler != null) {
        uncaughtExceptionHandler2 = uncaughtExceptionHandler;
      }
      if (uncaughtExceptionHandler2 != null) {
        uncaughtExceptionHandler2.uncaughtException(Thread.currentThread(), th);
      }
    }
  }
}
