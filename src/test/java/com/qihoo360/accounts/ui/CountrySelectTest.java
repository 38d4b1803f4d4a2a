package com.qihoo360.accounts.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.qihoo360.accounts.AccountScreens;
import com.qihoo360.accounts.api.http.AccountServer;
import com.qihoo360.accounts.ui.base.model.Country;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountrySelectTest extends AccountScreens {

    @Test
    public void thePickedCallingCodeIsUsedForTheLogin() {
        String qid = AccountServer.addAccount("+85291234567", "Road2024pass");
        AddAccountsUtils.startPhonePwdLogin(host, args(), new Listener(), 1);
        openStarted();
        tap(R.id.country_code_layout);

        ListView list = (ListView) view(R.id.qihoo_accounts_select_country_list);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Country c = (Country) list.getAdapter().getItem(i);
            if ("中国香港".equals(c.getCountryName())) {
                position = i;
                break;
            }
        }
        list.performItemClick(null, position, position);
        idle();
        assertEquals("+852", text(R.id.qihoo_accounts_country_code).trim());

        type(R.id.qihoo_accounts_phone_et, "91234567");
        type(R.id.qihoo_accounts_password, "Road2024pass");
        tap(R.id.login_btn);
        assertEquals(qid, Listener.logins.get(0).qid);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void theCodePageShowsTheMaskedNumberWithThePickedCode() {
        Bundle extras = args();
        extras.putBoolean("support_oversea_type", true);
        AddAccountsUtils.startSmsCodeLogin(host, extras, new Listener(), 1);
        openStarted();
        tap(R.id.country_code_layout);
        ListView list = (ListView) view(R.id.qihoo_accounts_select_country_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("中国香港".equals(((Country) list.getAdapter().getItem(i)).getCountryName())) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        idle();
        type(R.id.qihoo_accounts_phone_et, "91234567");
        tap(R.id.login_btn);

        String subTitle = text(R.id.qihoo_accounts_special_sub_title);
        assertEquals("+852*****567", subTitle.substring(subTitle.lastIndexOf(' ') + 1));
    }
}
