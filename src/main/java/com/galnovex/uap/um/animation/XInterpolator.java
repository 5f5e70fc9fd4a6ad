/*
 * Gives animators a bouncing time curve: the output rises to full value at the midpoint, then dips
 * and rebounds in shrinking steps, and each input and output pair is logged at debug level.
 */
package com.galnovex.uap.um.animation;

import android.animation.TimeInterpolator;

import com.galnovex.uap.um.log.Log;

public class XInterpolator
  implements TimeInterpolator
{
  public float getInterpolation(float input)
  {
    float value = getValue(input);
    Log.d("XInterpolator", input + "------>" + value);
    return value;
  }

  // piecewise curve; bounds are compared as double
  private float getValue(float input)
  {
    float value;
    // Worked values: 0.25 gives 0.5, 0.5 gives 1.0, 0.65 gives 0.9, 0.75 gives 0.95 and 1.0 gives
    // 1.05, so the output can pass 1.
    if (input < 0.5)
      value = input * 2.0F;
    else if (input < 0.6)
      value = (0.5F - (input - 0.5F)) * 2.0F;
    else if (input < 0.7)
      value = 0.8F + (input - 0.6F) * 2.0F;
    else if (input < 0.8)
      value = 1.0F - (input - 0.7F);
    else if (input < 0.9)
      value = 0.9F + (input - 0.8F);
    else if (input < 0.95)
      value = 1.0F - (input - 0.85F);
    else
      value = 0.95F + (input - 0.9F);

    return value;
  }
}
