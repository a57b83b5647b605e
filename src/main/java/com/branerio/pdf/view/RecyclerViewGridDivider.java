/*
 * Adds evenly spaced gaps between the cells of a RecyclerView grid with a fixed column count, and
 * paints a background plus optional grid lines behind the items. getItemOffsets sets each item's
 * gap from its adapter position, using per-column left/right insets computed once in the
 * constructor. onDraw fills the background, then walks the laid-out children, builds one line per
 * drawn cell side into a shared float buffer through appendLine, and issues a single drawLines
 * call. The setters change the edge, offset and paint settings that onDraw reads on the next draw.
 */
package com.branerio.pdf.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewGridDivider extends RecyclerView.ItemDecoration {

    public final static String TAG = "RecyclerViewGridDivider";

    final private int columnCount;
    final private int horizontalSpacing;
    final private int verticalSpacing;

    /**
     * Half gaps push each cell's lines out to the middle of the spacing between neighbours;
     * integer division truncates, so a spacing of 5 gives 2.
     */
    final private int halfHorizontalSpacing;
    final private int halfVerticalSpacing;

    private int backgroundColor = 0;
    private int lineColor = 0xFFDDDDDD;
    /**
     * A width of zero or less turns line drawing off entirely, since onDraw returns right after
     * painting the background.
     */
    private int lineWidth = 0;

    /**
     * Offsets pull line ends inward from the outer edges; how they are applied depends on
     * useOffsets.
     */
    private int topOffset = 0;
    private int bottomOffset = 0;
    private int leftOffset = 0;
    private int rightOffset = 0;

    /**
     * When false, sides whose edge line is not drawn extend the cell rectangle by the parent's
     * padding, so lines meeting that side reach into the padding.
     */
    private boolean fillEdges = true;
    private boolean useOffsets = false;

    private boolean drawTopEdge = true;
    private boolean drawBottomEdge = true;
    private boolean drawLeftEdge = true;
    private boolean drawRightEdge = true;

    private Paint backgroundPaint;
    private Paint linePaint;
    /**
     * Reused across frames: four floats (x1, y1, x2, y2) per line, and only grown, never shrunk.
     */
    private float[] stopPoints = new float[4];

    /**
     * Holds a pair per column: index 2*col is the left inset, 2*col+1 the right inset.
     */
    private int[] cellInsets = new int[2];

    public RecyclerViewGridDivider(int colCount, int hSpace, int vSpace) {
        super();
        // A single column is rejected, so columnCount is always at least 2 and the modulo and
        // division below are safe.
        if (colCount <= 1) {
            throw new IllegalArgumentException("wrong args! colCount must larger than 1");
        } else {
            this.columnCount = colCount;
            this.horizontalSpacing = hSpace;
            this.verticalSpacing = vSpace;

            this.backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.backgroundPaint.setColor(backgroundColor);
            this.backgroundPaint.setStyle(Paint.Style.FILL);

            this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.linePaint.setColor(lineColor);
            this.linePaint.setStrokeWidth(lineWidth);
            this.linePaint.setStyle(Paint.Style.FILL);

            halfHorizontalSpacing = hSpace / 2;
            halfVerticalSpacing = vSpace / 2;

            // Left/right insets per column so that every cell gets the same width
            float cellWidth = hSpace / colCount;
            // Example with hSpace 10 and 3 columns: 10/3 is integer division, giving 3, so the
            // pairs are (0,6), (3,3) and (6,0); every column loses 6 in total, and neighbouring
            // insets add up to 3.
            cellInsets = new int[2 * colCount];
            for (int col = 0; col < colCount; col++) {
                cellInsets[2 * col + 0] = (int) (cellWidth * col);
                cellInsets[2 * col + 1] = (int) (cellWidth * (colCount - 1 - col));
            }
        }
    }

    public void setBackgroundPaint(Paint paint) {
        this.backgroundPaint = paint;
    }

    public Paint getBackgroundPaint() {
        return backgroundPaint;
    }

    /**
     * Changes the color of whichever paint is current, including one passed to setBackgroundPaint.
     */
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        this.backgroundPaint.setColor(color);
    }

    public void setLinePaint(Paint paint) {
        this.linePaint = paint;
    }

    public Paint getLinePaint() {
        return linePaint;
    }

    /**
     * The stored width, not the paint's stroke width, decides in onDraw whether lines are drawn at
     * all, so a paint set through setLinePaint still needs a positive width here.
     */
    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
        this.linePaint.setStrokeWidth(lineWidth);
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        this.linePaint.setColor(lineColor);
    }

    public void setFillEdges(boolean fillEdges) {
        this.fillEdges = fillEdges;
    }

    public void setVerticalOffsets(int topOffset, int bottomOffset) {
        this.topOffset = topOffset;
        this.bottomOffset = bottomOffset;
    }

    public void setHorizontalOffsets(int leftOffset, int rightOffset) {
        this.leftOffset = leftOffset;
        this.rightOffset = rightOffset;
    }

    public void setUseOffsets(boolean useOffsets) {
        this.useOffsets = useOffsets;
    }

    public void setDrawTopEdge(boolean drawTopEdge) {
        this.drawTopEdge = drawTopEdge;
    }

    public void setDrawBottomEdge(boolean drawBottomEdge) {
        this.drawBottomEdge = drawBottomEdge;
    }

    public void setDrawLeftEdge(boolean drawLeftEdge) {
        this.drawLeftEdge = drawLeftEdge;
    }

    public void setDrawRightEdge(boolean drawRightEdge) {
        this.drawRightEdge = drawRightEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Uses the adapter position rather than the child index, so the gap follows the item's
        // place in the data.
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();

        // Items in the first row get no top gap; later rows get the full vertical spacing above
        // them and never any below, so each gap appears once.
        if (position < columnCount) {
            outRect.top = 0;
        } else {
            outRect.top = verticalSpacing;
        }

        outRect.bottom = 0;

        // For example, with 3 columns position 7 falls in column 1 and receives insets (3,3) in
        // the hSpace 10 case.
        int col = position % columnCount;
        outRect.left = cellInsets[2 * col + 0];
        outRect.right = cellInsets[2 * col + 1];
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        // The background rectangle is the parent's bounds grown by its padding on every side.
        final int left = parent.getPaddingLeft();
        final int top = parent.getPaddingTop();
        final int right = parent.getPaddingRight();
        final int bottom = parent.getPaddingBottom();
        c.drawRect(parent.getLeft() - left,
                parent.getTop() - top,
                parent.getRight() + right,
                parent.getBottom() + bottom,
                backgroundPaint);

        if (lineWidth <= 0) {
            return;
        }

        final int childCount = parent.getChildCount();

        // Rows are counted from the visible children. For example, 5 children in 2 columns gives 3
        // rows, and the last row starts at child 4.
        int rowCount = (int) (Math.ceil(childCount / (double) columnCount));
        int lastRowStart = (columnCount * rowCount) - columnCount;

        int maxLineCount = (rowCount * (columnCount + 1) + columnCount * (rowCount + 1));
        // With 3 rows and 2 columns, maxLineCount is 3*3 + 2*4 = 17, so the buffer grows to at
        // least 68 floats.
        if (stopPoints.length < maxLineCount * 4) {
            stopPoints = new float[maxLineCount * 4];
        }

        int count = 0;

        // Edge flags come from the child index within the visible children, so row and column here
        // are relative to the first laid-out child.
        for (int i = 0; i < childCount; i++) {
            boolean leftEdge = (i % columnCount) == 0;
            boolean rightEdge = ((i + 1) % columnCount) == 0;
            boolean topEdge = i < columnCount;
            boolean bottomEdge = i >= lastRowStart;

            boolean leftTopCell = leftEdge && topEdge;
            boolean rightTopCell = rightEdge && topEdge;
            boolean leftBottomCell = leftEdge && bottomEdge;
            boolean rightBottomCell = rightEdge && bottomEdge;

            View child = parent.getChildAt(i);

            // The cell rectangle is the child's bounds widened by half the spacing, so adjacent
            // cells share their boundary lines.
            int t = child.getTop() - (halfVerticalSpacing);
            int b = child.getBottom() + (halfVerticalSpacing);
            int l = child.getLeft() - (halfHorizontalSpacing);
            int r = child.getRight() + (halfHorizontalSpacing);

            if (!fillEdges) {
                if (!drawTopEdge && topEdge) {
                    t -= top;
                }
                if (!drawBottomEdge && bottomEdge) {
                    b += bottom;
                }
                if (!drawLeftEdge && leftEdge) {
                    l -= left;
                }
                if (!drawRightEdge && rightEdge) {
                    r += right;
                }
            }

            // The left and top lines are drawn only on outer cells. Inner boundaries come from the
            // right and bottom lines of the neighbouring cell, which avoids drawing them twice.
            if (drawLeftEdge && leftEdge) {
                int stopY = t;
                int stopY2 = b;

                if (useOffsets) {
                    // With useOffsets, an end is shortened only on a cell that touches that outer
                    // edge but is not the corner cell on this line's side. Without it, both ends
                    // are always shortened by the offsets.
                    if (topEdge && !leftTopCell) {
                        stopY += topOffset;
                    }
                    if (bottomEdge && !leftBottomCell) {
                        stopY2 -= bottomOffset;
                    }
                } else {
                    stopY += topOffset;
                    stopY2 -= bottomOffset;
                }
                count = appendLine(count, l, stopY, l, stopY2);
            }
            if (drawTopEdge && topEdge) {
                int stopX = l;
                int stopX2 = r;
                if (useOffsets) {
                    if (leftEdge && !leftTopCell) {
                        stopX += leftOffset;
                    }
                    if (rightEdge && !rightTopCell) {
                        stopX2 -= rightOffset;
                    }
                } else {
                    stopX += leftOffset;
                    stopX2 -= rightOffset;
                }
                count = appendLine(count, stopX, t, stopX2, t);
            }

            // Inner cells always draw their right line; cells in the last column draw it only when
            // the right edge is enabled.
            if ((drawRightEdge && rightEdge) || !rightEdge) {
                int x = r;

                int stopY = t;
                int stopY2 = b;
                if (useOffsets) {
                    if (topEdge && !rightTopCell) {
                        stopY += topOffset;
                    }
                    if (bottomEdge && !rightBottomCell) {
                        stopY2 -= bottomOffset;
                    }
                } else {
                    stopY += topOffset;
                    stopY2 -= bottomOffset;
                }

                count = appendLine(count, x, stopY, x, stopY2);
            }
            // The bottom line follows the same rule: cells in the last row draw it only when the
            // bottom edge is enabled.
            if ((drawBottomEdge && bottomEdge) || !bottomEdge) {
                int y = b;

                int stopX = l;
                int stopX2 = r;
                if (useOffsets) {
                    if (leftEdge && !leftBottomCell) {
                        stopX += leftOffset;
                    }
                    if (rightEdge && !rightBottomCell) {
                        stopX2 -= rightOffset;
                    }
                } else {
                    stopX += leftOffset;
                    stopX2 -= rightOffset;
                }
                count = appendLine(count, stopX, y, stopX2, y);
            }
        }
        // All lines go out in one call; count*4 limits the draw to the floats written during this
        // frame.
        c.drawLines(stopPoints, 0, count * 4, linePaint);
    }

    /**
     * Writes the line at slot count and returns the next free slot, so callers thread count
     * through every append.
     */
    private int appendLine(int count, int x, int y, int x2, int y2) {
        stopPoints[count * 4 + 0] = x;
        stopPoints[count * 4 + 1] = y;
        stopPoints[count * 4 + 2] = x2;
        stopPoints[count * 4 + 3] = y2;
        return count + 1;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public int getTopOffset() {
        return topOffset;
    }

    public int getBottomOffset() {
        return bottomOffset;
    }

    public int getLeftOffset() {
        return leftOffset;
    }

    public int getRightOffset() {
        return rightOffset;
    }

    public boolean isFillEdges() {
        return fillEdges;
    }

    public boolean isUseOffsets() {
        return useOffsets;
    }

    public boolean isDrawTopEdge() {
        return drawTopEdge;
    }

    public boolean isDrawBottomEdge() {
        return drawBottomEdge;
    }

    public boolean isDrawLeftEdge() {
        return drawLeftEdge;
    }

    public boolean isDrawRightEdge() {
        return drawRightEdge;
    }

    // Intentionally empty.
    private void logState(int first, int second, String message) {
    }
}
