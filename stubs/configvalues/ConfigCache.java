package configvalues;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Part of the Remote Config stand-in: holds the current snapshot of one kind (defaults, activated). */
public final class ConfigCache {
    public ConfigSnapshot snapshot;

    /**
     * Memory only; Firebase's cache also writes it to a file.
     */
    public synchronized Task<ConfigSnapshot> put(ConfigSnapshot snapshot) {
        this.snapshot = snapshot;
        return Tasks.forResult(snapshot);
    }
}
