/*
 * Animation listener that makes the given layout visible only when the animation ends. The start
 * and repeat callbacks do nothing, so the layout keeps its earlier visibility while the animation
 * runs.
 */
package com.seltevex.kmb.mobile;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

class ViewShowAnimationListener  implements Animation.AnimationListener {

    final P2PSearchActivity activity;
    final RelativeLayout layout;
    ViewShowAnimationListener(P2PSearchActivity activity, RelativeLayout layout)
    {
        this.activity = activity;
        this.layout = layout;
    }

   @Override
   public void onAnimationEnd(Animation anim)
   {
        layout.setVisibility(View.VISIBLE);
   }

   @Override
   public void onAnimationRepeat(Animation anim) {
   }
   @Override
   public void onAnimationStart(Animation anim)
   {

   }
}
