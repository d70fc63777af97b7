/*
 * Accepts names that begin with "event" and do not end in an underscore.
 */
package eventstore;

import java.io.File;
import java.io.FilenameFilter;

public final class CompleteEventFilter implements FilenameFilter {
    @Override
    public final boolean accept(File dir, String filename) {
        return filename.startsWith("event") && !filename.endsWith("_");
    }
}
