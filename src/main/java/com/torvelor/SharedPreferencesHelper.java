/*
 * Wraps one private SharedPreferences file. A single Editor is made in the constructor and reused
 * for every write, and each write commits at once and synchronously. Reads and writes pick the
 * typed accessor from the runtime class of the value given.
 */
package com.torvelor;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPreferencesHelper {
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public SharedPreferencesHelper(Context context,String fileName)
    {
        this.sharedPreferences=context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // This one editor is shared by clear, put and remove, and each of them commits right after
        // its change.
        this.editor=sharedPreferences.edit();
    }

    public void clear()
    {
        editor.clear();
        editor.commit();
    }

    public Boolean contain(String key)
    {
        return sharedPreferences.contains(key);
    }
    public Map<String, ?> getAll()
    {
        return sharedPreferences.getAll();
    }
    public Object getSharedPreference(String key,Object defaultValue){
        // The type is chosen from the default, so getSharedPreference("k", 5) calls getInt. A null
        // default, or one of another type such as a Double, reads a String with a null default. A
        // stored value of a different type makes SharedPreferences throw a ClassCastException.
        if(defaultValue instanceof String){
            return sharedPreferences.getString(key, (String)defaultValue);
        } else if(defaultValue instanceof Integer){
            return  sharedPreferences.getInt(key, (Integer)defaultValue);
        } else if(defaultValue instanceof Boolean){
            return  sharedPreferences.getBoolean(key, (Boolean)defaultValue);
        } else if(defaultValue instanceof Float){
            return sharedPreferences.getFloat(key, (Float)defaultValue);
        } else if(defaultValue instanceof Long){
            return sharedPreferences.getLong(key, (Long)defaultValue);
        } else {
            return sharedPreferences.getString(key, null);
        }
    }
    public void put(String key,Object value)
    {
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Other types are stored as text, so a Double of 2.5 becomes "2.5", and a null value
            // throws on toString.
            editor.putString(key, value.toString());
        }
        editor.commit();
    }

    public void remove(String key)
    {
        editor.remove(key);
        // The boolean result of commit is ignored here, as it is in clear and put.
        editor.commit();
    }
}
