package com.quadedor.miniwebserver.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 二维码生成
 */
public class QrCodeGenerator {

    /**
     * Draws text as a QR code of width x height pixels, dark modules on a white ground. Gives null
     * when the text cannot be encoded.
     */
    public static Bitmap createQrCodeBitmap(String text, int width, int height) {
        // Only WriterException is caught. ZXing rejects empty text or a negative size with
        // IllegalArgumentException, which reaches the caller.
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row: pixel (3, 2) of a 10-pixel-wide image sits at
                    // 2 * 10 + 3 = 23.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
