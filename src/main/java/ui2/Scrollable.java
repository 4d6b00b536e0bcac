package ui2;

/**
 * Interface for UI widgets that respond to a per-frame tick.
 */
public abstract interface Scrollable {

    /**
     * Advances the widget's animation by one tick.
     *
     * @param step tick value passed by the caller
     */
    public abstract void scroll(int step);
}
