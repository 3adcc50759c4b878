/*
 * Sets the login form's final visibility only when its animation ends, so the form stays on screen
 * while it animates. For example, hide true gives GONE and hide false gives VISIBLE.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class FormVisibilityAnimatorListener extends AnimatorListenerAdapter {
    final LoginWithCodeActivity activity;
    final boolean hide;

    FormVisibilityAnimatorListener(LoginWithCodeActivity owner, boolean hide) {
        activity = owner;
        this.hide = hide;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.mLoginFormView.setVisibility(hide ? View.GONE : View.VISIBLE);
    }
}
