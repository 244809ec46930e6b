/*
 * Small stand-in for the Catalano Framework's Matrix, which no registry here serves. It holds only
 * the members this app calls.
 */
package Catalano.Math;

public class Matrix {

    /**
     * Returns {min, max} over all cells.
     */
    public static double[] MinMax(double[][] matrix) {
        double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
        for (double[] row : matrix) {
            for (double value : row) {
                min = Math.min(min, value);
                max = Math.max(max, value);
            }
        }
        return new double[]{min, max};
    }

    public static int Sum(int[][] matrix) {
        int sum = 0;
        for (int[] row : matrix)
            for (int value : row)
                sum += value;
        return sum;
    }
}
