package com.qihoo360.mobilesafe.authguidelib.romadapter.rom;

import android.os.Build;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Meizu's Flyme: the stock settings screens, told apart by its major version.
 */
public class FlymeRom extends DefaultRom {

    /** The major version in the build's display id ("Flyme 5.1.2" gives 5), 0 when there is none. */
    public int getVersionCode() {
        Matcher matcher = Pattern.compile("(?i)flyme\\D*(\\d+)").matcher(String.valueOf(Build.DISPLAY));
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
    }

    @Override
    public String getVersion() {
        return String.valueOf(getVersionCode());
    }

    @Override
    public String getName() {
        return "flyme";
    }

    @Override
    public int getReportHitCode() {
        return 2;
    }
}
