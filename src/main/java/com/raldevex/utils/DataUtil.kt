/*
 * Compresses strings or byte arrays into in-memory GZIP bytes and decompresses them back, with
 * strings encoded as UTF-8 unless another charset is passed. It also writes a byte array unchanged
 * to a named file, creating the target directory first when needed.
 */
package com.raldevex.utils

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.Charset
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

private val UTF_8: Charset = Charset.forName("UTF-8")

@Throws(IOException::class)
fun ByteArray.saveGZipBytesToFile(destinationDir: File, gzipFileName: String) : File {
    requireDir(destinationDir)
    val destinationFile = File(destinationDir, gzipFileName)
    FileOutputStream(destinationFile).use {
        it.write(this)
        it.close()
    }
    return destinationFile
}

fun requireDir(dir: File) {
    // mkdirs() returns false when the directory already exists, so exists() tells an existing
    // directory apart from a real failure.
    if (!dir.mkdirs() && !dir.exists())
        throw RuntimeException("Failed to create directory ${dir.absolutePath}")
}

@Throws(IOException::class)
fun String.compressToGZipBytes(charset: Charset = UTF_8): ByteArray {
    return compressToGZipBytes(toByteArray(charset))
}

@Throws(IOException::class)
fun compressToGZipBytes(bytes: ByteArray): ByteArray {
    val byteArrayOutputStream = ByteArrayOutputStream(bytes.size)
    // use() closes the GZIP stream, which writes the GZIP trailer, so the byte array must be taken
    // only after this block.
    GZIPOutputStream(byteArrayOutputStream).use { it.write(bytes) }
    return byteArrayOutputStream.toByteArray()
}

@Throws(IOException::class)
@JvmOverloads
fun ByteArray.uncompressGZipBytesToString(charset: Charset = UTF_8): String {
    return String(uncompressGZipBytes(this), charset)
}

@Throws(IOException::class)
fun uncompressGZipBytes(gzipBytes: ByteArray): ByteArray {
    GZIPInputStream(ByteArrayInputStream(gzipBytes), 1024).use { inputStream ->
        val outputStream = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        var bytesReadCount: Int
        // Keep running until there are no more bytes to read
        while (true) {
            bytesReadCount = inputStream.read(buffer)
            // read() gives -1 at end of stream; otherwise only bytesReadCount bytes of the buffer
            // are valid.
            if (bytesReadCount == -1) {
                break
            }
            outputStream.write(buffer, 0, bytesReadCount)
        }
        return outputStream.toByteArray()
    }
}
