/*
 * Records finger strokes into an offscreen bitmap that is sized from the screen and shows it in
 * onDraw over a flat background color. Touches are routed by drawMode. Mode 2 hands events to an
 * InputTool. Mode 3 builds a quadratic Path per stroke and keeps each finished Stroke for undo.
 * Any other mode feeds points into a sliding window of four, fits a cubic Bezier through the
 * middle pair and stamps it dot by dot, with a width that shrinks as the filtered velocity grows.
 * Pooled Point objects are reused across events, and clear and undo rebuild the bitmap by
 * replaying saved strokes.
 */
package com.branerio.sdk.facesign.view.handwriting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.branerio.sdk.facesign.R;
import com.branerio.sdk.facesign.utils.ScreenUtils;
import com.branerio.sdk.facesign.view.handwriting.path.Bezier;
import com.branerio.sdk.facesign.view.handwriting.path.ControlPoints;
import com.branerio.sdk.facesign.view.handwriting.path.Point;
import com.branerio.sdk.facesign.view.handwriting.path.StrokeTracker;
import com.branerio.sdk.facesign.view.handwriting.tools.InputTool;
import com.branerio.sdk.facesign.view.handwriting.tools.SignatureTool;

import java.util.ArrayList;
import java.util.List;

public class HandWritingView extends View {
    /**
     * Distance in pixels that a move must cover along x or y before addQuadCurve extends the
     * mode-3 path; smaller moves are dropped.
     */
    private static final float minDistance = 4;
    /**
     * Low-pass filtered velocity from the previous curve, blended into the next one in addPoint;
     * clear and undo reset it to 0.
     */
    private float filteredVelocity;
    /**
     * Width at the end of the last drawn curve, used as the start width of the next one so that
     * consecutive curves join without a jump.
     */
    private float strokeWidth;
    /**
     * Bitmap size used by rebuildBitmap; first set from the screen size in initCanvas, then
     * replaced by the view's laid-out size when window focus changes.
     */
    private int viewWidth;
    private int viewHeight;
    private View clearButton;
    private Bitmap backgroundBitmap;
    private View overlayView;
    private View tipsView;

    /*Draw Func Data*/
    private float lastX;
    /**
     * Together with lastX, the last accepted touch point in mode 3; it becomes the control point
     * of the next quad segment.
     */
    private float lastY;
    private Paint bitmapPaint = new Paint(Paint.DITHER_FLAG);
    /**
     * Canvas bound to bitmap; strokes are committed through it, and rebuildBitmap rebinds it to
     * each new bitmap.
     */
    private Canvas canvas;
    private Bitmap bitmap;
    /**
     * Path of the mode-3 stroke in progress; non-null only between ACTION_DOWN and ACTION_UP,
     * while onDraw shows it live.
     */
    private Path currentPath;
    private Paint toolPaint;
    /**
     * Live pen paint; in eraser state it carries the CLEAR transfer mode, so mode-3 strokes copied
     * from it remove pixels when committed to the bitmap.
     */
    private Paint penPaint = new Paint();
    /**
     * Used only to preview an eraser path in progress in onDraw; setAttr keeps its width equal to
     * the pen's.
     */
    private Paint eraserPaint = new Paint();
    /**
     * Committed mode-3 strokes in drawing order; only endStroke adds to it, so undo and
     * rebuildBitmap replay these alone.
     */
    private List<Stroke> strokes = new ArrayList<Stroke>();
    private Stroke currentStroke;
    private int drawMode = 1;  // 2: signature tool, 3: simple path, otherwise: velocity-based Bezier stroke
    /**
     * Touch-down position in the Bezier mode; the dirty rectangle spans from here to the current
     * event before curve points widen it.
     */
    private float downX;
    private float downY;
    private RectF dirtyRect = new RectF();
    /*Draw Func Data End*/

    /*Draw Signature Data Start*/
    private InputTool tool;
    /*End*/

    /*Draw Calligraphic Data Start*/
    private List<Point> points = new ArrayList<Point>();
    /**
     * Pen width in pixels, also given to eraserPaint.
     */
    private int penSize = 19;
    private int penColor = Color.BLACK;
    private int backgroundColor = Color.parseColor("#F8F8FA");

