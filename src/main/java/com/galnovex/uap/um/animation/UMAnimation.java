/*
 * Applies screen transition animations to a UMActivity by choosing an enter and an exit animation
 * id from a type string and, for the Push type, a direction string, then passing both to
 * overridePendingTransition. Named animations are looked up through ResourceUtil.getAnimId, while
 * some branches pass two fixed numeric ids directly. The four static overloads share the same type
 * names, but each picks its own fallback pair and writes a numbered debug message to the "tag" log
 * for the branch taken.
 */
package com.galnovex.uap.um.animation;

import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.util.ResourceUtil;

public class UMAnimation
{
  private static final String FADE = "Fade";
  private static final String SLIDE = "Push";
  private static final String SUCKEFFECT = "suckEffect";
  private static final String OGLFLIP = "oglFlip";
  private static final String MOVEIN = "MoveIn";
  private static final String DEFAULT_ANIMATION = "Fade";
  private static final String RIGHT = "right";
  private static final String LEFT = "left";
  private static final String TOP = "top";
  private static final String BOTTOM = "bottom";
  
  /**
   * Delegates with the Fade type, so the pair chosen is the two fixed numeric ids.
   */
  public static void setAnimation(UMActivity activity)
  {
    setAnimation(activity, "Fade");
  }
  
  public static void setAnimation(UMActivity activity, String type)
  {
    // The type must be non-null, since equals is called on it; matching is case-sensitive, so
    // "fade" falls to the else branch, which sets the same pair as Fade but logs nothing.
    if (type.equals("Fade"))
    {
      activity.overridePendingTransition(17432576, 17432577);
      Log.i("tag", "2");
    }
    else if (type.equals("Push"))
    {
      // The first argument is the enter animation and the second the exit animation, so Push
      // brings the new screen in from the right and sends the old one out to the left.
      activity.overridePendingTransition(
        ResourceUtil.getAnimId(activity, "slide_in_right"), 
        ResourceUtil.getAnimId(activity, "slide_out_left"));
      Log.i("tag", "3");
    }
    else if (type.equals("suckEffect"))
    {
      activity.overridePendingTransition(17432576, 
        ResourceUtil.getAnimId(activity, "scale"));
      Log.i("tag", "4");
    }
    else if (type.equals("oglFlip"))
    {
      activity.overridePendingTransition(
        ResourceUtil.getAnimId(activity, "scale_rotate"), 17432577);
      Log.i("tag", "5");
    }
    else if (type.equals("MoveIn"))
    {
      // MoveIn ignores direction and uses the same bottom slide pair in every overload.
      activity.overridePendingTransition(
        ResourceUtil.getAnimId(activity, "slide_in_bottom"), 
        ResourceUtil.getAnimId(activity, "slide_out_bottom"));
      Log.i("tag", "6");
    }
    else
    {
      activity.overridePendingTransition(17432576, 17432577);
    }
  }
  
