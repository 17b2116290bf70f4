/*
 * Draws a square sudoku board and turns taps into cell selection, with killer cages, diagonals,
 * variant constraints and hint, training and link overlays. All geometry is computed once, lazily,
 * from the view width at first use. cellXY comes first, and lineXY, the block outlines, regionXY
 * and the paints are derived from it, so sudoku must be assigned and the view laid out before the
 * first draw. onDraw paints in layers, each over the previous one, and reads selectedPos and
 * selectedNum, which taps update. The same drawing can be rendered into a bitmap for sharing, or
 * scaled and cropped into an icon file.
 */
package com.fendebex.sudoku

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.activity.viewModels
import androidx.compose.ui.graphics.toArgb

import com.fendebex.common.getColorFromAttr
import com.fendebex.sudoku.compose.LinkViewModel
import com.fendebex.sudoku.core.ConstraintType
import com.fendebex.sudoku.core.Even
import com.fendebex.sudoku.core.Odd
import com.fendebex.sudoku.core.Sudoku
import com.fendebex.sudoku.core.Sukaku
import com.fendebex.sudoku.core.Sum2
import com.fendebex.sudoku.core.VariantSudoku
import com.fendebex.sudoku.core.emptyHint

import sudoku.SolutionStep
import sudoku.Sudoku2

