package callback;

import com.netease.nimlib.sdk.RequestCallback;

/**
 * A NIM request callback whose three outcomes do nothing unless overridden; each one ends in
 * onComplete, so a subclass that calls super learns that the request is over, whatever its outcome.
 */
public abstract class SimpleRequestCallback<T> implements RequestCallback<T> {

    @Override
    public void onSuccess(T param) {
        onComplete();
    }

    @Override
    public void onFailed(int code) {
        onFailed();
        onComplete();
    }

    /**
     * For a subclass to which the failure code does not matter.
     */
    public void onFailed() {
    }

    @Override
    public void onException(Throwable exception) {
        onComplete();
    }

    /**
     * Runs after the outcome, when the subclass passes it on to super.
     */
    public void onComplete() {
    }
}
