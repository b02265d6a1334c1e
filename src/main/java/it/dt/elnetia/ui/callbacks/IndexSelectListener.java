/*
 * Callback interface that reports a selection as a single integer index.
 */
package it.dt.elnetia.ui.callbacks;

public interface IndexSelectListener {
    void onIndexSelected(int index);
}
