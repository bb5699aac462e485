/*
 * Wraps one anti-aliased Paint whose size and typeface are set first, then measures strings
 * against it. It returns advance width, tight pixel bounds and font-metric heights, either one at
 * a time or together in a TextMeasureResult.
 */
package cn.com.torromex.health.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;

public class TextMeasureUtil {
    
    private Paint paint;
    private Context context;
    
    public TextMeasureUtil(Context context) {
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }
    
    /**
     * Converts sp to pixels with the display metrics of the stored context, so the font-scale
     * setting is included. Use setTextSizePx for a value already in pixels.
     */
    public void setTextSizeSp(float textSizeSp) {
        float textSizePx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                textSizeSp,
                context.getResources().getDisplayMetrics());
        paint.setTextSize(textSizePx);
    }

    public void setTextSizePx(float textSizePx) {
        paint.setTextSize(textSizePx);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }
    
    /**
     * Advance width, including side bearings; it can be larger than the width from
     * measureTextBounds.
     */
    public float measureTextWidth(String text) {
        return paint.measureText(text);
    }
    
    public float measureTextHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative above the baseline, so subtracting it adds both parts. For example,
        // ascent -28 and descent 7 give 35.
        return fm.descent - fm.ascent;
    }
    
    /**
     * Tight box around the drawn glyphs, measured from the baseline; its top is usually negative.
     */
    public Rect measureTextBounds(String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }
    
    public float getRecommendedLineHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Uses the font's extreme top and bottom plus leading, so it is at least as tall as
        // measureTextHeight.
        return fm.bottom - fm.top + fm.leading;
    }
    
    /**
     * Fills every field from one Paint state. Change the size or typeface before calling, not
     * between calls whose results you compare.
     */
    public TextMeasureResult measureTextFull(String text) {
        TextMeasureResult result = new TextMeasureResult();
        
        result.width = paint.measureText(text);
        
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        result.boundsWidth = bounds.width();
        result.boundsHeight = bounds.height();
        
        Paint.FontMetrics fm = paint.getFontMetrics();
        result.ascent = fm.ascent;
        result.descent = fm.descent;
        result.top = fm.top;
        result.bottom = fm.bottom;
        result.leading = fm.leading;
        result.recommendedHeight = fm.bottom - fm.top + fm.leading;
        
        return result;
    }


    public static class TextMeasureResult {
        public float width;
        public int boundsWidth;
        public int boundsHeight;
        public float ascent;
        public float descent;
        public float top;
        public float bottom;
        public float leading;
        public float recommendedHeight;
    }
}
