// Stand-in for ChangeSkin (com.zhy:changeskin, not served): in-app skins by resource-name suffix.
package com.zhy.changeskin;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * changeSkin(name) selects a skin; resources named "<name>_<skin>" then replace "<name>".
 */
public class SkinManager {
    private static final SkinManager INSTANCE = new SkinManager();
    private final List<Activity> activities = new ArrayList<>();
    private Context context;
    private ResourceManager resourceManager;

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        resourceManager = new ResourceManager(this.context, null);
    }

    public void register(Activity activity) {
        if (!activities.contains(activity)) activities.add(activity);
    }

    public void unregister(Activity activity) {
        activities.remove(activity);
    }

    public void changeSkin(String skinName) {
        // Registered activities are not re-skinned here, unlike ChangeSkin, which applies the new
        // skin to each at once.
        resourceManager = new ResourceManager(context, skinName);
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }
}
