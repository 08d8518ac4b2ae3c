package app.discovery;

/**
 * A discoverable is an object that can be discovered during searching or probing.
 */
public interface Discoverable {
    /**
     * Get the identifier for the discoverable.
     *
     * @return Identifier.
     */
    String getId();

    /**
     * Get the name of the discoverable.
     *
     * @return Name.
     */
    String getName();

    /**
     * Refresh the discoverable.
     */
    void refresh();
}
