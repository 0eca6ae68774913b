// Stand-in for ExFilePicker, written from MainActivity's calls: a(String) sets the start folder
// and a(Activity, int) opens ExFilePickerActivity there for a result. This stand-in only picks
// folders, so the choice type and the three options that the app sets change nothing.
package ru.bartwell.exfilepicker;

import android.app.Activity;
import android.content.Intent;

public class ExFilePicker {

    public enum ChoiceType {
        DIRECTORIES
    }

    private String startDirectory;

    public void a(String startDirectory) {
        this.startDirectory = startDirectory;
    }

    public void a(ChoiceType choiceType) {
    }

    public void a(boolean option) {
    }

    public void b(boolean option) {
    }

    public void c(boolean option) {
    }

    public void a(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ExFilePickerActivity.class);
        intent.putExtra(ExFilePickerActivity.EXTRA_START_DIRECTORY, startDirectory);
        activity.startActivityForResult(intent, requestCode);
    }
}
