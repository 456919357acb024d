/*
 * Backs a list of editable text rows that ends in an add row, and grows the ListView to fit all of
 * them. items maps each position to its hint, or to the add marker for the last row. values maps
 * positions to the text typed there. last is the index of the add row. Typing updates values
 * through a TextWatcher, and empty text removes the entry. add and addItem move the add marker
 * down one slot and call listViewResize, which measures every row, so the list never needs to
 * scroll.
 */
package ir.zenreria.contactspro.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.rengwuxian.materialedittext.MaterialEditText;

import ir.zenreria.contactspro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddItemDynamicAdapter extends BaseAdapter {
    /**
     * The add row's index is capped at 10, so positions 0 to 9 hold at most ten editable rows.
     */
    private static final int MAX = 10;
    /**
     * A marker stored in items for the add row. getView matches on it to pick the add layout
     * instead of an edit field.
     */
    private static final String ADD_BUTTON_TEXT = "add";
    private Map<Integer, String> items;
    private Map<Integer, String> values;
    private Context context;
    private ListView listView;
    private String hint;
    private Typeface font;
    /**
     * Always the position of the add row, which is the last key in items.
     */
    private int last;

    public AddItemDynamicAdapter(Context context, ListView listView, String hint, Typeface font){
        // The fields must be set before listViewResize, because it calls getView, which reads
        // them. The ListView must already carry layout params.
        this.listView=listView;
        this.hint=hint;
        this.context = context;
        this.font = font;
        values= new HashMap<>();
        items = new HashMap<>();
        items.put(0,hint);
        items.put(1,ADD_BUTTON_TEXT);
        last=1;

        listViewResize();
    }

    /**
     * Fills the row above the new blank row. From a fresh adapter, add("a") makes row 0 hold "a",
     * row 1 a blank hint and row 2 the add row, so last is 2. Nothing happens once last reaches
     * MAX. Unlike addItem, it does not notify observers.
     */
    public void add(String item){
        if (last < MAX) {
            items.put(last, hint);
            values.put(last-1, item);
            last++;
            items.put(last, ADD_BUTTON_TEXT);
            listViewResize();
        }
    }

    /**
     * Only non-empty fields are present. Their order follows HashMap iteration, not row position.
     */
    public List<String> getValues(){
        return new ArrayList<>(values.values());
    }

    /**
     * Turns the add row into a blank hint row and puts the marker one slot lower. It is called
     * from the add row's click handler.
     */
    public void addItem() {
        if (last < MAX) {
            items.put(last, hint);
            last++;
            items.put(last, ADD_BUTTON_TEXT);
            listViewResize();
            notifyDataSetChanged();
        }
    }

    /**
     * Each row is inflated fresh and measured with unspecified width and height. The list height
     * becomes the sum of the rows plus one divider between each pair. For three rows of 48 and a
     * divider of 1, that is 144 + 2 = 146.
     */
    private void listViewResize() {
        int totalItemsHeight = 0;
        for (int itemPos = 0; itemPos < getCount(); itemPos++) {
            View item = getView(itemPos, null, listView);
            item.measure(0, 0);
            totalItemsHeight += item.getMeasuredHeight();
        }
        int totalDividersHeight = listView.getDividerHeight() * (getCount() - 1);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalItemsHeight + totalDividersHeight;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // For edit rows this is the hint text, and for the last row it is the add marker.
        final String hint = (String) getItem(position);
        View rowView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is never reused, so each call inflates a new row and attaches a new watcher.
        switch (hint) {
            case ADD_BUTTON_TEXT:
                rowView = inflater.inflate(R.layout.add_item, parent, false);
                ImageView addImage = (ImageView) rowView.findViewById(R.id.add_image);
                addImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addItem();
                    }
                });

                break;
            default:
                switch (hint) {
                    // This escaped hint selects the phone row layout, and the next one selects the
                    // email row layout. Any other hint falls back to the phone layout.
                    case "\u062a\u0644\u0641\u0646":
                        rowView = inflater.inflate(R.layout.add_phone_item, parent, false);
                        break;
                    case "\u0627\u06cc\u0645\u06cc\u0644":
                        rowView = inflater.inflate(R.layout.add_email_item, parent, false);
                        break;
                    default:
                        rowView = inflater.inflate(R.layout.add_phone_item, parent, false);
                        break;
                }

                MaterialEditText editText = (MaterialEditText) rowView.findViewById(R.id.item);
                editText.setTypeface(font);

                // Shows the text saved for this position so rows keep their input when they are
                // rebuilt.
                String val = values.get(position);
                if (val != null) {
                    editText.setText(val);
                }
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The write is keyed by the captured position. An empty field is removed,
                        // so getValues skips blank rows.
                        values.put(position,s.toString());
                        if (values.get(position).isEmpty())
                            values.remove(position);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                break;
        }
        return rowView;
    }
}
