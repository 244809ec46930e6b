/*
 * Callback for a finished task's result; THSP passes double[], THSP2 double[][].
 */
package nornedex.portablespeckle.imageprocessing;

public interface IOnTaskCompleted<E> {
    void onTaskCompleted(E result);
}
