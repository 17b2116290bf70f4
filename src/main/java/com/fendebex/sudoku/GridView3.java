/*
 * Colors the candidates of one Sudoku cell by the role each plays in a solving step, then draws
 * the step's chains as arrows between candidate centers. setChainInStep must run first: it stores
 * chainIndex and the ALS indices of that chain, and draw reads both for every cell. draw paints a
 * circle and digit per candidate, collects chain nodes and deletions as obstacle points, and
 * passes each shown chain to drawChain. drawChain walks consecutive nodes and calls drawArrow per
 * link, which bends a link around obstacles or when it is short, and adds a filled head when there
 * is room.
 */
package com.fendebex.sudoku;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.fendebex.sudoku.core.Sudoku;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import sudoku.Candidate;
import sudoku.Chain;
import sudoku.Options;
import sudoku.SolutionStep;
import sudoku.Sudoku2;

public class GridView3 {

    /**
     * Selected chain in the current step; -1 shows every chain, except for kraken fish, where it
     * shows none.
     */
    int chainIndex = -1;
    /**
     * ALS indices that occur as ALS nodes in the selected chain; empty when chainIndex is -1.
     */
    List<Integer> alsToShow = new ArrayList<>();

    public void setChainInStep(int chainIndex, SolutionStep step) {
        // A null step forces -1, so the range check below short-circuits before touching step. For
        // kraken fish the index is shifted down by one, so 0 becomes -1 and 2 becomes 1.
        if (step == null) chainIndex = -1;
        else if (step.getType().isKrakenFish() && chainIndex > -1) chainIndex = chainIndex - 1;
        // Out-of-range indices fall back to -1: chainIndex 3 with two chains becomes -1.
        if (chainIndex >= 0 && chainIndex > step.getChainAnz() - 1) chainIndex = -1;
        this.chainIndex = chainIndex;
        alsToShow.clear();
        // Clearing before this return leaves no ALS from an earlier chain marked when no chain is
        // chosen.
        if (chainIndex == -1) return;
        Chain chain = step.getChains().get(chainIndex);
        // Only positions start..end hold this chain's nodes.
        for (int i = chain.getStart(); i <= chain.getEnd(); i++) {
            // node type 2: ALS node
            if (chain.getNodeType(i) == 2)
                alsToShow.add(Chain.getSAlsIndex(chain.getChain()[i]));
        }
    }


