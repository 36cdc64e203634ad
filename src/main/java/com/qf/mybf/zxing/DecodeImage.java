/*
 * Finds and decodes a QR code in a Bitmap with ZXing.
 */
package com.qf.mybf.zxing;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * 识别图片中的二维码
 */
public class DecodeImage {

    /**
     * @return 识别结果(toString 为二维码内容); 图片为空或没有二维码时为 null
     */
    public static Result handleQRCodeFormBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Holds every ARGB pixel at once. For example a 1080x1920 bitmap needs 2,073,600 ints,
        // which is about 8 MB.
        int[] pixels = new int[width * height];
        // A stride equal to width packs the rows with no gaps.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER trades speed for more thorough searching. The character set tells the decoder
        // how to read byte-mode content.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        try {
            // RGBLuminanceSource turns the pixels into brightness, and HybridBinarizer turns that
            // into black and white. QRCodeReader then looks only for QR codes.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (Exception e) { // NotFound / Checksum / Format
            // Every failure becomes null, whether no code was found or the checksum or format was
            // wrong.
            return null;
        }
    }
}
