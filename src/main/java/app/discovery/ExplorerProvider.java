package app.discovery;

/**
 * Interface class for objects that provide Explorers.
 */
public interface ExplorerProvider {
    /**
     * All Explorers for this ExplorerProvider.
     *
     * @return Explorers.
     */
    Explorer[] getExplorers();
}
