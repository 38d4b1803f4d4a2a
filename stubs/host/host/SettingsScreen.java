package host;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import org.robolectric.shadows.ShadowSettings;

/**
 * Stand-in for the system settings screens the app opens (application details, its notification
 * settings, drawing over other apps): a plain screen that names the setting and the package asked
 * for; on the overlay screen its switch allows the app to draw over others (as the user does there).
 */
public class SettingsScreen extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean overlay = Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(getIntent().getAction());
        TextView text = overlay ? new CheckBox(this) : new TextView(this);
        String pkg = getIntent().getData() != null ? getIntent().getData().getSchemeSpecificPart()
                : getIntent().getStringExtra("android.provider.extra.APP_PACKAGE");
        text.setText("设置: " + getIntent().getAction() + (pkg != null ? " " + pkg : ""));
        if (overlay) {
            ((CheckBox) text).setChecked(Settings.canDrawOverlays(this));
            ((CheckBox) text).setOnCheckedChangeListener((view, checked) -> ShadowSettings.setCanDrawOverlays(checked));
        }
        setContentView(text);
    }
}
