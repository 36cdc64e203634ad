/*
 * Draws a random 4-character alphanumeric captcha with noise lines onto a density-scaled bitmap.
 * The process-wide singleton keeps only the last code, so getCode() matches the most recent
 * createBitmap() call.
 */
package com.qf.mybf.custom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图片验证码:随机生成4位字母数字,画在带干扰线的图片上。getCode() 返回最近一次生成的验证码。
 */
public class IdentifyingCode {
    /**
     * 62 characters: digits and both letter cases.
     */
    private static final char[] CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private static final int CODE_LENGTH = 4, LINE_COUNT = 5;
    private static IdentifyingCode instance;
    private final Random random = new Random();
    private String code = "";

    /**
     * Lazy, synchronized singleton, so the app has one current code.
     */
    public static synchronized IdentifyingCode getInstance() {
        if (instance == null)
            instance = new IdentifyingCode();
        return instance;
    }

    public Bitmap createBitmap(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // 100x40 dp; at density 2 that is 200x80 px.
        int width = (int) (100 * density), height = (int) (40 * density);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++)
            sb.append(CHARS[random.nextInt(CHARS.length)]);
        // Stored before drawing, so a new bitmap always replaces the previous code.
        code = sb.toString();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0xEE, 0xEE, 0xEE));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(height * 0.6f);
        paint.setFakeBoldText(true);
        // Splits the width into five slots; at 200 px the step is 40, and character i starts at 20
        // + 40·i plus 0–13 px of jitter.
        int step = width / (CODE_LENGTH + 1);
        for (int i = 0; i < CODE_LENGTH; i++) {
            paint.setColor(randomColor());
            // Skew ranges from -0.5 to 0.5 in steps of 0.1.
            paint.setTextSkewX(random.nextInt(11) / 10f - 0.5f);
            // At 80 px high the baseline is 52 + 0..15 − 8, that is 44 to 59 px.
            float y = height * 0.65f + random.nextInt(height / 5) - height / 10f;
            canvas.drawText(String.valueOf(code.charAt(i)), step / 2f + step * i + random.nextInt(step / 3 + 1), y, paint);
        }
        //干扰线
        paint.setStrokeWidth(density);
        for (int i = 0; i < LINE_COUNT; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height), paint);
        }
        return bitmap;
    }

    public String getCode() {
        return code;
    }

    private int randomColor() {
        // Channels stay below 180, keeping colors darker than the light grey background.
        return Color.rgb(random.nextInt(180), random.nextInt(180), random.nextInt(180));
    }
}
