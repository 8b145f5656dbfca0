/*
 * Wraps one SharedPreferences with typed getters and setters. Each setter opens its own editor and
 * saves with apply, so a read right after a write in the same process already sees the new value
 * while the disk write finishes in the background.
 */
package preferences;

import android.content.SharedPreferences;

/** Typed reads and writes over the app's preferences; premium is the stored subscription state. */
public class SharedPreferenceUtils {
    private final SharedPreferences preferences;

    public SharedPreferenceUtils(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** Stores a Boolean, Integer or String under its own type; anything else as its text. */
    public void setValue(String key, Object value) {
        // Only Boolean and Integer keep their type. A Long, a Float or null goes through
        // String.valueOf, so a null value is stored as the text null.
        if (value instanceof Boolean) {
            setBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            setInt(key, (Integer) value);
        } else {
            setString(key, String.valueOf(value));
        }
    }

    /**
     * The premium flag is false when it has never been written.
     */
    public boolean getPremium() {
        return preferences.getBoolean("premium", false);
    }

    public void setPremium(boolean premium) {
        setBoolean("premium", premium);
    }
}
