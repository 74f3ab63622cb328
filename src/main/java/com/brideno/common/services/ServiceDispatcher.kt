/*
 * Forwards each application lifecycle callback to every AppLifecycleService that ServiceLocator
 * loads. Because it implements the same interface, the Application can call this single object.
 * Each callback passes its arguments to the services in the order that load returned them.
 */
package com.brideno.common.services

import android.app.Application
import android.content.res.Configuration
import service.AppLifecycleService
import service.ServiceLocator

object ServiceDispatcher :AppLifecycleService{
    /**
     * load runs once, on the first callback, and its result is kept for all later callbacks.
     */
    private val services  by lazy {
        ServiceLocator.load(AppLifecycleService::class.java)
    }
    override fun onCreate(app: Application) {
        services.forEach {
            it.onCreate(app)
        }
    }

    override fun onTerminate(app: Application) {
        services.forEach {
            it.onTerminate(app)
        }
    }

    override fun onConfigurationChanged(app: Application, newConfig: Configuration) {
        services.forEach {
            it.onConfigurationChanged(app,newConfig)
        }
    }

    override fun onLowMemory(app: Application) {
        services.forEach {
            it.onLowMemory(app)
        }
    }

    override fun onTrimMemory(app: Application, level: Int) {
        services.forEach {
            it.onTrimMemory(app,level)
        }
    }

    override fun onAppBackground(application: Application) {
        services.forEach {
            it.onAppBackground(application)
        }
    }
}