    /**
     * Paints only candidates still present in cell index. With a step, colors follow a fixed
     * precedence in which each later test overrides the earlier ones: cannibalistic beats
     * deletion, which beats coloring, endo fins, fins, chain nodes, ALS and plain hint cells. Each
     * call also draws all shown chains again on top.
     */
    public void draw(Canvas canvas, Sudoku2 sudoku, int index, SolutionStep step, RectF[][] cellRect, float textOffset, Paint mPaint) {

        for (int value = 1; value <= 9; value++) {
            if (!sudoku.isCandidate(index, value, false)) continue;
            Color backColor = null;
            // Default text color with no background, used unchanged when step is null.
            Color textColor = Options.getInstance().getCandidateColor();
            if (step != null) {

                if (step.getIndices().contains(index) && step.getValues().contains(value)) {
                    backColor = Options.getInstance().getHintCandidateBackColor();
                    textColor = Options.getInstance().getHintCandidateColor();
                }
                //check subset type pattern
                int alsIdx = step.getAlsIndex(index, chainIndex);
                // An ALS candidate is colored when no chain is selected (not for kraken fish) or
                // when its ALS is in the selected chain. The palette entry is alsIdx modulo the
                // palette length, so alsIdx 5 with four colors uses entry 1.
                if (alsIdx != -1
                        && ((chainIndex == -1 && !step.getType().isKrakenFish()) || alsToShow.contains(alsIdx))) {
                    backColor =
                            Options.getInstance().
                                    getHintCandidateAlsBackColors()[alsIdx
                                    % Options.getInstance().getHintCandidateAlsBackColors().length];
                    textColor =
                            Options.getInstance().
                                    getHintCandidateAlsColors()[alsIdx
                                    % Options.getInstance().getHintCandidateAlsColors().length];
                }
                // Chain
                for (int i = 0; i < step.getChains().size(); i++) {
                    // For kraken fish with no selected chain, no chain nodes are colored; with a
                    // selection, only that chain is checked.
                    if (step.getType().isKrakenFish() && chainIndex == -1) break;
                    if (chainIndex != -1 && i != chainIndex) continue;
                    Chain chain = step.getChains().get(i);
                    for (int j = chain.getStart(); j <= chain.getEnd(); j++) {
                        // Integer.MIN_VALUE entries carry no node and are skipped.
                        if (chain.getChain()[j] == Integer.MIN_VALUE) continue;
                        int sNode = Math.abs(chain.getChain()[j]);
                        int a = -1;
                        // Type 0 nodes cover one cell. For types other than 0 and 1, a, b and c
                        // stay -1 and the node matches no cell.
                        if (Chain.getSNodeType(sNode) == 0) a = Chain.getSCellIndex(sNode);
                        int b = -1;
                        int c = -1;
                        // node type 1 covers up to three cells
                        if (Chain.getSNodeType(sNode) == 1) {
                            a = Chain.getSCellIndex(sNode);
                            b = Chain.getSCellIndex2(sNode);
                            c = Chain.getSCellIndex3(sNode);
                        }
                        if (index != a && index != b && index != c) continue;
                        if (Chain.getSCandidate(sNode) == value) {
                            // Strong nodes get the hint colors; weak ones reuse the fin colors.
                            if (Chain.isSStrong(sNode)) {
                                backColor = Options.getInstance().getHintCandidateBackColor();
                                textColor = Options.getInstance().getHintCandidateColor();
                            } else {
                                backColor = Options.getInstance().getHintCandidateFinBackColor();
                                textColor = Options.getInstance().getHintCandidateFinColor();

                            }
                        }
                    }
                }
                for (Candidate c : step.getFins()) {
                    if (c.getIndex() == index && c.getValue() == value) {
                        backColor = Options.getInstance().getHintCandidateFinBackColor();
                        textColor = Options.getInstance().getHintCandidateFinColor();
                    }
                }
                for (Candidate c : step.getEndoFins()) {
                    if (c.getIndex() == index && c.getValue() == value) {
                        backColor = Options.getInstance().getHintCandidateEndoFinBackColor();
                        textColor = Options.getInstance().getHintCandidateEndoFinColor();
                    }
                }
                if (step.getValues().contains(value) && step.getColorCandidates().containsKey(index)) {
                    Integer color = step.getColorCandidates().get(index);
                    // containsKey can be true for a null value, which is treated as coloring color
                    // 0.
                    color = (color == null) ? 0 : color;
                    backColor = Options.getInstance().getColoringColors()[color];
                    textColor = Options.getInstance().getCandidateColor();
                }
                for (Candidate c : step.getCandidatesToDelete()) {
                    if (c.getIndex() == index && c.getValue() == value) {
                        backColor = Options.getInstance().getHintCandidateDeleteBackColor();
                        textColor = Options.getInstance().getHintCandidateDeleteColor();
                    }
                }
                for (Candidate c : step.getCannibalistic()) {
                    if (c.getIndex() == index && c.getValue() == value) {
                        backColor = Options.getInstance().getHintCandidateCannibalisticBackColor();
                        textColor = Options.getInstance().getHintCandidateCannibalisticColor();
                    }
                }
            }
            // A new Paint per candidate keeps the shared mPaint for text only.
            Paint p = new Paint();
            if (backColor != null) {
                p.setColor(backColor.getRGB());
                // The radius is half the candidate rect width minus 2, leaving a small gap between
                // neighboring circles.
                canvas.drawCircle(cellRect[index][value].centerX(), cellRect[index][value].centerY(), (cellRect[index][value].width() / 2) - 2, p);

            }
            mPaint.setColor(textColor.getRGB());
            canvas.drawText(Sudoku.Companion.hex(value), cellRect[index][value].centerX(), cellRect[index][value].centerY() - textOffset, mPaint);
        }
        // Without chains there are no arrows to draw.
        if (step == null || step.getChains().isEmpty()) return;
        //lets calc candidate Koord of Chain
        List<PointF> cand = new ArrayList<>(200);
        //add candidates of "active" Chain
        for (int i = 0; i < step.getChainAnz(); i++) {
            if (step.getType().isKrakenFish() && chainIndex == -1) break;
            if (chainIndex != -1 && chainIndex != i) continue;
            Chain chain = step.getChains().get(i);
            for (int j = chain.getStart(); j <= chain.getEnd(); j++) {
                int sNode = Math.abs(chain.getChain()[j]);
                // Every node of the shown chains, every cell of type 1 nodes and every deleted
                // candidate become obstacle points that drawArrow bends around.
                cand.add(getCandKoord(Chain.getSCellIndex(sNode), Chain.getSCandidate(sNode), cellRect));
                if (Chain.getSNodeType(sNode) == 1) {
                    if (Chain.getSCellIndex2(sNode) != -1)
                        cand.add(getCandKoord(Chain.getSCellIndex2(sNode), Chain.getSCandidate(sNode), cellRect));
                    if (Chain.getSCellIndex3(sNode) != -1)
                        cand.add(getCandKoord(Chain.getSCellIndex3(sNode), Chain.getSCandidate(sNode), cellRect));
                }
            }
        }
        //add candidates to delete
        for (Candidate c : step.getCandidatesToDelete())
            cand.add(getCandKoord(c.getIndex(), c.getValue(), cellRect));

        //lets draw Chain
        for (int i = 0; i < step.getChainAnz(); i++) {
            if (step.getType().isKrakenFish() && chainIndex == -1) break;
            if (chainIndex != -1 && i != chainIndex) continue;
            // The width of cellRect[1][0] is passed as candSize, which sizes the arrow heads.
            drawChain(canvas, step.getChains().get(i), cellRect[1][0].width(), cellRect, cand);
        }
    }

