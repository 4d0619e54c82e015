/*
 * Draws a user-id watermark. On each draw it picks a random spot that keeps a circle, whose radius
 * is one tenth of the shorter side, inside the given area. It then places sixteen small background
 * images around that circle, with one id character drawn on each. The constructor fixes the size,
 * the radius and a partly transparent white paint; onDraw loads the image asset and does the
 * layout.
 */
package cn.pelveno.alidemo;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * 水印View
 */
public class WatermarkView extends View {

    /** 需要显示的宽度 **/
    private int x = -1;
    /** 需要显示的高度 **/
    private int y = -1;
    /** 环绕距离 **/
    private double radius = -1.0D;
    /** 环绕字符串 **/
    private String userID = null;

    /** 水印的画笔 **/
    private Paint paint = null;
    /** Canvas画布 **/
    private Canvas watermarkCanvas = null;
    private Bitmap bitmap = null;

    private Context context = null;

    /**
     * 水印View
     *
     * @param context 上下文
     * @param x       X轴宽度
     * @param y       Y轴高度
     * @param userID  用户ID
     */
    public WatermarkView(Context context, int x, int y, String userID) {
        super(context);

        this.x = x;
        this.y = y;
        this.userID = userID;
        this.context = context;
        // For 1080 by 1920 the radius is 108, so the circle is 216 pixels across.
        this.radius = (x < y ? x * 0.1D : y * 0.1D);
        this.paint = new Paint();
        paint.setColor(Color.WHITE);
        // Alpha 144 out of 255 keeps the marks partly see-through.
        paint.setAlpha(144);
        paint.setStrokeWidth(2.0F);
    }

    private int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 8 dp at density 2.0 is 16.5,
        // giving 16.
        return (int) (dpValue * scale + 0.5F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        watermarkCanvas = canvas;

        int size = dip2px(context, 8);
        AssetManager am = getResources().getAssets();
        try {
            // The image asset is decoded again on every draw.
            InputStream is = am.open("watermark_bg.png");
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 随机水印的初始位置
        int originX = new Random().nextInt(Math.max((int) (x - radius * 2), 1));
        int originY = new Random().nextInt(Math.max((int) (y - radius * 2), 1));

        if (null == userID) {
            userID = "";
        }

        char[] chars = userID.toCharArray();
        // Positions step 22.5 degrees around the center at originX+radius, originY+radius; ids
        // longer than 16 characters are cut off, and shorter ones leave spaces.
        for (int i = 0; i < 16; i++) {
            String s = " ";
            if (i < chars.length) {
                s = chars[i] + "";
            }
            int x = (int) (originX + radius + radius * Math.cos(i * 2 * Math.PI / 16));
            int y = (int) (originY + radius + radius * Math.sin(i * 2 * Math.PI / 16));

            RectF rect = new RectF(x, y, x + size, y + size);
            watermarkCanvas.drawBitmap(bitmap, null, rect, paint);
            // The character sits inside the image: at density 2.0 it is drawn at x + 6 and y + 10.
            watermarkCanvas.drawText(s, 0, 1, x + size - dip2px(context, 10) / 2, y
                    + size - dip2px(context, 6) / 2, paint);
        }
    }

}
