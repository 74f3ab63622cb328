package d8;

/**
 * A one-shot completion signal: isDone() tells whether it has fired, whenDone(Runnable) registers work to run
 * when it does.
 */
public abstract class CompletionSignal {
    public abstract boolean isDone();

    public abstract CompletionSignal whenDone(Runnable runnable);
}
