/*
 * Counts taps in the Landing_Page's shared counttap field. The tenth tap reveals the given spinner
 * and shows a toast. The twenty-first tap hides the spinner again and starts the count over from
 * zero.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

class EasterEggClickListener implements View.OnClickListener {
        final Landing_Page page;
        final Spinner spinner;

        EasterEggClickListener(Landing_Page page, Spinner spinner) {
            this.page = page;
            this.spinner = spinner;
        }

        @Override
        public void onClick(View v) {
            page.counttap++;
            // Taps 11 to 20 change nothing. Other Landing_Page handlers also set counttap to zero,
            // so the sequence restarts after any of them runs.
            if (page.counttap == 10) {
                this.spinner.setVisibility(View.VISIBLE);
                Toast.makeText(page.getApplicationContext(), "Congratulations! You found the easter egg!", Toast.LENGTH_SHORT).show();
            } else if (page.counttap > 20) {
                this.spinner.setVisibility(View.INVISIBLE);
                page.counttap = 0;
            }
        }
    }
