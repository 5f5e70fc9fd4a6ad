/*
 * Keeps application settings as string key/value pairs in a per-instance cache, filled from the
 * asset file configure/application.configure and from device and package details. A static default
 * instance is built by reset(Context) and handed out by getCurrent, which rebuilds it when the
 * device id is empty. Separate instances, one per app key, are built by reset(Context, String) and
 * kept in a static map. reset(Context) also records screen density and width in static fields, and
 * the Context is held behind a soft reference, so methods that need it return an empty string once
 * it is reclaimed.
 */
package com.galnovex.uap.um.application;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.WindowManager;

import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.runtime.RootManager;
import com.galnovex.uap.um.runtime.UMDevice;
import com.galnovex.uap.um.service.ServiceRuntime;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.json.JSONObject;

public class ApplicationContext
{
  private SoftReference<Context> mCtx = null;
  /**
   * setValue lowercases keys and getValue lowercases before lookup, so "Host" and "host" name one
   * entry.
   */
  private HashMap<String, String> mCache = new HashMap();
  private static final String CONFIGURE_FILE = "configure/application.configure";
  private static ApplicationContext current = null;
  private static HashMap<String, ApplicationContext> mApplication = new HashMap();
  private static final String FUNCID = "funcid";
  private static final String TABID = "tabid";
  private static final String PLATFORM = "platform";
  private static final String HOST = "host";
  private static final String PORT = "port";
  private static final String USER = "user";
  private static final String PASSWD = "password";
  private static final String APPLICATION_ID = "applicationid";
  private static final String TOKEN = "token";
  /**
   * Written only by reset(Context) and shared by every instance; they read zero before the first
   * reset.
   */
  private static float density;
  private static float scaledDensity;
  private static float screenWidth;
  private static boolean ishttps = false;
  private static boolean isRoot = false;
  /**
   * Marks that the root check has run, so RootManager.isRooted is called once and later calls
   * return the stored answer.
   */
  private static boolean isGetRootInfo = false;

  public ApplicationContext(Context context)
  {
    this.mCtx = new SoftReference(context);
  }

  public void setValue(String key, String value)
  {
    this.mCache.put(key.toLowerCase(), value);
  }

  public String getValue(String key)
  {
    String value;
    // maserver and platform are computed on every call and never read from the cache, so after
    // setValue("platform", "ios") getValue("platform") still returns "android"; a missing key
    // gives an empty string, not null.
    if (key.equalsIgnoreCase("maserver"))
      value = this.mCtx.get() == null ? "" : ServiceRuntime.getHostEx(this.mCtx.get());
    else if (key.equalsIgnoreCase("platform"))
      value = "android";
    else if (this.mCache.containsKey(key.toLowerCase()))
      value = this.mCache.get(key.toLowerCase());
    else
      value = "";

    return value;
  }

  public static boolean getHttps()
  {
    return ishttps;
  }

  public static void setHttps(boolean https)
  {
    ishttps = https;
  }

  public static boolean getRooted(Context context)
  {
    if (!isGetRootInfo)
    {
      isGetRootInfo = true;
      isRoot = RootManager.isRooted();
    }
    return isRoot;
  }

  public void setMASsotoken(String token)
  {
    setValue("massotoken", token);
  }

  public String getMASsotoken()
  {
    return getValue("massotoken");
  }

  public static synchronized ApplicationContext getCurrent(Context context)
  {
    // The first call needs a non-null context, because reset(Context) reads resources from it
    // outside its try block.
    if (current == null)
      reset(context);
    if (context != null)
    {
      // An empty device id triggers another full rebuild on this call before the new context is
      // stored.
      if (TextUtils.isEmpty(current.getDeviceID()))
      {
        reset(context);
        TextUtils.isEmpty(current.getDeviceID());
      }
      current.setContext(context);
    }
    return current;
  }

  public static ApplicationContext getCurrent(Context context, String appKey)
  {
    ApplicationContext appContext;
    // Null or empty keys share the default instance; any other key gets its own instance, built
    // once and reused on later calls.
    if (TextUtils.isEmpty(appKey))
      appContext = getCurrent(context);
    else
    {
      appContext = mApplication.get(appKey);
      if (appContext == null)
      {
        appContext = reset(context, appKey);
        mApplication.put(appKey, appContext);
      }
    }
    return appContext;
  }

  private void setContext(Context context)
  {
    this.mCtx = new SoftReference(context);
  }

