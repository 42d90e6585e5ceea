/*
 * A small stand-in written for this project for the TextDrawable library, which no registry here
 * serves. Only the members that the app calls: builder().buildRect and builder().buildRound.
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;

/**
 * Fills its bounds with a colour, as a rectangle or a circle, and draws a text centred on it, in
 * black on light colours and in white on dark ones.
 */
public class TextDrawable extends ShapeDrawable {

    private final String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(Shape shape, String text, int color) {
        super(shape);
        this.text = text;
        getPaint().setColor(color);
        float luminance = (0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color)) / 255;
        // The library's TextDrawable draws its text white unless a text colour is configured; this
        // stub instead picks black on fills whose weighted luminance exceeds 0.6.
        textPaint.setColor(luminance > 0.6f ? Color.BLACK : Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Draws the shape, then the text: 0.4 of the height, smaller if it would not fit the width.
     * The canvas is already moved to the bounds' corner.
     */
    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
        super.onDraw(shape, canvas, paint);
        int width = getBounds().width();
        int height = getBounds().height();
        // The library by default sizes the text at half the smaller side of the bounds; here it is
        // 0.4 of the height, shrunk to fit nine tenths of the width.
        textPaint.setTextSize(height * 0.4f);
        float textWidth = textPaint.measureText(text);
        if (textWidth > width * 0.9f) {
            textPaint.setTextSize(textPaint.getTextSize() * width * 0.9f / textWidth);
        }
        canvas.drawText(text, width / 2f, height / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    /**
     * No size of its own (-1, not ShapeDrawable's 0, which an ImageView would not draw): it takes
     * the size of the view that shows it.
     */
    @Override
    public int getIntrinsicWidth() {
        return -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return -1;
    }

    public static class Builder {

        public TextDrawable buildRect(String text, int color) {
            return new TextDrawable(new RectShape(), text, color);
        }

        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(new OvalShape(), text, color);
        }
    }
}
