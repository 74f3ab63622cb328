/*
 * Base presenter that holds its view until the lifecycle's destroy event and builds its model by
 * reflection the first time mModel is read. Subclasses must extend it with concrete type arguments
 * so that createModel can read the model class from the generic superclass.
 */
package com.brideno.common.mvp.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.trello.rxlifecycle3.LifecycleProvider
import androidx.lifecycle.LifecycleObserver
import mvp.RoomInfoModel
import app.mvp.view.PresenterView
import java.lang.reflect.ParameterizedType

open class BasePresenter<T : PresenterView<*>, M : RoomInfoModel> :
    LifecycleObserver {

  private var view: T? = null
  lateinit var lifecycleProvider: LifecycleProvider<*>
  val mModel: M by lazy { createModel() }

  // Instantiates the model class given as the second type argument of the subclass.
  fun createModel(): M {
    val type = javaClass.genericSuperclass
    return if (type is ParameterizedType) {
      if (type.actualTypeArguments.isNotEmpty()) {
        // Index 1 is the model type M, which must be a class with an accessible no-argument
        // constructor.
        val cls = type.actualTypeArguments[1] as Class<*>
        cls.newInstance() as M
      } else throw RuntimeException("Model Must Be Is ParameterizedType!")

    } else throw RuntimeException("Model Must Be Is ParameterizedType!")
  }

  fun getView(): T? {
    return view
  }

  fun setView(view: PresenterView<*>?) {
    // The cast is unchecked, so a view of the wrong type fails only later, when it is used as T.
    this.view = view as T?
  }

  /**
   * Runs when the observed lifecycle is destroyed, so the presenter stops referencing the view.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  fun onDestroy() {
    view = null
  }
}
