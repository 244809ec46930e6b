/*
 * Small stand-in for the Catalano Framework's Tools, which no registry here serves. It holds only
 * the member this app calls.
 */
package Catalano.Math;

public class Tools {

    /**
     * Maps x linearly from fromMin..fromMax onto toMin..toMax.
     */
    public static double Scale(double fromMin, double fromMax, double toMin, double toMax, double x) {
        return toMin + (x - fromMin) * (toMax - toMin) / (fromMax - fromMin);
    }
}
