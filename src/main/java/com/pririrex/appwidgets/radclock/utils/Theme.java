/*
 * Reads an app-widget theme from an Android style resource into a set of final values: a font
 * array, the font index and color for the time and the day text, and a border color. Layout ratios
 * such as padding, rotation and widths are fixed constants that the style does not override. parse
 * reads the style attributes, builds the fonts through Font.fromArray with a FontDataParser for
 * each font's extra values, and always recycles its TypedArray. The constructor is private, so
 * instances come only from parse.
 */
package com.pririrex.appwidgets.radclock.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import com.pririrex.appwidgets.radclock.R;
import com.pririrex.resources.Font;

public class Theme {
    public final Font<FontData>[] fonts;

    /**
     * Position in fonts; set to 0 when the style leaves it out.
     */
    public final int timeFontIndex;
    public final int timeTextColor;
    public final float timeTextTopPaddingRatio = 0.10054348F;

    public final int dayFontIndex;
    public final int dayTextColor;
    public final float dayTextRotationInDegree = -22.5F;

    public final float borderHeightRatio = 0.008152174F;
    public final float borderBoxWidthRatio = 0.5054348F;
    public final float widthRatio = 0.73097825F;
    public final int borderColor;

    public static Theme parse(Context context, int styleRes) {
        // With a style resource, this reads the values that style sets for the listed attributes,
        // and the array must be recycled afterwards.
        TypedArray typedArray = context.obtainStyledAttributes(styleRes, R.styleable.Rc_36a5d950_AppWidget_Theme);
        try {
            // Unset attributes fall back to font index 0, white time text and border, and day text
            // rgb(255, 0, 159); a missing fonts reference reaches Font.fromArray as id 0.
            return new Theme(
                    Font.fromArray(context,
                            typedArray.getResourceId(R.styleable.Rc_36a5d950_AppWidget_Theme_res_6a0add33__fonts, 0),
                            new FontDataParser()),
                    typedArray.getInteger(R.styleable.Rc_36a5d950_AppWidget_Theme_rc_36a5d950__time__font_index, 0),
                    typedArray.getColor(R.styleable.Rc_36a5d950_AppWidget_Theme_rc_36a5d950__time__text_color, Color.WHITE),
                    typedArray.getInteger(R.styleable.Rc_36a5d950_AppWidget_Theme_rc_36a5d950__day__font_index, 0),
                    typedArray.getColor(R.styleable.Rc_36a5d950_AppWidget_Theme_rc_36a5d950__day__text_color, Color.rgb(255, 0, 159)),
                    typedArray.getColor(R.styleable.Rc_36a5d950_AppWidget_Theme_rc_36a5d950__border__color, Color.WHITE));
        } finally {
            // Runs in finally, so the TypedArray is recycled even when Font.fromArray or a getter
            // throws.
            typedArray.recycle();
        }
    }

    private Theme(Font<FontData>[] fonts, int timeFontIndex, int timeTextColor, int dayFontIndex, int dayTextColor, int borderColor) {
        this.fonts = fonts;
        this.timeFontIndex = timeFontIndex;
        this.timeTextColor = timeTextColor;
        this.dayFontIndex = dayFontIndex;
        this.dayTextColor = dayTextColor;
        this.borderColor = borderColor;
    }

    /**
     * Per-font values that FontDataParser reads for each font.
     */
    public static class FontData {
        public final float dayTextVerticalPaddingRatio;
        public final float timeTextDy;

        private FontData(float dayTextVerticalPaddingRatio, float timeTextDy) {
            this.dayTextVerticalPaddingRatio = dayTextVerticalPaddingRatio;
            this.timeTextDy = timeTextDy;
        }
    }

    private static class FontDataParser implements Font.DataParser<FontData> {
        /**
         * Reads one font's style resource; attributes it leaves unset become 0.
         */
        @Override public FontData parseStyle(Context context, int styleRes) {
            TypedArray typedArray = context.obtainStyledAttributes(styleRes, R.styleable.Rc_36a5d950_FontData);
            try {
                return new FontData(
                        typedArray.getFloat(R.styleable.Rc_36a5d950_FontData_rc_36a5d950__day__text_vertical_padding_ratio, 0),
                        typedArray.getFloat(R.styleable.Rc_36a5d950_FontData_rc_36a5d950__time__text_dy, 0));
            } finally {
                typedArray.recycle();
            }
        }
    }
}