    private boolean eraserEnabled = false;
    private Xfermode eraserXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    /**
     * Recycled Point objects; obtainPoint takes from the end and recyclePoint appends, so the
     * Bezier mode reuses points instead of allocating new ones for each touch event.
     */
    private List<Point> pointPool = new ArrayList<Point>();
    private Bezier bezierCalculator = new Bezier();

    /**
     * Defaults in dp for the width range, and the filter weight, used when the SignaturePad
     * attributes are absent.
     */
    private final int minWidthDefault = 3;
    private final int maxWidthDefault = 7;
    private final float velocityFilterDefault = 0.9f;

    /**
     * Width range in pixels for velocity-based strokes; calculateStrokeWidth never returns less
     * than minWidth, and maxWidth also pads the invalidated region.
     */
    private int minWidth;
    private int maxWidth;
    /**
     * Weight of the newest velocity in the low-pass filter: 1 ignores history, 0 ignores the new
     * value.
     */
    private float velocityFilterWeight;
    private final StrokeTracker strokeTracker = new StrokeTracker();
    private ControlPoints controlPointsCalculator = new ControlPoints();

    //获取橡皮擦状态
    public boolean getEraserState() {
        return this.eraserEnabled;
    }

    /**
     * A committed mode-3 path paired with a copy of the paint it was drawn with, so replay keeps
     * its own color, width and eraser mode even after setAttr.
     */
    private class Stroke {
        public Path path;
        public Paint paint;
    }

    /**
     * 判断是否有笔画
     */
    public boolean hasStrokes() {
        // Counts only strokes stored by mode 3; drawing in the other modes does not add to
        // strokes.
        return strokes != null && strokes.size() > 0;
    }

    /*Draw Calligraphic Data End*/
    private boolean moved = false;


    /**
     * 手指在屏幕上是否移动
     */
    public boolean hasMoved() {
        // Set true by any ACTION_MOVE in every mode and cleared only by clear, so undo leaves it
        // true.
        return moved;
    }

    public HandWritingView(Context context) {
        this(context, null);
    }

    public HandWritingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the SignaturePad attributes, falling back to the defaults converted from dp; the
        // array is recycled in finally even if reading throws.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SignaturePad, 0, 0);
        try {
            minWidth = array.getDimensionPixelSize(R.styleable.SignaturePad_penMinWidth, dpToPx(minWidthDefault));
            maxWidth = array.getDimensionPixelSize(R.styleable.SignaturePad_penMaxWidth, dpToPx(maxWidthDefault));
            velocityFilterWeight = array.getFloat(R.styleable.SignaturePad_velocityFilterWeight, velocityFilterDefault);
        } catch (Exception e) {
        } finally {
            array.recycle();
        }

