/*
 * Opens RegisterActivity from the landing page when a network is present, and otherwise shows the
 * no-internet alert.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.Intent;
import android.view.View;

class RegisterClickListener implements View.OnClickListener {
        final Landing_Page page;

        RegisterClickListener(Landing_Page page) {
            this.page = page;
        }

        @Override
        public void onClick(View v) {
            if (page.isNetworkConnected()) {
                Intent intent = new Intent(page, RegisterActivity.class);
                // The easter-egg tap count is set to zero only when the screen is actually left.
                page.counttap = 0;
                page.startActivity(intent);
                return;
            }
            page.showNoInternetAlert();
        }
    }
