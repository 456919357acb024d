/*
 * Backs a list view with a list of Reminder objects. Each row is inflated from reminder_item and
 * shows the contact's name and the reminder message in the supplied typeface, plus an icon chosen
 * by reminder type. The list is held by reference, so getCount and getView always read the
 * caller's current contents.
 */
package ir.zenreria.contactspro.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.zenreria.contactspro.R;
import ir.zenreria.contactspro.model.Reminder;

import java.util.List;

public class ReminderAdapter extends BaseAdapter {

    private List<Reminder> reminders;
    private Context context;
    private Typeface font;

    public ReminderAdapter(List<Reminder> reminders, Context context, Typeface font) {
        this.reminders = reminders;
        this.context = context;
        this.font = font;
    }

    @Override
    public int getCount() {
        return reminders.size();
    }

    @Override
    public Object getItem(int position) {
        return reminders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Each position reports id 0; rows are looked up by position through getItem.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Reminder reminder = reminders.get(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call rather than refilling the passed-in view, so nothing
        // set for an earlier row carries over.
        view = inflater.inflate(R.layout.reminder_item, parent, false);

        TextView name = (TextView) view.findViewById(R.id.name);
        name.setTypeface(font);
        // With no linked contact, the name field keeps the layout's own text.
        if (reminder.getContact() != null)
            name.setText(reminder.getContact().getName());

        TextView desc = (TextView) view.findViewById(R.id.desc);
        desc.setTypeface(font);
        desc.setText(reminder.getMessage());

        ImageView img = (ImageView) view.findViewById(R.id.type);
        // Types other than these three leave the icon from the layout.
        switch (reminder.getType()) {
            case SMS:
                img.setImageDrawable(context.getResources().getDrawable(R.drawable.msg_black));
                break;
            case NOTIFICATION:
                img.setImageDrawable(context.getResources().getDrawable(R.drawable.notification_black));
                break;
            case ALARM:
                img.setImageDrawable(context.getResources().getDrawable(R.drawable.alarm_black));
                break;
        }


        return view;
    }
}
