/*
 * Small stand-in for the Catalano Framework's FastBitmap, which no registry here serves. It holds
 * only the members this app calls: an image as ARGB pixels with a width, a height and a grayscale
 * flag. Rows come first in every (row, col) call.
 */
package Catalano.Imaging;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;

public class FastBitmap {

    public enum ColorSpace { Grayscale }

    private int[] pixels;
    private int width, height;
    private boolean grayscale;

    /**
     * Copies the bitmap's pixels, so an immutable decoded bitmap can be read and written.
     */
    public FastBitmap(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * A black image of the given size.
     */
    public FastBitmap(int width, int height, ColorSpace colorSpace) {
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
        Arrays.fill(pixels, Color.BLACK);
        grayscale = colorSpace == ColorSpace.Grayscale;
    }

    /**
     * A grayscale image with image.length rows and image[0].length columns.
     */
    public FastBitmap(int[][] image) {
        this(image[0].length, image.length, ColorSpace.Grayscale);
        for (int row = 0; row < height; row++)
            for (int col = 0; col < width; col++)
                setGray(row, col, image[row][col]);
    }

    public void indicateGrayscale(boolean grayscale) {
        this.grayscale = grayscale;
    }

    public boolean isGrayscale() {
        return grayscale;
    }

    /**
     * Gray pixels already hold their gray in R, G and B, so only the flag changes.
     */
    public void toRGB() {
        grayscale = false;
    }

    public int getGray(int row, int col) {
        return getBlue(row * width + col);
    }

    public void setGray(int row, int col, int gray) {
        setRGB(row * width + col, gray, gray, gray);
    }

    public int getSize() {
        return width * height;
    }

    public int getBlue(int index) {
        return Color.blue(pixels[index]);
    }

    public void setRGB(int index, int red, int green, int blue) {
        pixels[index] = Color.rgb(red, green, blue);
    }

    public Bitmap toBitmap() {
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    public void recycle() {
        pixels = null;
    }
}