  public static synchronized void reset(Context context)
  {
    current = new ApplicationContext(context);
    try
    {
      InputStream stream = context.getAssets().open("configure/application.configure");
      BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
      String line;
      // each line is read as key=value
      while ((line = reader.readLine()) != null)
      {
        // Only lines with an equals sign after the first character count. The key is lowercased
        // but not trimmed, and the value keeps everything after the first equals sign, so "port =
        // 80=1" stores the key "port " with the value " 80=1".
        int index = line.indexOf("=");
        if (index > 0)
        {
          String key = line.substring(0, index).toLowerCase();
          String value = line.substring(index + 1);
          current.setValue(key, value);
        }
      }
      reader.close();
      stream.close();
    }
    catch (Exception e)
    {
      Log.d("umcore", "加载application.configure失败 - " + e.getMessage());
    }
    // Runs even when the file fails to load, overwriting the static metrics for all instances; the
    // width is in pixels.
    density = context.getResources().getDisplayMetrics().density;
    scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
    screenWidth = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    try
    {
      // These values are set after the file is read, so they replace any deviceid, package or
      // version entries the file supplied; an exception stops the remaining steps but keeps the
      // values already set.
      JSONObject deviceInfo = UMDevice.getDeviceInfo(context);

      current.setValue("deviceid", deviceInfo.optString("deviceid"));
      current.setValue("wfaddress", deviceInfo.optString("wfaddress"));
      current.setValue("ssid", deviceInfo.optString("ssid"));
      current.setValue("imei", deviceInfo.optString("imei"));

      current.setValue("package", context.getPackageName());
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

      current.setValue("versioncode", "" + packageInfo.versionCode);
      current.setValue("versionname", packageInfo.versionName);

      JSONObject info = new JSONObject();

      info.put("devinfo", deviceInfo);

      JSONObject appInfo = new JSONObject();

      appInfo.put("appid", current.getApplicationID());
      appInfo.put("appname", current.getApplicationName());
      appInfo.put("package", current.getPackageName());

      info.put("appinfo", appInfo);

      info.put("extendinfo", new JSONObject());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static synchronized ApplicationContext reset(Context context, String appKey)
  {
    ApplicationContext appContext;
    // An empty key rebuilds the default instance and returns null, so the default must be fetched
    // through getCurrent.
    if (TextUtils.isEmpty(appKey))
    {
      reset(context);
      appContext = null;
    }
    else
    {
      // An existing instance is refreshed in place and keeps values set earlier; per-key instances
      // never read the configuration file, so keys such as host come only from setValue.
      appContext = mApplication.get(appKey);
      if (appContext == null) {
        appContext = new ApplicationContext(context);
      }
      try
      {
        JSONObject deviceInfo = UMDevice.getDeviceInfo(context);

        appContext.setValue("deviceid", deviceInfo.optString("deviceid"));
        appContext.setValue("wfaddress", deviceInfo.optString("wfaddress"));
        appContext.setValue("ssid", deviceInfo.optString("ssid"));
        appContext.setValue("imei", deviceInfo.optString("imei"));
        appContext.setValue("package", context.getPackageName());
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

        appContext.setValue("versioncode", "" + packageInfo.versionCode);
        appContext.setValue("versionname", packageInfo.versionName);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return appContext;
  }

  public String getDeviceID()
  {
    return getValue("deviceid");
  }

  public String getWfAddress()
  {
    return getValue("wfaddress");
  }

  public String getLanguage()
  {
    return this.mCtx.get() != null ? this.mCtx.get().getResources().getConfiguration().locale.getLanguage() : "";
  }

  public String getApplicationID()
  {
    // Reads the shared default instance, not this one, so every instance reports the same id, and
    // the call fails with a NullPointerException if no default has been built yet.
    return current.getValue("applicationid");
  }

  public void setApplicationID(String applicationId)
  {
    // Writes to the default instance, so the change is seen through every instance's
    // getApplicationID.
    current.setValue("applicationid", applicationId);
  }

  public String getFuncID()
  {
    // Like getApplicationID, this reads the default instance; the same holds for getTABID.
    return current.getValue("funcid");
  }

  public String getTABID()
  {
    return current.getValue("tabid");
  }

  public String getHost()
  {
    return getValue("host");
  }

  public void setHost(String host)
  {
    setValue("host", host);
  }

  public String getPort()
  {
    return getValue("port");
  }

  public void setPort(String port)
  {
    setValue("port", port);
  }

  public String getUserId()
  {
    return getValue("userid");
  }

  public void setUserId(String userId)
  {
    setValue("userid", userId);
  }

  public String getPasswd()
  {
    return getValue("password");
  }

  public void setPasswd(String passwd)
  {
    setValue("password", passwd);
  }

  public String getPackageName()
  {
    String packageName = getValue("package");
    // Falls back to the context's package name when the entry is empty and stores it, so later
    // calls skip the context; if the context has been reclaimed, it returns an empty string
    // without storing anything.
    if (TextUtils.isEmpty(packageName))
    {
      if (this.mCtx.get() == null)
        packageName = "";
      else
      {
        packageName = this.mCtx.get().getPackageName();
        setValue("package", packageName);
      }
    }
    return packageName;
  }

  public String getApplicationName()
  {
    return getValue("application");
  }

  public void setApplicationName(String applicationName)
  {
    setValue("application", applicationName);
  }

  public String getVersionCode()
  {
    return getValue("versioncode");
  }

  public String getVersionName()
  {
    return getValue("versionname");
  }

  public String getUser()
  {
    return getValue("user");
  }

  public void setUser(String user)
  {
    setValue("user", user);
  }

  public void setToken(String token)
  {
    setValue("token", token);
  }

  public String getToken()
  {
    return getValue("token");
  }

  public void setSessionID(String sessionId)
  {
    setValue("sessionid", sessionId);
  }

  public String getSessionID()
  {
    return getValue("sessionid");
  }

  public void setGroupId(String groupId)
  {
    setValue("groupid", groupId);
  }

  public String getGroupId()
  {
    return getValue("groupid");
  }

  public static float getDensity()
  {
    return density;
  }

  public static float getScaledDensity()
  {
    return scaledDensity;
  }

  public static float getScreenWidth()
  {
    return screenWidth;
  }

  public String getSSID()
  {
    return getValue("ssid");
  }

  public String getImei()
  {
    return getValue("imei");
  }
}
