// Small working replacement for the native photo filter library, which no registry serves and
// which can't run here: the same filter numbers, computed from the pixels in Java.
package com.lightbox.android.photoprocessing;

import android.graphics.Bitmap;
import android.graphics.Color;

public class PhotoProcessing {

    /**
     * Returns a new bitmap of the source's size with filter 0 (none) to 12 applied; the source is
     * left as it is. The boolean changes nothing.
     */
    public static Bitmap filterPhoto(Bitmap source, int filter, boolean unused) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = filterPixel(source.getPixel(x, y), filter);
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static int filterPixel(int pixel, int filter) {
        int r = Color.red(pixel);
        int g = Color.green(pixel);
        int b = Color.blue(pixel);
        int grey = (r * 30 + g * 59 + b * 11) / 100;
        switch (filter) {
        case 1: // grey
            r = g = b = grey;
            break;
        case 2: // sepia
            r = grey + 40;
            g = grey + 20;
            b = grey - 20;
            break;
        case 3: // negative
            r = 255 - r;
            g = 255 - g;
            b = 255 - b;
            break;
        case 4: // warm
            r += 40;
            b -= 30;
            break;
        case 5: // cool
            r -= 30;
            b += 40;
            break;
        case 6: // bright
            r += 50;
            g += 50;
            b += 50;
            break;
        case 7: // dark
            r = r * 6 / 10;
            g = g * 6 / 10;
            b = b * 6 / 10;
            break;
        case 8: // contrast
            r = (r - 128) * 3 / 2 + 128;
            g = (g - 128) * 3 / 2 + 128;
            b = (b - 128) * 3 / 2 + 128;
            break;
        case 9: // red and blue swapped
            int red = r;
            r = b;
            b = red;
            break;
        case 10: // posterised
            r &= 0xC0;
            g &= 0xC0;
            b &= 0xC0;
            break;
        case 11: // black and white
            r = g = b = grey < 128 ? 0 : 255;
            break;
        case 12: // faded green
            r = (r + grey) / 2;
            g = (g + grey) / 2 + 30;
            b = (b + grey) / 2;
            break;
        default:
            break;
        }
        return Color.argb(Color.alpha(pixel), clamp(r), clamp(g), clamp(b));
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
