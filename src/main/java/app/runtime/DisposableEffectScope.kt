package app.runtime

/**
 * The receiver of a disposable effect; the effect hands back what undoes it.
 */
class DisposableEffectScope
