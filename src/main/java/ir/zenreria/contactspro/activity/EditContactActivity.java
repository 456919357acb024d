/*
 * Edits an existing contact passed in as a parcel, and finishes at once when none is given.
 * onCreate fills the name, description, photo and two dynamic lists of phones and emails. The
 * chosen photo lives in the bitmap field. Tapping the photo opens the CropImage picker, and
 * onActivityResult then runs in steps: the pick result starts the crop activity, and the crop
 * result is decoded and held to a size cap. The toolbar's accept button runs check, and if that
 * passes, updateContact copies the form into contact, hands it with bitmap to
 * ContactOperations.update, and the screen finishes once that has succeeded.
 */
package ir.zenreria.contactspro.activity;

import android.Manifest;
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
import java.io.FileNotFoundException;

public class EditContactActivity extends OrmLiteCustomActivity<DBHelper> {

    private MaterialEditText name;
    private MaterialEditText desc;
    private ImageView image;
    /**
     * The photo to save with the contact; null means no photo. It is set to null by the delete
     * button, by an oversized crop and by a failed decode.
     */
    private Bitmap bitmap;
    private Contact contact;
    private AddItemDynamicAdapter phoneAdapter;
    private AddItemDynamicAdapter emailAdapter;
    private ListView phones;
    private ListView emails;
    private Typeface font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Keeps the keyboard hidden when the form opens, even though it starts with text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        font = Typeface.createFromAsset(getAssets(), Application.FONT_NAME);
        TextView activityTitle = (TextView) findViewById(R.id.activity_title);
        if (activityTitle != null) {
            activityTitle.setTypeface(font);
            activityTitle.setText(R.string.edit_contact_title);
        }
        contact = getIntent().getParcelableExtra("contact");
        if (contact == null) {
            finish();
            return;
        }
        name = (MaterialEditText) findViewById(R.id.name);
        name.setText(contact.getName());
        name.setTypeface(font);
        desc = (MaterialEditText) findViewById(R.id.desc);
        desc.setTypeface(font);
        if (contact.getDesc() != null)
            desc.setText(contact.getDesc());
        image = (ImageView) findViewById(R.id.img);
        // An existing photo is shown and also decoded into bitmap, so bitmap matches the displayed
        // photo when update is called. If the stream cannot be opened, bitmap stays null.
        if (contact.getImgPath() != null) {
            image.setImageURI(Uri.parse(contact.getImgPath()));
            // Padding 0 is used for a real photo and 100 for the placeholder icon; every branch in
            // this class that swaps the image follows that pairing.
            image.setPadding(0, 0, 0, 0);
            try {
                bitmap = BitmapUtils.loadBitmap(getContentResolver().openInputStream(Uri.parse(contact.getImgPath())));
            } catch (FileNotFoundException e) {
                Log.e("error", e.getMessage(), e);
            }
        }
        ImageView img = (ImageView) findViewById(R.id.add_image);
        // Both the photo itself and the add_image button open the same picker.
        image.setOnClickListener(new ImageOnClickListener());
        if (img != null)
            img.setOnClickListener(new ImageOnClickListener());
        phones = (ListView) findViewById(R.id.phones);
        // Each adapter gets its list view and a hint string, and is prefilled with the existing
        // values before setAdapter.
        phoneAdapter = new AddItemDynamicAdapter(getBaseContext(), phones, getResources().getString(R.string.contact_phone), font);
        if (contact.getPhones() != null)
            for (String phone : contact.getPhones()) {
                phoneAdapter.add(phone);
            }
        phones.setAdapter(phoneAdapter);
        emails = (ListView) findViewById(R.id.emails);
        emailAdapter = new AddItemDynamicAdapter(getBaseContext(), emails, getResources().getString(R.string.contact_email), font);
        if (contact.getEmails() != null)
            for (String email : contact.getEmails()) {
                emailAdapter.add(email);
            }
        emails.setAdapter(emailAdapter);
        ImageView del = (ImageView) findViewById(R.id.delete_image);
        if (del != null) {
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the photo resets bitmap and shows the placeholder with its 100
                    // pixel padding.
                    bitmap = null;
                    image.setImageDrawable(getResources().getDrawable(R.drawable.user));
                    image.setPadding(100, 100, 100, 100);
                }
            });
        }
        initToolbar();
    }

    /**
     * Returns an error message, or null when the form is valid. The name must be non-empty and at
     * least one phone or email must exist. For example, a name with no phones and one email
     * returns null.
     */
    private String check() {
        if (name.getText().length() <= 0) return "نام باید وارد شود.";
        if (phoneAdapter.getValues().isEmpty() && emailAdapter.getValues().isEmpty())
            return "حداقل یک تلفن یا ایمیل وارد کنید.";
        return null;
    }

    private boolean updateContact() {
        contact.setName(name.getText().toString());
        // A cleared field removes the description, which is then left unset as on a new contact.
        contact.setDesc(desc.getText().length() > 0 ? desc.getText().toString() : null);
        contact.setPhones(phoneAdapter.getValues());
        contact.setEmails(emailAdapter.getValues());
        // The phone and email lists are replaced with the adapters' current values before update;
        // on a false result a snackbar is shown.
        boolean result = ContactOperations.update(contact, bitmap, (Application) getApplication(), getContentResolver(), getHelper());
        if (!result)
            Snackbar.make(name, "مشکلی در اصلاح مخاطب پیش آمد.", Snackbar.LENGTH_LONG).show();
        return result;
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            final ImageView accept = (ImageView) findViewById(R.id.accept);
            if (accept != null)
                accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The keyboard is hidden before validation so the result is shown without
                        // it.
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(accept.getWindowToken(), 0);
                        String checkResult = check();
                        if (checkResult != null) {
                            Snackbar.make(image, checkResult, Snackbar.LENGTH_LONG).show();
                        } else {
                            // finish follows updateContact only when the update reported
                            // success; otherwise the form stays open under its snackbar.
                            if (updateContact())
                                finish();
                        }
                    }
                });
            ImageView cancel = (ImageView) findViewById(R.id.cancel);
            if (cancel != null) {
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Three request codes are handled. Code 0 reads a picked URI, or falls back to a "data"
        // bitmap extra. The chooser code starts the crop. The crop code turns the crop into the
        // final bitmap.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    try {
                        bitmap = BitmapUtils.loadBitmap(getContentResolver().openInputStream(uri));
                    } catch (Exception e) {
                        Log.e("error", e.getMessage(), e);
                        // If opening or decoding the URI throws, the bitmap carried in the "data"
                        // extra is used instead.
                        bitmap = data.getParcelableExtra("data");
                    }
                    image.setImageBitmap(bitmap);
                    image.setPadding(0, 0, 0, 0);
                }
                break;
            case CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Uri imageUri = CropImage.getPickImageResultUri(this, data);
                    // When the picked URI needs read storage permission, API 23 and up requests it
                    // and the crop is not started in that branch.
                    if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
                        }
                    } else {
                        Rect r = new Rect(150, 150, 150, 150);
                        // Crop options allow rotation, require at least 100 by 100 for both the
                        // result and the crop window, and turn auto zoom off.
                        CropImage.activity(imageUri).setAllowRotation(true).setMinCropResultSize(100, 100).setMinCropWindowSize(100, 100)
                                .setInitialCropWindowRectangle(r).setActivityTitle("برش تصویر").setAutoZoomEnabled(false)
                                .setShowCropOverlay(true).start(this);
                    }
                }
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // Read before the result code check; it is used in both the success and the error
                // branch.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    byte[] byteArray = null;
                    try {
                        // Decodes the cropped file and re-encodes it as JPEG at quality 100. These
                        // bytes are what gets re-decoded at a smaller size when the bitmap is too
                        // large.
                        bitmap = BitmapUtils.loadBitmap(getContentResolver().openInputStream(resultUri));
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        byteArray = stream.toByteArray();
                    } catch (Exception e) {
                        Log.e("error", e.getMessage(), e);
                    }
                    if (byteArray != null) {
                        // The cap is 2 * 1024 * 1024 = 2,097,152 bytes of pixel data. With the
                        // default 4 bytes per pixel, a 1000 by 1000 crop is 4,000,000 bytes and is
                        // over the cap. inSampleSize 2 halves each side to 500 by 500, which is
                        // 1,000,000 bytes and is accepted.
                        if (bitmap.getByteCount() > 2 * 1024 * 1024) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 2;
                            bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                        }
                        // Still over the cap after one halving: the photo is dropped, the
                        // placeholder returns and a message is shown.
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
                        // A null byte array means opening, decoding or compressing threw, so any
                        // partly assigned bitmap is discarded.
                        bitmap = null;
                        image.setImageDrawable(getResources().getDrawable(R.drawable.user));
                        image.setPadding(100, 100, 100, 100);
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                    Log.e("error", error.getMessage(), error);
                }
                break;
        }
    }


    /**
     * One listener type is shared by the photo and the add_image button; it only launches the
     * picker, and the rest happens in onActivityResult.
     */
    private class ImageOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            CropImage.startPickImageActivity(EditContactActivity.this);
        }
    }
}
