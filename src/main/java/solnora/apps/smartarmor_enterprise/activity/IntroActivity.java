/*
 * Shows a two-slide introduction to the Find & Unlock and My Access tabs, with the status bar and
 * the skip button visible. Done stores first_start as false and closes the screen. Skip returns
 * RESULT_OK with an empty intent and closes without writing first_start.
 */
package solnora.apps.smartarmor_enterprise.activity;

import solnora.apps.smartarmor_enterprise.R;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

public class IntroActivity extends AppIntro {
    @Override
    protected void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);

        addSlide(AppIntroFragment.newInstance("Find & Unlock",null,
                "The 'Find & Unlock' tab allows you to search for nearby locks (that you have permission to access)",
                null,R.drawable.smc,getResources().getColor(R.color.primary),-1,-1));
        addSlide(AppIntroFragment.newInstance("My Access",null,
                "The 'My Access' tab displays a list of locks that you have permission to access.",
                null,R.drawable.smc,getResources().getColor(R.color.primary),-1,-1));

        showStatusBar(true);
        showSkipButton(true);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // apply writes to disk asynchronously, but the value is already in the in-memory
        // preferences before finish runs, so later reads in the same process see false.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
        editor.putBoolean("first_start", false);
        editor.apply();
        finish();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // Only the skip path sets a result, and its intent carries no extras.
        Intent output = new Intent();
        setResult(RESULT_OK, output);
        finish();
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
