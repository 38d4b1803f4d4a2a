package host;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the system settings screens the app opens (application details, its notification
 * settings, drawing over other apps): a plain screen that names the setting and the package asked for.
 */
public class SettingsScreen extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        String pkg = getIntent().getData() != null ? getIntent().getData().getSchemeSpecificPart()
                : getIntent().getStringExtra("android.provider.extra.APP_PACKAGE");
        text.setText("设置: " + getIntent().getAction() + (pkg != null ? " " + pkg : ""));
        setContentView(text);
    }
}
