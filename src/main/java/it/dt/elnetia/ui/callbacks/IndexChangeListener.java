package it.dt.elnetia.ui.callbacks;

/**
 * Callback told of a new index value; the shown code sets no range for it.
 */
public interface IndexChangeListener {
    void onIndexChanged(int index);
}
