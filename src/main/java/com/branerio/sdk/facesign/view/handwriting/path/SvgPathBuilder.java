/*
 * Builds the markup of one SVG path element for a handwritten stroke. The constructor fixes the
 * start point and stroke width and opens the path data with a single cubic command. Each cubicTo
 * call appends one segment measured against the previous end point and then advances that point,
 * so segments must be added in drawing order. toString wraps the move-to start point and the
 * collected segments into the element.
 */
package com.branerio.sdk.facesign.view.handwriting.path;

/**
 * 图片保存为svg格式的矢量图片
 */
public class SvgPathBuilder {
    /**
     * 贝塞尔曲线
     */
    public static final Character CUBIC_COMMAND = 'c';
    /**
     * 移动坐标点
     */
    public static final Character MOVE_COMMAND = 'M';
    /**
     * Path data after the move-to. It begins with the lone cubic command, and every later segment
     * is appended after it, so all segments share that one command letter.
     */
    private final StringBuilder pathData;
    /**
     * End point of the latest segment and the reference for the next segment's relative
     * coordinates; it starts equal to startPoint.
     */
    private SvgPoint lastPoint;
    private final SvgPoint startPoint;
    private final Integer strokeWidth;


    public SvgPathBuilder(final SvgPoint startPoint, final Integer strokeWidth) {
        this.strokeWidth = strokeWidth;
        this.startPoint = startPoint;
        this.lastPoint = startPoint;
        this.pathData = new StringBuilder();
        this.pathData.append(CUBIC_COMMAND);
    }

    /**
     * 转换每段贝塞尔曲线为字符串
     *
     * @param ctrl1Point 控制点1
     * @param ctrl2Point 控制点2
     * @param endPoint   结束点
     * @return "x1 y1 x2 y2 x y"
     */
    private String toRelativeSegment(final SvgPoint ctrl1Point, final SvgPoint ctrl2Point, final SvgPoint endPoint) {
        // Each of the three points is formatted by SvgPoint.toRelativeCoordinates against
        // lastPoint, so this must run before cubicTo moves lastPoint to the new end point. Every
        // coordinate group, the last one included, is followed by a space so the next segment
        // appends cleanly.
        final String result =
                ctrl1Point.toRelativeCoordinates(lastPoint) + " " +
                        ctrl2Point.toRelativeCoordinates(lastPoint) + " " +
                        endPoint.toRelativeCoordinates(lastPoint) + " ";
        if ("c0 0 0 0 0 0".equals(result)) {
            return "";
        }
        return result;
    }

    /**
     * 非起始贝塞尔计算
     *
     * @param ctrl1Point 控制点1
     * @param ctrl2Point 控制点2
     * @param endPoint   结束点
     */
    public SvgPathBuilder cubicTo(
            final SvgPoint ctrl1Point,
            final SvgPoint ctrl2Point,
            final SvgPoint endPoint
    ) {
        pathData.append(toRelativeSegment(ctrl1Point, ctrl2Point, endPoint));
        // Updated only after the segment string is built, so that segment used the previous end
        // point as its origin.
        lastPoint = endPoint;
        return this;
    }


    public final SvgPoint getLastPoint() {
        return lastPoint;
    }

    public final Integer getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * 拼装<path/>
     *
     * @return String
     */
    @Override
    public String toString() {
        // For stroke width 3 the output starts with <path stroke-width="3" d="M, then startPoint's
        // text, then the path data, then the closing quote and slash.
        return "<path "
                + "stroke-width=\""
                + this.strokeWidth
                + "\" "
                + "d=\""
                + MOVE_COMMAND
                + this.startPoint
                + this.pathData
                + "\"/>";
    }
}
