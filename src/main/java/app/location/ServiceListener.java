package app.location;

/**
 * What LoopService tells the bound screen.
 */
public interface ServiceListener {
    void updateUi();

    void showSavedMessage(String message, boolean isError);
}
