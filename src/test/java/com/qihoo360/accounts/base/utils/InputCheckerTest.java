package com.qihoo360.accounts.base.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputCheckerTest {
    private static final String CHINA = "\\s*[0-9]{11}";

    @Test
    public void phoneNumbersFollowTheCountrysPattern() {
        assertEquals(0, InputChecker.isPhoneNumberValid("13812345678", CHINA));
        assertEquals(0, InputChecker.isPhoneNumberValid(" 13812345678", CHINA));
        assertEquals(1, InputChecker.isPhoneNumberValid("", CHINA));
        assertEquals(2, InputChecker.isPhoneNumberValid("138 1234 5678", CHINA));
        assertEquals(3, InputChecker.isPhoneNumberValid("1381234567", CHINA));
        assertEquals(3, InputChecker.isPhoneNumberValid("1381234567a", CHINA));
        assertEquals(0, InputChecker.isPhoneNumberValid("91234567", "\\s*[0-9]{8}"));
    }

    @Test
    public void emailAddressesNeedALocalPartAndADomain() {
        assertEquals(0, InputChecker.isEmailValid("driver@mail.example"));
        assertEquals(1, InputChecker.isEmailValid(""));
        assertEquals(2, InputChecker.isEmailValid("driver @mail.example"));
        assertEquals(3, InputChecker.isEmailValid("driver.mail.example"));
        assertEquals(3, InputChecker.isEmailValid("driver@example"));
    }

    @Test
    public void passwordsAreRefusedForEachWeakness() {
        assertEquals(0, InputChecker.isPasswordValid("Road2024pass"));
        assertEquals(0, InputChecker.isPasswordValid("13579246"));
        assertEquals(1, InputChecker.isPasswordValid(""));
        assertEquals(2, InputChecker.isPasswordValid("Road 2024"));
        assertEquals(3, InputChecker.isPasswordValid("Rd24x"));
        assertEquals(4, InputChecker.isPasswordValid("Road2024passRoad2024p"));
        assertEquals(5, InputChecker.isPasswordValid("Road2024路口"));
        assertEquals(6, InputChecker.isPasswordValid("aaaaaaaa"));
        assertEquals(7, InputChecker.isPasswordValid("abcdefgh"));
        assertEquals(7, InputChecker.isPasswordValid("87654321"));
        assertEquals(8, InputChecker.isPasswordValid("135792"));
    }
}
