/*
 * Host callback; fragments call setData(true) after starting processing.
 */
package nornedex.portablespeckle.offline;

public interface IPassData {
    void setData(boolean value);
}
