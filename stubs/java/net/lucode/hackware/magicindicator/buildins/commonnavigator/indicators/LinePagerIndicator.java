// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served): a line under the selected title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {
    /** line as wide as the title text */
    public static final int MODE_MATCH_EDGE = 0;
    /** line as wide as the title view */
    public static final int MODE_WRAP_CONTENT = 1;
    /** line of lineWidth, centred under the title */
    public static final int MODE_EXACTLY = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode;
    private float lineWidth;
    private float lineHeight;
    private int position;
    private List<View> titles;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setColors(Integer... colors) {
        if (colors.length > 0) {
            paint.setColor(colors[0]);
        }
    }

    @Override
    public void onPageSelected(int position, List<View> titles) {
        this.position = position;
        this.titles = titles;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titles == null || position < 0 || position >= titles.size()) {
            return;
        }
        View title = titles.get(position);
        View container = (View) title.getParent();
        float offset = container == null ? 0 : container.getLeft();
        float centre = offset + (title.getLeft() + title.getRight()) / 2f;
        float width = mode == MODE_EXACTLY ? lineWidth : title.getWidth();
        canvas.drawRect(centre - width / 2, getHeight() - lineHeight, centre + width / 2, getHeight(), paint);
    }
}
