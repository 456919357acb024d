/*
 * Shows one contact's details and the actions on it. onCreate takes the contact parcel from the
 * intent extras and uses only its cid to reload the full contact through ContactOperations.load.
 * From that contact it fills a list of Detail rows, the photo or a letter tile, a blurred header
 * background and the star icon. Tapping an email row opens a mail app, and tapping a phone row
 * opens a two-entry dialog for calling or messaging. initToolbar runs last and wires the toolbar
 * buttons: star toggle, delete with its reminders and silents, and the reminder, silent and edit
 * screens. Every one of them works on the single contact field.
 */
package ir.zenreria.contactspro.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ir.zenreria.contactspro.Application;
import ir.zenreria.contactspro.R;
import ir.zenreria.contactspro.adapters.DetailsAdapter;
import ir.zenreria.contactspro.adapters.MenuAdapter;
import ir.zenreria.contactspro.db.ContactOperations;
import ir.zenreria.contactspro.db.DBHelper;
import ir.zenreria.contactspro.db.OrmLiteCustomActivity;
import ir.zenreria.contactspro.model.Contact;
import ir.zenreria.contactspro.model.Detail;
import ir.zenreria.contactspro.model.MenuItem;
import ir.zenreria.contactspro.model.Reminder;
import ir.zenreria.contactspro.model.Silent;
import ir.zenreria.contactspro.tools.LetterTileProvider;
import jp.wasabeef.blurry.Blurry;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ContactDetailActivity extends OrmLiteCustomActivity<DBHelper> {
    /**
     * The reloaded contact shared by every listener in this class; the star toggle mutates it in
     * place, so later clicks and the extras passed to other screens carry the current star flag.
     */
    private Contact contact;
    /**
     * Kept as a field because the global layout listener reads it after onCreate has returned.
     */
    private ImageView background;
    private Typeface font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Loaded once and handed to both the details adapter and the phone menu adapter, so all
        // rows share one typeface.
        font = Typeface.createFromAsset(getAssets(), Application.FONT_NAME);
        contact = getIntent().getExtras().getParcelable("contact");
        // The parcel only supplies the cid; the rest of the fields come from load. If the extras
        // hold no contact, contact stays null.
        if (contact != null)
            contact = ContactOperations.load(contact.getCid(), getContentResolver(), getHelper());
        ListView detailsList = (ListView) findViewById(R.id.details);
        DetailsAdapter detailsAdapter = new DetailsAdapter(contact, getBaseContext(), font);
        if (detailsList != null) {
            detailsList.setAdapter(detailsAdapter);
            detailsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped Detail; its type picks the action, and its value becomes the
                    // address or number.
                    final Detail detail = (Detail) parent.getItemAtPosition(position);
                    Intent intent = null;
                    switch (detail.getType()) {
                        case EMAIL:
                            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + detail.getValue()));
                            break;
                        case PHONE:
                            // The phone case builds no intent here: the dialog's own listener
                            // starts one, so the outer intent stays null and the check at the end
                            // of this method starts nothing.
                            final Dialog dialog = new Dialog(ContactDetailActivity.this);
                            dialog.setContentView(R.layout.menu_dialog);
                            dialog.setTitle("");
                            ListView menu = (ListView) dialog.findViewById(R.id.list);
                            List<MenuItem> menuItems = new ArrayList<>();
                            // Order matters: the listener below maps position 0 to the call entry
                            // and position 1 to the message entry.
                            menuItems.add(new MenuItem("تماس تلفنی", R.drawable.phone_black));
                            menuItems.add(new MenuItem("ارسال پیامک", R.drawable.msg_black));
                            MenuAdapter menuAdapter = new MenuAdapter(menuItems, getBaseContext(), font);
                            menu.setAdapter(menuAdapter);
                            menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Dismissed first so the dialog closes whichever entry was
                                    // picked, including when the call branch returns early.
                                    dialog.dismiss();
                                    Intent intent = null;
                                    switch (position) {
                                        case 0:
                                            intent = new Intent(Intent.ACTION_CALL);
                                            intent.setData(Uri.parse("tel:" + detail.getValue()));
                                            // ACTION_CALL needs CALL_PHONE granted at runtime;
                                            // when it is not granted the handler returns and
                                            // starts nothing.
                                            if (ActivityCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.CALL_PHONE) !=
                                                    PackageManager.PERMISSION_GRANTED) {
                                                return;
                                            }
                                            break;
                                        case 1:
                                            // fromParts puts the number in the scheme-specific
                                            // part of an sms URI, so characters in the number are
                                            // encoded rather than parsed as URI syntax.
                                            intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", detail.getValue(), null));
                                            break;
                                    }
                                    if (intent != null) startActivity(intent);
                                }
                            });
                            dialog.show();
                            break;
                        // OTHERS rows have no action, so the handler returns before reaching
                        // startActivity.
                        case OTHERS:
                            return;
                    }
                    // Only the EMAIL case reaches here with a non-null intent.
                    if (intent != null)
                        startActivity(intent);
                }
            });
        }
        ImageView img = (ImageView) findViewById(R.id.img);
        background = (ImageView) findViewById(R.id.background);
        // With an image path, both views load the same URI; without one only img gets a 100 by 100
        // letter tile built from the name, and background is left empty.
        if (contact.getImgPath() != null) {
            background.setImageURI(Uri.parse(contact.getImgPath()));
            img.setImageURI(Uri.parse(contact.getImgPath()));
        } else {
            LetterTileProvider tileProvider = new LetterTileProvider(getBaseContext());
            Bitmap bitmap = tileProvider.getLetterTile(contact.getName(), contact.getName(), 100, 100);
            img.setImageBitmap(bitmap);
        }
        // Covers both the no-path case, where background was never set, and a path that gave no
        // drawable; either way the launch background is blurred instead.
        if (background.getDrawable() == null)
            background.setImageDrawable(getResources().getDrawable(R.drawable.launch_background));
        // Same fallback for the small image when a stored path produced no drawable.
        if (img.getDrawable() == null) {
            LetterTileProvider tileProvider = new LetterTileProvider(getBaseContext());
            Bitmap bitmap = tileProvider.getLetterTile(contact.getName(), contact.getName(), 100, 100);
            img.setImageBitmap(bitmap);
        }
        // Only the starred state is set here; otherwise the icon stays as the layout defines it.
        if (contact.isStar()) {
            ImageView fav = (ImageView) findViewById(R.id.fav);
            fav.setImageDrawable(getResources().getDrawable(R.drawable.star_enabled));
        }
        // The blur is delayed until layout has run because it captures the view as drawn. The
        // listener removes itself on the first pass, so the blur is applied once rather than on
        // every later layout.
        background.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Blurry.with(ContactDetailActivity.this.getBaseContext())
                        .radius(10)
                        .sampling(1)
                        .color(ContactDetailActivity.this.getResources().getColor(R.color.transparent_gray))
                        .capture(background)
                        .into(background);
                // removeOnGlobalLayoutListener exists from API 16 on; older versions only have the
                // removeGlobalOnLayoutListener name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    background.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    background.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        // Runs after contact is loaded and the views are filled, since every toolbar listener
        // reads contact.
        initToolbar();
    }

    /**
     * Wires the toolbar buttons, each guarded by a null check so a layout without that button is
     * skipped. The star, delete, reminder, silent and edit buttons all act on the contact field,
     * and the action bar is switched to a custom view with no title.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ImageView fav = (ImageView) findViewById(R.id.fav);
        if (fav != null) {
            fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag in memory and the icon first, then persists the new value
                    // with updateStar.
                    if (contact.isStar()) {
                        contact.setStar(false);
                        fav.setImageDrawable(getResources().getDrawable(R.drawable.star_disabled));
                    } else {
                        contact.setStar(true);
                        fav.setImageDrawable(getResources().getDrawable(R.drawable.star_enabled));
                    }
                    ContactOperations.updateStar(contact, getContentResolver()
                            , (Application) getApplication(), getHelper());
                }
            });
        }
        ImageView del = (ImageView) findViewById(R.id.delete);
        if (del != null) {
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView textView = new TextView(getBaseContext());
                    textView.setText(R.string.delete_dialog_msg);
                    // Padding is in pixels, 20 on each side of the message text.
                    textView.setPadding(20, 20, 20, 20);
                    final com.rey.material.app.Dialog dialog = new com.rey.material.app.Dialog(ContactDetailActivity.this, R.style.AppTheme);
                    dialog.title(R.string.delete_dialog_title)
                            .positiveAction(R.string.accept)
                            .negativeAction(R.string.cancel)
                            .contentView(textView)
                            .cancelable(true)
                            .negativeActionClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            })
                            .positiveActionClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Query-by-example objects: a Reminder and a Silent whose
                                    // Contact carries only the cid. queryForMatching then returns
                                    // the rows whose contact column equals that cid. Both share
                                    // the same matcher Contact.
                                    Reminder matchReminder = new Reminder();
                                    matchReminder.setContact(new Contact());
                                    matchReminder.getContact().setCid(contact.getCid());
                                    Silent matchSilent = new Silent();
                                    matchSilent.setContact(matchReminder.getContact());
                                    List<Reminder> reminders = null;
                                    List<Silent> silents = null;
                                    try {
                                        reminders = getHelper().getRemindersDao().queryForMatching(matchReminder);
                                        silents = getHelper().getSilentsDao().queryForMatching(matchSilent);
                                    } catch (SQLException e) {
                                        Log.e("error", e.getMessage(), e);
                                    }
                                    ContactOperations.delete(contact, (Application) getApplication(), getContentResolver(), getHelper(), reminders, silents);
                                    dialog.dismiss();
                                    // Closes the details screen once the contact is deleted, so
                                    // the user returns to the previous screen.
                                    finish();
                                }
                            });
                    dialog.show();
                }
            });
        }
        // One variable takes three buttons in turn: reminder, audio (silent) and edit.
        ImageView button = (ImageView) findViewById(R.id.reminder);
        if (button != null)
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getBaseContext(), AddReminderActivity.class);
                    // The contact goes back out as a parcel under the same "contact" key this
                    // screen reads.
                    intent.putExtra("contact", contact);
                    startActivity(intent);
                }
            });
        button = (ImageView) findViewById(R.id.audio);
        if (button != null)
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getBaseContext(), AddSilentActivity.class);
                    intent.putExtra("contact", contact);
                    startActivity(intent);
                }
            });
        button = (ImageView) findViewById(R.id.edit);
        if (button != null)
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getBaseContext(), EditContactActivity.class);
                    intent.putExtra("contact", contact);
                    startActivity(intent);
                    // This screen finishes, so leaving the edit screen does not return to these
                    // details.
                    finish();
                }
            });
        // Shows the toolbar's custom view and hides the default title.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }

    }
}
