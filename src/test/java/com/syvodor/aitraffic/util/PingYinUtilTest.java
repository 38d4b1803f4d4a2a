package com.syvodor.aitraffic.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PingYinUtilTest {

    @Test
    public void regionNamesSortByTheirPinyinAndTheSideBarTakesTheFirstLetter() {
        List<String> regions = Arrays.asList("浙江", "安徽", "北京", "c庆", "广东");
        Collections.sort(regions, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return PingYinUtil.getPingYin(a).compareTo(PingYinUtil.getPingYin(b));
            }
        });
        assertEquals(Arrays.asList("安徽", "北京", "c庆", "广东", "浙江"), regions);
        assertEquals("Z", PingYinUtil.converterToFirstSpell("浙江").substring(0, 1).toUpperCase());
        assertEquals("lv", PingYinUtil.getPingYin("吕"));
    }
}
