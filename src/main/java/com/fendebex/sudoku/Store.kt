/*
 * Stores per-key game statistics in the private SharedPreferences file "data", as Gson JSON of a
 * StoreAll record. That record holds the start, finish and time totals plus a map from level index
 * to StoreLevel, which keeps saved progress and that level's best seconds. readAllData first
 * converts an older StoreData record kept under key.name into a StoreAll under storeAllKey().
 * readStoreData then flattens the record and its level 0 entry back into StoreData for the
 * screens. Every mutator reads the whole record, changes it and writes it back.
 */
package com.fendebex.sudoku

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import kotlin.math.max
import kotlin.math.min

class Store(private val context: Context) {
    private val store: SharedPreferences by lazy {
        context.getSharedPreferences("data", Context.MODE_PRIVATE)
    }

    /**
     * Takes the level 0 entry and leaves curLevel at its default of 0.
     */
    fun readStoreData(key: StoreKey): StoreData {
        val allData = readAllData(key)
        val levelData = allData.readOrDefault(0)
        return transfer(levelData, allData)
    }

    fun read(key: String): StoreAll {
        val json = store.getString(key, "")
        // A missing or blank value gives an all-zero record with an empty map. Gson can leave map
        // null when the JSON has no map field, so it is replaced before use.
        return if(json.isNullOrBlank()) StoreAll(0, 0, 0, 0, mutableMapOf(), minSec = 0) else {
            val all = Gson().fromJson(json, StoreAll::class.java)
            if(all.map == null) all.map = mutableMapOf()
            all
        }
    }

    /**
     * Returns null rather than an empty record, so readAllData can tell "never saved" apart from
     * "saved but empty".
     */
    fun readOrNull(key: String): StoreAll? {
        val json = store.getString(key, "")
        return if(json.isNullOrBlank()) null else {
            val all = Gson().fromJson(json, StoreAll::class.java)
            if(all.map == null) all.map = mutableMapOf()
            all
        }
    }

    fun pause(
        key: StoreKey,
        level: Int,
        sec: Int,
        error: Int,
        tip: Int,
        data: String
    ) {
        // Saves the progress first, then, when key.last is not null, stores this key's name under
        // that key's name for readLast.
        pause(key.storeAllKey(), level, sec, error, tip, data)
        // remember which key was played last
        key.last?.let {
            store.edit().apply {
                putString(it.name, key.name)
                apply()
            }
        }
    }

    private fun pause(
        key: String,
        level: Int,
        sec: Int,
        error: Int,
        tip: Int,
        data: String
    ) {
        val saveData = read(key)

        // Reuses an existing level entry, so its minSec survives a pause; only the progress fields
        // are overwritten.
        val levelData = saveData.map[level] ?: StoreLevel()
        levelData.let {
            it.sec = sec
            it.error = error
            it.tip = tip
            it.data = data
        }
        saveData.map[level] = levelData
        save(key, saveData)
    }

    /**
     * Counts a start only when the level has no entry yet, so resuming saved progress does not add
     * to start.
     */
    fun start(key: String, level: Int): StoreLevel {
        val saveData = read(key)
        if(saveData.map[level] == null) {
            saveData.start++
            saveData.map[level] = StoreLevel()
            save(key, saveData)
        }
        return saveData.map[level]!!
    }

    /**
     * Reads only; nothing is counted or saved.
     */
    fun startOld(key: String, level: Int): StoreLevel? {
        val saveData = read(key)
        return saveData.map[level]
    }

    /**
     * Always counts a start and replaces the level entry, which throws away that level's saved
     * progress and best time.
     */
    fun startNew(key: String, level: Int): StoreLevel {
        val saveData = read(key)
        saveData.start++
        saveData.map[level] = StoreLevel()
        save(key, saveData)
        return saveData.map[level]!!
    }

    fun restart(
        key: String
    ) {
        val saveData = read(key)
        saveData.start++
        save(key, saveData)
    }

