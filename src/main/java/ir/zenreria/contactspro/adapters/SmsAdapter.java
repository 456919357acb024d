/*
 * Shows a list of Sms records, one sms_item row each, with the phone number, date and message text
 * drawn in the supplied typeface; the adapter reads the caller's list directly and keeps no other
 * state.
 */
package ir.zenreria.contactspro.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.zenreria.contactspro.R;
import ir.zenreria.contactspro.model.Sms;

import java.util.List;

public class SmsAdapter extends BaseAdapter {

    private List<Sms> smses;
    private Context context;
    private Typeface font;

    public SmsAdapter(List<Sms> smses, Context context, Typeface font) {
        this.smses = smses;
        this.context = context;
        this.font = font;
    }

    @Override
    public int getCount() {
        return smses.size();
    }

    @Override
    public Object getItem(int position) {
        return smses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0; the position is the only identifier.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Sms sms = smses.get(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so each row's text comes only from its own Sms.
        view = inflater.inflate(R.layout.sms_item, parent, false);
        TextView phone = (TextView) view.findViewById(R.id.phone);
        phone.setText(sms.getPhone());
        phone.setTypeface(font);
        TextView date = (TextView) view.findViewById(R.id.date);
        date.setTypeface(font);
        // The date is shown exactly as the Sms holds it; no formatting happens here.
        date.setText(sms.getDate());
        TextView msg = (TextView) view.findViewById(R.id.msg);
        msg.setTypeface(font);
        msg.setText(sms.getMsg());
        return view;
    }
}
