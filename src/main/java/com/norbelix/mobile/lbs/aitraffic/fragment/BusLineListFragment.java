/*
 * Shows a list of bus lines decoded from a JSON search result and opens the detail page for the
 * line the user taps. jump puts the JSON into the arguments. onCreateView decodes it into a
 * SearchResult, gives its bus lines to BusLineAdapter and builds the title from the keyword or the
 * first line. A tap on a line that already has shape points sends it straight to
 * BusLineDetailFragment. Otherwise the line is searched by id, and onSearchBus forwards the first
 * line of that answer.
 */
package com.norbelix.mobile.lbs.aitraffic.fragment;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbelix.mobile.lbs.activity.Host;
import com.norbelix.mobile.lbs.aitraffic.R;
import com.norbelix.mobile.lbs.aitraffic.control.BuslineInfoViewController;
import com.norbelix.mobile.lbs.aitraffic.control.MapUtil;
import com.norbelix.mobile.lbs.fragment.BaseFragment;
import com.norbelix.mobile.lbs.manager.SearchManager;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.search.SearchResult.Busline;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.ImmersionBar;

import java.lang.reflect.Type;
import java.util.List;

public class BusLineListFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, Search.SearchListener {
    public static final String Tag = "BusLineListFragment";
    private Search mSearch;

    /**
     * Stores the raw JSON under arg_json, the only key onCreateView reads back, and asks Host to
     * open this fragment in the MapPlugin host.
     */
    public static void jump(BaseFragment host, String json) {
        Bundle bundle = new Bundle();

        try {
            bundle.putString("arg_json", json);
        } catch (Exception e) {
            IOUtils.log(Tag, e.getMessage());
        }

        Host.launch(host, "MapPlugin", BusLineListFragment.class.getName(), bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.fragment_busline_list, null);

        String json = getArguments().getString("arg_json");
        Gson gson = new Gson();
        // The TypeToken gives Gson the target type. The JSON must hold a SearchResult whose bus
        // line list has at least one entry, because the title reads element 0.
        Type type = new TypeToken<SearchResult>() {
        }.getType();
        SearchResult result = gson.fromJson(json, type);
        List<Busline> bllist = result.getBuslineList();

        BusLineAdapter adapter = new BusLineAdapter();
        adapter.setBuslineList(bllist);
        ListView list = (ListView) root.findViewById(R.id.result_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        TextView btitle = (TextView) root.findViewById(R.id.tv_title);
        String kword = result.getKeyword();
        // The title is the search keyword, or the first line's name when the keyword is empty,
        // followed by a space and that first line's city name.
        btitle.setText(String.format("%s %s",
                TextUtils.isEmpty(kword) ? bllist.get(0).name : kword, bllist.get(0).cityname));


        View back = root.findViewById(R.id.back);
        back.setOnClickListener(this);

        View tintView = root.findViewById(R.id.tint_view);
        // Status bar styling: the transparent colour from Android M on and status_bar_color before
        // it, with dark font, and tintView given as the title bar view.
        ImmersionBar.with(this)
                .statusBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.transparent : R.color.status_bar_color)
                .statusBarDarkFont(true).titleBarMarginTop(tintView).init();

        return root;
    }

    @Override
    public String getPageTag() {
        return "bl_list";
    }

    @Override
    public void onBackKey() {
        Host.goback(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.back) {
            onBackKey();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the tapped line from the adapter's own list, so position indexes directly into the
        // list BusLineAdapter was given.
        Busline bl = ((BusLineAdapter)parent.getAdapter()).getBuslineList().get(position);
        // A line without shape points is first fetched in full by its id. A line with points is
        // turned back into JSON and passed on as it is.
        if(bl.shape == null || bl.shape.length == 0) {
            SearchManager.getInstance().showProgress(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the progress dialog also cancels the running search in
                    // SearchManager.
                    SearchManager.getInstance().cancelSearch();
                }
            });
            SearchManager.getInstance().searchBus(bl.id, 0);
        } else {
            Gson gson = new Gson();
            String json = gson.toJson(bl);
            BusLineDetailFragment.jump(this, json);
        }
    }

    @Override
    public void onSearchPoi(SearchResult result) {

    }

    @Override
    public void onSearchBus(SearchResult result) {
        // Hides the progress dialog opened before searchBus, whether the search succeeded or not.
        SearchManager.getInstance().hideProgress();
        // Goes on when the result holds a non-empty general list or a non-empty bus line list. A
        // null result, or one with both lists empty, gets the failure hint instead.
        if(result != null && ((result.getList() != null && result.getList().size() != 0) ||
                (result.getBuslineList() != null && result.getBuslineList().size() != 0))) {
            // Only the bus line list opens a page. A result with just the general list filled
            // passes the check above but shows nothing.
            if(result.getBuslineList() != null && result.getBuslineList().size() > 0) {
                Busline bl = result.getBuslineList().get(0);
                Gson gson = new Gson();
                String json = gson.toJson(bl);
                BusLineDetailFragment.jump(this, json);
            }
        } else {
            // MapUtil turns the result, which can be null here, into a message resource id and
            // decides whether a toast is shown.
            int errmsgid = MapUtil.buildFailSearchHint(result);
            MapUtil.showToastWhenFailIfNeed(getActivity(), errmsgid);
        }
    }

    @Override
    public void onSearchNearby(SearchResult result) {

    }

    @Override
    public void onSearchMapPoi(SearchResult result) {

    }

    @Override
    public void onSearchMapDti(SearchResult result) {

    }

    @Override
    public void onSearchSuggestion(SearchResult result) {

    }

    @Override
    public void onSearchResult(SearchResult result) {

    }

    /**
     * Adapter over a list it does not copy. setBuslineList keeps the caller's list, and
     * getBuslineList hands that same list back to onItemClick.
     */
    public static class BusLineAdapter extends BaseAdapter {
        private List<SearchResult.Busline> buslineList;

        @Override
        public int getCount() {
            // A null list counts as empty, but getItem and getView still need a list to have been
            // set.
            return buslineList == null ? 0 : buslineList.size();
        }

        @Override
        public Object getItem(int position) {
            return buslineList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            // Reuses the recycled row when one is given, so only new rows are inflated.
            if(convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.busline_info_item, null);
            }

            Busline busline = buslineList.get(position);
            // A new controller is bound on every call and fills the row from the busline. The
            // row's root view must be a RelativeLayout for the cast below.
            BuslineInfoViewController bc = new BuslineInfoViewController();
            bc.setBusline(busline);
            bc.attachMainView((RelativeLayout)view);

            return view;
        }

        public List<SearchResult.Busline> getBuslineList() {
            return buslineList;
        }

        public void setBuslineList(List<SearchResult.Busline> buslineList) {
            this.buslineList = buslineList;
        }
    }
}
