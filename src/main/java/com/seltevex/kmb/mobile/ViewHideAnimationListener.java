/*
 * Animation listener that sets the given layout to GONE when the animation ends, so afterwards it
 * is hidden and takes no space. The start and repeat callbacks do nothing.
 */
package com.seltevex.kmb.mobile;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

class ViewHideAnimationListener  implements Animation.AnimationListener {

    final P2PSearchActivity activity;
    final RelativeLayout layout;

    ViewHideAnimationListener(P2PSearchActivity activity, RelativeLayout layout)
    {
        this.activity = activity;
        this.layout = layout;
    }


   @Override
   public void onAnimationEnd(Animation anim)
   {
        layout.setVisibility(View.GONE);
   }

   @Override
   public void onAnimationRepeat(Animation anim) {
   }
   @Override
   public void onAnimationStart(Animation anim)
   {

   }
}
