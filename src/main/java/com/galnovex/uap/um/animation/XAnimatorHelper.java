/*
 * Caches animation resource ids by name so that ResourceUtil.getAnimId runs once per name; the
 * static map is shared by all callers and guarded by the synchronized method.
 */
package com.galnovex.uap.um.animation;

import android.content.Context;

import com.galnovex.uap.um.util.ResourceUtil;

import java.util.HashMap;

public class XAnimatorHelper
{
  private static HashMap<String, Integer> anims = null;

  static
  {
    anims = new HashMap();
  }

  public static synchronized int getAnimResourceId(Context context, String name)
  {
    int resId;
    if (anims.containsKey(name))
      resId = anims.get(name).intValue();
    else
    {
      // Whatever id the first lookup returns, even one made with a different Context, is stored
      // and returned for that name from then on.
      resId = ResourceUtil.getAnimId(context, name);
      anims.put(name, Integer.valueOf(resId));
    }
    return resId;
  }
}
