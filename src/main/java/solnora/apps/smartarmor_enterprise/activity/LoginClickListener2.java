package solnora.apps.smartarmor_enterprise.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens login only when a network is present, resetting the tap counter first.
 */
class LoginClickListener2 implements View.OnClickListener {
        final Landing_Page page;

        LoginClickListener2(Landing_Page page2) {
            this.page = page2;
        }

        @Override
        public void onClick(View v) {
            if (page.isNetworkConnected()) {
                Intent intent = new Intent(page, LoginActivity.class);
                page.counttap = 0;
                page.startActivity(intent);
                return;
            }
            page.showNoInternetAlert();
        }
    }
