/*
 * newInstance turns resource ids into the values the AppIntro base fragment reads from its
 * arguments. getLayoutId then names the layout that the slide is built from.
 */
package ir.zenreria.contactspro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.github.paolorotolo.appintro.AppIntroBaseFragment;

import ir.zenreria.contactspro.Application;
import ir.zenreria.contactspro.R;

/**
 * A tutorial slide built from resource ids, with its texts in the bundled font.
 */
public class CustomAppIntroFragment extends AppIntroBaseFragment {

    public static CustomAppIntroFragment newInstance(Context context, int title, int description, int drawable,
                                                     int bgColor, int titleColor, int descColor) {
        Bundle args = new Bundle();
        // Strings and colours are resolved here with the given context, so the arguments hold
        // final values, while the drawable stays an id. Both typeface keys carry the bundled
        // font's asset name.
        args.putString(ARG_TITLE, context.getString(title));
        args.putString(ARG_TITLE_TYPEFACE, Application.FONT_NAME);
        args.putString(ARG_DESC, context.getString(description));
        args.putString(ARG_DESC_TYPEFACE, Application.FONT_NAME);
        args.putInt(ARG_DRAWABLE, drawable);
        args.putInt(ARG_BG_COLOR, ContextCompat.getColor(context, bgColor));
        args.putInt(ARG_TITLE_COLOR, ContextCompat.getColor(context, titleColor));
        args.putInt(ARG_DESC_COLOR, ContextCompat.getColor(context, descColor));
        CustomAppIntroFragment fragment = new CustomAppIntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        // A layout of the app's own, used in place of the library's default slide layout.
        return R.layout.fragment_intro;
    }
}
