/*
 * Captures a handwritten signature: touch moves build a smoothed Path that is drawn live over an
 * off-screen bitmap, and each lifted stroke is committed into that bitmap. onSizeChanged creates
 * the bitmap and its canvas, which stroke commits, clear and the background colour setter draw
 * into. A placeholder hint is drawn centred until the first move sets isTouched, and the same flag
 * decides whether getBitmap returns anything. Lifting the finger starts a one-second RxJava timer
 * that calls the finish listener on the main thread unless another touch or detaching cancels it.
 * The view sizes itself to a 1:2 width-to-height shape capped at 300 dp wide.
 */
package cn.com.torromex.health.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class SignatureView extends View {
    /**
     * 位图画布
     */
    private Canvas mCanvas;
    /**
     * 画布背景颜色
     */
    private int mBackColor = Color.TRANSPARENT;
    /**
     * 画笔
     */
    private final Paint mPaint = new Paint();
    /**
     * 画笔宽度
     */
    private int mPaintWidth = 16;
    /**
     * 路径
     */
    private final Path mPath = new Path();
    /**
     * 画笔颜色
     */
    private int mPenColor = Color.BLACK;
    /**
     * 当前屏幕的x,y点
     */
    private float mActionX, mActionY;
    /**
     * 是否触摸
     */
    private boolean isTouched;
    /**
     * 绘图模式
     */
    private WRIITETYPE mToolType = WRIITETYPE.ALL;
    /**
     * Off-screen ARGB_8888 bitmap holding the committed strokes; it is replaced, losing those
     * strokes, whenever the view size changes.
     */
    private Bitmap mBitmap;
    /**
     * Pending one-second finish timer; null or disposed when no timer is pending.
     */
    protected Disposable mRxDispos;
    /**
     * 提示文本相关属性
     */
    private String mHintText = "请在此处签名";
    private int mHintTextColor = Color.LTGRAY;
    private float mHintTextSize = 40;
    private boolean mShowHint = true;
    private int mHintTextAlpha = 100; // 0-255
    private Paint.Align mHintTextAlign = Paint.Align.CENTER;
    private float mHintTextOffsetX = 0;
    private float mHintTextOffsetY = 0;
    /**
     * In degrees, applied with Canvas.rotate around the hint's anchor point, so positive values
     * turn the text clockwise.
     */
    private float mHintTextRotation = 0; // 旋转角度

    /**
     * 文字画笔
     */
    private final Paint mTextPaint = new Paint();
    private Context mContext;

    public SignatureView(Context context) {
        super(context);
        init(context);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SignatureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化
     */
    public void init(Context cx) {
        mContext = cx;
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mPaintWidth);
        mPaint.setColor(mPenColor);

        // 初始化文字画笔
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(mHintTextColor);
        mTextPaint.setTextSize(mHintTextSize);
        // Left alignment stays on the paint because drawHintText computes each line's left edge
        // itself from mHintTextAlign.
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        // Applied after setColor, since setColor takes the paint's alpha from the colour.
        mTextPaint.setAlpha(mHintTextAlpha);
    }

    /**
     * 测量尺寸，供onMeasure调用
     */
    private int measureDimension(int defaultSize, int measureSpecMode,
                                 int measureSpecSize) {
        // Example: AT_MOST with 1080 available and a default of 2 yields 2, while EXACTLY yields
        // the given 1080.
        int result;
        if (measureSpecMode == MeasureSpec.EXACTLY) {
            // 由于指定了match_parent或具体数值fill_parent
            result = measureSpecSize;
        } else if (measureSpecMode == MeasureSpec.AT_MOST) {
            // 包裹内容wrap_content情况时，结果
            result = Math.min(defaultSize, measureSpecSize);
        } else {
            // 未指定UNSPECIFIED的情况，暂不实现
            result = defaultSize;
        }
        return result;
    }

    /**
     * dp 2 px
     */
    public int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 300 dp at density 2.75 gives 825.5, truncated to 825.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Truncated to an int, e.g. 2.75 becomes 2; it serves only as the fallback size for
        // non-exact specs.
        int density = (int) getResources().getDisplayMetrics().density;

        int width = measureDimension(density, widthMode, widthSize);
        int height = measureDimension(density, heightMode, heightSize);

        //设置 长宽比 为 2：1
        if (width * 2 > height) {
            width = height / 2;
        } else {
            height = width * 2;
        }

        int max = dip2px(300);
        // Continuing the example at density 2.75: max is 825, so the final size is 825×1650.
        if (width > max) {
            width = max;
            height = max * 2;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Committed strokes come from mBitmap and the stroke in progress from mPath, both with the
        // pen paint; the hint is drawn only while no move has happened since the last reset.
        super.onDraw(canvas);
        // 绘制背景位图
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);
        // 绘制路径
        canvas.drawPath(mPath, mPaint);

        // 绘制提示文字
        if (mShowHint && !isTouched && !TextUtils.isEmpty(mHintText)) {
            drawHintText(canvas);
        }
    }

    /**
     * 获取文本宽度（支持多行）
     */
    private float getTextWidth(String text) {
        // Width of the widest line, which is the box that LEFT and RIGHT alignment line up
        // against.
        if (text.contains("\n")) {
            String[] lines = text.split("\n");
            float maxWidth = 0;
            for (String line : lines) {
                float w = mTextPaint.measureText(line);
                if (w > maxWidth) maxWidth = w;
            }
            return maxWidth;
        } else {
            return mTextPaint.measureText(text);
        }
    }

    /**
     * 获取文本高度（支持多行）
     */
    private float getTextHeight(String text) {
        if (text.contains("\n")) {
            // String.split drops trailing empty strings, so a hint ending in a newline counts one
            // line fewer.
            String[] lines = text.split("\n");
            float lineHeight = mTextPaint.getFontSpacing();
            // Example: three lines with a font spacing of 50 give a height of 150.
            return lines.length * lineHeight;
        } else {
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            return fm.descent - fm.ascent;
        }
    }

    /**
     * 绘制提示文本
     */
    private void drawHintText(Canvas canvas) {
        // 计算文字位置
        float x = getWidth() / 2f + mHintTextOffsetX;
        // The anchor is the view centre plus the offsets; after translate all text is placed
        // relative to it, and rotation turns around it.
        float y = getHeight() / 2f + mHintTextOffsetY;

        // 获取文字的宽度和高度
        float textWidth = getTextWidth(mHintText);
        float textHeight = getTextHeight(mHintText);

        // 保存画布状态
        int saveCount = canvas.save();

        // 移动到文字中心位置
        canvas.translate(x, y);

        // 如果有旋转，应用旋转
        if (mHintTextRotation != 0) {
            canvas.rotate(mHintTextRotation);
        }

        // 绘制文字（支持多行）
        if (mHintText.contains("\n")) {
            String[] lines = mHintText.split("\n");
            float lineHeight = mTextPaint.getFontSpacing();
            // Top of the text block, chosen so the lines are centred vertically on the anchor.
            float startY = -textHeight / 2;

            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                float lineWidth = mTextPaint.measureText(line);
                float lineX;

                // 根据对齐方式计算每行的X位置
                switch (mHintTextAlign) {
                    case LEFT:
                        lineX = -textWidth / 2;
                        break;
                    case RIGHT:
                        // Right-aligns the line against the widest line's right edge, e.g. box
                        // width 200 and line width 120 give x = -20.
                        lineX = textWidth / 2 - lineWidth;
                        break;
                    case CENTER:
                    default:
                        lineX = -lineWidth / 2;
                        break;
                }

                float lineY = startY + (i * lineHeight) - mTextPaint.getFontMetrics().ascent;
                canvas.drawText(line, lineX, lineY, mTextPaint);
            }
        } else {
            // 单行文字
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            float lineX;

            switch (mHintTextAlign) {
                case LEFT:
                    lineX = -textWidth / 2;
                    break;
                case RIGHT:
                    lineX = textWidth / 2 - textWidth;
                    break;
                case CENTER:
                default:
                    lineX = -textWidth / 2;
                    break;
            }

            // Puts the midpoint between ascent and descent on the anchor; with ascent -37 and
            // descent 10 the baseline sits at 13.5.
            float lineY = -(fm.ascent + fm.descent) / 2;
            canvas.drawText(mHintText, lineX, lineY, mTextPaint);
        }

        // 恢复画布状态
        canvas.restoreToCount(saveCount);
    }

    /**
     * 绘制中心点用于调试
     */
    private void drawCenterDot(Canvas canvas, float x, float y) {
        Paint dotPaint = new Paint();
        dotPaint.setColor(Color.RED);
        dotPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, 5, dotPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bitmap.createBitmap throws for a zero width or height, so each side is kept at least one pixel.
        mBitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        // The new bitmap holds no strokes, so isTouched is cleared, bringing the hint back and
        // making getBitmap return null.
        mCanvas.drawColor(mBackColor);
        isTouched = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The enum ordinal is compared with MotionEvent's tool-type constants: FINGER (1) matches
        // TOOL_TYPE_FINGER and PEN (2) matches TOOL_TYPE_STYLUS, while ALL accepts any tool. Only
        // the first pointer's tool is checked.
        if (WRIITETYPE.ALL.equals(mToolType)
                || event.getToolType(0) == mToolType.ordinal()) {
            touch(event);
        }
        // Returning true for every event keeps the rest of the gesture coming to this view, even
        // when the tool was filtered out.
        return true;
    }

    /**
     * Starts a new stroke at the touch point; the previous stroke was already committed to the
     * bitmap on its ACTION_UP.
     */
    private void touchDown(MotionEvent event) {
        // 重置绘制路径
        mPath.reset();
        float x = event.getX();
        float y = event.getY();

        // 保存当前坐标
        mActionX = x;
        mActionY = y;

        // 移动到绘制起始位置
        mPath.moveTo(x, y);
    }

    private void touchMove(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        final float previousX = mActionX;
        final float previousY = mActionY;

        // Moves under 3 px on both axes are skipped without updating the last point, so small
        // jitters add up until one axis reaches 3.
        final float dx = Math.abs(x - previousX);
        final float dy = Math.abs(y - previousY);

        // 两点之间的距离大于等于3时，生成贝塞尔绘制曲线
        if (dx >= 3 || dy >= 3) {
            // 使用绘制贝塞尔曲线，控制点为上一点，终点为两点的中点
            float cX = (x + mActionX) / 2;
            float cY = (y + mActionY) / 2;
            // Example: last point (10,10) and new point (20,14) add a curve controlled by (10,10)
            // that ends at (15,12), smoothing corners between samples; the stroke ends at the last
            // midpoint when lifted.
            mPath.quadTo(mActionX, mActionY, cX, cY);

            // 记录当前的位置
            mActionX = x;
            mActionY = y;
        }
        // Set on every move, even one below the threshold, which hides the hint and lets getBitmap
        // return the bitmap; a tap without any move leaves it false.
        isTouched = true;
    }

    public void clear() {
        if (mCanvas != null) {
            isTouched = false;
            // 清除位图
            mPaint.setColor(mPenColor);
            // PorterDuff SRC replaces each pixel including alpha, so a transparent background
            // erases the strokes instead of blending over them.
            mCanvas.drawColor(mBackColor, PorterDuff.Mode.SRC);
            mPaint.setColor(mPenColor);
            invalidate();
        }
    }

    public Bitmap getBitmap() {
        // Returns the view's own bitmap, which later strokes and clear keep changing; null until a
        // move has happened since the last size change or clear.
        if (isTouched) {
            return mBitmap;
        } else {
            return null;
        }
    }

    /**
     * 处理触摸事件
     */
    private void touch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 触摸按下
                touchDown(event);
                // Any touch cancels the pending finish timer, so onFinish fires only after a full
                // second without touches following a lift.
                stopTimer();
                break;
            case MotionEvent.ACTION_MOVE:
                // 触摸移动
                touchMove(event);
                stopTimer();
                break;
            // Lifting commits the stroke into the bitmap and empties the path, so onDraw does not
            // draw it twice.
            case MotionEvent.ACTION_UP:
                // 触摸抬起
                // 绘制路径
                mCanvas.drawPath(mPath, mPaint);
                // 重置绘制路径
                mPath.reset();
                startTimer();
                break;
        }
        invalidate();
    }

    /**
     * 设置笔画宽度
     */
    public void setPaintWidth(int width) {
        if (width <= 0) {
            // Non-positive widths fall back to 10, not to the initial 16.
            width = 10;
        }
        this.mPaintWidth = width;
        // Applies to the stroke in progress and later ones; strokes already in the bitmap keep
        // their width.
        mPaint.setStrokeWidth(mPaintWidth);
    }

    /**
     * 设置画笔颜色
     */
    public void setPenColor(int color) {
        mPenColor = color;
        mPaint.setColor(mPenColor);
    }

    /**
     * 设置画布颜色
     */
    public void setBitmapBackColor(int color) {
        this.mBackColor = color;
        if (mCanvas != null) {
            // Drawn with the default SRC_OVER mode, so an opaque colour covers existing strokes;
            // clear later fills with this colour too.
            mCanvas.drawColor(mBackColor);
        }
    }

    /**
     * 设置绘图模式
     */
    public void setToolType(WRIITETYPE type) {
        this.mToolType = type;
    }

    private void startTimer() {
        // Cancelling first keeps at most one timer pending.
        stopTimer();
        // Fires once after 1000 ms; observeOn delivers the callback on the main thread, where the
        // listener may update views.
        mRxDispos = Observable.timer(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    if (mOnFinishListener != null) {
                        mOnFinishListener.onFinish();
                    }
                });
    }

    private void stopTimer() {
        if (mRxDispos != null && !mRxDispos.isDisposed()) {
            mRxDispos.dispose();
            mRxDispos = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping here keeps onFinish from running after the view has left the window.
        stopTimer();
        super.onDetachedFromWindow();
    }

    private OnFinishListener mOnFinishListener;

    public void setOnFinishListener(OnFinishListener listener) {
        mOnFinishListener = listener;
    }

    public interface OnFinishListener {
        void onFinish();
    }

    /**
     * Constant order matters, since onTouchEvent compares the ordinals with MotionEvent tool
     * types.
     */
    public enum WRIITETYPE {
        ALL, FINGER, PEN
    }

    // ===== Getter & Setter 方法 =====

    /**
     * 设置提示文本
     *
     * @param text 提示文本
     */
    public void setHintText(String text) {
        this.mHintText = text;
        // An empty or null text hides the hint, because onDraw checks it with TextUtils.isEmpty.
        invalidate();
    }

    /**
     * 获取提示文本
     *
     * @return 提示文本
     */
    public String getHintText() {
        return mHintText;
    }

    /**
     * 设置提示文本颜色
     *
     * @param color 颜色值
     */
    public void setHintTextColor(int color) {
        this.mHintTextColor = color;
        // setColor takes alpha from the colour itself, so the configured hint alpha is applied
        // again afterwards.
        mTextPaint.setColor(color);
        mTextPaint.setAlpha(mHintTextAlpha);
        invalidate();
    }

    /**
     * 获取提示文本颜色
     *
     * @return 颜色值
     */
    public int getHintTextColor() {
        return mHintTextColor;
    }

    /**
     * 设置提示文本大小
     *
     * @param size 文本大小(px)
     */
    public void setHintTextSize(float size) {
        this.mHintTextSize = size;
        mTextPaint.setTextSize(size);
        invalidate();
    }

    /**
     * 设置提示文本大小(单位:sp)
     *
     * @param spSize 文本大小(sp)
     */
    public void setHintTextSizeSp(float spSize) {
        // Example: 16 sp at a scaledDensity of 2.75 becomes 44 px, which the getter then reports.
        this.mHintTextSize = spSize * getResources().getDisplayMetrics().scaledDensity;
        mTextPaint.setTextSize(mHintTextSize);
        invalidate();
    }

    /**
     * 获取提示文本大小
     *
     * @return 文本大小(px)
     */
    public float getHintTextSize() {
        return mHintTextSize;
    }

    /**
     * 设置是否显示提示文本
     *
     * @param show 是否显示
     */
    public void setShowHint(boolean show) {
        this.mShowHint = show;
        invalidate();
    }

    /**
     * 获取是否显示提示文本
     *
     * @return 是否显示
     */
    public boolean isShowHint() {
        return mShowHint;
    }

    /**
     * 设置提示文本透明度
     *
     * @param alpha 透明度(0-255)
     */
    public void setHintTextAlpha(int alpha) {
        // Clamped to 0-255, e.g. 300 becomes 255 and -5 becomes 0.
        this.mHintTextAlpha = Math.max(0, Math.min(255, alpha));
        mTextPaint.setAlpha(mHintTextAlpha);
        invalidate();
    }

    /**
     * 获取提示文本透明度
     *
     * @return 透明度(0-255)
     */
    public int getHintTextAlpha() {
        return mHintTextAlpha;
    }

    /**
     * 设置提示文本对齐方式
     *
     * @param align 对齐方式
     */
    public void setHintTextAlign(Paint.Align align) {
        // Read only by drawHintText's own line positioning; the paint's alignment stays LEFT.
        this.mHintTextAlign = align;
        invalidate();
    }

    /**
     * 获取提示文本对齐方式
     *
     * @return 对齐方式
     */
    public Paint.Align getHintTextAlign() {
        return mHintTextAlign;
    }

    /**
     * 设置提示文本偏移
     *
     * @param offsetX X轴偏移
     * @param offsetY Y轴偏移
     */
    public void setHintTextOffset(float offsetX, float offsetY) {
        this.mHintTextOffsetX = offsetX;
        this.mHintTextOffsetY = offsetY;
        invalidate();
    }

    /**
     * 获取提示文本偏移X
     *
     * @return 偏移量
     */
    public float getHintTextOffsetX() {
        return mHintTextOffsetX;
    }

    /**
     * 获取提示文本偏移Y
     *
     * @return 偏移量
     */
    public float getHintTextOffsetY() {
        return mHintTextOffsetY;
    }

    /**
     * 设置提示文本旋转角度
     *
     * @param rotation 旋转角度(度)
     */
    public void setHintTextRotation(float rotation) {
        this.mHintTextRotation = rotation;
        invalidate();
    }

    /**
     * 获取提示文本旋转角度
     *
     * @return 旋转角度(度)
     */
    public float getHintTextRotation() {
        return mHintTextRotation;
    }

    /**
     * 重置提示文本位置(居中、无旋转、无偏移)
     */
    public void resetHintTextPosition() {
        this.mHintTextOffsetX = 0;
        this.mHintTextOffsetY = 0;
        this.mHintTextRotation = 0;
        this.mHintTextAlign = Paint.Align.CENTER;
        invalidate();
    }

    /**
     * 获取提示文本Paint对象(用于高级自定义)
     *
     * @return Paint对象
     */
    public Paint getTextPaint() {
        // Returns the live paint, so changes show on the next draw, though the hint setters
        // overwrite its colour, alpha or size.
        return mTextPaint;
    }
}
