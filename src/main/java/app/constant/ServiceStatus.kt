package app.constant

/**
 * The service's status; a status broadcast carries its ordinal, so Stopped is 0.
 */
enum class ServiceStatus {
    Stopped,
    Started,
}
