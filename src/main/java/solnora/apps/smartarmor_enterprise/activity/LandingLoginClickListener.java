package solnora.apps.smartarmor_enterprise.activity;

import solnora.apps.smartarmor_enterprise.R;

import android.view.View;

import shared.ui.sheet.AlertButtonEvent;

/**
 * Offers the login choice (password or code) only when a network is present, resetting the tap
 * counter first.
 */
class LandingLoginClickListener implements View.OnClickListener {
        final Landing_Page page;

        LandingLoginClickListener(Landing_Page page) {
            this.page = page;
        }

        @Override
        public void onClick(View v) {
            if (page.isNetworkConnected()) {
                page.counttap = 0;
                AlertButtonEvent.show(page, page, page.getString(R.string.login_with_password),
                        page.getString(R.string.login_with_code));
                return;
            }
            page.showNoInternetAlert();
        }
    }
