package event

/**
 * Base of the events posted through [EventBus]; it carries nothing itself.
 */
open class BaseEvent
