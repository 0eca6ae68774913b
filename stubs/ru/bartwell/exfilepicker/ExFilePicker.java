// Stand-in for ExFilePicker, written from MainActivity's calls: setStartDirectory(String) sets the
// start folder and start(Activity, int) opens ExFilePickerActivity there for a result. This
// stand-in only picks folders, so the choice type and the three options that the app sets change
// nothing.
package ru.bartwell.exfilepicker;

import android.app.Activity;
import android.content.Intent;

public class ExFilePicker {

    public enum ChoiceType {
        DIRECTORIES
    }

    private String startDirectory;

    public void setStartDirectory(String startDirectory) {
        this.startDirectory = startDirectory;
    }

    public void setChoiceType(ChoiceType choiceType) {
    }

    public void a(boolean option) {
    }

    public void b(boolean option) {
    }

    public void c(boolean option) {
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ExFilePickerActivity.class);
        intent.putExtra(ExFilePickerActivity.EXTRA_START_DIRECTORY, startDirectory);
        activity.startActivityForResult(intent, requestCode);
    }
}
