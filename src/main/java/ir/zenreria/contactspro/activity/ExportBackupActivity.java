/*
 * Collects a file name and hands the export to BackupWaitActivity, which receives export=true and
 * a full path under the app's external files directory. The search screen's layout is reused: its
 * text field holds the name, and its button, given the accept icon, starts the export.
 */
package ir.zenreria.contactspro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.rengwuxian.materialedittext.MaterialEditText;

import ir.zenreria.contactspro.R;

import java.io.File;

/**
 * Asks for the name of the backup file, in the app's backup folder, and has BackupWaitActivity
 * write it.
 */
public class ExportBackupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        final MaterialEditText name = (MaterialEditText) findViewById(R.id.search);
        // The default name embeds the current time in milliseconds, so two exports get different
        // names unless they start in the same millisecond.
        name.setText("backup-" + System.currentTimeMillis() + ".json");
        ImageView write = (ImageView) findViewById(R.id.searchButton);
        write.setImageResource(R.drawable.accept);
        write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name does nothing, so no path that points at the folder itself is ever
                // sent.
                if (name.getText().length() <= 0)
                    return;
                Intent intent = new Intent(getBaseContext(), BackupWaitActivity.class);
                intent.putExtra("export", true);
                intent.putExtra("path", new File(getExternalFilesDir(null), name.getText().toString()).getPath());
                startActivity(intent);
                // Finishing removes this screen, so backing out of the wait screen does not land
                // here again.
                finish();
            }
        });
    }
}
