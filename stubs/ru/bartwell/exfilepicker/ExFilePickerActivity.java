// Stand-in for ExFilePicker's picker screen: lists the subfolders of the start folder in a
// framework list, and tapping one returns it as an ExFilePickerResult.
package ru.bartwell.exfilepicker;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.bartwell.exfilepicker.data.ExFilePickerResult;

public class ExFilePickerActivity extends ListActivity {

    public static final String EXTRA_START_DIRECTORY = "start_directory";

    private File directory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        directory = new File(getIntent().getStringExtra(EXTRA_START_DIRECTORY));
        List<String> names = new ArrayList<>();
        File[] folders = directory.listFiles(File::isDirectory);
        if (folders != null) {
            for (File folder : folders) {
                names.add(folder.getName());
            }
        }
        Collections.sort(names);
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        Intent result = new Intent();
        result.putExtra(ExFilePickerResult.EXTRA_PATH, directory.getAbsolutePath() + File.separator);
        result.putStringArrayListExtra(ExFilePickerResult.EXTRA_NAMES,
                new ArrayList<>(Collections.singletonList((String) list.getItemAtPosition(position))));
        setResult(RESULT_OK, result);
        finish();
    }
}
