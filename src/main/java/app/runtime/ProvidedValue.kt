package app.runtime

/**
 * A value provided for a composition local, under its key.
 */
class ProvidedValue(val key: Any, val value: Any?)
