/*
 * Static helpers wrap single JDK constructors or calls behind one stateless object, so callers
 * reach CompletableFuture, StringJoiner, UncheckedIOException and the cache lookup without order
 * constraints.
 */
package kotlin.streams.jdk8

import kotlinx.coroutines.internal.`ClassValueCtorCache$cache$1`
import java.io.IOException
import java.io.UncheckedIOException
import java.util.StringJoiner
import java.util.concurrent.CompletableFuture

/**
 * Outlined constructor and method calls for newer JDK APIs.
 */
object ExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun createCompletableFuture(): CompletableFuture<Any> {
        return CompletableFuture()
    }

    @JvmStatic
    fun getFromCache(
        cache: `ClassValueCtorCache$cache$1`,
        type: Class<*>?
    ): Any? {
        return cache.get(type)
    }

    @JvmStatic
    fun createStringJoiner(
        delimiter: CharSequence?,
        prefix: CharSequence?,
        suffix: CharSequence?
    ): StringJoiner {
        // StringJoiner throws NullPointerException if delimiter, prefix or suffix is null, despite
        // the nullable parameters.
        return StringJoiner(delimiter, prefix, suffix)
    }

    @JvmStatic
    fun createUncheckedIOException(cause: IOException?): UncheckedIOException {
        // UncheckedIOException requires a non-null cause and throws NullPointerException
        // otherwise.
        return UncheckedIOException(cause)
    }

    @JvmStatic
    fun marker() {

    }
}
