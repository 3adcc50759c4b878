/*
 * End-of-animation listener for LoginWithCodeActivity's progress view. When the fade ends, the
 * view is set to VISIBLE or GONE according to the visible flag fixed at construction.
 */
package solnora.apps.smartarmor_enterprise.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class LoginAnimationListener extends AnimatorListenerAdapter
{
    final boolean visible;
    final LoginWithCodeActivity activity;

    LoginAnimationListener(LoginWithCodeActivity activity, boolean visible)
    {
        super();
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        activity.mProgressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
