package com.syvodor.aitraffic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * The A-Z bar beside the region list: touching a letter shows it in the hint view and brings the
 * first group starting with it (the list adapter's SectionIndexer) into sight, in the list and in
 * the scroll view around it.
 */
public class SideBar extends View {

    public interface OnListSelectionListener {
        void onListSelection();
    }

    static final char[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnListSelectionListener listener;
    private TextView hintView;
    private ScrollView scrollView;
    private ListView listView;
    private int touched = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListSelectionListerner(OnListSelectionListener listener) {
        this.listener = listener;
    }

    public void setTextView(TextView hintView) {
        this.hintView = hintView;
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touched ? Color.BLUE : Color.DKGRAY);
            canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, cell * (i + 1) - cell / 4, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = getHeight() <= 0 ? -1 : (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index >= 0 && index < LETTERS.length && index != touched) {
                    touched = index;
                    select(LETTERS[index]);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touched = -1;
                if (hintView != null) {
                    hintView.setVisibility(View.INVISIBLE);
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /** Shows the letter and brings the first group starting with it into sight. */
    void select(char letter) {
        if (hintView != null) {
            hintView.setText(String.valueOf(letter));
            hintView.setVisibility(View.VISIBLE);
        }
        if (listView == null) {
            return;
        }
        Adapter adapter = listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (!(adapter instanceof SectionIndexer)) {
            return;
        }
        int position = ((SectionIndexer) adapter).getPositionForSection(letter);
        if (position < 0) {
            return;
        }
        listView.setSelection(position);
        if (scrollView != null) {
            View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
            scrollView.scrollTo(0, listView.getTop() + (row != null ? row.getTop() : 0));
        }
        if (listener != null) {
            listener.onListSelection();
        }
    }
}
