/*
 * Static rethrow helpers. propagate passes a throwable to ExceptionHelper.wrapOrThrow and throws
 * the result. throwIfFatal rethrows VirtualMachineError, ThreadDeath and LinkageError and ignores
 * anything else.
 */
package app.rx.util;

import fg.NonNull;

import io.reactivex.internal.util.ExceptionHelper;

public final class Exceptions {

  private Exceptions() {
    throw new IllegalStateException("No instances!");
  }

  @NonNull
  public static RuntimeException propagate(@NonNull Throwable t) {
    // The RuntimeException return type lets callers write throw propagate(t), but this method
    // never returns normally.
    throw ExceptionHelper.wrapOrThrow(t);
  }

  public static void throwIfFatal(@NonNull Throwable t) {
    if (t instanceof VirtualMachineError) {
      throw (VirtualMachineError)t;
    } else if (t instanceof ThreadDeath) {
      throw (ThreadDeath)t;
    } else if (t instanceof LinkageError) {
      throw (LinkageError)t;
    }
  }
}
