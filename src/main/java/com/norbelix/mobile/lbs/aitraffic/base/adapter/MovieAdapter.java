/*
 * Feeds a grid of movie showtimes. Each Show in the list given to the constructor becomes one cell
 * showing its start time, version and price. getView inflates a cell or reuses one, keeping its
 * child views in a GridItemHolder tag. It then styles the cell grey when the show is not online or
 * has a zero price, and orange otherwise. Only orange cells act on a click, and only for URLs
 * containing one particular host: the click builds a token-request URL from cookies, a device id
 * and a signature, appends the encoded show URL, and opens it through BrowserFragment.
 */
package com.norbelix.mobile.lbs.aitraffic.base.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.detail.HotMovieView.HotMovie.TimeLine.Show;
import com.norbelix.mobile.lbs.aitraffic.fragment.BrowserFragment;
import com.norbelix.mobile.lbs.aitraffic.utils.AppGlobal;
import com.norbelix.mobile.lbs.aitraffic.utils.CookieMgr;
import com.norbelix.mobile.lbs.appfactory.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MovieAdapter extends BaseAdapter {

    private Context context;
    private int greyColor;
    private Drawable greyBoarder;
    private Drawable orangeBoarder;
    private int orangeColor;
    /**
     * The initial empty list is replaced by the constructor argument, so a null argument makes
     * getCount throw.
     */
    private List<Show> shows = new ArrayList<Show>();
    private final String latitude;
    private final String longtitude;

    /**
     * Caches a cell's child views so that reused cells skip the findViewById lookups.
     */
    private class GridItemHolder {
        TextView time;
        TextView type;
        TextView price;
        LinearLayout priceLayout;
    }

    public MovieAdapter(Context context, List<Show> shows, String latitude,
            String longtitude) {
        this.context = context;
        this.shows = shows;
        // Both colours and both border drawables are resolved once here and shared by every cell.
        this.greyColor = context.getResources().getColor(
                R.color.detail_movie_tab_bg);
        this.greyBoarder = context.getResources().getDrawable(
                R.drawable.movie_ticket_boarder_grey);
        this.orangeBoarder = context.getResources().getDrawable(
                R.drawable.movie_ticket_boarder);
        this.orangeColor = context.getResources().getColor(
                R.color.detail_movie_price_bg);
        this.latitude = latitude;
        this.longtitude = longtitude;
    }

    @Override
    public Object getItem(int position) {
        return shows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public int getCount() {
        return shows.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridItemHolder gridItemHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.detail_movie_grid_item, null);
            gridItemHolder = new GridItemHolder();
            gridItemHolder.time = (TextView) convertView
                    .findViewById(R.id.movie_time);
            gridItemHolder.type = (TextView) convertView
                    .findViewById(R.id.movie_type);
            gridItemHolder.price = (TextView) convertView
                    .findViewById(R.id.movie_price);
            gridItemHolder.priceLayout = (LinearLayout) convertView
                    .findViewById(R.id.movie_price_layout);
            // The holder is stored as the tag, and the else branch reads it back when the grid
            // hands in a recycled view.
            convertView.setTag(gridItemHolder);
        } else {
            gridItemHolder = (GridItemHolder) convertView.getTag();
        }
        // A null entry is allowed; the last branch blanks such a cell.
        final Show show = shows.get(position);
        if (show != null) {
            gridItemHolder.time.setText(show.getStart_time());
            gridItemHolder.type.setText(show.getVer());

            // An offline show with a nonzero price shows the "closed" text. An online show priced
            // 0 shows the "none" text. Both get the grey style.
            if (!show.isOnline() || show.getPrice() == 0) {
                gridItemHolder.time.setTextColor(Color.GRAY);
                convertView.setBackgroundDrawable(greyBoarder);
                gridItemHolder.priceLayout.setBackgroundColor(Color.GRAY);
                if (!show.isOnline()) {
                    gridItemHolder.price.setText(context.getResources()
                            .getString(R.string.detail_movie_closed));
                } else if (show.getPrice() == 0) {
                    gridItemHolder.price.setText(context.getResources()
                            .getString(R.string.detail_movie_none));
                }
            } else {
                gridItemHolder.time.setTextColor(Color.BLACK);
                convertView.setBackgroundDrawable(orangeBoarder);
                gridItemHolder.priceLayout.setBackgroundColor(orangeColor);
                // Shows the price-unit string followed by the price, so a price of 35 becomes the
                // unit string and then "35".
                gridItemHolder.price.setText(context.getResources()
                        .getString(R.string.price_unit)
                        + String.valueOf(show.getPrice()));
            }
            
            // A new listener is set on every bind, so a recycled cell never opens the show it
            // displayed before.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // This repeats the styling test, so grey cells ignore clicks.
                    if (show.isOnline() && show.getPrice() != 0) {
                        final String movieUrl = show.getUrl();
                        if (TextUtils.isEmpty(movieUrl)) {
                            return;
                        }
                        // URLs that lack this host do nothing when clicked.
                        if (movieUrl.contains("m.maoyan.com")) {
                            StringBuffer sb = new StringBuffer(
                                    "https://shenbian.example/order/getQtoken?origin=xq&");
                            HashMap<String, String> placeholder = new HashMap<String, String>();
                            HashMap<String, String> cookies = new HashMap<String, String>();
                            // The Q and T cookie values are copied under the lowercase keys q and
                            // t, and only when they are non-empty.
                            cookies.putAll(CookieMgr.getQTCookie(AppGlobal.getBaseApplication()));
                            if (!TextUtils.isEmpty(cookies.get("Q"))) {
                                placeholder.put("q", cookies.get("Q"));
                            }
                            if (!TextUtils.isEmpty(cookies.get("T"))) {
                                placeholder.put("t", cookies.get("T"));
                            }
                            // The guid cookie entries are merged as they are, so the map given to
                            // the signer may hold more keys than the four appended below.
                            placeholder.putAll(CookieMgr.getGuidCookie(AppGlobal.getBaseApplication()));
                            placeholder.put("wid", DeviceUtils.getVerifyId(AppGlobal.getBaseApplication()));
                            // Each parameter name is always written, and its value only when
                            // non-empty, so missing cookies give fragments such as "&q=&t=".
                            sb.append("guid=");
                            if (!TextUtils.isEmpty(placeholder.get("guid"))) {
                                sb.append(placeholder.get("guid"));
                            }
                            sb.append("&q=");
                            if (!TextUtils.isEmpty(placeholder.get("q"))) {
                                sb.append(placeholder.get("q"));
                            }
                            sb.append("&t=");
                            if (!TextUtils.isEmpty(placeholder.get("t"))) {
                                sb.append(placeholder.get("t"));
                            }
                            sb.append("&wid=");
                            if (!TextUtils.isEmpty(placeholder.get("wid"))) {
                                sb.append(placeholder.get("wid"));
                            }
                            // The signature is computed from the whole placeholder map, including
                            // any extra guid-cookie entries.
                            String sn = CookieMgr.getMaoyanSn(placeholder);
                            sb.append("&sn=").append(sn);
                            // The suffix is already percent-encoded. The full encode below turns
                            // it into %2526appbanner%253dfalse, so one decode of the url parameter
                            // restores %26appbanner%3dfalse.
                            String url = movieUrl + "%26appbanner%3dfalse";
                            try {
                                // Every Java platform must support UTF-8, so the catch branch,
                                // which would leave url unencoded, is not expected to run.
                                url = URLEncoder.encode(url, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                // ignored
                            }
                            sb.append("&pid=60&src=maoyan&url=").append(url);
                            BrowserFragment.jump(null, "ClickAndDetailFragment", sb.toString(), null);
                        }
                    }
                }
            });
        } else {
            // Clears the text and the click handler so that a recycled cell keeps nothing from the
            // show it last displayed.
            gridItemHolder.time.setText("");
            gridItemHolder.type.setText("");
            gridItemHolder.price.setText("");
            
            convertView.setOnClickListener(null);
        }
        return convertView;
    }
    
}
