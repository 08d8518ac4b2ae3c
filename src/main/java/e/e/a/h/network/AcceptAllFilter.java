/*
 * StringFilter that allows every string, null included, by always returning true.
 */
package e.e.a.h.network;

public class AcceptAllFilter implements StringFilter {
    @Override
    public boolean isAllowed(String uuid) {
        return true;
    }
}
