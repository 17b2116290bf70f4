/*
 * Loading the companion loads the native "sudoku" library. Each Engine construction adds the hint
 * pages from assets to a map shared through the companion. genSudoku turns a Config into a puzzle
 * in one of several ways: it parses JSON data, builds a variant class, decodes a record from a
 * bundled data file, runs the Java generator, or calls the native genOne.
 */
package com.fendebex.sudoku.core

import android.app.Application
import android.content.ContentValues.TAG
import android.util.Log
import diuf.sudoku.tools.HtmlLoader

class Engine(private val context: Application) {
    companion object {
        init {
            System.loadLibrary("sudoku")
        }

        @JvmStatic
        fun getHintHtml(name: String): String? {
            return hintHtml[name]
        }

        /**
         * The map is shared by all instances and keyed by asset file name. getHintHtml returns
         * null for unknown names, and for every name until an Engine has been built.
         */
        private val hintHtml = hashMapOf<String, String>()
    }

    init {
        hintHtml.putAll(initHints())
    }

    /**
     * Each record is 41 bytes. The first 40 each hold two cells as high and low nibbles after an
     * XOR with twice the byte index, and the low nibble of the last byte is cell 80. For example,
     * byte 1 stored as 0x37 becomes 0x35, which gives cells 2 and 3 the values 3 and 5.
     */
    private fun readData(skip: Int, path: String): IntArray {
        val data = ByteArray(41)
        try {
            context.assets.open(path).use {
                it.skip(skip.toLong())
                it.read(data)
            }
        } catch (e: java.lang.Exception) {
            // A failed read is only logged, and decoding still runs over the buffer.
            Log.e("DataUtils", "readData: $path-$skip", e)
        }
        val ret = IntArray(81)
        for (i in 0..39) {
            // The byte is sign-extended by toInt, so the 0xFF mask brings the result back into
            // 0..255 before the nibbles are split.
            val v = 0xFF and (data[i].toInt() xor (i * 2))
            ret[i * 2] = (v shr 4) and 0xF
            ret[i * 2 + 1] = v and 0xF
        }
        ret[80] = 0xF and data[40].toInt()
        return ret
    }

    private fun readTop(idx: Int): IntArray {
        return readData(idx * 41, "top.out")
    }

    private fun readData(level1: Int, level2: Int): IntArray {
        // Each level1 step skips 410000 bytes, which is 10000 records, and level2 picks the record
        // inside that block. For example, (2, 5) starts at 820205.
        return readData(level1 * 410000 + level2 * 41, "sudoku.out")
    }


    /**
     * init hints from assets
     */
    private fun initHints(): Map<String, String> {
        val hints: MutableMap<String, String> = mutableMapOf()
        try {
            val assetManager = context.assets

            // English pages load first. For a zh language, pages from hints-zh with the same file
            // name overwrite them, and other pages stay in English. Any exception, including a
            // null listing, discards everything and returns an empty map.
            assetManager.list("hints/")!!.forEach { htmlName ->
                val content = assetManager.open("hints/${htmlName}").bufferedReader().use { it.readText() }
                hints[htmlName] = HtmlLoader.formatColors(content)
            }

            val local = context.resources.configuration.locale.language

            if (local.endsWith("zh")) {
                assetManager.list("hints-zh/")!!.forEach { htmlName ->
                    val content = assetManager.open("hints-zh/${htmlName}").bufferedReader().use { it.readText() }
                    hints[htmlName] = HtmlLoader.formatColors(content)
                }
            }
        } catch (e: Throwable) {
            println(e)
            return emptyMap()
        }

        return hints
    }

    fun genSudoku(config: Config): Sudoku {
        // Non-blank data takes precedence over source, so no generation happens.
        if (config.data.isNotBlank()) { // load from json first
            return Sudoku.fromJson(context, config.data)
        }

        // generate sudoku when data is not presented
        val sudoku = when (config.source) {
            GenSource.KROPKI -> {
                StrictKropki(context, config.level1, config.level2)
            }

            GenSource.GREATER_THAN -> {
                GreaterThan(context, config.level1, config.level2)
            }

            GenSource.CONSECUTIVE -> {
                VariantConsecutive(context, config.level1, config.level2)
            }

            GenSource.ARROW -> {
                VariantArrow(context, config.level1, config.level2)
            }

            GenSource.ODD_EVEN -> {
                VariantOddEven(context, config.level1, config.level2)
            }

            GenSource.XV -> {
                VariantXV(context, config.level1, config.level2)
            }

            GenSource.TOP500 -> {
                Sukaku(3, 3).apply {
                    init(readTop(config.level2))
                }
            }

            GenSource.JAVA_DIFF1 -> {
                Generator().gen(
                    diff = config.diffJavaDiff1()
                )
            }

            GenSource.JAVA_DIFF2 -> {
                Generator().gen(
                    minDifficulty = config.minDiff,
                    maxDifficulty = config.maxDiff
                )
            }

            // new generator
            GenSource.JNI -> {
                // For jigsaw, all c*r columns are placed in one row. For example, c=3 and r=3
                // becomes 9 by 1.
                val c = if (config.jigsaw) config.c * config.r else config.c // cols
                val r = if (config.jigsaw) 1 else config.r // rows

                val s = Sudoku(
                    c = c,
                    r = r,
                    diff = config.diffJni(),
                    killer = config.killer,
                    x = config.x,
                )
                Log.d(TAG, "genSudoku: ${s.decodeParams()}")
                // The native generator gets the decoded parameter string and the seed as text.
                // This branch returns directly instead of reaching the shared return below.
                s.init(
                    genOne(s.decodeParams(), config.seed.toString())
                )
                return s
            }


            // load data
            else -> {
                // This branch covers DATA, which reads a record from sudoku.out.
                Sukaku(3, 3).apply {
                    init(readData(config.level1, config.level2))
                }
            }
        }

        return sudoku
    }

    /**
     * Implemented in the native library loaded by the companion.
     */
    private external fun genOne(params: String, seed: String): IntArray

}
