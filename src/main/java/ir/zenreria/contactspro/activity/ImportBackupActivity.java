/*
 * Lists the names in the app's external files directory and sends the tapped one to
 * BackupWaitActivity with export=false and its full path. The search layout is reused with its
 * field and button hidden, so only the list remains.
 */
package ir.zenreria.contactspro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ir.zenreria.contactspro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the backup files in the app's backup folder and has BackupWaitActivity restore the one
 * tapped.
 */
public class ImportBackupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        findViewById(R.id.search).setVisibility(View.GONE);
        findViewById(R.id.searchButton).setVisibility(View.GONE);
        final File dir = getExternalFilesDir(null);
        String[] names = dir.list();
        // File.list() returns null when the directory can't be read, and that case becomes an
        // empty list. Every entry name is shown, whatever its extension.
        final List<String> files = new ArrayList<>(Arrays.asList(names == null ? new String[0] : names));
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, files));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getBaseContext(), BackupWaitActivity.class);
                intent.putExtra("export", false);
                // The path is rebuilt from the same directory, so it points into the folder that
                // ExportBackupActivity writes to.
                intent.putExtra("path", new File(dir, files.get(position)).getPath());
                startActivity(intent);
                finish();
            }
        });
    }
}
