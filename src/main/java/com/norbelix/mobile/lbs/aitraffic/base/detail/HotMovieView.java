/*
 * Builds a movie-ticket detail item from a poi. The constructor flattens the poi's movie groups
 * into HotMovie objects, each holding its date timelines and their shows, and picks a starting
 * position from the "nm" request parameter. getViewExtras registers the view bindings. The
 * poster-list binding pads the list and handles poster clicks by filling the title, rating and
 * date tabs, then clicks the chosen poster after 100 ms. A tab click then shows that tab's shows
 * in a grid through MovieAdapter, or an empty-state message if there are none.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.HorizontalListAdapter;
import com.norbelix.mobile.lbs.aitraffic.base.adapter.MovieAdapter;
import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;
import com.norbelix.mobile.lbs.aitraffic.utils.AppGlobal;

import java.util.ArrayList;
import java.util.List;

public class HotMovieView extends AbstactListViewItem {
    /**
     * Format with two %s slots, filled in the poster click handler with the movie's dur first and
     * the timeline's reservedMin second.
     */
    public static String NORMAL_HINT = "提示: 时长%s分钟, 电影开场前%s分钟关闭在线售票";
    public static String RATING_UNIT = "分";

    /**
     * The update callbacks use these fields to find sibling views through
     * holder.getView(extra.getResId()). getViewExtras sets them, so it must run before any of
     * those callbacks fire.
     */
    private ViewExtra nameExtra;
    private ViewExtra ratingExtra;
    private ViewExtra movieGridsExtra;
    private ViewExtra hintExtra;
    private ViewExtra moviesExtra;
    private ViewExtra exceptionExtra;
    private ViewExtra exceptionLayoutExtra;
    private ViewExtra tabsExtra;
    /**
     * Position in movies of the movie whose nm equals the "nm" request parameter, or 0 when
     * nothing matches. The delayed click in the poster binding reads it.
     */
    private int selectedIndex = 0;
    /**
     * Stops the poster binding from padding the movie list again when its update runs more than
     * once.
     */
    private boolean moviesPadded = false;

    /**
     * One movie copied out of the bean, with its timeline entries converted to TimeLine objects.
     */
    public class HotMovie {
        private int dur;
        private String img;
        private String nm;
        private float sc;
        private String rt;
        private List<TimeLine> timeLines;
        /**
         * Starts at 0 and is passed to tabs.refresh when this movie is clicked.
         */
        private int selectedIndex = 0;

        public HotMovie(DefaultListBean.Poi.Detail.HotDetailMovies.DetailMoviesItems tidMovie) {
            dur = tidMovie.getDur();
            img = tidMovie.getImg();
            nm = tidMovie.getNm();
            sc = tidMovie.getSc();
            rt = tidMovie.getRt();
            timeLines = new ArrayList<>();
            // A null timeline list leaves timeLines empty, and null entries are skipped, so later
            // code never sees a null TimeLine from here.
            if (tidMovie.getTimeline() != null) {
                for (DefaultListBean.Poi.Detail.HotDetailMovies.DetailMoviesItems.DetailMoviesItemsTimeLine itemTl : tidMovie.getTimeline()) {
                    if (itemTl != null) {
                        timeLines.add(new TimeLine(itemTl));
                    }
                }
            }
        }

        /**
         * One date group of shows. label becomes the tab title, reservedMin goes into the hint
         * text, and dt is compared with the movie's rt.
         */
        public class TimeLine {
            private String label;

            private int reservedMin;
            private String dt;
            private List<Show> shows;

            public TimeLine(DefaultListBean.Poi.Detail.HotDetailMovies.DetailMoviesItems.DetailMoviesItemsTimeLine tidTl) {
                label = tidTl.getLabel();
                reservedMin = tidTl.getReservedMin();
                dt = tidTl.getDt();
                shows = new ArrayList<>();
                // As with timelines, a null shows list gives an empty list and null shows are
                // dropped.
                if (tidTl.getShows() != null) {
                    for (DefaultListBean.Poi.Detail.HotDetailMovies.DetailMoviesItems.DetailMoviesItemsTimeLine.DetailMoviesItemsTimeLineShows itemShow : tidTl.getShows()) {
                        if (itemShow != null) {
                            shows.add(new Show(itemShow));
                        }
                    }
                }
            }

            /**
             * One showing, copied field by field from the bean.
             */
            public class Show {
                private int online_seat;//在线座位数
                private String start_time;
                private String ver;
                private int price;
                private int isonline;
                private String url;

                public Show(DefaultListBean.Poi.Detail.HotDetailMovies.DetailMoviesItems.DetailMoviesItemsTimeLine.DetailMoviesItemsTimeLineShows tidShow) {
                    online_seat = tidShow.getOnline_seat();
                    start_time = tidShow.getStart_time();
                    ver = tidShow.getVer();
                    price = tidShow.getPrice();
                    isonline = tidShow.getIsonline();
                    url = tidShow.getUrl();
                }

                public String getStart_time() {
                    return start_time;
                }

                public String getVer() {
                    return ver;
                }

                public int getPrice() {
                    return price;
                }

                /**
                 * Only the value 1 counts as online; 0, 2 or any other value returns false.
                 */
                public boolean isOnline() {
                    if (isonline == 1) {
                        return true;
                    }
                    return false;
                }

                public String getUrl() {
                    return url;
                }
            }

            /**
             * Splits both strings on "-" and compares them field by field as ints. Returns true if
             * either is empty, if a field fails to parse (including realTime having fewer fields),
             * or at the first differing field when dt is larger there. Otherwise returns false:
             * "3-4" against "3-4" gives false, "3-5" against "3-4" gives true, "3-5" against "4-1"
             * gives false.
             */
            public boolean movieShowed(String realTime) {
                boolean result = true;
                // An empty dt or realTime is treated as true without parsing.
                if (TextUtils.isEmpty(dt) || TextUtils.isEmpty(realTime))
                    return result;
                String[] dtArray = dt.split("-");
                String[] realArray = realTime.split("-");
                // The loop runs over dt's fields only, so extra trailing fields in realTime are
                // ignored: "3-4" against "3-4-9" gives false. A dt made only of dashes splits to
                // an empty array, so the loop is skipped and true is returned.
                for (int i = 0; i < dtArray.length; i++) {
                    int itemTl = 0;
                    int itemR = 0;
                    try {
                        itemTl = Integer.parseInt(dtArray[i]);
                        itemR = Integer.parseInt(realArray[i]);
                    } catch (Exception e) {
                        return true;
                    }
                    if ((itemTl - itemR) > 0) {
                        result = true;
                        return result;
                    } else if ((itemTl - itemR) < 0) {
                        result = false;
                        return result;
                    } else {
                        // Equal fields move on to the next field. If every field matches, false is
                        // what remains.
                        result = false;
                    }
                }
                return result;
            }
        }
    }

    /**
     * Flat list across all movie groups. The poster binding later replaces it with a padded copy.
     */
    private List<HotMovie> movies;
    /**
     * x and y are copied from the poi and handed unchanged to each MovieAdapter built on a tab
     * click.
     */
    private String x;
    private String y;

    public List<HotMovie> getMovies() {
        return movies;
    }

    public void setMovies(List<HotMovie> movies) {
        this.movies = movies;
    }

    public HotMovieView(DefaultListBean.Poi poi, Context context) {
        super(context);
        List<DefaultListBean.Poi.Detail.HotDetailMovies> list = new ArrayList<>();
        x = poi.getX();
        y = poi.getY();
        // With no detail or no movie groups, list stays empty, so movies ends up empty and
        // selectedIndex stays 0.
        if (poi.getDetail() != null && poi.getDetail().getMovies() != null) {
            list = poi.getDetail().getMovies();
        }
        // Without a param map no movie is matched, and selectedIndex stays 0.
        boolean valideParam = poi.getParamMap() != null;
        movies = new ArrayList<>();
        // the index runs across all movie groups
        int movieIndex = 0;
        for (DefaultListBean.Poi.Detail.HotDetailMovies itemMovie : list) {
            if (itemMovie == null || itemMovie.getItems() == null) {
                continue;
            }
            for (DefaultListBean.Poi.Detail.HotDetailMovies.DetailMoviesItems itemItem : itemMovie.getItems()) {
                // Skipped null items do not advance movieIndex, so the index always equals the
                // movie's position in movies.
                if (itemItem == null) {
                    continue;
                }
                HotMovie item = new HotMovie(itemItem);
                movies.add(item);

                if (!valideParam) {
                    // The index still advances here so that later matches line up with positions
                    // in movies.
                    movieIndex++;
                    continue;
                }

                // Every matching movie overwrites selectedIndex, so the last match wins: with
                // movies A, B, A and nm "A", selectedIndex becomes 2.
                String name = poi.getParamMap().get("nm");
                if (!TextUtils.isEmpty(name) && name.equals(item.nm)) {
                    selectedIndex = movieIndex;
                }
                movieIndex++;
            }
        }
        setViewParams();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_movie_tickets;
    }

    /**
     * Creates all eight bindings and stores each in its field. The tab and poster callbacks look
     * up the other views through these fields.
     */
    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> viewExtras = new ArrayList<>();
        addNameExtra(viewExtras);
        addRatingExtra(viewExtras);
        addMovieGridsExtra(viewExtras);
        addHintExtra(viewExtras);
        addExceptionLayoutExtra(viewExtras);
        addExceptionExtra(viewExtras);
        addTabsExtra(viewExtras);
        addMoviesExtra(viewExtras);
        return viewExtras;
    }

    /**
     * The name, rating, grid, hint and both exception bindings have no update logic. They only
     * register a visible resource id so the tab and poster callbacks can fetch those views.
     */
    public void addNameExtra(List<ViewExtra> viewExtras) {
        nameExtra = new ViewExtra() {
        };
        nameExtra.setResId(R.id.detail_select_movie_title).setVisible(true);

        viewExtras.add(nameExtra);
    }

    public void addRatingExtra(List<ViewExtra> viewExtras) {
        ratingExtra = new ViewExtra() {
        };
        ratingExtra.setResId(R.id.detail_select_movie_rating).setVisible(true);

        viewExtras.add(ratingExtra);
    }

    public void addMovieGridsExtra(List<ViewExtra> viewExtras) {
        movieGridsExtra = new ViewExtra() {
        };
        movieGridsExtra.setResId(R.id.detail_select_movie_grid).setVisible(true);

        viewExtras.add(movieGridsExtra);
    }

    public void addHintExtra(List<ViewExtra> viewExtras) {
        hintExtra = new ViewExtra() {
        };
        hintExtra.setResId(R.id.detail_select_movie_hint).setVisible(true);

        viewExtras.add(hintExtra);
    }

    public void addExceptionExtra(List<ViewExtra> viewExtras) {
        exceptionExtra = new ViewExtra() {
        };
        exceptionExtra.setResId(R.id.movie_empty).setVisible(true);

        viewExtras.add(exceptionExtra);
    }

    public void addExceptionLayoutExtra(List<ViewExtra> viewExtras) {
        exceptionLayoutExtra = new ViewExtra() {
        };
        exceptionLayoutExtra.setResId(R.id.movie_empty_layout).setVisible(true);
        viewExtras.add(exceptionLayoutExtra);
    }

    /**
     * The tab binding's update only installs a click listener. The handler swaps between the show
     * grid and the empty-state views.
     */
    public void addTabsExtra(List<ViewExtra> viewExtras) {
        tabsExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                VariLengthTab tabs = (VariLengthTab) view;
                tabs.setOnItemClickListener(new VariLengthTab.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int index, List<?> dataList, Object topObject, boolean isBlankData) {
                        View exceptionLayout = holder.getView(exceptionLayoutExtra.getResId());
                        NoScrollGridView movieGrid = (NoScrollGridView) holder.getView(movieGridsExtra.getResId());
                        TextView hint = (TextView) holder.getView(hintExtra.getResId());
                        TextView exception = (TextView) holder.getView(exceptionExtra.getResId());

                        // With a null or empty dataList the grid and hint are hidden and the
                        // exception text is shown. isBlankData chooses detail_movie_empty,
                        // otherwise detail_movie_unshowed is used.
                        if (dataList == null || dataList.size() <= 0) {
                            exceptionLayout.setVisibility(View.VISIBLE);
                            movieGrid.setVisibility(View.GONE);
                            hint.setVisibility(View.GONE);
                            exception.setVisibility(View.VISIBLE);
                            if (isBlankData) {
                                exception.setText(context.getResources().getString(R.string.detail_movie_empty));
                            } else {
                                exception.setText(context.getResources().getString(R.string.detail_movie_unshowed));
                            }
                            return;
                        }
                        exceptionLayout.setVisibility(View.GONE);
                        movieGrid.setVisibility(View.VISIBLE);
                        hint.setVisibility(View.VISIBLE);
                        // A new MovieAdapter is built on each tab click from the raw dataList,
                        // with x and y passed through.
                        MovieAdapter mMovieAdapter = new MovieAdapter(context, (List) dataList, x, y);
                        movieGrid.setAdapter(mMovieAdapter);
                        // A null topObject leaves the hint text from the previous tab in place.
                        if (topObject != null) {
                            hint.setText(topObject.toString());
                        }
                    }
                });
            }
        };
        tabsExtra.setResId(R.id.detail_select_movie_tabs).setVisible(true);
        viewExtras.add(tabsExtra);
    }

    public void addMoviesExtra(List<ViewExtra> viewExtras) {
        moviesExtra = new ViewExtra() {
            // Supplies HorizontalListAdapter with the list, layout ids and poster URLs. It calls
            // getMovies() on each request, so after padding it sees the padded list.
            HorizontalListAdapter.IData iData = new HorizontalListAdapter.IData() {
                @Override
                public List<? extends Object> getListData() {
                    return getMovies();
                }

                @Override
                public int getLayoutId() {
                    return R.layout.item_movie_horizontal_list;
                }

                @Override
                public int getImageViewId() {
                    return R.id.horizontal_item_movie_image;
                }

                @Override
                public int getMaskViewId() {
                    return R.id.horizontal_item_movie_framelayout;
                }

                @Override
                public String getItemUrl(int position) {
                    return getMovies().get(position).img;
                }

                @Override
                public int getClickedBackgroundResource() {
                    return R.drawable.movie_board_patch;
                }

                @Override
                public int getEmptyPaddingCount() {
                    return 3;
                }
            };

            @Override
            public void update(View view) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                final ListRecyclerView moviesList = (ListRecyclerView) view;
                moviesList.setLayoutManager(linearLayoutManager);
                List<HotMovie> items = new ArrayList<HotMovie>();
                // The poster list is replaced once by itself plus three copies of the first movie,
                // the same count getEmptyPaddingCount returns. With no movies the list is left as
                // it is.
                if (!moviesPadded && getMovies() != null && getMovies().size() > 0) {
                    // Example: movies A and B become A, B, A, A, A, so positions 2 to 4 repeat the
                    // first movie.
                    HotMovie copyMovie = getMovies().get(0);
                    items.addAll(getMovies());
                    items.add(copyMovie);
                    items.add(copyMovie);
                    items.add(copyMovie);
                    setMovies(items);
                    moviesPadded = true;
                }
                // These views belong to other bindings and are reached through their stored
                // resource ids.
                final VariLengthTab tabs = (VariLengthTab) holder.getView(tabsExtra.getResId());
                final TextView name = (TextView) holder.getView(nameExtra.getResId());
                final TextView rating = (TextView) holder.getView(ratingExtra.getResId());

                final HorizontalListAdapter adapter = new HorizontalListAdapter(context, iData);
                moviesList.setAdapter(adapter);
                adapter.setOnItemClickLitener(new HorizontalListAdapter.OnItemClickLitener() {
                    @Override
                    public void onItemClick(View view, int position, Object item) {

                        // temp2 stays {0, 0} when view is null, so the list then scrolls by minus
                        // the padding.
                        int[] temp2 = new int[2];
                        int temp3 = context.getResources().getDimensionPixelSize(R.dimen.module_small_padding);
                        if (view != null) {
                            view.getLocationOnScreen(temp2);
                        }
                        // Scrolls so the clicked poster's left edge ends up module_small_padding
                        // from the screen's left. A poster at screen x 300 with padding 16 scrolls
                        // the list by 284. The scroll happens even when item is null.
                        moviesList.scrollBy(temp2[0] - temp3, 0);
                        if (item == null) {
                            return;
                        }

                        HotMovie movie = (HotMovie) item;
                        name.setText(movie.nm);
                        // An sc of 8.5 shows as "8.5" followed by RATING_UNIT.
                        rating.setText(String.valueOf(movie.sc) + RATING_UNIT);

                        // Old tabs are cleared first. A movie with no timelines leaves the tabs
                        // empty, and refresh and observe are not called.
                        tabs.removeAllViews();
                        if (movie.timeLines != null && movie.timeLines.size() != 0) {
                            for (int i = 0; i < movie.timeLines.size(); i++) {
                                HotMovie.TimeLine timeLine = movie.timeLines.get(i);
                                if (timeLine != null) {
                                    // With dur 120 and reservedMin 15, the two %s slots become
                                    // "120" and "15".
                                    String hint = String.format(NORMAL_HINT, movie.dur, timeLine.reservedMin);
                                    // The result of movieShowed against the movie's rt is passed
                                    // as the last argument to addNewTab.
                                    boolean unShowed = timeLine.movieShowed(movie.rt);

                                    tabs.addNewTab(timeLine.label, timeLine.shows, hint, unShowed);
                                }
                            }
                            tabs.refresh(movie.selectedIndex);
                            tabs.observe();
                        }
                    }
                });

                // After 100 ms on the main looper, this clicks the poster at selectedIndex. That
                // runs the click handler above, which fills the name, rating and tabs for that
                // movie once this update has returned.
                Handler temp1 = new Handler(AppGlobal.getBaseApplication().getMainLooper());
                temp1.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        int tempTimes = getSelectedIndex() / 4;
                        adapter.click(HotMovieView.this.getSelectedIndex());
                    }
                }, 100);
            }
        };
        moviesExtra.setResId(R.id.detail_movie_horizontal_list).setVisible(true);
        viewExtras.add(moviesExtra);
    }

    @Override
    public int getViewType() {
        return 9;
    }

    @Override
    public boolean uniqueInContext() {
        return true;
    }
}
