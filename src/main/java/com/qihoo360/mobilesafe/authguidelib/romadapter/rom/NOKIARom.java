package com.qihoo360.mobilesafe.authguidelib.romadapter.rom;

/**
 * Nokia's Android One build: the stock settings screens under Nokia's name.
 */
public class NOKIARom extends DefaultRom {

    @Override
    public String getName() {
        return "nokia";
    }

    @Override
    public int getReportHitCode() {
        return 3;
    }
}
