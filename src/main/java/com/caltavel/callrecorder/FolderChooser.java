/*
 * Lets the user browse folders and type a file name, then returns both to the caller.
 * FolderAdapter holds the current path and moves through folders on each row click, and Save reads
 * that path at that moment along with the typed name.
 */
package com.caltavel.callrecorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import app.adapters.FolderAdapter;

import java.io.File;

/**
 * Picks a folder on external storage and a file name; Save returns both as the "folder" and
 * "name" extras.
 */
public class FolderChooser extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_chooser);
        inflater = getLayoutInflater();
        adapter = new FolderAdapter(this);
        // A default folder is applied only when it names an existing directory; otherwise the
        // adapter keeps its own starting place.
        String defaultFolder = getIntent().getStringExtra("default_folder");
        if (defaultFolder != null && new File(defaultFolder).isDirectory()) {
            adapter.navigateTo(defaultFolder);
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        nameField = (EditText) findViewById(R.id.file_name);
        nameField.setText(getIntent().getStringExtra("default_name"));
        findViewById(R.id.save_button).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.openEntry(position);
    }

    @Override
    public void onClick(View view) {
        // The name is passed as typed, even if empty, and Main builds the copy target from these
        // two extras.
        Intent result = new Intent();
        result.putExtra("folder", adapter.currentPath);
        result.putExtra("name", nameField.getText().toString());
        setResult(RESULT_OK, result);
        finish();
    }

    public LayoutInflater inflater;
    private FolderAdapter adapter;
    private EditText nameField;
}
