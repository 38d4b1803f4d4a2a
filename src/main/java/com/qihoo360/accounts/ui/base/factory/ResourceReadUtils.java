package com.qihoo360.accounts.ui.base.factory;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.View;

import com.qihoo360.accounts.config.ResourceManager;
import com.qihoo360.accounts.config.StringResourceManager;
import com.qihoo360.accounts.config.StyleResourceManager;
import com.qihoo360.accounts.config.model.ResourceItem;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the account screens' strings, colours and drawables. An app can override them by name:
 * strings through string/*.properties, colours and drawables through style.json (both read by
 * ResourceManager); anything not overridden comes from the app's resources.
 */
public class ResourceReadUtils {

    public static String getString(Context context, int resId) {
        try {
            ResourceManager.init(context);
            String name = context.getResources().getResourceEntryName(resId);
            String value = StringResourceManager.getInstance().getString(name);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        } catch (Exception ignored) {
        }
        return context.getResources().getString(resId);
    }

    public static int getColor(Context context, int resId) {
        ResourceItem item = styleItem(context, resId);
        if (item != null && StyleResourceManager.TYPE_COLOR.equals(item.getType())) {
            try {
                return Color.parseColor(item.getValue());
            } catch (IllegalArgumentException ignored) {
            }
        }
        return ContextCompat.getColor(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        Drawable drawable = styledDrawable(context, styleItem(context, resId));
        return drawable != null ? drawable : ContextCompat.getDrawable(context, resId);
    }

    /** The drawable resource to use in place of resId, when style.json names another one. */
    public static int getImageResId(Context context, int resId) {
        ResourceItem item = styleItem(context, resId);
        if (item != null && StyleResourceManager.TYPE_DRAWABLE.equals(item.getType())) {
            int id = context.getResources().getIdentifier(item.getValue(), "drawable", context.getPackageName());
            if (id != 0) {
                return id;
            }
        }
        return resId;
    }

    /**
     * The drawable a style.json item describes: a colour, an image file, or a drawable resource
     * of the item's name tinted with the item's colour. Null when the item describes none.
     */
    public static Drawable getTintDrawable(Context context, ResourceItem item) {
        return styledDrawable(context, item);
    }

    public static void setBackground(Context context, View view, int resId) {
        view.setBackground(getDrawable(context, resId));
    }

    /** Sets the background that the style.json item of this name describes. */
    public static void setBackground(Context context, View view, String itemId) {
        ResourceManager.init(context);
        Drawable drawable = styledDrawable(context, StyleResourceManager.getImpl().getResourceItem(itemId));
        if (drawable != null) {
            view.setBackground(drawable);
        }
    }

    private static Drawable styledDrawable(Context context, ResourceItem item) {
        if (item == null || item.isEmpty()) {
            return null;
        }
        try {
            if (StyleResourceManager.TYPE_COLOR.equals(item.getType())) {
                return new ColorDrawable(Color.parseColor(item.getValue()));
            }
            if (StyleResourceManager.TYPE_DRAWABLE.equals(item.getType())) {
                InputStream in = ResourceManager.getImpl().getInputStream(item.getValue());
                if (in == null) {
                    return null;
                }
                try {
                    return Drawable.createFromStream(in, item.getValue());
                } finally {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            if (StyleResourceManager.TYPE_TINT_DRAWABLE.equals(item.getType())) {
                int id = context.getResources().getIdentifier(StyleResourceManager.readName(item.getId()),
                        "drawable", context.getPackageName());
                if (id == 0) {
                    return null;
                }
                Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, id).mutate());
                DrawableCompat.setTintList(drawable, ColorStateList.valueOf(Color.parseColor(item.getValue())));
                return drawable;
            }
        } catch (RuntimeException ignored) {
        }
        return null;
    }

    private static ResourceItem styleItem(Context context, int resId) {
        try {
            ResourceManager.init(context);
            ResourceItem item = StyleResourceManager.getImpl().getResourceItem(context, resId);
            return item == null || item.isEmpty() ? null : item;
        } catch (Exception e) {
            return null;
        }
    }
}
