package app.values

/**
 * A value a state's function computed.
 */
class ComputedValue(val value: Any?)
