package com.qihoo360.accounts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.qihoo360.accounts.AccountScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolPagesTest extends AccountScreens {

    @Test
    public void theAgreementLinksOpenTheProtocolAndPrivacyPages() {
        AddAccountsUtils.startSmsCodeLogin(host, args(), new Listener(), 1);
        openStarted();

        tapLink(R.id.protocol_content, 0);
        assertEquals("用户协议", text(R.id.qihoo_accounts_top_title));
        String url = shadowOf((WebView) view(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://accounts.example/reg/protocol?"));

        tap(R.id.qihoo_accounts_top_back);
        tapLink(R.id.protocol_content, 1);
        assertEquals("隐私政策", text(R.id.qihoo_accounts_top_title));
        url = shadowOf((WebView) view(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://accounts.example/reg/privacy?"));
    }
}
