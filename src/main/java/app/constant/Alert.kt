package app.constant

/**
 * Alerts the service broadcasts; the alert broadcast carries the ordinal.
 */
enum class Alert {
    RequestVPNPermission,
    EmptyConfiguration,
    StartCommandServer,
    CreateService,
    StartService,
}
