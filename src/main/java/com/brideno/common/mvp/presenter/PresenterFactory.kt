package com.brideno.common.mvp.presenter

import java.lang.reflect.ParameterizedType

class PresenterFactory<T : BasePresenter<*, *>> {

  // Creates the presenter named by the first type argument of the view's superclass,
  // provided its first declared constructor has no type parameters.
  @Suppress("UNCHECKED_CAST")
  fun create(obj: Any): T? {
    // Null when the superclass is not parameterized or its first argument is not a plain class.
    return (obj.javaClass.genericSuperclass as? ParameterizedType)?.run {
      val type = actualTypeArguments[0]
      return@run if (type is Class<*>) {
        val constructor = type.declaredConstructors.firstOrNull()
        val typeP = constructor?.typeParameters

        if (typeP != null && typeP.isEmpty()) {
          // newInstance calls the no-arg constructor, whichever constructor was checked above.
          type.newInstance() as? BasePresenter<*, *>
        } else {
          null
        }
      } else {
        null
      }
    } as T?
  }
}
