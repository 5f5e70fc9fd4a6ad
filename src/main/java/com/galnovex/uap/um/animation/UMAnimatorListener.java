/*
 * Runs the callback carried by its event arguments through RTHelper.execCallBack when an Animator
 * ends; the other animator events are ignored.
 */
package com.galnovex.uap.um.animation;

import android.animation.Animator;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.runtime.RTHelper;

public class UMAnimatorListener
  implements Animator.AnimatorListener
{
  private UMEventArgs mArgs = null;
  
  public UMAnimatorListener(UMEventArgs args)
  {
    mArgs = args;
  }

  public void onAnimationStart(Animator animator)
  {
  }

  public void onAnimationEnd(Animator animator)
  {
    // Android calls this after a cancel as well, so a cancelled animation still fires the
    // callback.
    RTHelper.execCallBack(mArgs);
  }

  public void onAnimationCancel(Animator animator)
  {
  }

  public void onAnimationRepeat(Animator animator)
  {
  }
}
