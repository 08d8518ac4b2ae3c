/*
 * Orders files by name in descending order by swapping the arguments, so "b" sorts before "a".
 */
package app.log.file;

import java.io.File;
import java.util.Comparator;

public final class ReverseFileNameComparator implements Comparator {

	public ReverseFileNameComparator() {
	}

	public int compare(Object o1, Object o2) {
		File f1 = (File) o1;
		File f2 = (File) o2;
		return f2.getName().compareTo(f1.getName());
	}
}
