/*
 * Writes log events as UTF-8 JSON files and limits how many stay in each target directory.
 * persistEvent serializes the event, names its file from a per-instance counter and writes it. It
 * then deletes names that pass CompleteEventFilter, taking them in a0_2 order, until the limit
 * from settings holds. listPendingFiles merges three storage directories into one list, and the
 * static helpers read, write and delete whole files.
 */
package eventstore;

import sorting.FileAgeComparator;

import androidx.annotation.NonNull;

import report.LogEvent;

import com.applovin.impl.sdk.utils.a0_2;

import serialization.JsonSerializers;

import settings.Settings;
import settings.SettingsImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Event files naming scheme: event<eventID>, followed by "_" for completed events
 */
public final class EventStore {
    public static final Charset utf8Charset = Charset.forName("UTF-8");
    public static final int maxEventFiles = 15;
    public static final JsonSerializers serializer = new JsonSerializers();
    @NonNull public final Settings settings;
    /**
     * Gives each event a distinct id within this instance, even across threads. It starts from 0
     * for every new EventStore.
     */
    public final AtomicInteger eventCounter = new AtomicInteger(0);

    public final EventStorage storage;

    public static final FileAgeComparator fileAgeComparator = new FileAgeComparator(1);
    public static final EventPrefixFilter eventFilter = new EventPrefixFilter();

    public EventStore(EventStorage storage, SettingsImpl settings) {
        this.storage = storage;
        this.settings = settings;
    }

    public static void deleteFiles(List<File> files) {
        for (File file : files) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
    }

    @NonNull
    public static String readFile(@NonNull File pendingFile) throws IOException {
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (FileInputStream fis = new FileInputStream(pendingFile)) {
            int n;
            // Bytes are gathered whole and decoded once at the end, so a multi-byte UTF-8
            // character split across two 8 KB reads still decodes correctly.
            while ((n = fis.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), utf8Charset);
        }
    }

    public static void writeFile(File file, String content) throws IOException {
        // FileOutputStream replaces any existing content, and closing the writer flushes the text,
        // so the file is complete only once the try block exits.
        try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file), utf8Charset)) {
            out.write(content);
        }
    }

    public final ArrayList<File> listPendingFiles() {
        ArrayList<File> files = new ArrayList<>();
        files.addAll(EventStorage.toFileList(storage.primaryDir.listFiles()));
        files.addAll(EventStorage.toFileList(storage.legacyDir.listFiles()));
        Collections.sort(files, fileAgeComparator);

        // Pending files are sorted on their own and appended last, so they always follow every
        // primary and legacy file, whatever the comparator's order.
        List<File> prong = EventStorage.toFileList(storage.pendingDir.listFiles());
        Collections.sort(prong, fileAgeComparator);

        files.addAll(prong);
        return files;
    }

    public final void persistEvent(@NonNull LogEvent event, @NonNull String persistTargetId, boolean completed) {
        EventStorage storage = this.storage;
        // This local limit shadows the static maxEventFiles, so trimming uses the settings value.
        final int maxEventFiles = ((SettingsImpl) settings).currentSettings.get().getLimits().maxPersistedEvents;

        // Extract the event into a JSON payload and store it on disk.
        StringWriter strWriter = new StringWriter();
        try {
            JsonSerializers.eventWriter.write(event, strWriter);
        } catch (IOException ex) {
        }
        String eventJson = strWriter.toString();

        int eventId = eventCounter.getAndIncrement();
        String filenameSuffix = completed ? "_" : "";
        // %010d zero-pads the id to ten digits: id 42 gives "event0000000042", or
        // "event0000000042_" when completed.
        String filename = "event" + String.format(Locale.US, "%010d", eventId) + filenameSuffix;

        try {
            writeFile(storage.fileFor(persistTargetId, filename), eventJson);
        } catch (IOException ex) {
            //Event will not be persisted
        }

        /*
         Keep a maximum of maxEventFiles files
         Delete from the front of the sorted list
         */
        FilenameFilter filter = new CompleteEventFilter();
        File targetDir = new File(storage.rootDir, persistTargetId);
        // Creates the directory if needed, because File.listFiles returns null for a missing
        // directory.
        targetDir.mkdirs();
        List<File> oldFiles = EventStorage.toFileList(targetDir.listFiles(filter));
        Collections.sort(oldFiles, new a0_2(1));
        int numFiles = oldFiles.size();
        // Deletes from the front of the sorted list until the rest fit. With 17 matching files and
        // a limit of 15, the first two are removed; with 15 or fewer, none are.
        for (File oldFile : oldFiles) {
            if (numFiles <= maxEventFiles) {
                break;
            }
            EventStorage.deleteFile(oldFile);
            numFiles--;
        }
    }
}
