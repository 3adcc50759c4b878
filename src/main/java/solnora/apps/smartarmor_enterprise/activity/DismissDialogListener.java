/*
 * Dialog button handler that closes the dialog it is attached to, whichever button was pressed,
 * and holds the Landing_Page it was created for.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
        final Landing_Page page;

        DismissDialogListener(Landing_Page page) {
            this.page = page;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
