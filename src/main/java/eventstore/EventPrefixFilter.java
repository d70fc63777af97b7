/*
 * Accepts any file name that begins with "event", whatever follows it.
 */
package eventstore;

import java.io.File;
import java.io.FilenameFilter;

public final class EventPrefixFilter implements FilenameFilter {
    @Override
    public final boolean accept(File dir, String name) {
        return name.startsWith("event");
    }
}
