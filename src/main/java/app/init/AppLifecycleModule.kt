/*
 * Hooks into application lifecycle callbacks and is registered through AutoService, so a
 * ServiceLoader lookup of the lifecycle service interface finds it. Only onCreate does work: it
 * starts LiveRoomManager's lifecycle handling with the application and the user's location. The
 * other callbacks defer to the interface's defaults, and onAttach does nothing.
 */
package app.init

import android.app.Application
import android.content.res.Configuration

import com.google.auto.service.AutoService
import com.brideno.live.services.UserServiceFacade

import service.AppLifecycleService as ApplicationLifecycle

import live.rtc.LiveRoomManager

/**
 *
 * desc: 应用生命周期模块
 */
@AutoService(ApplicationLifecycle::class)
class AppLifecycleModule : ApplicationLifecycle {

    override fun onLowMemory(application: Application) {
        super.onLowMemory(application)
    }

    override fun onConfigurationChanged(application: Application, configuration: Configuration) {
        super.onConfigurationChanged(application, configuration)
    }

    override fun onTerminate(application: Application) {
        super.onTerminate(application)
    }

    override fun onTrimMemory(application: Application, level: Int) {
        super.onTrimMemory(application, level)
    }

    override fun onCreate(app: Application) {
        LiveRoomManager.initLifecycle(app, UserServiceFacade.getLocation())
    }

    override fun onAttach(app: Application) {
    }
}
