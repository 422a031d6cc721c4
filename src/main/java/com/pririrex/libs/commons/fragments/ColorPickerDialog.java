/*
 * Builds a vertical layout with a swatch above four 0–255 sliders, in alpha, red, green, blue
 * order. Every slider change repaints the swatch from getColor. OK writes that colour back as int
 * value 0 before sending MSG_COLOR_PICKED. The array index is the channel, so the order here, in
 * getColor and in any caller that sets the sliders must stay the same.
 */
package com.pririrex.libs.commons.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import bratania.android.fad7.Fad7;

/**
 * Picks a colour with alpha, red, green and blue sliders over a swatch. On OK it sends
 * {@link #MSG_COLOR_PICKED}, with the colour as int value 0.
 */
public class ColorPickerDialog extends Fad7 {

    /**
     * What of the message sent when a colour is picked.
     */
    public static final int MSG_COLOR_PICKED = -3;

    /**
     * Index 0 is alpha, 1 red, 2 green, 3 blue; both fields are filled in onCreateContentView,
     * which must run before getColor or showColor.
     */
    private final SeekBar[] seekBars = new SeekBar[4];
    private View swatch;

    public ColorPickerDialog setInitialColor(int color) {
        setIntValue(0, color);
        return this;
    }

    @Override
    protected View onCreateContentView(Context context) {
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Turns 16dp into pixels; at density 2 the padding is 32 px and the swatch is 96 px high.
        final int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        swatch = new View(context);
        layout.addView(swatch, ViewGroup.LayoutParams.MATCH_PARENT, 3 * padding);

        // The starting colour is split into channels; for example 0x80FF0000 gives 128, 255, 0, 0.
        final int color = getIntValue(0);
        final int[] channels = {Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < seekBars.length; i++) {
            seekBars[i] = new SeekBar(context);
            seekBars[i].setMax(255);
            // The listener is attached only after this, so setting the starting value fires no
            // repaint.
            seekBars[i].setProgress(channels[i]);
            seekBars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    showColor();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
            layout.addView(seekBars[i], ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Needed because the starting setProgress calls ran before any listener existed, so the
        // swatch would otherwise stay unpainted.
        showColor();
        return layout;
    }

    @Override
    protected void onButtonClick(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The colour is stored before the message goes out, so whoever handles it can read the
            // picked value.
            setIntValue(0, getColor());
            sendMessage(MSG_COLOR_PICKED);
        } else super.onButtonClick(which);
    }

    private int getColor() {
        // Packs the four sliders; 255, 0, 128, 255 gives 0xFF0080FF.
        return Color.argb(seekBars[0].getProgress(), seekBars[1].getProgress(),
                seekBars[2].getProgress(), seekBars[3].getProgress());
    }

    private void showColor() {
        swatch.setBackgroundColor(getColor());
    }
}
