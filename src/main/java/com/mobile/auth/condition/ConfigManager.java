/*
 * Keeps one shared sync config in a private SharedPreferences file and reports it as a Condition.
 * get() builds or rebuilds the instance, and the constructor loads any stored flag through
 * refresh(). apply() sets the in-memory config and stores its flag. isMet() reads only the
 * in-memory copy, so until a config is applied or a flag is stored, config stays null and syncing
 * counts as allowed.
 */
package com.mobile.auth.condition;

import android.content.Context;
import android.content.SharedPreferences;

import com.mobile.auth.model.SyncConfig;

/**
 * The app's sync config, kept in its SharedPreferences; met while the config turns syncing on, or
 * while no config was ever applied.
 */
public class ConfigManager implements Condition {
    private static final String KEY_ENABLED = "sync_enabled";
    private static ConfigManager instance;

    private final Context context;
    private final SharedPreferences preferences;
    /**
     * Volatile, so a config set by apply() on one thread is seen by isMet() on another.
     */
    private volatile SyncConfig config;

    private ConfigManager(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("sync_config", Context.MODE_PRIVATE);
        refresh();
    }

    public static synchronized ConfigManager get(Context context) {
        Context app = context.getApplicationContext();
        // A new application context, as in a fresh test environment, gets a new instance, which
        // reloads the stored flag.
        if (instance == null || instance.context != app) {
            instance = new ConfigManager(app);
        }
        return instance;
    }

    public void apply(SyncConfig config) {
        this.config = config;
        // commit() writes synchronously, so a later refresh() or a new instance reads this value.
        preferences.edit().putBoolean(KEY_ENABLED, config.isEnabled()).commit();
    }

    public void refresh() {
        // With no stored key, config keeps its current value, so a null config stays null and
        // isMet() stays true.
        if (preferences.contains(KEY_ENABLED)) {
            config = new SyncConfig(preferences.getBoolean(KEY_ENABLED, true));
        }
    }

    @Override
    public boolean isMet() {
        return config == null || config.isEnabled();
    }
}
