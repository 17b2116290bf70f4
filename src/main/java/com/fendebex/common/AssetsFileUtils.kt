/*
 * Reads bundled asset files as text, either as plain lines or as one line taken from XOR-masked,
 * optionally gzipped bytes, and converts strings to and from gzip using UTF-8.
 */
package com.fendebex.common

import android.content.Context
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.InputStreamReader
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

class AssetsFileUtils {
    companion object {

        fun readLines(context: Context, file: String): List<String> {
            if (context.assets == null) {
                return listOf()
            }
            return context.assets.open(file).use {
                BufferedReader(InputStreamReader(it)).readLines()
            }
        }

        // Returns the given line of an asset whose bytes are XOR-ed with `code`, optionally gzipped.
        fun readLine(ctx: Context, file: String, line: Int, code: Byte = 0, zip: Boolean = false): String {
            if (ctx.assets == null) {
                return ""
            }
            // Each byte is XOR-ed with the mask; the default of 0 leaves the bytes unchanged.
            val bs = ctx.assets.open(file).use { it.readBytes() }.map { (it.toInt() xor code.toInt()).toByte() }.toByteArray()
            val text = if (zip) ungzip(bs) else String(bs)
            // The text is split on "\n" only and indexed from zero, so a line index past the end
            // throws IndexOutOfBoundsException.
            return text.split("\n")[line]
        }


        fun gzip(content: String): ByteArray {
            val out = ByteArrayOutputStream()
            // Closing the writer finishes the gzip stream, so the bytes are read only after use
            // returns.
            GZIPOutputStream(out).bufferedWriter(Charsets.UTF_8).use { it.write(content) }
            return out.toByteArray()
        }

        fun ungzip(content: ByteArray): String =
            GZIPInputStream(content.inputStream()).bufferedReader(Charsets.UTF_8).use { it.readText() }
    }
}
