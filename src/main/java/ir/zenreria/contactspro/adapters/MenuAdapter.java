/*
 * Binds a list of menu items to rows showing a name and an icon, both read from the item at each
 * position. Each row is inflated fresh and takes the shared font.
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
import ir.zenreria.contactspro.model.MenuItem;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

    private List<MenuItem> menuItems;
    private Context context;
    private Typeface font;

    public MenuAdapter(List<MenuItem> menuItems, Context context, Typeface font) {
        this.menuItems = menuItems;
        this.context = context;
        this.font = font;
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItem menuItem = menuItems.get(position);
        View rowView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowView = inflater.inflate(R.layout.menu_item, parent, false);

        TextView name = (TextView) rowView.findViewById(R.id.name);
        name.setTypeface(font);
        name.setText(menuItem.getName());

        ImageView img = (ImageView) rowView.findViewById(R.id.icon);
        // getIcon returns a drawable resource id, which is resolved through the context's
        // resources on each bind.
        img.setImageDrawable(context.getResources().getDrawable(menuItem.getIcon()));

        return rowView;
    }
}