  public static void setAnimation(UMActivity activity, String type, String direction)
  {
    // Direction is read only for Push, so it may be null for other types; an unknown type here
    // falls back to the left slide rather than the fixed Fade pair.
    if (type.equals("Fade"))
    {
      activity.overridePendingTransition(17432576, 17432577);
      Log.i("tag", "8");
    }
    else if (type.equals("Push"))
    {
      // Direction names where the outgoing screen goes: "left" pairs slide_in_right with
      // slide_out_left, and "top" pairs slide_in_bottom with slide_out_top; any other value,
      // including "Left", gets the left slide.
      if (direction.equals("left"))
      {
        activity.overridePendingTransition(
          ResourceUtil.getAnimId(activity, "slide_in_right"), 
          ResourceUtil.getAnimId(activity, "slide_out_left"));
        Log.i("tag", "9");
      }
      else if (direction.equals("right"))
      {
        activity.overridePendingTransition(
          ResourceUtil.getAnimId(activity, "slide_in_left"), 
          ResourceUtil.getAnimId(activity, "slide_out_right"));
        Log.i("tag", "10");
      }
      else if (direction.equals("top"))
      {
        activity.overridePendingTransition(
          ResourceUtil.getAnimId(activity, "slide_in_bottom"), 
          ResourceUtil.getAnimId(activity, "slide_out_top"));
        Log.i("tag", "11");
      }
      else if (direction.equals("bottom"))
      {
        activity.overridePendingTransition(
          ResourceUtil.getAnimId(activity, "slide_in_top"), 
          ResourceUtil.getAnimId(activity, "slide_out_bottom"));
        Log.i("tag", "12");
      }
      else
      {
        activity.overridePendingTransition(
          ResourceUtil.getAnimId(activity, "slide_in_right"), 
          ResourceUtil.getAnimId(activity, "slide_out_left"));
        Log.i("tag", "13");
      }
    }
    else if (type.equals("suckEffect"))
    {
      activity.overridePendingTransition(17432576, 
        ResourceUtil.getAnimId(activity, "scale"));
      Log.i("tag", "14");
    }
    else if (type.equals("oglFlip"))
    {
      activity.overridePendingTransition(
        ResourceUtil.getAnimId(activity, "scale_rotate"), 17432577);
      Log.i("tag", "15");
    }
    else if (type.equals("MoveIn"))
    {
      activity.overridePendingTransition(
        ResourceUtil.getAnimId(activity, "slide_in_bottom"), 
        ResourceUtil.getAnimId(activity, "slide_out_bottom"));
      Log.i("tag", "16");
    }
    else
    {
      activity.overridePendingTransition(
        ResourceUtil.getAnimId(activity, "slide_in_right"), 
        ResourceUtil.getAnimId(activity, "slide_out_left"));
      Log.i("tag", "17");
    }
  }
  
  public static void setAnimation(UMActivity activity, String type, String direction, String subtype)
  {
    // Fade has no branch here, so it reaches the else branch along with any unknown type;
    // suckEffect uses the zoom_in and zoom_out pair instead of the scale exit used by the other
    // overloads.
    if (type.equals("Push"))
    {
      buildSlide(activity, direction);
    }
    else if (type.equals("suckEffect"))
    {
      activity.overridePendingTransition(
        ResourceUtil.getAnimId(activity, "zoom_in"), 
        ResourceUtil.getAnimId(activity, "zoom_out"));
      Log.i("tag", "24");
    }
    else if (type.equals("oglFlip"))
    {
      activity.overridePendingTransition(
        ResourceUtil.getAnimId(activity, "scale_rotate"), 17432577);
      Log.i("tag", "25");
    }
    else if (type.equals("MoveIn"))
    {
      activity.overridePendingTransition(
        ResourceUtil.getAnimId(activity, "slide_in_bottom"), 
        ResourceUtil.getAnimId(activity, "slide_out_bottom"));
      Log.i("tag", "26");
    }
    else
    {
      activity.overridePendingTransition(17432576, 17432577);
      Log.i("tag", "18");
    }
  }
  
  private static void buildSlide(UMActivity activity, String direction)
  {
    // Same direction table as the Push branch of the three-argument overload; direction must be
    // non-null because equals is called on it.
    if (direction.equals("left"))
    {
      activity.overridePendingTransition(
        ResourceUtil.getAnimId(activity, "slide_in_right"), 
        ResourceUtil.getAnimId(activity, "slide_out_left"));
      Log.i("tag", "19");
    }
    else if (direction.equals("right"))
    {
      activity.overridePendingTransition(
        ResourceUtil.getAnimId(activity, "slide_in_left"), 
        ResourceUtil.getAnimId(activity, "slide_out_right"));
      Log.i("tag", "20");
    }
    else if (direction.equals("top"))
    {
      activity.overridePendingTransition(
        ResourceUtil.getAnimId(activity, "slide_in_bottom"), 
        ResourceUtil.getAnimId(activity, "slide_out_top"));
      Log.i("tag", "21");
    }
    else if (direction.equals("bottom"))
    {
      activity.overridePendingTransition(
        ResourceUtil.getAnimId(activity, "slide_in_top"), 
        ResourceUtil.getAnimId(activity, "slide_out_bottom"));
      Log.i("tag", "22");
    }
    else
    {
      activity.overridePendingTransition(
        ResourceUtil.getAnimId(activity, "slide_in_right"), 
        ResourceUtil.getAnimId(activity, "slide_out_left"));
      Log.i("tag", "23");
    }
  }
}
