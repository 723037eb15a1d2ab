package app.registry

/**
 * A registry that SystemServiceProvider kinds 4 and 5 hand out, a new one per call. Nothing in
 * this code base reads one yet.
 */
class SharedRegistry
