/*
 * Shows the general preferences from R.xml.pref_general in a PreferenceActivity, with a Toolbar
 * whose navigation button acts as back. onCreate inserts the toolbar into the framework's own view
 * tree, and onCreateView supplies AppCompat versions of five framework widgets. Static helpers
 * bind a preference summary to its stored value and test for an extra-large screen.
 */
package solnora.apps.smartarmor_enterprise.activity;

import solnora.apps.smartarmor_enterprise.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

public class SettingsActivity extends PreferenceActivity {


    SharedPreferences.OnSharedPreferenceChangeListener listener;
    static boolean isEnabled;

    /**
     * One listener instance is shared by every preference passed to bindPreferenceSummaryToValue.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new PreferenceSummaryListener();

    /**
     * Attaches the shared listener and calls it once right away with the stored string, or "" when
     * the key is absent, so the summary shows the current value before any change. A value stored
     * as a non-string makes getString throw ClassCastException.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    private static boolean isXLargeTablet(Context context) {
        // Masks screenLayout down to its size bits, so only XLARGE (4) returns true. A large
        // screen (3) returns false.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    private void setupSimplePreferencesScreen() {
        addPreferencesFromResource(R.xml.pref_general);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toolbar mToolbar;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Walks up three parents from the framework list to a LinearLayout and puts the
            // toolbar at index 0, above the list. The cast depends on that framework nesting.
            LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
            mToolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
            root.addView(mToolbar, 0);
        } else {
            // On older versions, the first child of the content root is taken as the list. It is
            // removed and added back, and the toolbar is added after it, so the toolbar is drawn
            // over the list.
            ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
            ListView content = (ListView) root.getChildAt(0);
            root.removeAllViews();
            mToolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
            int height;
            TypedValue tv = new TypedValue();
            // The top padding uses the theme's action bar height, so the first rows do not sit
            // under the toolbar. Without that attribute, the toolbar's own height is used.
            if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                height = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            } else {
                height = mToolbar.getHeight();
            }
            content.setPadding(0, height, 0, 0);
            root.addView(content);
            root.addView(mToolbar);
        }
        mToolbar.setNavigationOnClickListener(new BackButtonListener(this));
        setupSimplePreferencesScreen();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {

        final int WIDGET_EDIT_TEXT = 0;
        final int WIDGET_SPINNER = 1;
        final int WIDGET_CHECKBOX = 2;
        final int WIDGET_RADIOBUTTON = 3;
        final int WIDGET_CHECKEDTEXTVIEW = 4;

        // A view from the superclass is returned unchanged. The AppCompat widgets are used only
        // when the superclass returns null.
        View view = super.onCreateView(name, context, attrs);
        if (view != null) {
            return view;
        }
        // Replace the framework widgets with their AppCompat counterparts
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int widgetEnum = -1;
            // Matches the bare tag name, so only unqualified tags are swapped. For example,
            // "CheckBox" maps to 2 and returns an AppCompatCheckBox built from the same
            // attributes.
            switch (name) {
                case "EditText":
                    widgetEnum = WIDGET_EDIT_TEXT;
                    break;
                case "Spinner":
                    widgetEnum = WIDGET_SPINNER;
                    break;
                case "CheckBox":
                    widgetEnum = WIDGET_CHECKBOX;
                    break;
                case "RadioButton":
                    widgetEnum = WIDGET_RADIOBUTTON;
                    break;
                case "CheckedTextView":
                    widgetEnum = WIDGET_CHECKEDTEXTVIEW;
                    break;
                default:
                    break;
            }
            if (widgetEnum == WIDGET_EDIT_TEXT) {
                return new AppCompatEditText(this, attrs);
            } else if (widgetEnum == WIDGET_SPINNER) {
                return new AppCompatSpinner(this, attrs);
            } else if (widgetEnum == WIDGET_CHECKBOX) {
                return new AppCompatCheckBox(this, attrs);
            } else if (widgetEnum == WIDGET_RADIOBUTTON) {
                return new AppCompatRadioButton(this, attrs);
            } else if (widgetEnum == WIDGET_CHECKEDTEXTVIEW) {
                return new AppCompatCheckedTextView(this, attrs);
            }
        }
        // For any other name, and for every name below API 16, null leaves the layout inflater to
        // create the view.
        return null;
    }
}
