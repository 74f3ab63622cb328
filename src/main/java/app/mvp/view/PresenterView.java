/*
 * Declares a view contract with a generic presenter type P: hooks to show and dismiss loading, an
 * error callback, and a non-null presenter getter.
 */
package app.mvp.view;

import com.brideno.common.mvp.exception.WrapperException;
import com.brideno.common.mvp.presenter.BasePresenter;

import org.jetbrains.annotations.NotNull;

/**
 * 具有{@link BasePresenter}的视图
 */
public interface PresenterView<P> {

    void showLoading();

    void dismissLoading();

    void onError(@NotNull WrapperException e);

    @NotNull
    P getPresenter();
}
