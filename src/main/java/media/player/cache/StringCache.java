/*
 * Keeps one static String-to-String HashMap shared by all code that references it.
 */
package media.player.cache;

import java.util.HashMap;
import java.util.Map;

public class StringCache {

    public static Map<String, String> cache = new HashMap<String, String>();
}
