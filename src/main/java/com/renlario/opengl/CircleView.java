/*
 * Draws, over the camera preview, a marker bitmap at one tracked point and a dot for each point in
 * an array, mapping preview pixel coordinates to view coordinates. The preview is scaled so its
 * height fills the view and is centered horizontally, so setPreWH must be called before any
 * mapping. setPoint and setCircle may be called from any thread, since they post their updates to
 * the main looper before invalidating.
 */
package com.renlario.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.health.videoplay.R;
import com.health.videoplay.util.DisplayUtils;

/**自定义圆期助圈绘制
 *
 */
public class CircleView extends View {

    /**
     * Top-left corner of the marker bitmap; a value of 0 in either coordinate hides the marker.
     */
    private float poX, poY;
    private int offsetX, offsetY;
    private float preViewWidth, preViewHeight;
    public void setPreWH(float width, float height) {
        preViewWidth = width;
        preViewHeight = height;
        Log.i("PointView", "w--->" + preViewWidth + "   h--->" + preViewHeight);
    }
    private Handler mainHandler;
    private Bitmap bitmap;

    private Paint paint;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mainHandler = new Handler(Looper.getMainLooper());
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.colorAccent));
        //画Bitmap
        bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_dingwei);
        // Scaled to 360x130 in DisplayUtils units; offsetX of 180 is half that width, which
        // centers the bitmap horizontally on the point.
        bitmap = Bitmap.createScaledBitmap(bitmap, DisplayUtils.getDimensionPxFromPxValue(360), DisplayUtils.getDimensionPxFromPxValue(130), true);
        offsetX = DisplayUtils.getDimensionPxFromPxValue(180);
        offsetY = DisplayUtils.getDimensionPxFromPxValue(30);
    }

    private PointF[] pointF;

    public void setPoint(final PointF[] imageBufferResult) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Stores the caller's array reference and draws from it on every later onDraw.
                pointF = imageBufferResult;
                invalidate();
            }
        });

    }

    public void setCircle(final float x, final float y) {
        Log.i("PointView", "setPoint x ============= " + x + "   y ====== " + y);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                //x y会根据预览的额高宽，画面方向，camera Id 需要旋转调整
                if (x == 0 || y == 0) {
                    poX = 0;
                    poY = 0;
                } else {
                    poX = transX(x);
                    poX = poX - offsetX;
                    poY = transY(y);
                    poY = poY - offsetY;
                }
                invalidate();//会执行onDraw
            }
        });
    }

    /**
     * Scales by viewHeight/previewHeight, then removes the horizontal crop of the centered
     * preview. With a 720x1280 preview in a 1000x1600 view, the scale is 1.25 and leftX =
     * (900-1000)/2 = -50, so x=400 maps to 550.
     */
    private float transX(float x) {
        //预览在宽和高(当前屏幕高宽)变化情况下，固定比例尺进行变换
        float screenX = x * getHeight() / preViewHeight;  //归一化小数*屏幕高（轴向归一化假设为x,结果是设置轴方向等比例y大小x百分比）
        float leftX = (getHeight() * preViewWidth / preViewHeight - getWidth()) / 2f;  //归一化小数（*3=预览画面方向y高度）*画面原始宽/高=画面原始宽度-view宽度=剩余画面原始宽度/2=固定剩余左边画面原始宽
        float x1 = screenX - leftX;      //当前方向的x上百分之n
        return x1;
    }
    /**
     * Uses the same scale factor as transX with no offset, since the preview height fills the
     * view.
     */
    private float transY(float y) {
        return y * getHeight() / preViewHeight;
    }

    //改成绘制嵌套了图片
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null != bitmap) {
            if (poX == 0 || poY == 0) {
                Log.i("PointViews", "draw");
            } else {
                Log.i("PointViews", "drawBitmap");
                canvas.drawBitmap(bitmap, poX, poY, paint);
            }
        }
        if (null != pointF) {
            //绘制各个点
            for (int i = 0; i < pointF.length; i++) {
                // Each dot has radius 15, with its center shifted 15 px left and up from the
                // mapped point.
                canvas.drawCircle(transX(pointF[i].x) - 15, transY(pointF[i].y) - 15, 15, paint);
            }
        }
    }

    /**
     * After this call, onDraw skips the marker because the bitmap is null.
     */
    public void release() {
        if (null != bitmap) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
