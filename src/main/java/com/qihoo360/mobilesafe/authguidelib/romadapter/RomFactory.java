package com.qihoo360.mobilesafe.authguidelib.romadapter;

import com.qihoo360.mobilesafe.authguidelib.romadapter.rom.DefaultRom;
import com.qihoo360.mobilesafe.authguidelib.romadapter.rom.FlymeRom;
import com.qihoo360.mobilesafe.authguidelib.romadapter.rom.NOKIARom;
import com.qihoo360.mobilesafe.authguidelib.romadapter.rom.Rom;
import com.qihoo360.mobilesafe.authguidelib.romadapter.utils.RomUtils;

/**
 * Picks the ROM adapter for this device.
 */
public class RomFactory {

    private static final RomFactory INSTANCE = new RomFactory();

    public static RomFactory getInstance() {
        return INSTANCE;
    }

    public Rom createRom() {
        if (RomUtils.isFlymeRom()) {
            return new FlymeRom();
        }
        if (RomUtils.isNokiaRom()) {
            return new NOKIARom();
        }
        return new DefaultRom();
    }
}
