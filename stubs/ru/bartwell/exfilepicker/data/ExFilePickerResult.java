// Stand-in for ExFilePicker's result, written from MainActivity's calls: getFromIntent(Intent)
// reads it from the picker's returned intent (null when there is none), getPath() is the folder the
// chosen names are in, ending with a separator, getNames() the names and getCount() how many.
package ru.bartwell.exfilepicker.data;

import android.content.Intent;

import java.util.List;

public class ExFilePickerResult {

    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_NAMES = "names";

    private final String path;
    private final List<String> names;

    private ExFilePickerResult(String path, List<String> names) {
        this.path = path;
        this.names = names;
    }

    public static ExFilePickerResult getFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_NAMES)) {
            return null;
        }
        return new ExFilePickerResult(data.getStringExtra(EXTRA_PATH), data.getStringArrayListExtra(EXTRA_NAMES));
    }

    public String getPath() {
        return path;
    }

    public List<String> getNames() {
        return names;
    }

    public int getCount() {
        return names.size();
    }
}
