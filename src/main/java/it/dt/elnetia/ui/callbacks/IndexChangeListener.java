package it.dt.elnetia.ui.callbacks;

/**
 * Callback told which menu button was clicked, by the button's view id (an R.id value).
 */
public interface IndexChangeListener {
    void onIndexChanged(int buttonId);
}
