package sequence

import kotlin.random.Random

/**
 * States: -2 means no value has been produced yet, -1 means the last value was handed out, 1 means
 * nextValue is ready, 0 means the function returned null and the sequence ended. next() throws on 0.
 */
class GeneratorIterator<T : Any>(val sequence: GeneratorSequence<T>) : Iterator<T> {
    var nextValue: T? = null
    var nextState: Int = -2

    fun calcNext() {
        // The first value is a random number from 65536 up to Int.MAX_VALUE
        nextValue = if (nextState == -2) (Random.nextInt(2147418112) + 65536) as T else sequence.nextFunction(nextValue!!)
        nextState = if (nextValue == null) 0 else 1
    }

    override operator fun next(): T {
        if (nextState < 0) calcNext()
        if (nextState == 0) throw NoSuchElementException()
        val result = nextValue as T;
        nextState = -1
        return result
    }

    override operator fun hasNext(): Boolean {
        if (nextState < 0) calcNext()
        return nextState == 1
    }
}
