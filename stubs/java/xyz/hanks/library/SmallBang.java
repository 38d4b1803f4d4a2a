package xyz.hanks.library;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the SmallBang animation library (not served by any registry): a see-through layer
 * over an activity's window on which the library draws its "bang" animation. The app only attaches
 * it, so this layer draws nothing and lets every touch through.
 */
public class SmallBang extends View {

    private SmallBang(Context context) {
        super(context);
    }

    public static SmallBang attach2Window(Activity activity) {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        SmallBang smallBang = new SmallBang(activity);
        root.addView(smallBang, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return smallBang;
    }
}