import java.io.File
import java.io.FileOutputStream

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class GridView(context: Context, attr: AttributeSet?) : View(context, attr) {
    /**
     * Must be assigned before the first draw or the first access to any lazy geometry field, since
     * those read it once and keep the result.
     */
    lateinit var sudoku: Sudoku
    /**
     * A board and solution step handed to GridView3 for each cell, drawn only when the current
     * hint is emptyHint.
     */
    var trainInfo: Pair<Sudoku2, SolutionStep>? = null
    constructor(context: Context): this(context, null)

    /**
     * Indexed by position (row * cr + col). Slot 0 is the whole cell, slots 1..cr are the
     * candidate boxes, and slot cr + 1, present only for killer puzzles, is the cage-sum corner.
     */
    private val cellXY: Array<Array<RectF>> by lazy { initCellXY(sudoku, 10f)}
    private val lineXY: Array<Array<RectF>> by lazy { initLineXY(sudoku)}
    private val blockPath: Array<Path> by lazy { initBlock(sudoku, sudoku.blocks, 0f)}
    /**
     * The 10f inset keeps the dashed cage outlines inside the cell edges, clear of the solid block
     * lines drawn on the edges with inset 0.
     */
    private val kBlockPath: Array<Path> by lazy { initBlock(sudoku, sudoku.killerBlocks, 10f)}
    private val regionXY: Array<Array<RectF>> by lazy { initRegionXY()}
    /**
     * Paint roles by index: 0 grid and block strokes, 1 cell digits, 2 candidates, 3 hint region
     * frames, 4 link arcs, 5 cage sums, 6 dashed cages, 7 fills whose colour is set just before
     * each use.
     */
    private val paint: Array<Paint> by lazy { initPaint()}
    private val activity: MainActivity by lazy { context as MainActivity }
    private val options: PlayOptions by lazy { PlayOptions(context) }
    /**
     * Theme colours in attribute order; this view uses 0 for the plain background, 2 for the
     * region highlight, 3 for the same number, 5 for the selection and hint cells, and 6 and 7 for
     * text.
     */
    private val color: Array<Int> by lazy { initColor()}
    /**
     * Obtained through the activity, so it is the same LinkViewModel instance the activity holds.
     */
    private val viewModel by activity.viewModels<LinkViewModel>()

    /**
     * -1 means nothing selected. A tap sets selectedPos and resets selectedNum. When selectedNum
     * is above 0, it takes priority over the selected cell's digit for same-number highlighting.
     */
    var selectedPos: Int = -1
    var selectedNum: Int = -1
    private var preEvent: MotionEvent? = null

    //make the layout a square, length of a side equals to width
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // initCellXY sizes cells from the width alone and lays rows out with that same size, so a
        // square view is needed for the last row to fit.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
    override fun onDraw(canvas: Canvas) {
        // Slot index of the whole-cell rectangle in cellXY.
        val cellH = 0
        //start: text
        val cr = sudoku.cr
        val hints = sudoku.validHint()
        val hintHighLight = hints.hintHighLight()

        // (top + bottom) / 2 is the baseline-to-glyph-centre offset, and it is negative.
        // Subtracting it from centerY centres the text: with top -40 and bottom 10 the offset is
        // -15, so the baseline sits 15 below the centre.
        val mCellH = paint[1].fontMetrics.let { (it.top + it.bottom) / 2 }
        val nCellH = paint[2].fontMetrics.let { (it.top + it.bottom) / 2 }
        sudoku.forEachGrid { pos, num ->
            // cell background color
            paint[7].color = getCellBgColor(selectedPos, pos, hintHighLight[pos])
            // The background goes first so the digit or candidates drawn next stay visible.
            canvas.drawRect(cellXY[pos][cellH], paint[7])

            // An empty text means the cell has no value, so its candidate marks are drawn instead.
            val (text, textColor) = showText(pos)
            if (text.isNotEmpty()) {
                paint[1].color = textColor
                canvas.drawText(text, cellXY[pos][cellH].centerX(), cellXY[pos][cellH].centerY() - mCellH, paint[1])
            } else { // potential numbers
                (1..sudoku.cr).forEach {
                    // && binds tighter than ||, so a candidate is tinted when it equals the
                    // selected cell's digit or selectedNum, and only if notes are enabled.
                    if (sudoku.readPotential(pos, it)) {
                        if ((selectedPos >= 0 && sudoku.showNum(selectedPos) == it || selectedNum == it) && options.showNote()) {
                            paint[7].color = color[3]
                            canvas.drawRect(cellXY[pos][it], paint[7])
                        }
                        // Called before the digit is drawn, so any link colour circle lies under
                        // it.
                        drawLinkNote(canvas, pos, it)
                        paint[2].color = color[7]
                        canvas.drawText(Sudoku.hex(it), cellXY[pos][it].centerX(), cellXY[pos][it].centerY() - nCellH, paint[2])
                    }
                }
                (1..sudoku.cr).forEach {
                    // These marks get the same tint, then a semi-transparent red backslash (alpha
                    // 0xC0) over the digit in the same slot.
                    if (sudoku.readNonPotential(pos, it)) {
                        if ((selectedPos >= 0 && sudoku.showNum(selectedPos) == it || selectedNum == it) && options.showNote()) {
                            paint[7].color = color[3]
                            canvas.drawRect(cellXY[pos][it], paint[7])
                        }
                        paint[2].color = color[7]
                        canvas.drawText(Sudoku.hex(it), cellXY[pos][it].centerX(), cellXY[pos][it].centerY() - nCellH, paint[2])
                        paint[2].color = Color.argb(0xC0, 0xFF, 0, 0)
                        canvas.drawText("\\", cellXY[pos][it].centerX(), cellXY[pos][it].centerY() - nCellH, paint[2])
                    }
                }
            }
        }
        // end: text

        // start: black lines
        paint[0].strokeWidth = 1f
        // Each entry holds one horizontal and one vertical line, giving cr + 1 of each. The lines
        // are 1 px wide because block outlines are drawn thicker over them later.
        lineXY.forEach {
            canvas.drawLine(it[0].left, it[0].top, it[0].right, it[0].bottom, paint[0])
            canvas.drawLine(it[1].left, it[1].top, it[1].right, it[1].bottom, paint[0])
        }
        // end: black lines

        if (sudoku.x) {
            // lineXY[0][0] is the top line, giving the left and right x; lineXY[0][1] is the left
            // line, whose bottom is the grid bottom. The two lines cross the grid corner to
            // corner.
            val tlXY = lineXY[0][0]
            val trXY = lineXY[0][1]
            canvas.drawLine(tlXY.left, tlXY.top, tlXY.right, trXY.bottom, paint[0])
            canvas.drawLine(tlXY.right, tlXY.top, tlXY.left, trXY.bottom, paint[0])
        }

        // start: blocks
        paint[0].strokeWidth = 5f
        // Drawn after the thin lines at stroke width 5, so block boundaries cover them.
        blockPath.forEach {
            canvas.drawPath(it, paint[0])
        }
        // end: blocks

        // start: killer sudoku
        if (sudoku.killer) {
            kBlockPath.forEach {
                canvas.drawPath(it, paint[6])
            }
            // The same centring offset as mCellH, measured for the cage-sum paint.
            val kDot = paint[5].fontMetrics.let { (it.top + it.bottom) / 2 }
            sudoku.forEachKillerGrid { pos, k ->
                if (k > 0) {
                    // Only cells that carry a cage sum get here. The corner is refilled with that
                    // cell's background, shifted 5 right and down, so the dashed cage line does
                    // not run through the number.
                    paint[7].color = getCellBgColor(selectedPos, pos, hintHighLight[pos])
                    val rectF = RectF(cellXY[pos][cr + 1])
                    rectF.offset(5f, 5f)
                    canvas.drawRect(rectF, paint[7])
                    // paint[5] is left-aligned, so the text starts 4 px in from the corner's left
                    // edge, nudged 2 px down.
                    canvas.drawText(k.toString(), cellXY[pos][cr + 1].left + 4, cellXY[pos][cr + 1].centerY() - kDot + 2, paint[5])
                }
            }
        }
        // end: killer sudoku

        // start: hint object
        hints.regions().forEach {
            // regionXY is laid out as blocks, rows, columns (see initRegionXY), so regionTypeIndex
            // selects one of those three and regionIndex picks within it.
            canvas.drawRect(regionXY[it.regionTypeIndex][it.regionIndex], paint[3])
        }
        // Redraws the listed candidates in the hint's colour over the grey ones drawn earlier.
        hints.hintDrawInfo().forEach { (pos, num, color) ->
            paint[2].color = color
            canvas.drawText(Sudoku.hex(num), cellXY[pos][num].centerX(), cellXY[pos][num].centerY() - nCellH, paint[2])
        }
        hints.links.forEach {
            drawArc(canvas, it.srcCell.index, it.srcValue, it.dstCell.index, it.dstValue, false)
        }

        // The training overlay only shows when no real hint applies.
        if (hints == emptyHint) {
            drawTraining(canvas, nCellH)
        }

        // end: hint object
        if (sudoku is VariantSudoku) {
            // sudoku is a mutable property, so Kotlin cannot smart-cast it after the is check and
            // the cast is written out.
            drawConstraint(canvas, sudoku as VariantSudoku)
        }
        // Drawn last so link arcs sit above every other layer.
        drawLinkLine(canvas)
    }

    /**
     * Frames the two cells held as firstPos and secondPos in red. On every call the same frames
     * are drawn again, once per candidate drawn in onDraw. It also fills candidate num of pos with
     * its assigned colour. A colour whose packed value is 0 is treated as having no colour
     * assigned.
     */
    private fun drawLinkNote(canvas: Canvas, pos: Int, num:Int) {
        if (!viewModel.valid) return
        val p = Paint()
        p.isAntiAlias = true
        p.strokeWidth = 8f
        p.style = Paint.Style.STROKE
        p.color = Color.RED
        canvas.drawRect(cellXY[viewModel.firstPos][0], p)
        canvas.drawRect(cellXY[viewModel.secondPos][0], p)

        val color = viewModel.colorInfo[pos][num]
        if (color.value != 0UL) {
            val cellF = cellXY[pos][num]
            p.isAntiAlias = true
            p.style = Paint.Style.FILL
            p.color = color.toArgb()
            // The radius is half the slot width, so the circle fills the candidate box.
            canvas.drawCircle(cellF.centerX(), cellF.centerY(), cellF.width() / 2, p)
        }
    }


    /**
     * Keys have the form srcPos:dstPos:srcNum:dstNum. For example, "10:20:3:5" draws an arc from
     * candidate 3 of cell 10 to candidate 5 of cell 20. A value of "Weak" gives a dashed arc; any
     * other value gives a solid one.
     */
    private fun drawLinkLine(canvas: Canvas) {
        if (!viewModel.valid) return
        viewModel.linkInfo.forEach { (key, value) ->
            val ss = key.split(":")
            // Entries whose destination number is not above 0 are skipped, since slot 0 is the
            // whole cell, not a candidate box.
            if (ss[3].toInt() > 0) {
                val dot = value == "Weak"
                drawArc(canvas, ss[0].toInt(), ss[2].toInt(), ss[1].toInt(), ss[3].toInt(), dot)
            }
        }
    }

    /**
     * Sum2, Odd and Even have their own drawers. Every other constraint relates cell[0] and
     * cell[1], and its marker is centred on the midpoint of their centres, which is the shared
     * edge when the cells are adjacent.
     */
    private fun drawConstraint(canvas: Canvas, variant: VariantSudoku) {
        variant.allConstraint().forEach { c ->
            when (c) {
                is Sum2 -> drawArrow(c, canvas)
                is Odd -> drawOdd(c, canvas)
                is Even -> drawEven(c, canvas)
                else -> {
                    val cellA = cellXY[c.cell[0]][0]
                    val cellB = cellXY[c.cell[1]][0]
                    val middleX = (cellA.centerX() + cellB.centerX()) / 2
                    val middleY = (cellA.centerY() + cellB.centerY()) / 2
                    when (c.type) {
                        ConstraintType.WhiteDot -> {
                            // Dots have a radius of one fifteenth of a cell width. The white dot
                            // is filled white, then outlined black so it shows on light
                            // backgrounds.
                            val r = cellXY[0][0].width() / 15
                            val p = Paint()
                            p.style = Paint.Style.FILL
                            p.color = Color.WHITE
                            canvas.drawCircle(middleX, middleY, r, p)
                            p.style = Paint.Style.STROKE
                            p.color = Color.BLACK
                            canvas.drawCircle(middleX, middleY, r, p)
                        }
                        ConstraintType.BlackDot -> {
                            val r = cellXY[0][0].width() / 15
                            val p = Paint()
                            p.style = Paint.Style.FILL
                            p.color = Color.BLACK
                            canvas.drawCircle(middleX, middleY, r, p)
                        }
                        ConstraintType.Greater -> {
                            // Greater and Less share one drawer, which flips the chevron by type.
                            drawGreaterThan(canvas, cellA, cellB, c.type)
                        }
                        ConstraintType.Less -> {
                            drawGreaterThan(canvas, cellA, cellB, c.type)
                        }
                        ConstraintType.X, ConstraintType.V -> {
                            drawXV(canvas, cellA, cellB, c.type)
                        }
                        ConstraintType.CONSECUTIVE -> {
                            drawConsecutive(canvas, cellA, cellB)
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Circles the target cell, then draws a polyline that starts on that circle's edge and runs
     * through the centres of cell[0] to cell[size - 2]. It ends with an arrowhead on the last
     * cell. With a single cell, the loop does nothing and the arrow runs straight from the circle
     * edge to it.
     */
    private fun drawArrow(c: Sum2, canvas: Canvas) {
        val circleXY = cellXY[c.target][0].let { PointF(it.centerX(), it.centerY()) }
        // The circle radius is half a cell width less 10, which keeps it inside the cell.
        val r = cellXY[0][0].width() / 2 - 10
        val cP = Paint()
        cP.style = Paint.Style.STROKE
        cP.strokeWidth = 3f
        cP.color = Color.GRAY
        canvas.drawCircle(circleXY.x, circleXY.y, r, cP)

        val firstXy = cellXY[c.cell[0]][0].let { PointF(it.centerX(), it.centerY()) }
        var end = calStart(circleXY, firstXy, r)
        (0 until c.cell.size - 1).forEach {
            val cellCenter = cellXY[c.cell[it]][0].let { PointF(it.centerX(), it.centerY()) }
            canvas.drawLine(end.x, end.y, cellCenter.x, cellCenter.y, cP)
            end = cellCenter
        }
        val lastXY = cellXY[c.cell[c.cell.size - 1]][0].let { PointF(it.centerX(), it.centerY()) }
        drawArrow(canvas, end, lastXY, cP)
    }

    /**
     * Returns the point at distance r from start in the direction of end. For example, start
     * (0,0), end (10,0) and r 5 give an angle of 0 and the point (5,0).
     */
    private fun calStart(start: PointF, end: PointF, r: Float): PointF {
        val angle: Float = (calAngle(start, end) * Math.PI / 180f).toFloat()
        return PointF(start.x + cos(angle) * r, start.y + sin(angle) * r)
    }

    /**
     * Odd cells are marked with a grey circle and Even cells with a grey square, both with the
     * half-size used by drawArrow.
     */
    private fun drawOdd(c: Odd, canvas: Canvas) {
        // draw circles
        val r = cellXY[0][0].width() / 2 - 10
        c.cell.forEach {
            val center = cellXY[it][0].let { PointF(it.centerX(), it.centerY()) }
            val cP = Paint()
            cP.style = Paint.Style.STROKE
            cP.strokeWidth = 3f
            cP.color = Color.GRAY
            canvas.drawCircle(center.x, center.y, r, cP)
        }
    }

    private fun drawEven(c: Even, canvas: Canvas) {
        // draw rectangle
        val r = cellXY[0][0].width() / 2 - 10
        c.cell.forEach {
            val center = cellXY[it][0].let { PointF(it.centerX(), it.centerY()) }
            val cP = Paint()
            cP.style = Paint.Style.STROKE
            cP.strokeWidth = 3f
            cP.color = Color.GRAY
            canvas.drawRect(RectF(center.x - r, center.y - r, center.x + r, center.y + r), cP)
        }
    }

    /**
     * The canvas is rotated so +x points from end back toward start. The chevron arms at (10, ±10)
     * therefore trail behind a tip placed exactly on end. save and restore undo the translate and
     * rotate.
     */
    private fun drawArrow(canvas: Canvas, start: PointF, end: PointF, p: Paint) {
        canvas.drawLine(start.x, start.y, end.x, end.y, p)
        canvas.save()
        canvas.translate(end.x, end.y)
        canvas.rotate(calAngle(end.x, end.y, start.x, start.y))
        val arrow = Path()
        arrow.moveTo(10f, -10f)
        arrow.lineTo(0f, 0f)
        arrow.lineTo(10f, 10f)
        canvas.drawPath(arrow, p)
        canvas.restore()
    }

    /**
     * Draws a black bar across the shared edge, 10 * len long and 2 * len thick, which is half a
     * cell by a tenth. A vertical pair gets a horizontal bar and a horizontal pair a vertical one.
     * Pairs where A is not above or left of B draw nothing.
     */
    private fun drawConsecutive(canvas: Canvas, cellA:RectF, cellB: RectF) {
        val len = cellA.width() / 20
        val xx = (cellA.centerX() + cellB.centerX()) / 2
        val yy = (cellA.centerY() + cellB.centerY()) / 2
        val p = Paint()
        p.style = Paint.Style.FILL
        p.color = Color.BLACK
        if (cellA.centerX() == cellB.centerX() && cellA.centerY() < cellB.centerY()) {
            // cellA at top, cellB at bottom
            canvas.drawRect(xx - 5 * len, yy - len, xx + 5 * len, yy + len, p)
        } else if (cellA.centerX() < cellB.centerX() && cellA.centerY() == cellB.centerY()) {
            // A left, B right
            canvas.drawRect(xx - len, yy - 5 * len, xx + len, yy + 5 * len, p)
        }
    }

    /**
     * Draws a 1.5 px white line along the shared edge, hiding the grid line there, then a black
     * chevron. For Greater (flag 1) the apex points toward B, like a > sign; for Less it points
     * toward A. As with drawConsecutive, only A-above-B or A-left-of-B pairs are drawn.
     */
    private fun drawGreaterThan(canvas: Canvas, cellA:RectF, cellB: RectF, type: ConstraintType) {
        val len = cellA.width() / 15
        val xx = (cellA.centerX() + cellB.centerX()) / 2
        val yy = (cellA.centerY() + cellB.centerY()) / 2
        val p = Paint()
        p.style = Paint.Style.STROKE
        p.strokeWidth = 1.5f
        if (cellA.centerX() == cellB.centerX() && cellA.centerY() < cellB.centerY()) {
            // cellA at top, cellB at bottom
            val flag = if (type == ConstraintType.Greater) 1 else -1
            p.color = Color.WHITE
            canvas.drawLine(xx - 2 * len, yy, xx + 2 * len, yy, p)
            val triangle = Path()
            triangle.moveTo(xx - 2 * len, yy - flag*len)
            triangle.lineTo(xx, yy + flag*len)
            triangle.lineTo(xx + 2 * len, yy - flag*len)
            p.color = Color.BLACK
            canvas.drawPath(triangle, p)
        } else if (cellA.centerX() < cellB.centerX() && cellA.centerY() == cellB.centerY()) {
            // A left, B right
            val flag = if (type == ConstraintType.Greater) 1 else -1
            p.color = Color.WHITE
            canvas.drawLine(xx, yy - 2 * len, xx, yy + 2 * len, p)
            val triangle = Path()
            triangle.moveTo(xx - flag*len, yy - 2 * len)
            triangle.lineTo(xx + flag*len, yy)
            triangle.lineTo(xx - flag*len, yy + 2 * len)
            p.color = Color.BLACK
            canvas.drawPath(triangle, p)
        }
    }

    private fun drawXV(canvas: Canvas, cellA: RectF, cellB:RectF, type: ConstraintType) {
        val xx = (cellA.centerX() + cellB.centerX()) / 2
        val yy = (cellA.centerY() + cellB.centerY()) / 2
        val p = Paint()
        p.textSize = cellA.width() / 3.5f
        p.textAlign = Paint.Align.CENTER
        p.strokeWidth = 1.5f
        val fontMetrics = p.fontMetrics
        // Turns the centre yy into a baseline that centres the glyph box. With top -30 and bottom
        // 10, the baseline is yy + 20 - 10 = yy + 10. A new Paint draws in black.
        val nTextMiddle = yy + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom
        canvas.drawText(if (type == ConstraintType.X) "X" else "V", xx, nTextMiddle, p)
    }

    /**
     * Hands each cell of a fixed 9x9 board to GridView3, with the shared cell geometry, the
     * candidate paint and the candidate centring offset.
     */
    private fun drawTraining(canvas: Canvas, cellH:Float) {
        trainInfo?.let {
            val view = GridView3()
            (0..<9).forEach { row ->
                (0..<9).forEach { col ->
                    view.draw(canvas, it.first, row * 9 + col, it.second, cellXY, cellH, paint[2])
                }
            }
        }
    }
    /**
     * The arc bows to the left of the travel direction. Its height (radius) grows with the
     * Chebyshev cell distance on a 9-wide grid, with a minimum of 1. Cells 0 and 40 are 4 apart,
     * so the height is 4 * cellHeight / 24. The canvas is moved to the start, rotated to face the
     * end, and raised by half the height, so the oval's midline is the chord.
     */
    private fun drawArc(canvas: Canvas, srcPos: Int, srcNum: Int, dstPos: Int, dstNum: Int, dot: Boolean) {
        val (start, end) = arcXY(srcPos, srcNum, dstPos, dstNum)
        val startX = start.x
        val startY = start.y
        val endX = end.x
        val endY = end.y
        val cellDistance = max(1, max(abs(srcPos / 9 - dstPos / 9), abs(srcPos % 9 - dstPos % 9)))
        val radius = cellDistance * cellXY[0][0].height() / 24f
        val diameter = sqrt(abs(startX - endX).pow(2) + abs(startY - endY).pow(2))
        canvas.save()
        canvas.translate(startX, startY)
        canvas.rotate(calAngle(startX, startY, endX, endY))
        canvas.translate(0f, -radius / 2)
        val oval = RectF(0f, 0f, diameter, radius)
        if (dot) {
            // paint[4] is shared, so its path effect is set on every call; otherwise a dashed arc
            // would make the next solid arc dashed too.
            paint[4].pathEffect = DashPathEffect(floatArrayOf(15f, 5f), 0f)
        } else {
            paint[4].pathEffect = null
        }

        // Android angles run clockwise from 3 o'clock. Starting at -180 and sweeping 180 traces
        // the top half of the oval, from start (x 0) to end (x diameter).
        canvas.drawArc(oval, -180f, 180f, false, paint[4])
        val arrow = Path()
        // The arrowhead tip is at (diameter, radius / 2), which is the end point in this shifted
        // frame.
        arrow.moveTo(diameter - 10f, radius / 2 - 10f)
        arrow.lineTo(diameter, radius / 2)
        arrow.lineTo(diameter - 10f, radius / 2 + 10f)
        canvas.drawPath(arrow, paint[4])
        canvas.restore()
    }

    /**
     * Each endpoint moves a quarter slot width toward the other along every axis where they
     * differ, so arcs leave from the box edge rather than the digit centre. With unit 5, sx 100
     * and ex 200, the ends become 105 and 195.
     */
    private fun arcXY(srcPos: Int, srcNum: Int, dstPos: Int, dstNum: Int): Pair<PointF, PointF> {
        val unit = cellXY[srcPos][srcNum].width() / 4
        val sx = cellXY[srcPos][srcNum].centerX()
        val sy = cellXY[srcPos][srcNum].centerY()
        val ex = cellXY[dstPos][dstNum].centerX()
        val ey = cellXY[dstPos][dstNum].centerY()
        val offsetX = if (ex > sx) unit
        else if (ex < sx) -unit
        else 0f
        val offsetY = if (ey > sy) unit
        else if (ey < sy) -unit
        else 0f
        return Pair(PointF(sx + offsetX, sy + offsetY), PointF(ex - offsetX, ey - offsetY))
    }

    private fun calAngle(pS: PointF, pE: PointF): Float {
        return calAngle(pS.x, pS.y, pE.x, pE.y)
    }

    /**
     * Screen y points down, so positive degrees turn clockwise, matching canvas.rotate. The result
     * lies in (-180, 180].
     */
    private fun calAngle(sx: Float, sy: Float, ex: Float, ey: Float): Float {
        // atan2(y,x)-->(-pi,pi) y above origin, atan(y/x)-->(-pi/2,pi/2)
        val radian = atan2(ey - sy, ex - sx)
        return (radian * 180 / Math.PI).toFloat()
    }

    /**
     * The colour is chosen by first match: a link colour for the cell, then selection or hint type
     * 2, then type 1, then type 0 or the selected cell's region, then the same number, then the
     * default.
     */
    private fun getCellBgColor(selectPos: Int, pos: Int, hintType: Int?): Int {
        return if (viewModel.valid && viewModel.colorInfo[pos][0].value != 0UL) {
            viewModel.colorInfo[pos][0].toArgb()
        } else if (pos == selectPos || (hintType != null && hintType == 2)) {
             color[5]
        } else if (hintType != null && hintType == 1) {
            color[5]
        } else if (hintType != null && hintType == 0 || highLightRegion(selectPos, pos)) {
            color[2]
        } else if (highLightSameNum(selectPos, pos)) {
            color[3]
        } else {
            color[0]
        }
    }

    private fun highLightRegion(selectPos: Int, pos: Int) : Boolean {
        // No region highlight when nothing is selected or the option is off.
        return if (selectPos == -1 || !options.showRegion()) false
        else sudoku.sameRegion(selectPos, pos)
    }

    /**
     * selectedNum, when above 0, stands in for the selected cell's digit. Empty texts never match,
     * so empty cells are not highlighted as sharing a number.
     */
    private fun highLightSameNum(selectPos: Int, pos: Int): Boolean {
        if (selectedNum <= 0 && selectPos == -1) return false
        if (!options.showSame()) return false
        val (sText, _) = if (selectedNum > 0) Pair(Sudoku.hex(selectedNum), 0) else showText(selectPos)
        val (pText, _) = showText(pos)
        return sText.isNotEmpty() && sText == pText
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when(event.action) {
            // Returning true on DOWN is what makes the view receive the matching UP.
            MotionEvent.ACTION_DOWN-> {
                // A copy of the down event is kept (the framework reuses the original) so a tap
                // counts only if down and up land in the same cell.
                preEvent = MotionEvent.obtain(event)
                return true
            }
            MotionEvent.ACTION_UP-> {
                if (preEvent == null) return true
                val preX = preEvent!!.x
                val preY = preEvent!!.y
                val x = event.x
                val y = event.y

                var pos = -1
                // return@forEachIndexed only ends this lambda call, not the loop. RectF.contains
                // excludes the right and bottom edges, so two adjacent cells can never both match.
                cellXY.forEachIndexed { index, rectFS ->
                    if (rectFS[0].contains(preX, preY) && rectFS[0].contains(x, y)){
                        pos = index
                        return@forEachIndexed
                    }
                }

                // A tap that starts or ends outside a single cell, and every other action, falls
                // through to the default handling.
                if (pos >= 0) {
                    activity.posChange(pos)
                    viewModel.onPosChange(pos)
                    selectedPos = pos
                    selectedNum = -1
                    // The activity and view model are told first. The fields are then updated and
                    // a redraw is requested, so the next onDraw uses the new selection.
                    invalidate()
                    return true
                }
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Lays out cr x cr cells of width (width - 20) / cr with a 10 px margin. cellCnt gives the
     * candidate columns per cell; a size missing from it gets 1. Each cell has cr + 1 slots, plus
     * one more for killer puzzles.
     */
    internal fun initCellXY(sudoku: Sudoku, blockDistance: Float): Array<Array<RectF>> {
        val cellCnt = mapOf(4 to 2, 6 to 3, 8 to 4, 9 to 3, 10 to 3, 12 to 4, 16 to 4)
        val cr = sudoku.cr
        val length = cr * cr
        val viewWidth: Float = this.width.toFloat()
        val cellW : Float = (viewWidth - 10f * 2) / cr
        val rectF : Array<Array<RectF>> = Array(length) { Array(cr+1+if (sudoku.killer)1 else 0) {RectF()} }
        for (i in 0 until cr) {
            for (j in 0 until cr) {
                val pos = i * cr + j
                rectF[pos][0].left = j * cellW + 10f
                rectF[pos][0].right = rectF[pos][0].left + cellW
                rectF[pos][0].top = i * cellW + 10f
                rectF[pos][0].bottom = rectF[pos][0].top + cellW

                // Candidate k goes to column (k - 1) % columns and row (k - 1) / columns. With 9
                // candidates, k = 5 is the middle box.
                val columns = cellCnt[cr] ?: 1
                if (sudoku.killer) {
                    // In killer mode, a quarter of the cell less blockDistance is kept free at the
                    // top and left for the cage sum. The candidate grid fills the other three
                    // quarters.
                    val cM = cellW - blockDistance
                    val margin = cM / 4
                    val numW = 3 * cM / 4
                    val numBoardW = numW / columns
                    val numBoardH = numBoardW * cr / columns
                    val adjusted = (numW - numBoardH) / 2
                    for (k in 1..cr) {
                        rectF[pos][k].left = rectF[pos][0].left + margin + (k-1) % columns * numBoardW
                        rectF[pos][k].right = rectF[pos][k].left + numBoardW
                        rectF[pos][k].top = rectF[pos][0].top + margin + (k-1) / columns * numBoardW + adjusted
                        rectF[pos][k].bottom = rectF[pos][k].top + numBoardW
                    }
                    // last float area for killer number
                    rectF[pos][cr + 1].left = rectF[pos][0].left
                    rectF[pos][cr + 1].right = rectF[pos][0].left + margin
                    rectF[pos][cr + 1].top = rectF[pos][0].top
                    rectF[pos][cr + 1].bottom = rectF[pos][0].top + margin
                } else {
                    // Boxes are square. numH is the candidate grid height, and adjusted centres it
                    // vertically. For cr 9, the 3x3 grid fills the cell (adjusted 0); for cr 6,
                    // two rows take two thirds of it, so adjusted is cellW / 6.
                    val numW = cellW / columns
                    val numH = numW * cr / columns
                    val adjusted = (cellW - numH) / 2
                    for (k in 1..cr) {
                        rectF[pos][k].left = rectF[pos][0].left + (k-1) % columns * numW
                        rectF[pos][k].right = rectF[pos][k].left + numW
                        rectF[pos][k].top = rectF[pos][0].top + ((k-1) / columns) * numW + adjusted
                        rectF[pos][k].bottom = rectF[pos][k].top + numW
                    }
                }
            }
        }
        return rectF
    }

    // create regionXY, 3*9 array for blocks,rows and cols
    internal fun initRegionXY(): Array<Array<RectF>> {
        // Reads lineXY up to index 9, so this layout assumes a 9x9 grid. The lines have zero
        // width, so centerX and centerY are just their coordinates.
        val rectF : Array<Array<RectF>> = Array(3) { Array(9) {RectF()} }
        // block
        (0..8).forEach{ k ->
            val i = k % 3
            val j = k / 3
            rectF[0][k].left = lineXY[i * 3][1].centerX()
            rectF[0][k].top = lineXY[j * 3][0].centerY()
            rectF[0][k].right = lineXY[(i + 1) * 3][1].centerX()
            rectF[0][k].bottom = lineXY[(j + 1) * 3][0].centerY()
        }
        // rows
        (0..8).forEach { i ->
            rectF[1][i].left = lineXY[0][1].centerX()
            rectF[1][i].top = lineXY[i][0].centerY()
            rectF[1][i].right = lineXY[9][1].centerX()
            rectF[1][i].bottom = lineXY[i + 1][0].centerY()
        }
        // cols
        (0..8).forEach { j ->
            rectF[2][j].left = lineXY[j][1].centerX()
            rectF[2][j].right = lineXY[j + 1][1].centerX()
            rectF[2][j].top = lineXY[0][0].centerY()
            rectF[2][j].bottom = lineXY[9][0].centerY()
        }
        return rectF
    }

    // create lineXY, a (cr+1)X2 array, [x][0]-->horizontal, [x][1]-->vertical
    internal fun initLineXY(sudoku: Sudoku): Array<Array<RectF>> {
        // Line i runs along the top of row i (or column i). There is no row cr, so the last line
        // takes the bottom or right edge of the last row or column. Each RectF is a zero-thickness
        // segment.
        val cr = sudoku.cr
        val rectF : Array<Array<RectF>> = Array(cr+1) { Array(2) { RectF() } }
        for (i in 0..cr) {
            // horizontal lines, draw from left to right
            rectF[i][0].left = cellXY[0][0].left
            rectF[i][0].right = cellXY[cr - 1][0].right
            rectF[i][0].top = if (i == cr) cellXY[(i-1)*cr][0].bottom else cellXY[i * cr][0].top
            rectF[i][0].bottom = rectF[i][0].top
            // vertical lines, draw from top to bottom
            rectF[i][1].top = cellXY[0][0].top
            rectF[i][1].bottom = cellXY[cr * cr - 1][0].bottom
            rectF[i][1].left = if (i == cr) cellXY[i-1][0].right else cellXY[i][0].left
            rectF[i][1].right = rectF[i][1].left
        }
        return rectF
    }

    // create block boundary for drawing, distance inward from edge
    internal fun initBlock(sudoku: Sudoku, block: Sudoku.Blocks, distance: Float): Array<Path> {
        // Traces each block's boundary as a closed path, walking cell to cell with the block on
        // the walker's right. Blocks with no squares are left as empty paths.
        val cr = sudoku.cr
        val blocks = Array(block.nrBlocks){ Path() }
        val cellWidth: Float = cellXY[0][0].width()
        val gridLeft: Float = cellXY[0][0].left
        repeat(block.nrBlocks) {b ->
            if (block.nrSquares[b] != 0) {
                // The start is the first of the block's first cr cells whose left neighbour in the
                // same row is outside the block, so the walk begins on a left edge heading up.
                block.blocks[b].take(cr).first { (it % cr != 0 && block.whichBlock[it-1] == b).not() }.let { startBlockXy ->
                    val (startCol, startRow) = Pair(startBlockXy % cr, startBlockXy / cr)
                    var (col, row) = Pair(startCol, startRow)
                    // The heading in (col, row) is (-dCol, dRow), so (0, -1) means up the screen.
                    var (dCol, dRow) = Pair(0, -1)
                    var step = 0
                    do {
                        // Each cell is bounds-checked against the grid before whichBlock is read.
                        val aheadLeftInBlock = ( (col-dCol+dRow) in 0..<cr && (row+dRow+dCol) in 0..<cr &&
                                block.whichBlock[(row + dRow + dCol) * cr + (col - dCol + dRow)] == b )
                        // Checks the cell straight ahead and the one diagonally ahead on the outer
                        // side; both are looked up in whichBlock.
                        val aheadInBlock = ( (col-dCol) in 0..<cr && (row+dRow) in 0..<cr &&
                                block.whichBlock[(row + dRow) * cr + (col - dCol)] == b )
                        val num = (if (aheadLeftInBlock) 1 else 0) + if (aheadInBlock) 1 else 0
                        when(num) {
                            // When neither cell is in the block, the walker stays in place and
                            // rotates its heading around the outer corner.
                            0-> // left turn
                                dRow = (-dCol).also { dCol = dRow }
                            // When exactly one of them is in the block, the walker steps straight
                            // ahead.
                            1-> {
                                col -= dCol
                                row += dRow
                            }
                            // When both are in the block, the walker moves diagonally into the
                            // outer cell and rotates the other way, around an inner corner.
                            2-> {
                                col += dRow - dCol
                                row += dCol + dRow
                                dRow = dCol.also { dCol = -dRow }
                            }
                        }
                        // These are the grid-corner coordinates, in cell units, of the vertex just
                        // reached. Heading up gives (col, row + 1), the current cell's bottom-left
                        // corner; heading right gives (col, row), its top-left.
                        val mCol = (col * 2 + 1 + dCol + dRow) / 2 // middle col
                        val mRow = (row * 2 + 1 - dRow + dCol) / 2 // middle row
                        // The base point is pulled inward by distance, perpendicular to the
                        // heading; the extra offsets below also pull it along the heading at
                        // turns, so the inset outline stays closed at corners. Row uses gridLeft
                        // as well, so top and left margins are assumed equal.
                        val point = PointF(mCol * cellWidth + gridLeft - dRow * distance, mRow * cellWidth + gridLeft - dCol * distance)
                        when (num) {
                            0 -> point.offset(-dCol * distance, dRow * distance)
                            2 -> point.offset(dCol * distance, -dRow * distance)
                        }
                        if (step == 0) blocks[b].moveTo(point.x, point.y) else blocks[b].lineTo(point.x, point.y)
                        step ++
                    } while ( !(col == startCol && row == startRow && dCol == 0 && dRow == -1) )
                    blocks[b].close()
                } //first
            }
        } //repeat
        return blocks
    }

    // create paint class
    internal fun initPaint(): Array<Paint> {
        // Text sizes come from cellXY, so digits are 4/5 of a cell width. Candidate and cage-sum
        // text match one candidate box, and arc strokes are 1/48 of a cell height.
        val ps = Array(8) {Paint()}
        ps[0].isAntiAlias = true
        ps[0].color = Color.BLACK
        ps[0].style = Paint.Style.STROKE

        ps[1].isAntiAlias = true
        ps[1].color = Color.BLACK
        ps[1].textSize = (cellXY[0][0].right - cellXY[0][0].left) * 4 / 5
        ps[1].style = Paint.Style.FILL
        ps[1].textAlign = Paint.Align.CENTER

        ps[2].isAntiAlias = true
        ps[2].color = Color.GRAY
        ps[2].textSize = cellXY[0][1].right - cellXY[0][1].left
        ps[2].style = Paint.Style.FILL
        ps[2].textAlign = Paint.Align.CENTER

        ps[3].isAntiAlias = true
        ps[3].style = Paint.Style.STROKE
        ps[3].strokeWidth = 5f
        ps[3].color  = Color.RED

        ps[4].isAntiAlias = true
        ps[4].color = Color.RED
        ps[4].style = Paint.Style.STROKE
        ps[4].strokeWidth = cellXY[0][0].height() / 48f

        ps[5].isAntiAlias = true
        ps[5].color = Color.BLACK
        ps[5].textSize = cellXY[0][1].right - cellXY[0][1].left
        ps[5].style = Paint.Style.FILL
        ps[5].textAlign = Paint.Align.LEFT

        ps[6].isAntiAlias = true
        ps[6].color = Color.BLACK
        ps[6].style = Paint.Style.STROKE
        ps[6].strokeWidth = 3f
        ps[6].pathEffect = DashPathEffect(floatArrayOf(4f, 4f), 0f)

        // no text background color
        ps[7].isAntiAlias = true
        ps[7].style = Paint.Style.FILL
        return ps
    }

    // create color array
    internal fun initColor(): Array<Int> {
        // Nine colours, in attribute order, indexed by the color array.
        val ctx = this.context
        return arrayOf(
            ctx.getColorFromAttr(R.attr.colorT0),
            ctx.getColorFromAttr(R.attr.colorT1),
            ctx.getColorFromAttr(R.attr.colorT2),
            ctx.getColorFromAttr(R.attr.colorT3),
            ctx.getColorFromAttr(R.attr.colorT4),
            ctx.getColorFromAttr(R.attr.colorT5),
            ctx.getColorFromAttr(R.attr.colorT6),
            ctx.getColorFromAttr(R.attr.colorT7),
            ctx.getColorFromAttr(R.attr.colorT8)
        )
    }

    /**
     * Renders the view at its current size. The view must be laid out, since Bitmap.createBitmap
     * rejects a zero width or height.
     */
    fun drawShareBitmap(): Bitmap {
        val finalBitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val finalCanvas = Canvas(finalBitmap)
        this.draw(finalCanvas)
        return finalBitmap
    }

    /**
     * Renders the whole board scaled so the centre block, inset by 4, is 512 px wide, then crops
     * to that block. It writes the crop as icon.png in the app's files directory. Any failure is
     * printed and no file is written.
     */
    fun drawIcon() {

        println("start drawIcon")
        // The centre block of the grid sets the icon bounds; a copy is inset by 4 to drop the
        // thick block lines.
        val rectF = RectF(regionXY[0][4])
        rectF.left += 4
        rectF.top += 4
        rectF.right -= 4
        rectF.bottom -= 4

        // ratio is the inset block width over 512. For example, a 300 px block gives about 0.586,
        // so the scale factor 1 / ratio is about 1.71.
        val ratio = rectF.width() / 512

        val singleBitmap: Bitmap = Bitmap.createBitmap((width / ratio).toInt(), (height / ratio).toInt(), Bitmap.Config.ARGB_8888)
        val singleCanvas = Canvas(singleBitmap)
        singleCanvas.scale(1/ratio, 1/ratio)
        this.draw(singleCanvas)
        singleCanvas.save()
        singleCanvas.restore()

        val file = File(context.filesDir, "icon.png")
        try {
            val rectF2 = RectF(rectF)
            // The crop rectangle is scaled the same way, then rounded outward to whole pixels for
            // createBitmap.
            rectF2.top /= ratio
            rectF2.left /= ratio
            rectF2.right /= ratio
            rectF2.bottom /= ratio
            val newRect = android.graphics.Rect()
            rectF2.roundOut(newRect)
            val resultBitmap = Bitmap.createBitmap(singleBitmap, newRect.left, newRect.top, newRect.width(), newRect.height())

            val fos = FileOutputStream(file)
            // PNG is lossless, so the quality argument 50 has no effect here.
            resultBitmap.compress(Bitmap.CompressFormat.PNG, 50, fos)
            fos.flush()
            fos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        println("end drawIcon")
    }

    /**
     * Returns the cell's value as Sudoku.hex text with its colour, or an empty string and 0 when
     * showNum is not above 0.
     */
    private fun showText(pos: Int): Pair<String, Int> {
        sudoku.showNum(pos).let { n ->
            return if (n > 0) Pair(Sudoku.hex(n), cellTextColor(pos)) else Pair("", 0)
        }
    }

    private fun cellTextColor(pos: Int): Int {
        // Wrong values are shown in red only when auto-error is on. With it off, they get color[6]
        // like right values, so errors stay hidden. Cells that are neither right nor wrong use
        // color[7], the same colour as candidates.
        return if (sudoku.userWrong(pos) && options.autoError()) {
            Color.RED
        } else if (sudoku.userRight(pos) || (sudoku.userWrong(pos) && options.autoError().not())) {
            color[6]
        } else {
            color[7]
        }
    }
    /**
     * Builds a Sukaku(3, 3) and loads it with a fixed 81-entry layout.
     */
    private fun gen(): Sudoku {
        val sudoku = Sukaku(3, 3)
        val init = intArrayOf(
            4, 1, 7, 0, 0, 0, 0, 0, 0,
            5, 2, 8, 0, 0, 0, 0, 0, 0,
            6, 3, 9, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 1, 2, 3, 0, 0, 0,
            0, 0, 0, 4, 3, 6, 0, 0, 0,
            0, 0, 0, 7, 8, 9, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 1, 4, 4,
            0, 0, 0, 0, 0, 0, 2, 5, 8,
            0, 0, 0, 0, 0, 0, 3, 6, 9
        )
        sudoku.init(init)
        return sudoku
    }
}
