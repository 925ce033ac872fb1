/*
 * Helpers for closing Closeable resources, either quietly or after running a block.
 */
@file:JvmName("ResourceUtil")

package com.raldevex.utils

import java.io.Closeable
import java.io.IOException

fun closeSilently(closeable: Closeable?) {
    if (closeable == null) {
        return
    }

    try {
        closeable.close()
    } catch (ioe: IOException) {
        // ignore
    }

}

/**
 * Kotlin's use closes the resource even if the block throws, returning the block's result.
 */
inline fun <T : Closeable, K> use(closeable: T, closeableConsumer: (T) -> K): K {
    return closeable.use(closeableConsumer)
}
