package sequence

/**
 * A sequence whose first value GeneratorIterator draws at random and whose next values come from
 * nextFunction.
 */
class GeneratorSequence<T : Any>(@JvmField val nextFunction: (T) -> T?) : Sequence<T> {
    override fun iterator(): Iterator<T> = GeneratorIterator(this)
}
