/*
 * Draws a vertical strip of section labels, each given an equal slice of the view height, and
 * turns touches on it into list jumps. onDraw computes the slice height, and the touch path reuses
 * it to map a y coordinate back to a label. On a touch, the label is shown in an optional header
 * TextView, looked up among the attached list adapter's sections, and the ListView is scrolled
 * there. Without a list set, touches only change the background.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.accounts.config.StyleResourceManager;
import com.qihoo360.accounts.config.model.ResourceItem;
import com.qihoo360.accounts.ui.CountrySelectAdapter;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;

import java.util.ArrayList;
import java.util.List;

public class Sidebar extends View {
    private List<String> sections = new ArrayList<String>();
    private ListView listView;
    private TextView headerView;
    /**
     * Pixel height of one label slot. It is set only in onDraw and read by getSectionIndex, so it
     * is 0 until the first draw.
     */
    private float sectionHeight;
    private Paint paint;
    private Context context;
    private float textBaseline;

    public void setListView(ListView list) {
        listView = list;
    }

    public void setHeader(TextView header) {
        headerView = header;
    }

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ResourceReadUtils
                .getColor(getContext(),
                        R.color.qihoo_accounts_country_slide_bar_txt_color));
        paint.setTextAlign(Paint.Align.CENTER);
        float scale = context.getResources().getDisplayMetrics().density;
        // Converts 10dp to pixels, rounded to nearest: at density 2.0, 10*2+0.5 = 20.5, which
        // truncates to 20px.
        paint.setTextSize((int) (10 * scale + 0.5f));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Font top is negative and bottom positive relative to the baseline, so their mean is the
        // offset from baseline to glyph center. Subtracting it in onDraw centers each label on its
        // slot.
        textBaseline = (metrics.bottom + metrics.top) / 2;
    }

    public void setSections(List<String> sections) {
        this.sections = sections;
    }

    public void notifyDataSetChanged() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sections != null && sections.size() > 0) {
            float x = getWidth() / 2;
            // Both operands are ints, so the division truncates before the float assignment:
            // height 275 with 27 labels gives 10, leaving 5px unused at the bottom.
            sectionHeight = getHeight() / sections.size();
            for (int i = sections.size() - 1; i > -1; i--) {
                canvas.drawText(sections.get(i), x, i * sectionHeight + sectionHeight / 2 - textBaseline, paint);
            }
        }
    }

    private int getSectionIndex(float y) {
        // Truncates and then clamps, so a finger dragged above or below the view still picks the
        // first or last label; y 47 with slot 10 gives index 4.
        int i = (int)(y / sectionHeight);
        if (i < 0) {
            i = 0;
        }
        if (i > sections.size() - 1) {
            i = sections.size() - 1;
        }
        return i;
    }

    private void setHeaderTextAndscroll(MotionEvent event) {
        if (listView == null) {
            return;
        }
        if (sections != null && sections.size() > 0) {
            String section = sections.get(getSectionIndex(event.getY()));
            showHeader(section);
            // These casts require a CountrySelectAdapter whose getSections returns a String array.
            CountrySelectAdapter adapter = (CountrySelectAdapter) listView.getAdapter();
            int position = -1;
            String[] sectionStr = (String[]) adapter.getSections();
            try {
                // Finds the touched label among the adapter's section names by equality, scanning
                // from the end. The adapter then maps that section index to the list position to
                // scroll to.
                for (int i = sectionStr.length - 1; i > - 1; i--) {
                    if (sectionStr[i].equals(section)) {
                        position = i;
                        break;
                    }
                }
                if (position > -1) {
                    position = adapter.getPositionForSection(position);
                    listView.setSelection(position);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true on DOWN makes this view receive the rest of the gesture, so MOVE keeps
        // updating the header and list while the finger slides.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setHeaderTextAndscroll(event);
                // A style-configured pressed background wins when present; otherwise the packaged
                // drawable is used.
                ResourceItem resourceItem = StyleResourceManager.getImpl()
                        .getResourceItem(context,
                                R.drawable.qihoo_accounts_sidebar_background_pressed);
                if (resourceItem == null || resourceItem.isEmpty()) {
                    setBackgroundResource(R.drawable.qihoo_accounts_sidebar_background_pressed);
                } else {
                    ResourceReadUtils.setBackground(getContext(),
                            this, resourceItem.getId());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                setHeaderTextAndscroll(event);
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                hideHeader();
                // Color 0 is fully transparent, which clears the pressed background on release or
                // cancel.
                setBackgroundColor(0);
                return true;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void showHeader(String header) {
        if (headerView != null) {
            headerView.setText(header);
            headerView.setVisibility(View.VISIBLE);
        }
    }

    private void hideHeader() {
        if (headerView != null) {
            headerView.setVisibility(View.INVISIBLE);
        }
    }

}