        // initCanvas creates the bitmap, canvas and paints that onDraw and onTouchEvent rely on,
        // and initTools builds the mode-2 tool.
        initCanvas(context);
        initTools(context);
    }

    /**
     * Only stored here; it is scaled in when a bitmap is next created by rebuildBitmap, which runs
     * on clear or on an undo that removes a stroke.
     */
    public void setBitmap(Bitmap bm) {
        backgroundBitmap = bm;
    }

    public void setClearButtom(View view) {
        clearButton = view;
    }

    public void setView(View view){
        overlayView = view;
    }

    public void setTipsView(View view) {
        tipsView = view;
    }

    /**
     * Returns the live bitmap itself; rebuildBitmap recycles it and swaps in a new one, so a
     * caller should not keep it across clear or undo.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    private void initCanvas(Context context) {
        // The larger screen side becomes the width and the smaller the height, so the bitmap is
        // landscape whatever the orientation: a 1080 by 2340 screen gives 2340 by 1080.
        int width = ScreenUtils.getScreenSize(context).x;
        int height = ScreenUtils.getScreenSize(context).y;
        viewWidth = width > height ? width : height;
        viewHeight = width > height ? height : width;
        int w = viewWidth;
        int h = viewHeight;
        if (backgroundBitmap != null) {
            bitmap = Bitmap.createScaledBitmap(backgroundBitmap, w, h, false);
        } else {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }

        canvas = new Canvas(bitmap);

        //init pen paint
        penPaint.setColor(penColor);
        // applyPenType runs first, so the settings below override anything it sets on the same
        // properties.
        Pen.applyPenType(penPaint, drawMode);
        penPaint.setAntiAlias(true);
        penPaint.setDither(true);
        penPaint.setFilterBitmap(true);
        penPaint.setSubpixelText(true);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        penPaint.setStrokeWidth(this.penSize);
        penPaint.setStyle(Paint.Style.STROKE);

        //init eraser paint
        eraserPaint.setColor(backgroundColor);
        eraserPaint.setAntiAlias(true);
        eraserPaint.setDither(true);
        eraserPaint.setFilterBitmap(true);
        eraserPaint.setSubpixelText(true);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeWidth(this.penSize);
        eraserPaint.setStyle(Paint.Style.STROKE);
    }

    private void initTools(Context context) {
        // Mode 2 delegates touch handling and drawing to this tool, which draws with its own
        // paint.
        tool = new SignatureTool(context);
        toolPaint = new Paint();
        toolPaint.setColor(penColor);
        // Fixed width of 60 pixels; setAttr later changes only this paint's color.
        toolPaint.setStrokeWidth(60);
        toolPaint.setStyle(Paint.Style.STROKE);
        toolPaint.setStrokeCap(Paint.Cap.ROUND);
        toolPaint.setStrokeJoin(Paint.Join.ROUND);
        toolPaint.setAlpha(0xFF);
        toolPaint.setAntiAlias(true);
        toolPaint.setStrokeMiter(1);

        tool.setPaint(toolPaint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Fills the background each frame and draws the committed bitmap, then the mode-3 path in
        // progress or the tool's output goes on top.
        canvas.drawColor(backgroundColor);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        }
        if (drawMode == 2) {
            tool.draw(canvas);
        } else {
            if (currentPath != null) {
                //如果是橡皮擦状态
                if (eraserEnabled) {
                    // In eraser state the preview uses the background-colored eraserPaint; the
                    // CLEAR paint takes effect only when endStroke commits the stroke to the
                    // bitmap.
                    canvas.drawPath(currentPath, eraserPaint);
                } else {
                    canvas.drawPath(currentPath, penPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();

        // Mode 2: the tool receives every event along with the bitmap canvas; this branch only
        // manages the tips view and redraws the whole view.
        if (this.drawMode == 2) {
            tool.handleTouch(event, canvas);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (this.tipsView != null) {
                        tipsView.setVisibility(View.GONE);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    moved = true;
                    break;
                // The tips view comes back on release only if no move has happened since the last
                // clear.
                case MotionEvent.ACTION_UP:
                    if (this.tipsView != null) {
                        if (hasMoved()) {
                            tipsView.setVisibility(View.GONE);
                        } else {
                            tipsView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                default:
                    break;
            }
            invalidate();
            return true;
        } else if (this.drawMode == 3) {
            // Mode 3: each down starts a new Path and a Stroke whose paint is a snapshot of
            // penPaint at that moment, so later pen or eraser changes do not alter it.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    currentPath = new Path();
                    currentStroke = new Stroke();
                    currentStroke.path = currentPath;
                    currentStroke.paint = new Paint(penPaint);
                    startStroke(eventX, eventY);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    moved = true;
                    addQuadCurve(eventX, eventY);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    // endStroke commits the path to the bitmap and clears currentPath, so onDraw
                    // stops drawing the preview.
                    endStroke();
                    invalidate();
                    break;
                default:
                    break;
            }
            return true;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Keeps parent views from taking over the gesture while drawing.
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                    // Starts a new point window so that the first curve is not joined to the
                    // previous stroke.
                    points.clear();
                    downX = eventX;
                    downY = eventY;
                    // The down point enters twice: here, where addPoint also duplicates it, and
                    // once more in the fall-through. The window then holds three copies, so the
                    // first move completes four points and draws the first curve.
                    addPoint(obtainPoint(eventX, eventY));
                    if (this.tipsView != null) {
                        tipsView.setVisibility(View.GONE);
                    }
                    // fall through to record the down point as a move as well

                case MotionEvent.ACTION_MOVE:
                    // Only a real ACTION_MOVE counts as movement, not the down event falling
                    // through.
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        moved = true;
                    }
                    // Resets the dirty rectangle to span the down point and this event; drawCurve
                    // then widens it to cover every stamped dot.
                    updateDirtyRect(eventX, eventY);
                    addPoint(obtainPoint(eventX, eventY));
                    break;
                case MotionEvent.ACTION_UP:
                    updateDirtyRect(eventX, eventY);
                    addPoint(obtainPoint(eventX, eventY));
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                    if (this.tipsView != null) {
                        if (hasMoved()) {
                            tipsView.setVisibility(View.GONE);
                        } else {
                            tipsView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // Other actions, such as cancel, are not consumed and trigger no redraw.
                default:
                    return false;
            }
            // redraw only the dirty region, widened by the maximum stroke width
            invalidate((int) (dirtyRect.left - maxWidth), (int) (dirtyRect.top - maxWidth), (int) (dirtyRect.right + maxWidth), (int) (dirtyRect.bottom + maxWidth));
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Replaces the screen-derived size with the laid-out size, which rebuildBitmap uses from
        // then on; the current bitmap keeps its size until it is rebuilt.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    /**
     * Turning the eraser off first restores penPaint's color and drops CLEAR before the new values
     * apply; type becomes drawMode, so it also switches how touches are handled.
     */
    public void setAttr(int size, int color, int type) {
        //设置画笔前先关闭橡皮擦状态
        setEraserState(false);
        penPaint.setStrokeWidth(size);
        penPaint.setColor(color);
        Pen.applyPenType(penPaint, type);
        eraserPaint.setStrokeWidth(size);
        penSize = size;
        penColor = color;
        drawMode = type;
        // Only the tool paint's color follows; its width stays at 60.
        toolPaint.setColor(color);
    }

    //设置橡皮擦状态
    public void setEraserState(boolean enableEraser) {
        // On: penPaint takes the background color and CLEAR; off: penColor and no transfer mode. A
        // mode-3 stroke already begun keeps the paint it copied at its down event.
        this.eraserEnabled = enableEraser;
        //打开橡皮擦
        if (enableEraser) {
            penPaint.setColor(backgroundColor);
            penPaint.setXfermode(eraserXfermode);
        } else {
        //关闭橡皮擦
            penPaint.setColor(penColor);
            penPaint.setXfermode(null);
        }
    }

    /**
     * Resets all stroke state, drops every saved stroke and rebuilds the bitmap blank or from the
     * background bitmap, then shows the tips view.
     */
    public void clear() {
        moved = false;
        strokeTracker.reset();
        points = new ArrayList<Point>();
        filteredVelocity = 0;
        // Integer midpoint of the width range: 9 and 21 pixels give 15.
        strokeWidth = (minWidth + maxWidth) / 2;
        strokes.clear();
        rebuildBitmap();
        showTipsView();
    }

    /**
     * Removes the newest mode-3 stroke and replays the rest; the Bezier state is reset, while
     * moved is kept and the tips view is shown even when strokes remain.
     */
    public void undo() {
        strokeTracker.reset();
        points = new ArrayList<Point>();
        filteredVelocity = 0;
        strokeWidth = (minWidth + maxWidth) / 2;
        if (strokes != null && strokes.size() > 0) {
            strokes.remove(strokes.size() - 1);
            rebuildBitmap();
        }
        showTipsView();
    }

    private void showTipsView() {
        if (tipsView != null) {
            tipsView.setVisibility(View.VISIBLE);
        }
    }

    private void updateDirtyRect(float eventX, float eventY) {
        dirtyRect.left = Math.min(downX, eventX);
        dirtyRect.right = Math.max(downX, eventX);
        dirtyRect.top = Math.min(downY, eventY);
        dirtyRect.bottom = Math.max(downY, eventY);
    }

    /**
     * Private methods
     */
    private void addPoint(Point newPoint) {
        // Keeps a window of points: once there are four, the curve between the middle two is
        // drawn, using control points derived from the neighbours on each side.
        points.add(newPoint);
        int pointsCount = points.size();
        float widthSimulated;
        if (pointsCount > 3) {
            // From triple 0,1,2 only the control after point 1 is kept, and from triple 1,2,3 only
            // the control before point 2; these are the inner controls of the curve from point 1
            // to point 2.
            ControlPoints tmp = calculateControlPoints(points.get(0), points.get(1), points.get(2));
            Point c2 = tmp.second;
            recyclePoint(tmp.first);
            tmp = calculateControlPoints(points.get(1), points.get(2), points.get(3));
            Point c3 = tmp.first;
            recyclePoint(tmp.second);
            Bezier curve = bezierCalculator.fromControlPoints(points.get(1), c2, c3, points.get(2));
            Point startPoint = curve.start;
            Point endPoint = curve.end;
            // The velocity value comes from curvature of the end point against the start; a NaN
            // result becomes 0 so it cannot spread through the filter.
            float velocity = endPoint.curvature(startPoint);
            if (Float.isNaN(velocity)) {
                velocity = 0;
            }
            // Low-pass blend: with weight 0.9, a new value of 2 and a previous value of 1 give 0.9
            // * 2 + 0.1 * 1 = 1.9.
            velocity = velocityFilterWeight * velocity + (1 - velocityFilterWeight) * filteredVelocity;

            widthSimulated = calculateStrokeWidth(velocity);
            // Starts at the previous curve's end width so that widths change gradually between
            // curves.
            drawCurve(curve, strokeWidth, widthSimulated);
            // Update estimated width and velocity
            filteredVelocity = velocity;
            // After the width and velocity carry over, the oldest point is dropped, leaving three
            // for the next event, and it goes back to the pool with both control points.
            strokeWidth = widthSimulated;
            // Point pool handling
            recyclePoint(points.remove(0));
            recyclePoint(c2);
            recyclePoint(c3);
        } else if (pointsCount == 1) {
            // A lone point is duplicated so the window fills sooner; see the down handler.
            Point firstPoint = points.get(0);
            points.add(obtainPoint(firstPoint.x, firstPoint.y));
        }
    }

    /**
     * Width falls as velocity grows but never below minWidth: with maxWidth 21 and minWidth 9,
     * velocity 1 gives 10.5, while velocity 2 gives 7, which is clamped to 9.
     */
    private float calculateStrokeWidth(float velocity) {
        return Math.max(maxWidth / (velocity + 1), minWidth);
    }

    private void recyclePoint(Point point) {
        pointPool.add(point);
    }

    /**
     * Reuses the most recently pooled point when one exists, otherwise allocates one, and sets its
     * coordinates.
     */
    private Point obtainPoint(float x, float y) {
        Point point;
        if (pointPool.size() == 0) {
            point = new Point();
        } else {
            point = pointPool.remove(pointPool.size() - 1);
        }
        return point.set(x, y);
    }

    /**
     * Creates a fresh bitmap at the current view size and points the canvas at it, replays every
     * saved stroke with its own paint, and only then recycles the old bitmap, so the canvas never
     * draws into a recycled bitmap.
     */
    private void rebuildBitmap() {
        Bitmap old = bitmap;
        if (backgroundBitmap != null) {
            bitmap = Bitmap.createScaledBitmap(backgroundBitmap, viewWidth, viewHeight, false);
        } else {
            bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        }
        canvas.setBitmap(bitmap);
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        if (old != null && !old.isRecycled()) {
            old.recycle();
        }
        invalidate();
    }

    /**
     * Rounds to the nearest pixel: 7 dp at density 3 is 21 px, and 3 dp is 9 px.
     */
    private int dpToPx(float dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Stamps round dots along the cubic Bezier directly into the bitmap, easing the width from
     * start to end, and widens dirtyRect to cover them.
     */
    private void drawCurve(Bezier curve, float startWidth, float endWidth) {
        float widthDelta = endWidth - startWidth;

        // Records the curve and its mean width in the stroke tracker, which clear and undo reset.
        strokeTracker.trackCurve(curve, (startWidth + endWidth) / 2);

        // One dot per whole unit of curve length: a curve shorter than 1 draws nothing, and t
        // stops just below 1, so the end point is left for the next curve, whose t = 0 dot lands
        // on it.
        float drawSteps = (float) Math.floor(curve.getLength());
        // Saved and restored afterwards because each dot changes penPaint's width.
        float originalWidth = penPaint.getStrokeWidth();
        for (int i = 0; i < drawSteps; i += 1) {
            // Calculate the Bezier (x, y) coordinate for this step.
            float t = ((float) i) / drawSteps;
            float tt = t * t;
            float ttt = tt * t;
            float u = 1 - t;
            float uu = u * u;
            float uuu = uu * u;

            // Cubic Bernstein form, with weights (1-t)^3, 3(1-t)^2 t, 3(1-t) t^2 and t^3 on start,
            // control1, control2 and end.
            float x = uuu * curve.start.x;
            x += 3 * uu * t * curve.control1.x;
            x += 3 * u * tt * curve.control2.x;
            x += ttt * curve.end.x;

            float y = uuu * curve.start.y;
            y += 3 * uu * t * curve.control1.y;
            y += 3 * u * tt * curve.control2.y;
            y += ttt * curve.end.y;

            // Set the incremental stroke width and draw.
            penPaint.setStrokeWidth(startWidth + ttt * widthDelta);
            // The width just set eases with t cubed, so it changes mostly near the end: going from
            // 10 to 14, t = 0.5 gives 10 + 0.125 * 4 = 10.5.
            canvas.drawPoint(x, y, penPaint);

            // Expand the dirty rect to include this point.
            if (x < dirtyRect.left) {
                dirtyRect.left = x;
            } else if (x > dirtyRect.right) {
                dirtyRect.right = x;
            }
            if (y < dirtyRect.top) {
                dirtyRect.top = y;
            } else if (y > dirtyRect.bottom) {
                dirtyRect.bottom = y;
            }
        }

        penPaint.setStrokeWidth(originalWidth);
    }

    /**
     * Weights the segment midpoints by segment length and shifts both so that the weighted point
     * lands on s2. For (0,0), (10,0), (20,0), the midpoints (5,0) and (15,0) with k = 0.5 give cm
     * = (10,0), so there is no shift and the controls are (5,0) and (15,0).
     */
    private ControlPoints calculateControlPoints(Point s1, Point s2, Point s3) {
        float x1 = s1.x;
        float y1 = s1.y;
        float x2 = s2.x;
        float y2 = s2.y;
        float x3 = s3.x;
        float y3 = s3.y;

        // Calculates the mid-points of the line segments between each point.
        float m1X = (x1 + x2) / 2.0f;
        float m1Y = (y1 + y2) / 2.0f;
        float m2X = (x2 + x3) / 2.0f;
        float m2Y = (y2 + y3) / 2.0f;

        // Calculates the lengths of the line segments between each point.
        float l1 = (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
        float l2 = (float) Math.sqrt((x2 - x3) * (x2 - x3) + (y2 - y3) * (y2 - y3));

        // Calculates the offset for each mid-point. The offset is the difference between the middle of the line segment connecting all three
        // points and the middle point between two individual points.
        float dxm = (m1X - m2X);
        float dym = (m1Y - m2Y);
        // If both segments have zero length this is 0/0, which is NaN, and k falls back to 0.
        float k = l2 / (l1 + l2);

        if (Float.isNaN(k)) {
            k = 0.0f;
        }

        float cmX = m2X + dxm * k;
        float cmY = m2Y + dym * k;

        // Calculates the first control point by taking the translation offset of the mid-point of line segment 1 and applying it to
        // mid-point 1.
        float tx1 = s2.x - cmX;
        float ty1 = s2.y - cmY;

        // Both points come from the pool; the caller recycles the one it does not keep.
        return controlPointsCalculator.create(obtainPoint(m1X + tx1, m1Y + ty1), obtainPoint(m2X + tx1, m2Y + ty1));
    }

    /**
     * Adds a quadratic segment with the last accepted point as its control, ending at the midpoint
     * to the new point. From (0,0), a move to (10,4) adds quadTo(0,0,5,2), while a move to (2,3)
     * is under 4 on both axes and is ignored.
     */
    private void addQuadCurve(float mx, float my) {
        float dx = Math.abs(mx - lastX);
        float dy = Math.abs(lastY - my);
        if (dx >= minDistance || dy >= minDistance) {
            currentPath.quadTo(lastX, lastY, (mx + lastX) / 2, (my + lastY) / 2);
            lastX = mx;
            lastY = my;
        }
    }

    /**
     * Hides the tips as soon as a mode-3 stroke begins.
     */
    private void startStroke(float eventX, float eventY) {
        currentPath.moveTo(eventX, eventY);
        lastX = eventX;
        lastY = eventY;
        if (tipsView != null) {
            tipsView.setVisibility(View.GONE);
        }
    }

    /**
     * Finishes with a straight segment to the last accepted point, because the quads stop at
     * midpoints, then draws the path into the bitmap and stores it for replay.
     */
    private void endStroke() {
        currentStroke.path.lineTo(lastX, lastY);
        canvas.drawPath(currentStroke.path, currentStroke.paint);
        strokes.add(currentStroke);
        currentPath = null;
        if (tipsView != null) {
            if (hasMoved()) {
                tipsView.setVisibility(View.GONE);
            } else {
                tipsView.setVisibility(View.VISIBLE);
            }
        }
    }
}
