/*
 * Lists countries in a ListView with a sidebar of section labels. The presenter pushes the country
 * list and the section labels through the setters and then calls the notify methods to refresh
 * both. Tapping a row hands that row's adapter item to the registered listener. Unlike the other
 * screens, initViews runs on every onCreateView, including when the root view is reused.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.accounts.ui.CountrySelectAdapter;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.p.CountrySelectPresenter;
import com.qihoo360.accounts.ui.base.v.ICountrySelectView;
import com.qihoo360.accounts.ui.widget.Sidebar;
import com.qihoo360.accounts.ui.widget.TitleBar;

import java.util.List;

@ViewPresenter(CountrySelectPresenter.class)
public class CountrySelectFragment extends ViewFragment implements ICountrySelectView {
    private View             mRootView;

    /** Adapter */
    private CountrySelectAdapter mAdapter;

    private ListView         mSelectCountryListView;

    private Sidebar mSidebar;
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.view_fragment_country_select, container, false);
        } else {
            ViewParent vp = mRootView.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(mRootView);
            }
        }

        // Runs even when the kept root is reused, so each call creates a new adapter and resets
        // the sections to null. The presenter must then set the countries and sections again.
        initViews(savedInstanceState);
        return mRootView;
    }

    private void initViews(Bundle savedInstanceState) {
        TitleBar titleBar = new TitleBar(this, mRootView, savedInstanceState);
        titleBar.updateTitle(R.string.qihoo_accounts_select_countrys_top_title);

        mSelectCountryListView = (ListView) mRootView
                .findViewById(R.id.qihoo_accounts_select_country_list);
        mSidebar = (Sidebar) this.mRootView.findViewById(R.id.side_bar);
        mSidebar.setListView(mSelectCountryListView);
        mSidebar.setHeader((TextView) mRootView.findViewById(R.id.touch_char));

        // Both the sidebar and the adapter start from null data until the presenter supplies it
        // through setSidebarSections and setAdapterCountries.
        mSidebar.setSections(null);
        mAdapter = new CountrySelectAdapter(mActivity,null);
        mSelectCountryListView.setAdapter(mAdapter);
    }

    @Override
    public void setSidebarSections(List<String> sections) {
        // These null checks let the presenter call the setters and notify methods before initViews
        // has created the sidebar and the adapter, in which case the calls do nothing.
        if(mSidebar != null) {
            mSidebar.setSections(sections);
        }
    }

    @Override
    public void setAdapterCountries(List<Country> countries) {
        if(mAdapter != null) {
            mAdapter.setCountries(countries);
        }
    }

    @Override
    public void notifySidebarSections() {
        if(mSidebar != null) {
            mSidebar.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyCountryList() {
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setOnCountrySelectListener(final OnCountrySelectListener l) {
        mSelectCountryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if(l != null) {
                    // mAdapter is read at click time, so the item comes from whichever adapter is
                    // currently set. For example, tapping row 3 passes the adapter's item at
                    // position 3. A null listener ignores clicks.
                    l.onCountrySelected(mAdapter.getItem(position));
                }
            }
        });
    }
}
