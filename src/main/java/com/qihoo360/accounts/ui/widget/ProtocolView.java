/*
 * Turns the agreement text in protocol_content into clickable links and reports whether the
 * agreement checkbox is ticked. The main constructor can replace the text, then parses it as HTML
 * with QihooHtmlTagHandler and registers itself as the handler's click listener. The handler calls
 * onClick with a link's index and text, and onClick opens the web view screen for protocolUrls at
 * that index. The secondary constructor passes empty content, which keeps the layout's own text.
 */
package com.qihoo360.accounts.ui.widget;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.tools.QihooHtmlTagHandler;
import com.qihoo360.accounts.ui.base.tools.WebViewPageHelper;

public class ProtocolView implements QihooHtmlTagHandler.SpanClickListener {

    private ViewFragment viewFragment;

    private View rootView;

    private TextView checkBox;

    private TextView contentView;

    /**
     * These defaults are used when the caller passes no URLs, or an empty one at index 0 or 1.
     */
    private String[] protocolUrls = { "https://accounts.example/reg/protocol", "https://accounts.example/reg/privacy" };

    public ProtocolView(ViewFragment viewFragment, String protocolContent, View rootView, String... urls) {
        this.viewFragment = viewFragment;
        this.rootView = rootView;
        // An empty URL at index 0 or 1 is replaced by the default, writing into the caller's
        // array. Any non-empty array then replaces the defaults; passing no urls yields an
        // empty array, which keeps them.
        if (urls != null && urls.length > 0 && TextUtils.isEmpty(urls[0])) {
            urls[0] = protocolUrls[0];
        }
        if (urls != null && urls.length > 1 && TextUtils.isEmpty(urls[1])) {
            urls[1] = protocolUrls[1];
        }
        if (urls != null && urls.length > 0) {
            this.protocolUrls = urls;
        }
        // The cast is to TextView, so the layout may use a plain TextView; isProtocolChecked then
        // reports true.
        checkBox = (TextView) (this.rootView.findViewById(R.id.protocol_checkbox));
        contentView = (TextView) this.rootView.findViewById(R.id.protocol_content);
        if (!TextUtils.isEmpty(protocolContent)) {
            contentView.setText(protocolContent);
        }

        QihooHtmlTagHandler qihooHtmlTagHandler = new QihooHtmlTagHandler();
        qihooHtmlTagHandler.setSpanClickListener(this);
        qihooHtmlTagHandler.setColor(ResourceReadUtils.getColor(this.viewFragment.getAppViewActivity(),
                R.color.qihoo_accounts_protocol_color));
        // Parsing runs on whatever text is current, so tags in the layout's own text become links
        // too.
        Spanned spanned = Html.fromHtml(contentView.getText().toString(), null, qihooHtmlTagHandler);
        contentView.setText(spanned);
        // LinkMovementMethod lets the clickable spans receive taps, and the transparent highlight
        // removes the pressed-link colour.
        contentView.setMovementMethod(new LinkMovementMethod());
        contentView.setHighlightColor(android.graphics.Color.TRANSPARENT);
    }

    public ProtocolView(ViewFragment viewFragment, final View rootView, String... urls) {
        this(viewFragment, "", rootView, urls);

    }

    /**
     * 返回用户协议是否被勾选
     */
    public boolean isProtocolChecked() {

        // With no real CheckBox there is nothing to tick, so the agreement counts as accepted.
        boolean result = true;
        if (checkBox instanceof CheckBox) {
            result = ((CheckBox) checkBox).isChecked();
        }

        return result;
    }

    @Override
    public void onClick(View widget, int index, String content) {
        // Link indexes past the URL array are ignored; for example, a third link with two URLs
        // does nothing.
        if (index < protocolUrls.length) {
            // Strip surrounding straight or curly quotes from the link title
            Bundle bundle = null;
            if (((content.startsWith("\"") && content.endsWith("\"")) || (content.startsWith("\u201c") && content.endsWith("\u201d")))
                    && content.length() >= 2) {
                bundle = WebViewPageHelper.generateBundle(content.substring(1, content.length() - 1), protocolUrls[index]);
            } else {
                bundle = WebViewPageHelper.generateBundle(content, protocolUrls[index]);
            }
            // The bundle carries the link title and URL to the "qihoo_account_web_view" screen.
            viewFragment.showView("qihoo_account_web_view", bundle);
        }
    }

}
