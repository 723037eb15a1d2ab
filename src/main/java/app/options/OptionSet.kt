package app.options

/**
 * A set of option bits, as SystemServiceProvider kind 6 makes it.
 */
class OptionSet(val flags: Int)
