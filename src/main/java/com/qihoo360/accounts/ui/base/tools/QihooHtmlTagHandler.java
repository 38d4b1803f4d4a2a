/*
 * Turns text wrapped in custom quc tags into clickable, colored links while Html parses markup.
 * The opening tag records where the link starts, and the closing tag spans the text in between.
 * Each link gets the next index in document order, which the click listener receives along with
 * the link text.
 */
package com.qihoo360.accounts.ui.base.tools;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import org.xml.sax.XMLReader;

public class QihooHtmlTagHandler implements Html.TagHandler {
    /**
     * Not reset between parses, so reusing one handler continues numbering from where the last
     * text stopped.
     */
    private int spanIndex = 0;
    private int linkStart;
    private int linkEnd;
    /**
     * Read when a link closes for its ForegroundColorSpan and again at draw time by
     * ClickableTagSpan, so setColor belongs before parsing.
     */
    private int linkColor = Color.parseColor("#29C386");
    private SpanClickListener spanClickListener;

    public void setColor(int color){
        linkColor = color;
    }
    public QihooHtmlTagHandler() {

    }

    @Override
    public void handleTag(boolean opening, String tag,
                          Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("quc")) {

            if (opening) {
                linkStart = output.length();
            } else {
                applySpan(tag,output,xmlReader);
            }
        }
    }

    private void applySpan(String tag,Editable output, XMLReader xmlReader) {
        linkEnd = output.length();

        String text = output.subSequence(linkStart,linkEnd).toString();

        output.setSpan(new ClickableTagSpan(spanIndex,text), linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        output.setSpan(new ForegroundColorSpan(linkColor),linkStart,linkEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanIndex ++;
    }

    private class ClickableTagSpan extends ClickableSpan{
        private int index;
        private String text;

        public ClickableTagSpan(int index,String text) {
            this.index = index;
            this.text = text;
        }

        @Override
        public void onClick(View widget) {
            // The listener is read at click time, so it may be set after parsing.
            if(spanClickListener != null){
                spanClickListener.onClick(widget, index, text);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(linkColor);
            ds.setUnderlineText(false);
        }
    }

    public interface SpanClickListener {
        void onClick(View v, int index, String text);
    }

    public void setSpanClickListener(SpanClickListener listener) {
        this.spanClickListener = listener;
    }
}
