/*
 * Contract for reading and writing int, long, boolean and String values by key through a Context.
 * Each getter takes a default value from the caller.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.os.Bundle;

public interface SharePrefUtil {

  void  setString(Context context, String key, String value);

  String getString(Context context,String key,String defaultValue);

  void setInt(Context context,String key,int value);

  int  getInt(Context context,String key,int defaultValue);

  void setBool(Context context, String key, boolean value);

  boolean getBool(Context context,String key, boolean defaultValue);

  void setLong(Context context, String key, long value);

  long getLong(Context context, String key, long defaultValue);

  /**
   * Has no key parameter, unlike the other setters, so any keys must come from the Bundle itself.
   */
  void setBundle(Context context, Bundle bundle);

  }
