/*
 * Shows one silent-mode rule passed in through the intent, lets the user turn it on or off, and
 * lets them delete it. onCreate reads the parcelled rule and fills the contact header, the mode
 * icon and text, the active checkbox and the description. Then initToolbar wires the delete
 * button. The rule is held in the `silent` field, which the checkbox listener and the delete
 * dialog both use later. Toggling the checkbox updates the row through the silents DAO at once.
 * Confirming the delete removes the row by id and closes the screen.
 */
package ir.zenreria.contactspro.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.app.Dialog;
import com.rey.material.widget.CheckBox;

import ir.zenreria.contactspro.Application;
import ir.zenreria.contactspro.R;
import ir.zenreria.contactspro.db.DBHelper;
import ir.zenreria.contactspro.db.OrmLiteCustomActivity;
import ir.zenreria.contactspro.model.Silent;
import ir.zenreria.contactspro.tools.LetterTileProvider;

import java.sql.SQLException;

public class SilentDetailsActivity extends OrmLiteCustomActivity<DBHelper> {
    /**
     * Holds the rule read from the intent extra. It stays null when the extra is missing, and the
     * click handlers that run later read it from here.
     */
    private Silent silent;
    /**
     * Loaded once in onCreate before initToolbar runs, because the delete dialog's content view
     * reads it when the button is pressed.
     */
    private Typeface font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_silent_details);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        font = Typeface.createFromAsset(getAssets(), Application.FONT_NAME);
        // The key must match the one SilentManagerActivity uses when it starts this screen.
        silent = getIntent().getParcelableExtra("silent");
        // With no rule, only the textView4 font and the toolbar are set up, and the views keep
        // their layout defaults.
        if (silent != null) {
            if (silent.getContact() != null) {
                ImageView imageView = (ImageView) findViewById(R.id.img);
                if (imageView != null) {
                    // A stored image path is tried first; a parse or load failure is only logged.
                    if (silent.getContact().getImgPath() != null) {
                        try {
                            imageView.setImageURI(Uri.parse(silent.getContact().getImgPath()));
                        } catch (Exception e) {
                            Log.e("error", e.getMessage(), e);
                        }
                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(getBaseContext());
                        // The contact name is passed as both tile arguments, giving a 100 by 100
                        // letter tile.
                        android.graphics.Bitmap bitmap = tileProvider.getLetterTile(silent.getContact().getName(), silent.getContact().getName(), 100, 100);
                        imageView.setImageBitmap(bitmap);
                    }
                    // Covers a URI that loaded nothing without throwing: the view is still empty,
                    // so the letter tile is used as it is when no path exists.
                    if (imageView.getDrawable() == null) {
                        LetterTileProvider tileProvider = new LetterTileProvider(getBaseContext());
                        android.graphics.Bitmap bitmap = tileProvider.getLetterTile(silent.getContact().getName(), silent.getContact().getName(), 100, 100);
                        imageView.setImageBitmap(bitmap);
                    }
                }
                TextView name = (TextView) findViewById(R.id.name);
                if (name != null) {
                    name.setTypeface(font);
                    name.setText(silent.getContact().getName());
                }
                TextView desc = (TextView) findViewById(R.id.group_name);
                if (desc != null) {
                    desc.setTypeface(font);
                    desc.setText(silent.getContact().getDesc());
                }
            }

            final ImageView typeImg = (ImageView) findViewById(R.id.type_img);
            final TextView typeText = (TextView) findViewById(R.id.type_text);
            if (typeImg != null && typeText != null) {
                typeText.setTypeface(font);
                // The switch has no default, so a type with no case here leaves the layout's own
                // image and text.
                switch (silent.getType()) {
                    case NONE:
                        typeImg.setImageDrawable(getResources().getDrawable(R.drawable.volume));
                        typeText.setText(R.string.volume);
                        break;
                    case VIBRATE:
                        typeImg.setImageDrawable(getResources().getDrawable(R.drawable.vibrate));
                        typeText.setText(R.string.vibrate);
                        break;
                    case SILENT:
                        typeImg.setImageDrawable(getResources().getDrawable(R.drawable.silent));
                        typeText.setText(R.string.silent);
                        break;
                }
            }

            final TextView activeText = (TextView) findViewById(R.id.active_text);
            CheckBox activeCheck = (CheckBox) findViewById(R.id.active_check);
            if (activeCheck != null && activeText != null) {
                activeText.setTypeface(font);
                // The initial state is set before the listener is attached, so showing the saved
                // value does not fire a database update.
                if (silent.isActive()) {
                    activeCheck.setChecked(true);
                    activeText.setText(R.string.active);
                } else {
                    activeCheck.setChecked(false);
                    activeText.setText(R.string.disable);
                }
                activeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        buttonView.setChecked(isChecked);
                        // The in-memory rule changes first, so the DAO update writes the new
                        // active flag.
                        silent.setActive(isChecked);
                        if (isChecked) {
                            activeText.setText(R.string.active);
                        } else {
                            activeText.setText(R.string.disable);
                        }
                        // Each toggle is written at once. If the update throws, the error is only
                        // logged and the checkbox and label keep the new state.
                        try {
                            getHelper().getSilentsDao().update(silent);
                        } catch (SQLException e) {
                            Log.e("error", e.getMessage(), e);
                        }
                    }
                });
            }
            TextView desc = (TextView) findViewById(R.id.desc);
            if (desc != null) {
                // A missing description clears the field instead of leaving the layout's
                // placeholder text.
                if (silent.getDesc() != null) {
                    desc.setText(silent.getDesc());
                } else {
                    desc.setText("");
                }
                desc.setTypeface(font);
            }
        }
        // This label gets the font whether or not a rule was passed in.
        TextView textView = (TextView) findViewById(R.id.textView4);
        if (textView != null) {
            textView.setTypeface(font);
        }
        initToolbar();
    }

    /**
     * The toolbar becomes the support action bar. The delete button asks for confirmation before
     * removing the rule, and the default title is hidden so the toolbar's custom views show.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView delete = (ImageView) findViewById(R.id.delete);
        if (delete != null) {
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The message view is built in code, with 20 pixels of padding on every side,
                    // and used as the dialog's content.
                    TextView textView = new TextView(getBaseContext());
                    textView.setTypeface(font);
                    textView.setText(R.string.delete_silent_dialog_msg);
                    textView.setPadding(20, 20, 20, 20);
                    // Cancelable, so a back press or an outside tap closes the dialog the same way
                    // the negative action does.
                    final Dialog dialog = new Dialog(SilentDetailsActivity.this, R.style.AppTheme);
                    dialog.title(R.string.delete_reminder_dialog_title)
                            .positiveAction(R.string.accept)
                            .negativeAction(R.string.cancel)
                            .contentView(textView)
                            .cancelable(true);

                    // Cancel only closes the dialog; the rule and the screen stay as they were.
                    dialog.negativeActionClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.positiveActionClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Delete is by id; without a rule there is nothing to delete. The
                                // activity finishes even if the delete throws, so the list screen
                                // may still show the row after it reloads.
                                if (silent != null)
                                    getHelper().getSilentsDao().deleteById(silent.getId());
                            } catch (SQLException e) {
                                Log.e("error", e.getMessage(), e);
                            }
                            // The dialog is dismissed before finish so it is not left attached to
                            // a closing activity.
                            dialog.dismiss();
                            SilentDetailsActivity.this.finish();
                        }
                    });

                    dialog.show();
                }
            });

        }

        // Custom views are enabled and the default title is hidden, so only the toolbar's own
        // layout shows.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }
    }
}
