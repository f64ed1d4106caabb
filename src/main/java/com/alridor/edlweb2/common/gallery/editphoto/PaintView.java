/*
 * Keeps every finished stroke in an offscreen bitmap the size of the view and draws the stroke in
 * progress as a path on top of it. Touch events extend the path; on lift the path is painted into
 * the bitmap and reset. Each brush setter rebuilds the one shared Paint through updatePaint, so a
 * change affects the stroke in progress as well as later ones. edited records whether anything has
 * been drawn since the view was created or last cleared.
 */
package com.alridor.edlweb2.common.gallery.editphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drawing surface of the photo editor and of the signature dialog. Strokes follow the finger in
 * the brush colour and size, optionally blurred or embossed; the eraser clears what it covers.
 * The first brush colour and size are the photo editor's saved ones.
 */
public class PaintView extends View {

    /**
     * The same Paint draws both the live path on screen and the committed stroke in the bitmap, so
     * the two look alike.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.DITHER_FLAG);
    private final Path path = new Path();
    private Bitmap bitmap;
    /**
     * Draws into bitmap. It stays null until the view first gets a non-zero size, and strokes or
     * text before that are not kept.
     */
    private Canvas canvas;
    private int color;
    private int brushSize;
    private boolean erase;
    private boolean blur;
    private boolean emboss;
    private boolean edited;

    public PaintView(Context context) {
        this(context, null);
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        EditPhotoPrefs prefs = EditPhotoPrefs.getInstance(context);
        color = prefs.getBrushColor();
        brushSize = prefs.getBrushSize();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        updatePaint();
    }

    /**
     * Blur takes priority over emboss when both are set. For example, a brush size of 10 gives a
     * blur radius of 10 / 2 + 1 = 6. The eraser's CLEAR mode makes the pixels it covers in the
     * bitmap transparent.
     */
    private void updatePaint() {
        paint.setColor(color);
        paint.setStrokeWidth(brushSize);
        paint.setXfermode(erase ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
        if (blur) paint.setMaskFilter(new BlurMaskFilter(brushSize / 2f + 1, BlurMaskFilter.Blur.NORMAL));
        else if (emboss) paint.setMaskFilter(new EmbossMaskFilter(new float[]{1, 1, 1}, 0.4f, 6, 3.5f));
        else paint.setMaskFilter(null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width or height is skipped, because Bitmap.createBitmap does not accept it.
        if (w <= 0 || h <= 0) return;
        Bitmap old = bitmap;
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        // The old drawing is copied at the top-left corner, so shrinking crops it and growing
        // leaves a transparent margin.
        if (old != null) canvas.drawBitmap(old, 0, 0, bitmapPaint);
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (bitmap != null) c.drawBitmap(bitmap, 0, 0, bitmapPaint);
        c.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Any other action returns false without redrawing and leaves the path as it is.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                // Only lifting the finger commits the path to the bitmap, so the stroke survives
                // the reset on the next line.
                if (canvas != null) canvas.drawPath(path, paint);
                path.reset();
                edited = true;
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    /** Writes a line of text at the bottom of the drawing, in the brush colour. */
    public void drawText(String text) {
        if (canvas == null) return;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(color);
        // The text is a twelfth of the view height, but at least 12. A height of 600 gives 50, and
        // a height of 120 gives 12. The baseline sits half a text height above the bottom,
        // indented by the brush size.
        textPaint.setTextSize(Math.max(12, getHeight() / 12f));
        canvas.drawText(text, brushSize, getHeight() - textPaint.getTextSize() / 2, textPaint);
        edited = true;
        invalidate();
    }

    /** Removes every stroke. */
    public void clear() {
        path.reset();
        // Colour 0 is fully transparent, so the bitmap goes back to its state at creation.
        if (bitmap != null) bitmap.eraseColor(0);
        edited = false;
        invalidate();
    }

    public boolean isEdited() {
        return edited;
    }

    public int getColor() {
        return color;
    }

    public void setBrushColor(int color) {
        this.color = color;
        updatePaint();
    }

    public int getBrushSize() {
        return brushSize;
    }

    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
        updatePaint();
    }

    public void setErase(boolean erase) {
        this.erase = erase;
        updatePaint();
    }

    public boolean isBlur() {
        return blur;
    }

    public void setBlur(boolean blur) {
        this.blur = blur;
        updatePaint();
    }

    public boolean isEmboss() {
        return emboss;
    }

    public void setEmboss(boolean emboss) {
        this.emboss = emboss;
        updatePaint();
    }
}
