/*
 * Turns one contact into a list of label, value and icon rows for a detail screen. The constructor
 * builds every Detail up front and keys them by position in a fixed order: name, description, each
 * phone, then each email. getView only reads that map, so the rows do not change after
 * construction.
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
import ir.zenreria.contactspro.model.Contact;
import ir.zenreria.contactspro.model.Detail;
import ir.zenreria.contactspro.model.DetailType;

import java.util.HashMap;
import java.util.Map;

public class DetailsAdapter extends BaseAdapter {
    private Contact contact;
    /**
     * The keys are consecutive from 0, so the map's size equals the row count and positions map
     * directly to keys.
     */
    private Map<Integer, Detail> detailMap;
    private Context context;
    private Typeface font;

    public DetailsAdapter(Contact contact, Context context, Typeface font) {
        this.contact = contact;
        this.context = context;
        this.font = font;
        this.detailMap = new HashMap<>();
        // pos only advances when a row is added, so absent fields leave no gaps. A contact with a
        // name, no description, two phones and one email gets keys 0 to 3: the name, both phones,
        // then the email.
        int pos = 0;
        if (contact.getName() != null) {
            Detail detail = new Detail(DetailType.OTHERS);
            // The row labels are fixed strings in code. Name and description use the OTHERS type,
            // and phones and emails use their own types.
            detail.setName("\u0646\u0627\u0645");
            detail.setValue(contact.getName());
            // Icons are loaded once here and reused each time the row is rebuilt.
            detail.setIcon(context.getResources().getDrawable(R.drawable.user_gray));
            detailMap.put(pos++, detail);
        }
        if (contact.getDesc() != null) {
            Detail detail = new Detail(DetailType.OTHERS);
            detail.setName("\u062a\u0648\u0636\u06cc\u062d");
            detail.setValue(contact.getDesc());
            detail.setIcon(context.getResources().getDrawable(R.drawable.text_gray));
            detailMap.put(pos++, detail);
        }
        if (contact.getPhones() != null) {
            // Phones come before emails and keep the order the contact returns them in.
            for (String phone : contact.getPhones()) {
                Detail detail = new Detail(DetailType.PHONE);
                detail.setValue(phone);
                detail.setName("\u062a\u0644\u0641\u0646");
                detail.setIcon(context.getResources().getDrawable(R.drawable.phone_gray));
                detailMap.put(pos++, detail);
            }
        }
        if (contact.getEmails() != null) {
            for (String email : contact.getEmails()) {
                Detail detail = new Detail(DetailType.EMAIL);
                detail.setName("\u0627\u06cc\u0645\u06cc\u0644");
                detail.setValue(email);
                detail.setIcon(context.getResources().getDrawable(R.drawable.email_gray));
                detailMap.put(pos++, detail);
            }
        }
    }

    @Override
    public int getCount() {
        return detailMap.size();
    }

    @Override
    public Object getItem(int position) {
        return detailMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, which is also the map key.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Detail detail = detailMap.get(position);
        View rowView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is not reused.
        rowView = inflater.inflate(R.layout.detail_item, parent, false);

        TextView name = (TextView) rowView.findViewById(R.id.name);
        name.setTypeface(font);
        name.setText(detail.getName());

        TextView value = (TextView) rowView.findViewById(R.id.value);
        value.setTypeface(font);
        value.setText(detail.getValue());

        ImageView img = (ImageView) rowView.findViewById(R.id.icon);
        img.setImageDrawable(detail.getIcon());

        return rowView;
    }
}
