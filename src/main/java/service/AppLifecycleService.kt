package service

import android.app.Application
import android.content.res.Configuration

/**
 * Application callbacks forwarded to modules (see ServiceDispatcher). Every method has an empty
 * default, so a module overrides only what it needs.
 */
interface AppLifecycleService {
    fun onAttach(app: Application) {}

    fun onCreate(app: Application) {}

    fun onTerminate(app: Application) {}

    fun onConfigurationChanged(app: Application, newConfig: Configuration) {}

    fun onLowMemory(app: Application) {}

    fun onTrimMemory(app: Application, level: Int) {}

    fun onAppBackground(app: Application) {}
}
