/*
 * Screen for creating a contact from a name, an optional description, dynamic lists of phones and
 * emails, and an optional cropped photo. The photo passes through two activity results: the image
 * chooser returns a URI that is handed to the cropper, and the cropper's output is loaded,
 * size-checked and kept in the bitmap field. On accept, check validates the form, saveContact
 * builds a Contact and passes it with the bitmap to ContactOperations.saveContact, and the
 * activity finishes. The delete button resets bitmap to null and restores the placeholder image.
 */
package ir.zenreria.contactspro.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.theartofdev.edmodo.cropper.CropImage;

import ir.zenreria.contactspro.Application;
import ir.zenreria.contactspro.R;
import ir.zenreria.contactspro.adapters.AddItemDynamicAdapter;
import ir.zenreria.contactspro.db.ContactOperations;
import ir.zenreria.contactspro.db.DBHelper;
import ir.zenreria.contactspro.db.OrmLiteCustomActivity;
import ir.zenreria.contactspro.model.Contact;
import ir.zenreria.contactspro.tools.BitmapUtils;

import java.io.ByteArrayOutputStream;

public class AddContactActivity extends OrmLiteCustomActivity<DBHelper> {

    private MaterialEditText name;
    private MaterialEditText desc;
    private ImageView image;
    private Typeface font;
    /**
     * Photo to save. It is null when there is no photo: after delete, a rejected crop or a failed
     * load.
     */
    private Bitmap bitmap;

    private ListView phones;
    private ListView emails;

    private AddItemDynamicAdapter phoneAdapter;
    private AddItemDynamicAdapter emailAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Keeps the soft keyboard hidden when the screen opens instead of showing it for the first
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // One Typeface from assets is shared by the title, both text fields and both list
        // adapters.
        font = Typeface.createFromAsset(getAssets(), Application.FONT_NAME);

        TextView activityTitle = (TextView) findViewById(R.id.activity_title);
        if (activityTitle != null) {
            activityTitle.setTypeface(font);
        }

        name = (MaterialEditText) findViewById(R.id.name);
        if (name != null) {
            name.setTypeface(font);
        }

        desc = (MaterialEditText) findViewById(R.id.desc);
        if (desc != null) {
            desc.setTypeface(font);
        }

        image = (ImageView) findViewById(R.id.img);


        ImageView imgPicker = (ImageView) findViewById(R.id.add_image);

        // The photo and the separate add button both open the same image chooser.
        image.setOnClickListener(new ImageOnClickListener());

        if (imgPicker != null) {
            imgPicker.setOnClickListener(new ImageOnClickListener());
        }

        phones = (ListView) findViewById(R.id.phones);
        // Each adapter gets its ListView and a label string; check and saveContact read the
        // entered entries through getValues.
        phoneAdapter = new AddItemDynamicAdapter(getBaseContext(), phones, getResources().getString(R.string.contact_phone), font);
        phones.setAdapter(phoneAdapter);

        emails = (ListView) findViewById(R.id.emails);
        emailAdapter = new AddItemDynamicAdapter(getBaseContext(), emails, getResources().getString(R.string.contact_email), font);
        emails.setAdapter(emailAdapter);

