/* Stand-in for com.github.yoojia.qrcode (not served): encodes text as a QR bitmap with zxing core, logo in the centre. */
package com.github.yoojia.qrcode.qrcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class QRCodeEncoder {

    private final Builder builder;

    private QRCodeEncoder(Builder builder) {
        this.builder = builder;
    }

    public Bitmap encode(String content) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.MARGIN, builder.marginPt);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, builder.width, builder.height, hints);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        int width = matrix.getWidth() + builder.paddingPx * 2;
        int height = matrix.getHeight() + builder.paddingPx * 2;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) bitmap.setPixel(x + builder.paddingPx, y + builder.paddingPx, Color.BLACK);
            }
        }
        if (builder.centerImage != null) {
            int size = Math.min(width, height) / 5;
            int left = (width - size) / 2, top = (height - size) / 2;
            new Canvas(bitmap).drawBitmap(builder.centerImage, null, new Rect(left, top, left + size, top + size), null);
        }
        return bitmap;
    }

    public static class Builder {
        private int width;
        private int height;
        private int paddingPx;
        private int marginPt;
        private Bitmap centerImage;

        public Builder width(int width) { this.width = width; return this; }

        public Builder height(int height) { this.height = height; return this; }

        public Builder paddingPx(int paddingPx) { this.paddingPx = paddingPx; return this; }

        public Builder marginPt(int marginPt) { this.marginPt = marginPt; return this; }

        public Builder centerImage(Bitmap centerImage) { this.centerImage = centerImage; return this; }

        public QRCodeEncoder build() { return new QRCodeEncoder(this); }
    }
}
