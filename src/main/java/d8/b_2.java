package d8;

/**
 * A one-shot completion signal: a() tells whether it has fired, b(Runnable) registers work to run
 * when it does.
 */
public abstract class b_2 {
    public abstract boolean a();

    public abstract b_2 b(Runnable runnable);
}