    /**
     * Builds a list of candidate centers indexed by chain position, with nulls before start so
     * indices match positions, then links each node at s to the next at e = s + 1.
     */
    private void drawChain(
            Canvas canvas,
            Chain c,
            float candSize,
            RectF[][] cellRect,
            List<PointF> candidatesToHide) {
        int[] chain = c.getChain();
        List<PointF> points = new ArrayList<>(c.getEnd() + 1);
        for (int i = 0; i <= c.getEnd(); i++) {
            if (i < c.getStart()) {
                points.add(null);
                continue;
            }

            int sNode = Math.abs(chain[i]);
            // A type 1 node is placed at its first cell only.
            PointF point = getCandKoord(Chain.getSCellIndex(sNode), Chain.getSCandidate(sNode), cellRect);
            points.add(point);
        }
        int s;
        int e;
        int a = 0;
        int b = 0;
        // The update s = e moves one position per pass, even after s is reset below.
        for (s = c.getStart(); s < c.getEnd(); s = e) {
            e = s + 1;
            // A MIN_VALUE entry draws nothing; the next pass starts from it.
            if (chain[e] == Integer.MIN_VALUE) continue;
            int sNode1 = Math.abs(chain[s]);
            int sNode2 = Math.abs(chain[e]);
            // Remembers in a and b the last position whose positive entry is followed by a
            // negative one; entries +x, -y at positions 4 and 5 store a = 4.
            if (chain[s] > 0 && chain[e] < 0) {
                a = s;
                b = sNode1;
            }
            // After a MIN_VALUE gap, or when a negative entry is followed by a positive one, the
            // arrow starts at the remembered position a instead of the previous one.
            if (chain[s] == Integer.MIN_VALUE && chain[e] < 0) {
                s = a;
                sNode1 = b;
            }
            if (chain[s] < 0 && chain[e] > 0) {
                s = a;
                sNode1 = b;
            }
            // Links inside one cell are not drawn.
            if (Chain.getSCellIndex(sNode1) == Chain.getSCellIndex(sNode2)) continue;
            Paint paint = new Paint();
            paint.setColor(Options.getInstance().getArrowColor().getRGB());
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            // Stroke width scales with the height of cellRect[0][0]: a 96 px rect gives 2 px.
            paint.setStrokeWidth(cellRect[0][0].height() / 48);
            // Links into a weak node are dashed, 15 px on and 5 px off.
            if (!Chain.isSStrong(sNode2))
                paint.setPathEffect(new DashPathEffect(new float[]{15, 5}, 0));
            // arrowSize is the width of cellRect[0][1], used to keep lines clear of the candidate
            // digits.
            drawArrow(canvas, s, e, candSize, cellRect[0][1].width(), points, candidatesToHide, paint);
        }
    }

