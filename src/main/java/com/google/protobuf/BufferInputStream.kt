/*
 * Adapts three byte sources to java.io.InputStream. Every method branches on kind and casts
 * source, so one class serves three cases: a ByteBuffer read from its position, an in-memory
 * Buffer consumed as it is read, and a BufferedSource read through its buffer. That buffer is
 * refilled from the upstream source in 8192-byte chunks, and only when it is empty. Single bytes
 * come back as 0..255, with -1 for end of data. Only the ByteBuffer kind supports mark and reset,
 * using the buffer's own mark, and only the BufferedSource kind closes anything.
 */
package com.google.protobuf

import bufferio.Buffer
import bufferio.BufferedSource
import bufferio.ByteSource
import util.BoundsChecker
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.InvalidMarkException

/**
 * Input stream over one of three sources, selected by [kind]:
 * 0 reads a [ByteBuffer], 1 a [Buffer], any other value a [BufferedSource].
 */
class BufferInputStream : InputStream {
    /**
     * Fixed at construction; it decides which cast every method applies to source.
     */
    @JvmField
    val kind: Int

    /**
     * Typed Any so one field can hold any of the three sources; JvmField exposes it to Java as a
     * plain field.
     */
    @JvmField
    val source: Any

    /**
     * kind must match the runtime type of source (0 ByteBuffer, 1 Buffer, otherwise
     * BufferedSource), because every method casts source by kind alone and a mismatch throws
     * ClassCastException.
     */
    constructor(source: ByteSource, kind: Int) : super() {
        this.kind = kind
        this.source = source
    }

    constructor(holder: y2_2) : super() {
        kind = 0
        // The slice has its own position and mark, so reading this stream leaves holder.a's
        // position unchanged.
        source = holder.a.slice()
    }

    @Throws(IOException::class)
    override fun read(): Int {
        return when (kind) {
            0 -> {
                val byteBuffer = source as ByteBuffer
                // Masking with 0xFF keeps results in 0..255 so -1 only ever means end of data;
                // byte -1 is returned as 255.
                if (byteBuffer.hasRemaining()) byteBuffer.get().toInt() and 0xFF else -1
            }

            1 -> {
                val buffer = source as Buffer
                if (buffer.size > 0L) buffer.readByte().toInt() and 0xFF else -1
            }

            else -> {
                val bufferedSource = source as BufferedSource
                val sink = bufferedSource.buffer
                if (bufferedSource.closed) throw IOException("closed")
                if (sink.size == 0L) {
                    // Refills at most 8192 bytes, and only when nothing is buffered; -1 means the
                    // upstream source is exhausted.
                    val read = bufferedSource.source.read(sink, 8192L)
                    if (read != -1L) sink.readByte().toInt() and 0xFF else -1
                } else {
                    sink.readByte().toInt() and 0xFF
                }
            }
        }
    }

    @Throws(IOException::class)
    override fun read(bytes: ByteArray, off: Int, len: Int): Int {
        return when (kind) {
            0 -> {
                val byteBuffer = source as ByteBuffer
                if (!byteBuffer.hasRemaining()) {
                    -1
                } else {
                    // May return fewer than len bytes when less remains, e.g. len 100 with 30
                    // remaining returns 30.
                    val count = minOf(len, byteBuffer.remaining())
                    // ByteBuffer.get advances the position by count and throws
                    // IndexOutOfBoundsException when off and count do not fit in bytes.
                    byteBuffer.get(bytes, off, count)
                    count
                }
            }

            1 -> {
                (source as Buffer).read(bytes, off, len)
            }

            else -> {
                val bufferedSource = source as BufferedSource
                val sink = bufferedSource.buffer
                if (bufferedSource.closed) throw IOException("closed")
                // Checked before any read, so a bad off or len throws even when bytes are already
                // buffered.
                BoundsChecker.checkOffsetAndCount(bytes.size.toLong(), off.toLong(), len.toLong())
                if (sink.size == 0L) {
                    val read = bufferedSource.source.read(sink, 8192L)
                    // At most one upstream read happens per call, so a short count does not mean
                    // end of data; -1 comes only when that read reports exhaustion.
                    if (read != -1L) sink.read(bytes, off, len) else -1
                } else {
                    sink.read(bytes, off, len)
                }
            }
        }
    }

    @Throws(IOException::class)
    override fun available(): Int {
        return when (kind) {
            // Bytes left between position and limit; all of them can be read without blocking.
            0 -> (source as ByteBuffer).remaining()
            // size is a Long; clamping keeps a buffer over Int.MAX_VALUE bytes from wrapping to a
            // negative count.
            1 -> ((source as Buffer).size.coerceAtMost(Int.MAX_VALUE.toLong()).toInt())
            else -> {
                val bufferedSource = source as BufferedSource
                if (bufferedSource.closed) throw IOException("closed")
                // Counts only bytes already buffered, not what the upstream source could still
                // supply, so 0 does not mean end of data.
                bufferedSource.buffer.size.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
            }
        }
    }

    override fun close() {
        when (kind) {
            // InputStream.close does nothing, so the ByteBuffer and its position are left
            // untouched.
            0 -> super.close()
            // The Buffer is left as is; closing this stream has no effect on it.
            1 -> noop()
            else -> (source as BufferedSource).close()
        }
    }

    private fun noop() {
    }

    override fun markSupported(): Boolean {
        return when (kind) {
            // Other kinds fall back to InputStream's default, which reports no mark support.
            0 -> true
            else -> super.markSupported()
        }
    }

    /**
     * readLimit is ignored because the whole ByteBuffer stays in memory; other kinds do not
     * support mark.
     */
    override fun mark(readLimit: Int) {
        when (kind) {
            0 -> (source as ByteBuffer).mark()
            else -> super.mark(readLimit)
        }
    }

    @Throws(IOException::class)
    override fun reset() {
        when (kind) {
            0 -> {
                try {
                    (source as ByteBuffer).reset()
                } catch (e: InvalidMarkException) {
                    // Calling reset with no mark throws IOException, as InputStream requires.
                    throw IOException(e)
                }
            }

            else -> super.reset()
        }
    }

    override fun toString(): String {
        // Kind 0 and any kind other than 1 and 2 use the default identity form; kinds 1 and 2 name
        // their source.
        return when (kind) {
            1 -> (source as Buffer).toString() + ".inputStream()"
            2 -> (source as BufferedSource).toString() + ".inputStream()"
            else -> super.toString()
        }
    }
}