        ImageView del = (ImageView) findViewById(R.id.delete_image);
        if (del != null) {
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing bitmap makes saveContact pass null as the photo. Padding 100 frames
                    // the placeholder drawable, and padding 0 is used when a real photo fills the
                    // view.
                    bitmap = null;
                    image.setImageDrawable(getResources().getDrawable(R.drawable.user));
                    image.setPadding(100, 100, 100, 100);
                }
            });
        }

        initToolbar();
    }

    /**
     * Returns a user-facing message, or null when the form can be saved. The name must be
     * non-empty, and at least one phone or email entry must exist, so a name with both lists empty
     * yields the second message.
     */
    private String check() {
        if (name.getText().length() <= 0) {
            return "نام باید وارد شود.";
        } else if (phoneAdapter.getValues().isEmpty() && emailAdapter.getValues().isEmpty()) {
            return "حداقل یک تلفن یا ایمیل وارد کنید.";
        } else {
            return null;
        }
    }

    /**
     * Description and emails are set only when non-empty, so an empty field leaves the Contact's
     * default. Phones are always set, even as an empty list when only emails were entered.
     */
    private void saveContact() {
        Contact contact = new Contact();
        contact.setName(name.getText().toString());
        if (desc.getText().length() > 0) {
            contact.setDesc(desc.getText().toString());
        }
        contact.setPhones(phoneAdapter.getValues());
        if (!emailAdapter.getValues().isEmpty()) {
            contact.setEmails(emailAdapter.getValues());
        }

        // Persistence is delegated with the current bitmap (possibly null), the Application
        // instance, the content resolver and this activity's ORMLite helper.
        ContactOperations.saveContact(contact, bitmap, (Application) getApplication(), getContentResolver(), getHelper());

    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // The default title is turned off; the layout's own activity_title view is shown
            // instead.
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowTitleEnabled(false);

            final ImageView accept = (ImageView) findViewById(R.id.accept);
            if (accept != null) {
                accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden first, whether the form then fails or saves.
                        imm.hideSoftInputFromWindow(accept.getWindowToken(), 0);
                        String error = check();
                        if (error != null) {
                            // On an error the screen stays open; only a valid form is saved and
                            // finished.
                            Snackbar.make(image, error, Snackbar.LENGTH_LONG).show();
                        } else {
                            saveContact();
                            finish();
                        }
                    }
                });
            }

            final ImageView cancel = (ImageView) findViewById(R.id.cancel);
            if (cancel != null) {
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaves without saving, so the entered values and the picked photo are
                        // dropped.
                        finish();
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stays null unless the crop result is loaded and compressed; its value then decides
        // between showing the photo and restoring the placeholder.
        byte[] array = null;
        switch (requestCode) {
            // For request code 0, the returned image is loaded straight into bitmap without
            // cropping.
            case 0:
                if (resultCode == RESULT_OK) {
                    Uri selectedImage = data.getData();

                    try {
                        // If opening or decoding the stream throws, the "data" extra of the result
                        // is used instead.
                        bitmap = BitmapUtils.loadBitmap(getContentResolver().openInputStream(selectedImage));
                    } catch (Exception e) {
                        Log.e("error", e.getMessage(), e);
                        bitmap = data.getParcelableExtra("data");
                    }
                    image.setImageBitmap(bitmap);
                    image.setPadding(0, 0, 0, 0);
                }
                break;
            // The picker's result. When the storage permission has to be asked for first, cropping
            // does not start here.
            case CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Uri imageUri = CropImage.getPickImageResultUri(this, data);

                    // Reading the picked image may need the external storage permission first
                    boolean requirePermissions = false;
                    if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                        requirePermissions = true;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Before Android M no request is made here, and cropping is still
                            // skipped because requirePermissions is true.
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
                        }
                    }

                    if (!requirePermissions) {
                        Rect rect = new Rect(150, 150, 150, 150);
                        // The cropper allows rotation, requires at least 100x100 for both the crop
                        // window and the result, and disables auto zoom; its output returns under
                        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                        CropImage.activity(imageUri)
                                .setAllowRotation(true)
                                .setMinCropResultSize(100, 100)
                                .setMinCropWindowSize(100, 100)
                                .setInitialCropWindowRectangle(rect)
                                .setActivityTitle("برش تصویر")
                                .setAutoZoomEnabled(false)
                                .setShowCropOverlay(true)
                                .start(this);
                    }

                }
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // The result is read before resultCode is checked because the error branch also
                // needs it.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();

                    try {
                        bitmap = BitmapUtils.loadBitmap(getContentResolver().openInputStream(resultUri));
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // The JPEG bytes at quality 100 are kept so that the downsampling step
                        // below can decode them again.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        array = baos.toByteArray();
                    } catch (Exception e) {
                        Log.e("error", e.getMessage(), e);
                    }

                    if (array != null) {
                        // getByteCount is the in-memory size, not the file size. For example, a
                        // 1000x1000 ARGB_8888 bitmap is 4,000,000 bytes, which is over the
                        // 2,097,152 limit, so it is decoded again with inSampleSize 2 to 500x500,
                        // or 1,000,000 bytes, and passes.
                        if (bitmap.getByteCount() > 2 * 1024 * 1024) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 2;
                            bitmap = BitmapFactory.decodeByteArray(array, 0, array.length, options);
                        }
                        // A bitmap still over 2 MB after one halving is rejected: a size message
                        // is shown and the placeholder is restored.
                        if (bitmap.getByteCount() > 2 * 1024 * 1024) {
                            Snackbar.make(name, "حجم عکس زیاد است.", Snackbar.LENGTH_LONG).show();
                            bitmap = null;
                            image.setImageDrawable(getResources().getDrawable(R.drawable.user));
                            image.setPadding(100, 100, 100, 100);
                        } else {
                            image.setImageBitmap(bitmap);
                            image.setPadding(0, 0, 0, 0);
                        }
                    } else {
                        // Loading or compressing failed, so no photo is kept.
                        bitmap = null;
                        image.setImageDrawable(getResources().getDrawable(R.drawable.user));
                        image.setPadding(100, 100, 100, 100);
                    }

                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    // A cancelled crop, which is neither OK nor the error code, changes nothing
                    // and keeps any earlier photo.
                    Exception error = result.getError();
                    Log.e("error", error.getMessage(), error);
                }
                break;
        }

    }

    private class ImageOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            // The result arrives in onActivityResult under PICK_IMAGE_CHOOSER_REQUEST_CODE.
            CropImage.startPickImageActivity(AddContactActivity.this);
        }
    }

}
