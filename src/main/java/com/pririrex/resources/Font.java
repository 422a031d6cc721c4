package com.pririrex.resources;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.net.Uri;

/**
 * A font, read from a style with the {@code Res_f869b0ab_Font} attributes. Offsets and paddings
 * are fractions of the text size. {@link #data} holds what the caller's parser reads from the same
 * style.
 *
 * @param <T> the type of the extra data
 */
public class Font<T> {

    /**
     * Uris of this form name a file in the app's assets.
     */
    private static final String ANDROID_ASSET_PATH = "/android_asset/";

    public final float dx;
    public final float dy;
    public final float paddingRight;
    public final T data;

    private final String displayName;
    private final int fontStyle;
    private final String uri;

    /**
     * Reads the extra data of a font from its style.
     */
    public interface DataParser<T> {
        T parseStyle(Context context, int styleRes);
    }

    /**
     * Reads the fonts of an array of font styles.
     *
     * @param arrayRes the array resource of style references
     */
    @SuppressWarnings("unchecked")
    public static <T> Font<T>[] fromArray(Context context, int arrayRes, DataParser<T> dataParser) {
        final TypedArray styles = context.getResources().obtainTypedArray(arrayRes);
        try {
            final Font<T>[] fonts = new Font[styles.length()];
            for (int i = 0; i < fonts.length; i++) {
                final int styleRes = styles.getResourceId(i, 0);
                final TypedArray attrs = context.obtainStyledAttributes(styleRes, R.styleable.Res_f869b0ab_Font);
                try {
                    fonts[i] = new Font<>(
                            attrs.getString(R.styleable.Res_f869b0ab_Font_res_f869b0ab__display_name),
                            attrs.getInt(R.styleable.Res_f869b0ab_Font_res_f869b0ab__font__style, Typeface.NORMAL),
                            attrs.getString(R.styleable.Res_f869b0ab_Font_res_f869b0ab__uri),
                            attrs.getFloat(R.styleable.Res_f869b0ab_Font_res_f869b0ab__dx, 0),
                            attrs.getFloat(R.styleable.Res_f869b0ab_Font_res_f869b0ab__dy, 0),
                            attrs.getFloat(R.styleable.Res_f869b0ab_Font_res_f869b0ab__padding_right, 0),
                            dataParser.parseStyle(context, styleRes));
                } finally {
                    attrs.recycle();
                }
            }
            return fonts;
        } finally {
            styles.recycle();
        }
    }

    private Font(String displayName, int fontStyle, String uri, float dx, float dy, float paddingRight,
                 T data) {
        this.displayName = displayName;
        this.fontStyle = fontStyle;
        this.uri = uri;
        this.dx = dx;
        this.dy = dy;
        this.paddingRight = paddingRight;
        this.data = data;
    }

    /**
     * @return the font file that the uri names, in the font style; or the default font in that
     * style when there is no uri
     */
    public Typeface getTypeface(Context context) {
        if (uri == null) return Typeface.defaultFromStyle(fontStyle);
        final String path = Uri.parse(uri).getPath();
        final Typeface typeface = path.startsWith(ANDROID_ASSET_PATH)
                ? Typeface.createFromAsset(context.getAssets(), path.substring(ANDROID_ASSET_PATH.length()))
                : Typeface.createFromFile(path);
        return Typeface.create(typeface, fontStyle);
    }

    /**
     * @return the display name, which lists show
     */
    @Override
    public String toString() {
        return displayName;
    }
}
