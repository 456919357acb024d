/*
 * Binds a list of contacts to rows showing name, a description of at most 20 characters, a photo
 * or letter tile, and a star icon. Each getView call inflates a new row from the contact at that
 * position, and the adapter reads the list it was given without copying or changing it.
 */
package ir.zenreria.contactspro.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.zenreria.contactspro.R;
import ir.zenreria.contactspro.model.Contact;
import ir.zenreria.contactspro.tools.LetterTileProvider;

import java.util.List;

public class ContactsAdapter extends BaseAdapter {

    private List<Contact> contacts;
    private Context context;
    private Typeface font;

    public ContactsAdapter(List<Contact> contacts, Context context, Typeface font) {
        this.contacts = contacts;
        this.context = context;
        this.font = font;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; callers use the position and getItem instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Contact contact = contacts.get(position);
        View rowView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so every row is inflated again.
        rowView = inflater.inflate(R.layout.contact_item, parent, false);

        TextView name = (TextView) rowView.findViewById(R.id.name);
        name.setText(contact.getName());
        name.setTypeface(font);
        TextView groupName = (TextView) rowView.findViewById(R.id.group_name);
        groupName.setTypeface(font);
        if (contact.getDesc() != null) {
            // Descriptions longer than 20 characters are cut to 20 and end with "...". A
            // 25-character one shows its first 20 characters plus the dots; one of exactly 20 is
            // shown whole. A null description leaves the label as the layout set it.
            if (contact.getDesc().length() <= 20) {
                groupName.setText(contact.getDesc());
            } else {
                groupName.setText(contact.getDesc().substring(0, 20) + "...");
            }

        }

        ImageView img = (ImageView) rowView.findViewById(R.id.img);
        if (contact.getImgPath() != null) {
            try {
                // A failure to parse or load the stored image is only logged, and the check below
                // supplies the fallback.
                img.setImageURI(Uri.parse(contact.getImgPath()));
            } catch (Exception e) {
                Log.e("error", e.getMessage(), e);
            }

        } else {
            LetterTileProvider tileProvider = new LetterTileProvider(context);
            android.graphics.Bitmap bitmap = tileProvider.getLetterTile(contact.getName(), contact.getName(), 100, 100);
            img.setImageBitmap(bitmap);
        }

        // Also catches a path that produced no drawable without throwing, so every row ends up
        // with an image. The name serves as both tile arguments at 100 by 100.
        if (img.getDrawable() == null) {
            LetterTileProvider tileProvider = new LetterTileProvider(context);
            android.graphics.Bitmap bitmap = tileProvider.getLetterTile(contact.getName(), contact.getName(), 100, 100);
            img.setImageBitmap(bitmap);
        }

        ImageView fav = (ImageView) rowView.findViewById(R.id.star);
        // The star icon shows the contact's starred flag as either the enabled or the disabled
        // drawable.
        if (contact.isStar())
            fav.setImageDrawable(context.getResources().getDrawable(R.drawable.star_enabled));
        else
            fav.setImageDrawable(context.getResources().getDrawable(R.drawable.star_disabled));

        return rowView;
    }
}
