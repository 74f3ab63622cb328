/*
 * Subscribes a CallbackObserver after passing the stream through ToastUtils.transformer and a
 * lifecycle binding chosen from the observer's provider. Fragments and dialog fragments end the
 * stream at DESTROY_VIEW, the two activity types at DESTROY, and any other provider uses
 * bindToLifecycle. Nothing is returned, and CallbackObserver keeps no Disposable, so the lifecycle
 * binding is the only way the subscription is cut short.
 */
package app.net

import android.annotation.SuppressLint
import com.trello.rxlifecycle3.android.ActivityEvent
import com.trello.rxlifecycle3.android.FragmentEvent
import com.trello.rxlifecycle3.components.RxDialogFragment
import com.trello.rxlifecycle3.components.support.RxFragment
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.trello.rxlifecycle3.components.support.RxAppCompatDialogFragment
import com.trello.rxlifecycle3.components.support.RxFragmentActivity
import com.trello.rxlifecycle3.RxLifecycle
import io.reactivex.Observable
import net.ToastUtils

@SuppressLint("CheckResult")
fun <T> Observable<T>.subscribeWithLifecycle(observer: CallbackObserver<T>) {
    val lifecycleProvider = observer.lifecycleProvider

    if (lifecycleProvider is RxFragment) {
        // ToastUtils.transformer is composed before the lifecycle binding, so the binding applies
        // to its output; every branch keeps this order.
        compose(ToastUtils.transformer<T>())
                .compose(lifecycleProvider.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(observer)

    } else if (lifecycleProvider is RxFragmentActivity) {
        compose(ToastUtils.transformer<T>())
                .compose(lifecycleProvider.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(observer)

    } else if (lifecycleProvider is RxAppCompatActivity) {
        compose(ToastUtils.transformer<T>())
                .compose(lifecycleProvider.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(observer)

    } else if (lifecycleProvider is RxDialogFragment) {
        compose(ToastUtils.transformer<T>())
                .compose(lifecycleProvider.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(observer)

    } else if (lifecycleProvider is RxAppCompatDialogFragment) {
        compose(ToastUtils.transformer<T>())
                .compose(lifecycleProvider.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(observer)

    } else {
        // For any other provider type, the provider itself decides when the stream ends.
        compose(ToastUtils.transformer<T>())
                .compose(lifecycleProvider.bindToLifecycle<T>())
                .subscribe(observer)
    }
}