    /**
     * list holds candidate centers, and start and end index into it. The endpoints are copies, so
     * the list keeps the original centers for the obstacle test.
     */
    private void drawArrow(Canvas canvas, int start, int end, float candSize, double arrowSize, List<PointF> list, List<PointF> candidatesToHide, Paint paint) {
        PointF startPoint = new PointF(list.get(start).x, list.get(start).y);
        PointF endPoint = new PointF(list.get(end).x, list.get(end).y);

        // Length and angle are taken before the endpoints are shortened.
        double arrowLength = distance(startPoint, endPoint);
        double dx = (endPoint.x - startPoint.x);
        double dy = (endPoint.y - startPoint.y);

        double angle = Math.atan2(dy, dx);
        adjustEndPoints(startPoint, endPoint, angle, arrowSize);

        boolean bend = false;
        for (int i = 0; i < candidatesToHide.size(); i++) {
            // The link's own two candidates are never obstacles.
            if (candidatesToHide.get(i).equals(list.get(start)) || candidatesToHide.get(i).equals(list.get(end))) continue;
            PointF midpoint = candidatesToHide.get(i);
            // Candidate to move the arrow away from.
            double midX = midpoint.x - startPoint.x;
            // The obstacle's offset is measured from the shortened start.
            double midY = midpoint.y - startPoint.y;
            // Is point on the line: check this by making sure that they both
            // have the same sign and they don't stick out?
            if (Math.signum(dx) == Math.signum(midX)
                    && Math.signum(dy) == Math.signum(midY)
                    && (Math.abs(midX) <= Math.abs(dx))
                    && (Math.abs(midY) <= Math.abs(dy))
                    && (dx == 0 || dy == 0 || Math.abs(dx / dy - midX / midY) < 0.1)) {
                // A candidate counts as on the line when it lies in the same quadrant from the
                // start, within the segment's extent, and at nearly the same dx/dy ratio. For an
                // axis-aligned segment, signum forces its other offset to be exactly 0.
                bend = true;
                break;
            }
        }
        // Short links always bend so they stay visible: with arrowSize 30, a length of 50 (below
        // 60) bends.
        if(arrowLength < 2 * arrowSize) bend = true;
        double bendX = 0, bendY = 0;
        if (bend) {
            double bendHeight;
            // In that example bendHeight is 12.5; longer links use a fixed 20 px.
            if (arrowLength < 2 * arrowSize) bendHeight = arrowLength / 4;
            else bendHeight = 4 * 5;
            // Turns the shortened start by -45° and the end by +45° around their candidate
            // centers, so the curve leaves and enters at an angle.
            rotatePoint(list.get(start), startPoint, -Math.PI / 4);
            rotatePoint(list.get(end), endPoint, Math.PI / 4);
            // The first bend point lies bendHeight from the start at angle - 45°.
            double bendX1 = startPoint.x + bendHeight * Math.cos(angle - Math.PI / 4);
            double bendY1 = startPoint.y + bendHeight * Math.sin(angle - Math.PI / 4);
            // the bend point next to the end is also the base of the arrow head
            bendX = endPoint.x - bendHeight * Math.cos(angle + Math.PI / 4);
            bendY = endPoint.y - bendHeight * Math.sin(angle + Math.PI / 4);

            Path path = new Path();
            path.moveTo(startPoint.x, startPoint.y); // Starting point
            path.lineTo((float) bendX1, (float) bendY1);
            path.lineTo((float) bendX, (float) bendY);
            path.lineTo(endPoint.x, endPoint.y);

            canvas.drawPath(path, paint);
        } else {
            canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
        }

        // The head length is candSize / 6 and its half-width a third of that: candSize 90 gives 15
        // and 5.
        double arrowHeight = (candSize / 6.0);
        double sixthOfArrow = (candSize / 6.0) * (1.0 / 3);
        // Do we have room for the arrow head?
        if (arrowLength > 2 * arrowHeight + arrowSize) {
            double sin;
            double cos;
            // For straight links the head base lies arrowHeight back from the end along the link;
            // bent links use the second bend point as base and take their direction from it.
            double tipX = endPoint.x - (arrowHeight * (cos = Math.cos(angle)));
            double tipY = endPoint.y - (arrowHeight * (sin = Math.sin(angle)));
            if (bend) {
                angle = Math.atan2(endPoint.y - bendY, endPoint.x - bendX);
                sin = Math.sin(angle);
                cos = Math.cos(angle);
            } else {
                bendX = tipX;
                bendY = tipY;
            }
            // Point of offset
            double offsetX = (sin * sixthOfArrow);
            // (sin, cos) scaled by the half-width is perpendicular to the direction, so the base
            // corners at plus and minus this offset form a triangle with the end point.
            double offsetY = (cos * sixthOfArrow);

            // This Paint is created per link in drawChain, so switching to FILL affects only this
            // head.
            paint.setStyle(Paint.Style.FILL);

            Path path = new Path();
            path.moveTo(Math.round(bendX - offsetX), Math.round(bendY + offsetY));
            path.lineTo(Math.round(endPoint.x), Math.round(endPoint.y));
            path.lineTo(Math.round(bendX + offsetX), Math.round(bendY - offsetY));
            path.close();
            canvas.drawPath(path, paint);
        }

    }

