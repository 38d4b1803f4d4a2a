/*
 * Shows a grouped list of countries with a sidebar index and returns the one the user picks to the
 * calling page. Cached JSON is parsed first when the main thread goes idle, then a fresh list is
 * fetched from CommonAccount.getSortStateList and written back to the cache if it parses. onCreate
 * creates the two lists, onResume hands those same instances to the view, and parseCountryList
 * refills them in place before asking the view to refresh.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.model.Country;
import com.qihoo360.accounts.ui.base.model.GroupCountry;
import com.qihoo360.accounts.ui.base.tools.CloseDialogUtil;
import com.qihoo360.accounts.ui.base.tools.CountrySelectUtil;
import com.qihoo360.accounts.ui.base.tools.ErrorMessageManager;
import com.qihoo360.accounts.ui.base.tools.LoadingDialogManager;
import com.qihoo360.accounts.ui.base.tools.ToastManager;
import com.qihoo360.accounts.ui.base.v.ICountrySelectView;
import com.qihoo360.accounts.ui.base.widget.AccountCustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountrySelectPresenter extends AbsBasePresenter<ICountrySelectView> implements IQucRpcListener {

    /**
     * Same value as the request code that CompleteUserInfoPresenter checks in its
     * onActivityResult.
     */
    public static final int REQUEST_CODE_COUNTRY_SELECT = 17;

    /**
     * The view keeps references to these lists, so they are cleared and refilled rather than
     * replaced.
     */
    private List<String> sidebarSections;
    private List<Country> countries;

    private AccountCustomDialog loadingDialog;

    @Override
    public void onCreate(Bundle params) {
        super.onCreate(params);

        sidebarSections = new ArrayList<String>();
        countries = new ArrayList<Country>();

        // Loading is deferred until the main message queue is idle, after onResume has given the
        // lists to the view. Returning false removes the handler, so it runs once.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                loadCachedCountries();
                updateStateListDatas();
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mView.setSidebarSections(sidebarSections);
        mView.setAdapterCountries(countries);
        mView.setOnCountrySelectListener(new ICountrySelectView.OnCountrySelectListener() {
            
            @Override
            public void onCountrySelected(Country country) {
                returnSelectedCountry(country);
            }
        });
    }

    private void loadCachedCountries() {
        try {
            // A cache that fails JSON parsing is ignored. The list stays empty, and
            // updateStateListDatas then shows the loading dialog.
            String localString = CountrySelectUtil.getSharedprefrencesCounties(mActivity);
            parseCountryList(localString);
        } catch (JSONException e) {
        }
    }

    public void updateStateListDatas() {
        // The loading dialog appears only when nothing is shown yet. With a cached list the
        // refresh runs without it.
        if (countries == null || countries.size() <= 0) {
            loadingDialog = LoadingDialogManager.getInstance().showDoingDialog(mActivity,
                    8, null);
            loadingDialog.show();
        }
        QucRpc qucRpc = new QucRpc(mActivity, ClientAuthKey.getInstance(), this);
        Map<String, String> options = new HashMap<String, String>();
        // The language string comes from resources, so the server can return names in the app's
        // language.
        options.put("language", ResourceReadUtils.getString(mActivity, R.string.language));

        qucRpc.request("CommonAccount.getSortStateList", options, null, null,
                CoreConstant.ResponseDataType.RESPONSE_STRING, "data");
    }

    /**
     * Each group becomes a header Country built from its key, followed by its member countries.
     * The sidebar gets every group key except the first; for groups keyed X, Y, Z the sidebar
     * shows Y and Z while the list still has an X header.
     */
    private void parseCountryList(String text) throws JSONException {
        JSONArray jsonArray = new JSONArray(text);
        List<GroupCountry> groupCountries = new ArrayList<GroupCountry>();
        List<String> sections = new ArrayList<String>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            GroupCountry groupCountry = new GroupCountry();
            groupCountry.parse(jsonObject);
            sections.add(groupCountry.getKey());
            groupCountries.add(groupCountry);
        }
        sections.remove(0);
        sidebarSections.clear();
        sidebarSections.addAll(sections);
        countries.clear();
        for (GroupCountry groupCountry : groupCountries) {
            countries.add(new Country(groupCountry.getKey()));
            countries.addAll(groupCountry.getCountries());
        }
        mView.notifyCountryList();
        mView.notifySidebarSections();
    }

    private void returnSelectedCountry(Country country) {
        // Group header rows are not selectable and return nothing.
        if (country == null || country.isGroup()) {
            return;
        }
        if (mActivity == null || mView == null) {
            return;
        }
        Intent reData = new Intent();
        reData.putExtra("data", country);
        mActivity.backView(Activity.RESULT_OK, reData);
    }

    @Override
    public void onRpcSuccess(RpcResponseInfo baseResponseInfo) {
        // The cache is written only after the response parses, so bad data never replaces a
        // working cache. A parse failure shows a bad-data toast.
        CloseDialogUtil.closeDialogsOnCallback(mActivity, loadingDialog);
        String text = baseResponseInfo.getString();
        try {
            parseCountryList(text);
            CountrySelectUtil.setSharedprefrencesCounties(mActivity, text);
        } catch (Exception e) {
            ToastManager.getInstance().showToast(mActivity,
                    ResourceReadUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_bad_data));
        }
    }

    @Override
    public void onRpcError(final int errno, final int systemErrno, final String errmsg,
            RpcResponseInfo baseResponseInfo) {
        CloseDialogUtil.closeDialogsOnCallback(mActivity, loadingDialog);
        ToastManager.getInstance().showToast(mActivity, ErrorMessageManager.getErrorMessage(mActivity,
                errno, systemErrno, errmsg));
    }

    @Override
    public void onDestroy() {
        // Closes the loading dialog if the page is destroyed before the RPC answers.
        CloseDialogUtil.closeDialogsOnCallback(mActivity, loadingDialog);
        super.onDestroy();
    }

}
