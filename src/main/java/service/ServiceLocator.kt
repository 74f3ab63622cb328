package service

import java.util.ServiceLoader

/**
 * Finds service implementations through java.util.ServiceLoader, i.e. the META-INF/services
 * entries that @AutoService registers.
 */
class ServiceLocator private constructor() {

    /**
     * The first registered implementation of [service], or null when none is registered.
     */
    fun <T> get(service: Class<T>): T? {
        return load(service).firstOrNull()
    }

    companion object {
        val instance: ServiceLocator by lazy { ServiceLocator() }

        /**
         * Every registered implementation of [service], each a new instance, in registration order.
         */
        fun <T> load(service: Class<T>): List<T> {
            return ServiceLoader.load(service, service.classLoader).toList()
        }
    }
}
