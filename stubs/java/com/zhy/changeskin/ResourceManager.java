// Stand-in for ChangeSkin (com.zhy:changeskin, not served): looks resources up by name for the current skin.
package com.zhy.changeskin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public class ResourceManager {
    private final Context context;
    private final String skinName;

    public ResourceManager(Context context, String skinName) {
        this.context = context;
        this.skinName = skinName;
    }

    public String getSkinName() {
        return skinName;
    }

    /**
     * The skin's "<name>_<skin>" drawable, else "<name>"; null if neither exists.
     */
    public Drawable getDrawableByName(String name) {
        int id = 0;
        if (!TextUtils.isEmpty(skinName)) id = identifier(name + "_" + skinName);
        if (id == 0) id = identifier(name);
        return id == 0 ? null : context.getResources().getDrawable(id);
    }

    private int identifier(String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
