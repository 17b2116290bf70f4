/*
 * Lists the storage keys for each play mode and difficulty and maps each key to its display
 * strings. Each playable key points through last to the shared *_LAST key of its mode. type groups
 * keys by mode and level1 holds the difficulty, and from rebuilds a key from those two numbers.
 * Tool and training keys have no last key.
 */
package com.fendebex.sudoku

/**
 * level1 is -1 where no difficulty applies, and type is -1 only on the *_LAST keys.
 */
enum class StoreKey(val last: StoreKey?, val level1: Int, val type: Int) {
    // 保存最后玩的关卡
    CLASSIC_LAST(null, -1, -1),
    JIGSAW_LAST(null, -1, -1),
    KILLER_LAST(null, -1, -1),
    KROPKI_LAST(null, -1, -1),
    GREATER_LAST(null, -1, -1),
    CONSECUTIVE_LAST(null, -1, -1),
    ARROW_LAST(null, -1, -1),
    ODDEVEN_LAST(null, -1, -1),
    XV_LAST(null, -1, -1),
    X_LAST(null, -1, -1),

    CLASSIC_0(CLASSIC_LAST, 0, 0), // 经典
    CLASSIC_1(CLASSIC_LAST, 1, 0),
    CLASSIC_2(CLASSIC_LAST, 2, 0),
    CLASSIC_3(CLASSIC_LAST, 3, 0),

    JIGSAW_0(JIGSAW_LAST, 0, 1), // 异形
    JIGSAW_1(JIGSAW_LAST, 1, 1),
    JIGSAW_2(JIGSAW_LAST, 2, 1),
    JIGSAW_3(JIGSAW_LAST, 3, 1),

    KILLER_0(KILLER_LAST, 0, 2), // 杀手
    KILLER_1(KILLER_LAST, 1, 2),
    KILLER_2(KILLER_LAST, 2, 2),
    KILLER_3(KILLER_LAST, 3, 2),

    TOOL_4W_0(null, 0, 3), // 4小格
    TOOL_4W_1(null, 1, 3),
    TOOL_4W_2(null, 2, 3),
    TOOL_4W_3(null, 3, 3),

    TOOL_17(null, -1, 4), // 17阶
    TOOL_CUSTOM(null, -1, 5), // 自定义棋盘
    TOOL_TOP500(null, -1, 6), // top500
    TRAINING(null, -1, 7), // 训练

    KROPKI_0(KROPKI_LAST, 0, 8), // 克罗比
    KROPKI_1(KROPKI_LAST, 1, 8),
    KROPKI_2(KROPKI_LAST, 2, 8),
    KROPKI_3(KROPKI_LAST, 3, 8),

    /**
     * Greater has no level 3, so from(9, 3) finds no key.
     */
    GREATER_0(GREATER_LAST, 0, 9), // 大小
    GREATER_1(GREATER_LAST, 1, 9),
    GREATER_2(GREATER_LAST, 2, 9),

    CONSECUTIVE_0(CONSECUTIVE_LAST, 0, 10), // 连续数
    CONSECUTIVE_1(CONSECUTIVE_LAST, 1, 10),
    CONSECUTIVE_2(CONSECUTIVE_LAST, 2, 10),
    CONSECUTIVE_3(CONSECUTIVE_LAST, 3, 10),

    ARROW_0(ARROW_LAST, 0, 11), // 箭头
    ARROW_1(ARROW_LAST, 1, 11),
    ARROW_2(ARROW_LAST, 2, 11),
    ARROW_3(ARROW_LAST, 3, 11),

    ODDEVEN_0(ODDEVEN_LAST, 0, 12), // 单双
    ODDEVEN_1(ODDEVEN_LAST, 1, 12),
    ODDEVEN_2(ODDEVEN_LAST, 2, 12),
    ODDEVEN_3(ODDEVEN_LAST, 3, 12),

    XV_0(XV_LAST, 0, 13), // xv
    XV_1(XV_LAST, 1, 13),
    XV_2(XV_LAST, 2, 13),
    XV_3(XV_LAST, 3, 13),

    X_0(X_LAST, 0, 14), // x-sudoku
    X_1(X_LAST, 1, 14),
    X_2(X_LAST, 2, 14),
    X_3(X_LAST, 3, 14),
    ;

    /**
     * Prefixes the enum name; for example, KILLER_2 gives "ALL_KILLER_2".
     */
    fun storeAllKey() = String.format("ALL_%s", this.name)

    // 按名称查找枚举值，找不到时返回 null
    inline fun <reified T : Enum<T>> valueOfOrNull(name: String): T? {
        // Any failure yields null, not only an unknown name; being a member, it needs some
        // StoreKey as receiver even though it never reads it.
        return try {
            enumValueOf<T>(name)
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * The *_LAST keys and the tools without a level (-1) fall to the empty string.
     */
    fun diffStr() = when(level1) {
        0 -> R.string.level_easy
        1 -> R.string.level_medium
        2 -> R.string.level_hard
        3 -> R.string.level_expert
        else -> R.string.empty
    }

    fun titleStr() = when(type) {
        0 -> R.string.classic_full
        1 -> R.string.jigsaw_full
        2 -> R.string.killer_full
        3 -> R.string.item1_title
        4 -> R.string.item2_title_1
        5 -> R.string.custom
        6 -> R.string.item4_title
        7 -> R.string.empty // 训练没有标题
        8 -> R.string.kropki
        9 -> R.string.greater
        10 -> R.string.consecutive
        11 -> R.string.arrow
        12 -> R.string.odd_even
        13 -> R.string.xv
        14 -> R.string.x_sudoku
        else -> R.string.empty
    }

    companion object {
        /**
         * Returns the first match in declaration order and throws NoSuchElementException when none
         * exists; from(-1, -1) gives CLASSIC_LAST and from(0, 2) gives CLASSIC_2.
         */
        fun from(type: Int, level1: Int): StoreKey {
            return values().first { it.type == type && it.level1 == level1 }
        }
    }
}
