/*
 * Runs the first-use tutorial as a swipeable AppIntro pager. init adds the tutorial slides built
 * by getFragments, sets the done and skip labels, applies the bundled font to them and makes the
 * bar transparent. Both skip and done simply close the activity.
 */
package ir.zenreria.contactspro.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.github.paolorotolo.appintro.AppIntro;

import ir.zenreria.contactspro.Application;
import ir.zenreria.contactspro.R;
import ir.zenreria.contactspro.fragment.CustomAppIntroFragment;

import java.util.ArrayList;
import java.util.List;

public class AppIntroActivity extends AppIntro {

    private Typeface font;

    /**
     * AppIntro calls this in place of the usual setup. Slides are added in the order getFragments
     * returns them. Each label text is set before its view is looked up to apply the font.
     */
    @Override
    public void init(@Nullable Bundle savedInstanceState) {
        font = Typeface.createFromAsset(getAssets(), Application.FONT_NAME);

        for (CustomAppIntroFragment customAppIntroFragment : getFragments()) {
            addSlide(customAppIntroFragment);
        }

        setDoneText("اتمام");
        TextView doneText = (TextView) findViewById(R.id.done);
        if (doneText != null) {
            doneText.setTypeface(font);
        }

        setSkipText("بیخیال");
        TextView skipText = (TextView) findViewById(R.id.skip);
        if (skipText != null) {
            skipText.setTypeface(font);
        }

        // A transparent bar and separator let each slide's own background color show behind the
        // buttons.
        setBarColor(Color.TRANSPARENT);
        setSeparatorColor(Color.TRANSPARENT);

        showSkipButton(true);
        setProgressButtonEnabled(true);
    }

    /**
     * Builds seven tutorial slides in display order: search, menu, add contact, reminder, silent,
     * backup and cipher. Each call passes title and body string ids, an image, a background color
     * and two further color ids, both white.
     */
    private List<CustomAppIntroFragment> getFragments() {
        List<CustomAppIntroFragment> fragments = new ArrayList<>();

        CustomAppIntroFragment searchFragment = CustomAppIntroFragment.newInstance(this, R.string.search_tut_title, R.string.search_tut_content, R.drawable.tut_search, R.color.green_material, R.color.white, R.color.white);
        fragments.add(searchFragment);

        CustomAppIntroFragment menuFragment = CustomAppIntroFragment.newInstance(this, R.string.menu_tut_title, R.string.menu_tut_content, R.drawable.tut_menu, R.color.carrot_material, R.color.white, R.color.white);
        fragments.add(menuFragment);

        CustomAppIntroFragment addContactFragment = CustomAppIntroFragment.newInstance(this, R.string.add_contact_tut_title, R.string.add_contact_tut_content, R.drawable.tut_add_contact, R.color.red_material, R.color.white, R.color.white);
        fragments.add(addContactFragment);

        CustomAppIntroFragment reminderFragment = CustomAppIntroFragment.newInstance(this, R.string.add_reminder_tut_title, R.string.add_reminder_tut_content, R.drawable.tut_add_reminder, R.color.silver_material, R.color.white, R.color.white);
        fragments.add(reminderFragment);

        CustomAppIntroFragment silentFragment = CustomAppIntroFragment.newInstance(this, R.string.add_silent_tut_title, R.string.add_silent_tut_content, R.drawable.tut_add_silent, R.color.yellow_material, R.color.white, R.color.white);
        fragments.add(silentFragment);

        CustomAppIntroFragment backupFragment = CustomAppIntroFragment.newInstance(this, R.string.backup_tut_title, R.string.backup_tut_content, R.drawable.tut_backup, R.color.dark_green_material, R.color.white, R.color.white);
        fragments.add(backupFragment);

        CustomAppIntroFragment cipherFragment = CustomAppIntroFragment.newInstance(this, R.string.cipher_tut_title, R.string.cipher_tut_content, R.drawable.tut_cipher, R.color.gray_material, R.color.white, R.color.white);
        fragments.add(cipherFragment);

        return fragments;
    }

    /**
     * Skip and done both just close the intro, and nothing is recorded here about it having been
     * shown.
     */
    @Override
    public void onSkipPressed() {
        finish();
    }

    /**
     * Left empty, so nothing extra happens when the user moves forward or when the slide changes.
     */
    @Override
    public void onNextPressed() {
    }

    @Override
    public void onDonePressed() {
        finish();
    }

    @Override
    public void onSlideChanged() {
    }
}
