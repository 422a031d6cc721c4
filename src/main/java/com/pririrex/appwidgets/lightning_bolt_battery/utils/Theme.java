/*
 * Holds the drawing parameters of an app widget, read from a style resource. parse resolves the
 * given style against one styleable set, reads four colors and three float ratios with fallbacks,
 * passes them in a fixed order to the private constructor, and recycles the attribute array.
 * Instances are immutable. A fixed seven-vertex outline is also kept as a static table.
 */
package com.pririrex.appwidgets.lightning_bolt_battery.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import com.pririrex.appwidgets.lightning_bolt_battery.R;

/**
 * A utility class to define theme for app widget.
 */
public class Theme {

    /**
     * Seven vertices as {x, y} pairs, every component between 0 and 1.
     */
    public static final float[][] SHAPE_PATH;
    static {
        SHAPE_PATH = new float[][] {
                {0.360671f, 0.0f},
                {1.0f, 0.0f},
                {0.5871389f, 0.35164213f},
                {0.9869525f, 0.35164213f},
                {0.025163094f, 1.0f},
                {0.37092265f, 0.54813135f},
                {0.0f, 0.54813135f}
        };
    }

    /**
     * Colors are packed ARGB ints as returned by TypedArray.getColor.
     */
    public final int baseColor;
    public final int outlineColor;
    /**
     * Falls back to 0.1 when the style leaves the attribute unset.
     */
    public final float outlineSizeRatio;
    public final int bgrLinesColor;
    public final float bgrLinesSizeRatio;
    public final int fgrColor;
    /**
     * Falls back to 0.5 when the style leaves the attribute unset.
     */
    public final float widthRatio;

    /**
     * Parse theme from a "style-resource".
     *
     * @param context the {@link Context}
     * @param resId   the resource id
     * @return the parsed {@link Theme}
     */
    public static Theme parse(Context context, int resId) {
        // Only the attributes listed in this styleable array are resolved from the style. The
        // indexes used below are positions in that array.
        TypedArray styledAttrs = context.obtainStyledAttributes(resId,
                R.styleable.Lbb_49b929ad__AppWidget_Theme);
        // The finally block recycles the array even when a getter throws, for example on a value
        // that can't be read as a color.
        try {
            // Arguments must follow the constructor's order. Unset colors become Color.WHITE.
            return new Theme(
                    styledAttrs.getColor(R.styleable.Lbb_49b929ad__AppWidget_Theme_lbb_49b929ad__base_color,
                            Color.WHITE),
                    styledAttrs.getColor(R.styleable.Lbb_49b929ad__AppWidget_Theme_lbb_49b929ad__outline__color,
                            Color.WHITE),
                    styledAttrs.getFloat(R.styleable.Lbb_49b929ad__AppWidget_Theme_lbb_49b929ad__outline__size_ratio,
                            .1f),
                    styledAttrs.getColor(R.styleable.Lbb_49b929ad__AppWidget_Theme_lbb_49b929ad__bgr_lines__color,
                            Color.WHITE),
                    styledAttrs.getFloat(R.styleable.Lbb_49b929ad__AppWidget_Theme_lbb_49b929ad__bgr_lines__size_ratio,
                            .1f),
                    styledAttrs.getColor(R.styleable.Lbb_49b929ad__AppWidget_Theme_lbb_49b929ad__fgr__color,
                            Color.WHITE),
                    styledAttrs.getFloat(R.styleable.Lbb_49b929ad__AppWidget_Theme_lbb_49b929ad__width_ratio,
                            .5f)
            );
        } finally {
            // Returns the array to the framework; it must not be read afterwards.
            styledAttrs.recycle();
        }
    }

    /**
     * Private, so instances come only from parse.
     */
    private Theme(int baseColor, int outlineColor, float outlineSizeRatio,
            int bgrLinesColor, float bgrLinesSizeRatio,
            int fgrColor, float widthRatio) {
        this.baseColor = baseColor;
        this.outlineColor = outlineColor;
        this.outlineSizeRatio = outlineSizeRatio;
        this.bgrLinesColor = bgrLinesColor;
        this.bgrLinesSizeRatio = bgrLinesSizeRatio;
        this.fgrColor = fgrColor;
        this.widthRatio = widthRatio;
    }

}