    /**
     * Records one finish. finLevel keeps the highest level + 1 finished so far; for example,
     * finishing level 2 when finLevel is 1 makes it 3.
     */
    fun finish(
        key: String,
        level: Int,
        time: Int
    ) {
        val saveData = read(key)
        saveData.fin++
        saveData.sumSec+=time
        saveData.finLevel = max(saveData.finLevel, level+1)
        val levelData = saveData.map[level] ?: StoreLevel()
        // A minSec of 0 means no time has been recorded yet, so the first finish sets it directly.
        levelData.minSec = if(levelData.minSec != 0) min(levelData.minSec, time) else time
        saveData.map[level] = levelData
        // Times of 10 seconds or less are ignored as best times; with none left the stored best
        // is kept.
        val bestSec = saveData.map.values.map { it.minSec }.filter {it>10}.minOrNull() ?: saveData.minSec
        // Example: levels with minSec 8, 120 and 95 give bestSec 95. A stored 5 becomes 95, and a
        // stored 100 becomes 95. If every level time is 10 or less, bestSec falls back to the
        // stored value.
        saveData.minSec = if(saveData.minSec > 10) min(saveData.minSec, bestSec) else bestSec
        save(key, saveData)
    }

    fun minTime(key: StoreKey): Int {
        val allData = readAllData(key)
        // Uses the record's best when it is above 10, otherwise the smallest level best above 10,
        // otherwise 0.
        return if(allData.minSec > 10) allData.minSec else allData.map.values.map { it.minSec }.filter {it>10}.minOrNull() ?: 0
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * read right after sees the new value.
     */
    private fun save(key: String, value: StoreAll) {
        store.edit().apply {
            putString(key, Gson().toJson(value))
            apply()
        }
    }

    private fun readStoreDataOrNull(key: StoreKey): StoreData? {
        val json = store.getString(key.name, "")
        return if(json.isNullOrBlank()) null else Gson().fromJson(json, StoreData::class.java)
    }

    /**
     * Conversion happens only while no StoreAll exists. The old entry under key.name is left in
     * place, and the result is always re-read from preferences.
     */
    fun readAllData(storeKey: StoreKey): StoreAll {
        val allRead = readOrNull(storeKey.storeAllKey())
        if(allRead == null) {
            val dataRead = readStoreDataOrNull(storeKey)
            if(dataRead != null) {
                save(storeKey.storeAllKey(), transfer(dataRead))
            }
        }
        return read(storeKey.storeAllKey())
    }

    /**
     * finLevel is filled from the finish count. Saved progress, when present, becomes the level 0
     * entry.
     */
    @Deprecated("从旧版本(20231001之前)过渡时到新的StoreAll时使用")
    private fun transfer(
        data: StoreData,
    ) = StoreAll(
        start = data.start,
        fin = data.fin,
        sumSec = data.sumTime,
        finLevel = data.fin,
        map = if(data.lastData.isBlank()) mutableMapOf() else mutableMapOf(
            0 to StoreLevel(
                0,
                sec = data.lastTime,
                error = data.lastError,
                tip = data.lastTip,
                data = data.lastData,
            )
        ),
        minSec = data.minTime
    )

    /**
     * Flattens the record's totals and one level's progress into StoreData; curLevel comes only
     * from the parameter.
     */
    fun transfer(data: StoreLevel, allData: StoreAll, level: Int = 0) = StoreData(
        start = allData.start,
        fin = allData.fin,
        sumTime = allData.sumSec,

        lastTime = data.sec,
        lastError = data.error,
        lastTip = data.tip,
        lastData = data.data,
        curLevel = level,
        finLevel = allData.finLevel,
        minTime = allData.minSec,
    )

    /**
     * A stored name that does not match a StoreKey makes valueOf throw, and runCatching turns that
     * into null.
     */
    fun readLast(key: StoreKey): Pair<StoreKey, StoreData>? {
        val lastJson = store.getString(key.name, "")
        if(lastJson.isNullOrBlank()) return null
        return runCatching {
            StoreKey.valueOf(lastJson)
        }.getOrNull()?.let {
            it to readStoreData(it)
        }
    }

    /**
     * Results keep the order of the keys given, which fillItem relies on.
     */
    fun readStoreData(vararg key: StoreKey): List<StoreData> {
        return key.map {
            readStoreData(it)
        }
    }

    /**
     * Removes both the old entry and the StoreAll entry for each key, using a separate editor for
     * every removal.
     */
    fun removeStoreData(keys: Array<StoreKey>) {
        keys.forEach {
            store.edit().apply {
                remove(it.name)
                apply()
            }
        }
        keys.forEach {
            store.edit().apply {
                remove(it.storeAllKey())
                apply()
            }
        }
    }
}

/**
 * Catches every Throwable, so any unknown name yields null instead of an exception.
 */
inline fun <reified T : Enum<T>> safeValueOf(type: String): T? {
    return try {
        enumValueOf<T>(type)
    } catch (e: Throwable) {
        null
    }
}
