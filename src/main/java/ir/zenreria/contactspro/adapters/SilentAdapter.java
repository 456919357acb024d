/*
 * Lists Silent entries. Each row shows the contact's name, the entry's description, an icon for
 * its NONE, VIBRATE or SILENT type, and a checkbox that switches the entry on or off. Toggling the
 * checkbox changes the Silent object held in the caller's list and writes it straight back through
 * the silents DAO of the shared DBHelper. The list and the database stay in step without a
 * separate save step.
 */
package ir.zenreria.contactspro.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.widget.CheckBox;

import ir.zenreria.contactspro.R;
import ir.zenreria.contactspro.db.DBHelper;
import ir.zenreria.contactspro.model.Silent;

import java.sql.SQLException;
import java.util.List;

public class SilentAdapter extends BaseAdapter {

    private List<Silent> silents;
    private Context context;
    /**
     * Used only by the checkbox listener, to persist toggles.
     */
    private DBHelper dbHelper;
    private Typeface font;

    public SilentAdapter(List<Silent> silents, Context context, DBHelper dbHelper, Typeface font) {
        this.silents = silents;
        this.context = context;
        this.dbHelper = dbHelper;
        this.font = font;
    }

    @Override
    public int getCount() {
        return silents.size();
    }

    @Override
    public Object getItem(int position) {
        return silents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; callers identify rows by position.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final Silent silent = silents.get(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh row, so a listener attached to an earlier row never fires for
        // this entry.
        view = inflater.inflate(R.layout.silent_item, parent, false);

        TextView name = (TextView) view.findViewById(R.id.name);
        name.setTypeface(font);
        name.setText(silent.getContact().getName());

        TextView desc = (TextView) view.findViewById(R.id.desc);
        desc.setTypeface(font);
        desc.setText(silent.getDesc());

        ImageView img = (ImageView) view.findViewById(R.id.type_img);
        switch (silent.getType()) {
            case NONE:
                img.setImageDrawable(context.getResources().getDrawable(R.drawable.volume));
                break;
            case VIBRATE:
                img.setImageDrawable(context.getResources().getDrawable(R.drawable.vibrate));
                break;
            case SILENT:
                img.setImageDrawable(context.getResources().getDrawable(R.drawable.silent));
                break;
        }

        CheckBox active = (CheckBox) view.findViewById(R.id.active);
        // The checkbox is optional in the layout; without it the row is display-only.
        if (active != null) {
            // The state is set before the listener is attached, so filling the row does not
            // trigger a database write.
            active.setChecked(silent.isActive());
            active.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    compoundButton.setChecked(isChecked);
                    // The captured silent is the same object held in the list, so getItem sees the
                    // new flag at once.
                    silent.setActive(isChecked);
                    try {
                        dbHelper.getSilentsDao().update(silent);
                    } catch (SQLException e) {
                        Log.e("error", e.getMessage(), e);
                    }
                }
            });
        }

        return view;
    }
}
