/*
 * Small stand-in for the Catalano Framework's IApplyInPlace, which no registry here serves: a
 * filter that changes a FastBitmap in place.
 */
package Catalano.Imaging;

public interface IApplyInPlace {
    void applyInPlace(FastBitmap fastBitmap);
}
