package qa.toolkit.core.record;

import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Replacement for the QA toolkit's CSV recorder: one file under /sdcard/QATools, its rows kept
 * until saveFile writes them, a header of "time" and the record's keys first.
 */
public class RecordWriter {
    private final List<String> rows = new ArrayList<>();

    public static String getTimestamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /** Creates the empty file; false when it can't be written. */
    public boolean createFile(String fileName) {
        File file = file(fileName);
        file.getParentFile().mkdirs();
        try {
            return (file.createNewFile() || file.isFile()) && file.canWrite();
        } catch (IOException | SecurityException e) {
            return false;
        }
    }

    public synchronized void appendRecord(String fileName, Bundle record) {
        StringBuilder header = new StringBuilder("time");
        StringBuilder row = new StringBuilder(getTimestamp());
        for (String key : new TreeSet<>(record.keySet())) {
            header.append(',').append(key);
            row.append(',').append(record.get(key));
        }
        if (rows.isEmpty()) {
            rows.add(header.toString());
        }
        rows.add(row.toString());
    }

    public synchronized void saveFile(String fileName) throws IOException {
        try (Writer writer = new FileWriter(file(fileName))) {
            for (String row : rows) {
                writer.write(row + "\n");
            }
        }
    }

    private static File file(String fileName) {
        return new File(new File(Environment.getExternalStorageDirectory(), "QATools"), fileName);
    }
}