    /**
     * Rotates p in place by angle radians around pivotPoint by moving it to the origin, rotating
     * and moving it back; p at (10, 0) from the pivot, turned by π/2, lands at (0, 10).
     */
    private void rotatePoint(PointF pivotPoint, PointF p, double angle) {
        p.x = p.x - pivotPoint.x;
        p.y = p.y - pivotPoint.y;
        double sin = Math.sin(angle);
        double cos = Math.cos(angle);
        // Copies x before p.x is overwritten, because the y formula needs the old x.
        double xPrime = p.x;
        double yPrime = p.y;
        p.x = (float)(xPrime * cos - yPrime * sin);
        p.y = (float)(xPrime * sin + yPrime * cos);
        p.x = p.x + pivotPoint.x;
        p.y = p.y + pivotPoint.y;
    }

    /**
     * Returns the center of the rect of the given cell's candidate value.
     */
    private PointF getCandKoord(int index, int value, RectF[][] cellCand) {
        RectF rect = cellCand[index][value];
        return new PointF(rect.centerX(), rect.centerY());
    }

    /**
     * Euclidean distance between the two points.
     */
    public double distance(PointF p1, PointF p2) {
        double dx = p1.x - p2.x;
        double dy = p1.y - p2.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Pulls both endpoints toward each other along angle by arrowSize / 2 + 4, truncated to whole
     * pixels: arrowSize 40 at angle 0 moves each end 24 px.
     */
    private void adjustEndPoints(PointF startPoint, PointF endPoint, double angle, double arrowSize) {
        double lineWidth = arrowSize / 2;
        lineWidth += 4;

        int dx = (int) (lineWidth * Math.cos(angle));
        int dy = (int) (lineWidth * Math.sin(angle));

        startPoint.x += dx;
        startPoint.y += dy;
        endPoint.x -= dx;
        endPoint.y -= dy;
    }
}
