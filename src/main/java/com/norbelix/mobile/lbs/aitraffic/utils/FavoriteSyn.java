/*
 * Builds and sends signed requests to a remote favorites service for saved places, parking
 * records, query history and home/company entries. One eagerly created instance holds the Q and T
 * values given to setUserId, which also rebuilds the shared header list sent with every request.
 * Each public request method returns without calling its callback until both values are non-empty.
 * Each method fills a name/value list and passes it through getParams, which sorts it and adds an
 * md5 "sn" signature when signing is requested. The result goes to HttpXUtils3 either as a query
 * string appended to a GET endpoint or as the list itself for POST.
 */
package com.norbelix.mobile.lbs.aitraffic.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.norbelix.mobile.lbs.aitraffic.bean.MyFavorite;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.utils.AppDevUtils;
import com.norbelix.mobile.lbs.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FavoriteSyn {
    static final String BASE_URL = "https://api.maps.example/app/favorite";
    static final String TEST_URL = "https://test.maps.example/app/favorite";

    /**
     * Every endpoint ends in "?", so a joined parameter string can be appended directly to form a
     * GET URL.
     */
    static final String ADD_FAVORITE_ITEM = BASE_URL + "/add?";
    static final String DEL_FAVORITE_ITEM = BASE_URL + "/delete?";
    static final String EDIT_FAVORITE_ALIAS = BASE_URL + "/editAlias?";
    static final String EDIT_FAVORITE_NAME = BASE_URL + "/editName?";
    static final String IS_FAVORITE_ITEM = BASE_URL + "/isFavorites?";
    static final String GET_FAVORITE_LIST = BASE_URL + "/getlist?";

    static final String GET_PARKING_LIST = BASE_URL + "/getpark?";
    static final String ADD_PARKING_ITEM = BASE_URL + "/addpark?";
    static final String SYNC_PARKING_ITEM = BASE_URL + "/syncpark?";
    static final String DEL_PARKING_ITEM = BASE_URL + "/delpark?";
    static final String EDIT_PARKING_ITEM = BASE_URL + "/editpark?";

    static final String SYNC_QUERY_HISTORY = BASE_URL + "/sync?";
    static final String SET_QUERY_HISTORY = BASE_URL + "/history?";

    static final String SET_OFTEN_HOMECOMPANY = BASE_URL + "/homeCompany?";

    /**
     * Created at class load, so Instance() never returns null and all callers share the same
     * identity and headers.
     */
    private static FavoriteSyn mInstance = new FavoriteSyn();
    /**
     * Shared by every request; only setUserId rewrites it, and syncParkingItem copies it rather
     * than adding to it.
     */
    private List<NameValuePair> mHeaders = new ArrayList<NameValuePair>();

    private String mQ;
    private String mT;

    private FavoriteSyn() {

    }

    public static FavoriteSyn Instance() {
        return mInstance;
    }

    /**
     * Always stores both values, but rebuilds the headers only when both are non-empty; otherwise
     * the previous headers stay and checkCookie makes every request method return early.
     */
    public void setUserId(String q, String t) {
        mQ = q;
        mT = t;

        if (checkCookie()) {
            mHeaders.clear();
            mHeaders.add(new BasicNameValuePair("Q", mQ));
            mHeaders.add(new BasicNameValuePair("T", mT));
        }
    }

    /**
     * Gate used by every request method: true only when both Q and T are non-null and non-empty.
     */
    private boolean checkCookie() {
        return !TextUtils.isEmpty(mQ) && !TextUtils.isEmpty(mT);
    }

    /**
     * Joins pairs in list order with "&" and no encoding, e.g. [(type,1),(pguid,abc)] gives
     * "type=1&pguid=abc"; an empty list gives "".
     */
    private String joinParams(List<NameValuePair> params) {
        String param = "";
        StringBuffer sb = new StringBuffer();

        int cur = 0;
        for (final NameValuePair nvps : params) {
            param = nvps.getName() + "=" + nvps.getValue();

            cur++;
            if (cur == 1) {
                sb.append(param);
            } else {
                sb.append("&").append(param);
            }
        }

        return sb.toString();
    }

    /**
     * Same joining as joinParams, except each value is first passed through StringUtils.encodeURI.
     */
    private String joinUTF8Params(List<NameValuePair> params) {
        String param = "";
        StringBuffer sb = new StringBuffer();

        int cur = 0;
        for (final NameValuePair nvps : params) {
            param = nvps.getName() + "=" + StringUtils.encodeURI(nvps.getValue());

            cur++;
            if (cur == 1) {
                sb.append(param);
            } else {
                sb.append("&").append(param);
            }
        }

        return sb.toString();
    }

    /**
     * Orders pairs by name using String.compareTo, which compares character codes, so "pguid"
     * sorts before "poi_name" because 'g' precedes 'o'; Collections.sort is stable, so pairs with
     * equal names keep their order.
     */
    private Comparator mSortParam = new Comparator<NameValuePair>() {

        public int compare(NameValuePair lhs, NameValuePair rhs) {
            return (lhs.getName().toString()).compareTo(rhs.getName());
        }

    };

    // Sorts the params and appends an md5 signature ("sn") when signing is requested
    private String getParams(List<NameValuePair> params, boolean encode) {
        // Sorting changes the caller's list in place, so the POST body later sent from that list
        // is in sorted order too.
        if (encode)
            Collections.sort(params, mSortParam);

        String paramsVal = joinParams(params);
        if (encode) {
            // The signature is the md5 of the sorted query string with a fixed "&sk=" suffix; the
            // suffix itself is never sent.
            String md5 = AppDevUtils.md5(paramsVal + "&sk=SIGN_KEY_PLACEHOLDER");
            paramsVal = paramsVal + "&sn=" + md5;

            // "sn" is added after sorting, so it is always last, both in the returned string and
            // in the list used as the POST body.
            params.add(new BasicNameValuePair("sn", md5));
        }

        return paramsVal;
    }

    /**
     * Parses the response with Gson; a null message, as produced for empty input, returns at once.
     * Parse exceptions are caught and printed, so a malformed body never reaches the caller as an
     * exception.
     */
    private void checkResult(String result, List<NameValuePair> params, List<NameValuePair> params2) {
        try {
            Gson gson = new Gson();
            MyFavorite.FavoriteMsg msg = gson.fromJson(result, MyFavorite.FavoriteMsg.class);
            if (msg == null)
                return;

            String cerrs = "";
            // Only errno "0" counts as success; any other value, including a missing one, builds a
            // "name=value" line for each header and parameter.
            if (TextUtils.equals(msg.errno, "0")) {

            } else {
                if (params != null) {
                    for (int i = 0; i < params.size(); i++) {
                        cerrs = cerrs + params.get(i).getName();
                        cerrs = cerrs + "=";
                        cerrs = cerrs + params.get(i).getValue();
                        cerrs = cerrs + "\r\n";
                    }
                }

                if (params2 != null) {
                    for (int i = 0; i < params2.size(); i++) {
                        cerrs = cerrs + params2.get(i).getName();
                        cerrs = cerrs + "=";
                        cerrs = cerrs + params2.get(i).getValue();
                        cerrs = cerrs + "\r\n";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The POI must be non-null, because its fields are read without a check. Location is sent as
     * "x,y".
     */
    public void addFavoriteItem(final SearchResult.PoiInfo poi, final HttpXUtils3.OnCallback callback) {
        if (!checkCookie())
            return;

        String poi_name = poi.name;
        String poi_location = poi.x + "," + poi.y;
        String poi_address = poi.address;
        final String poi_phone = poi.telephone;
        String pguid = poi.pguid();
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        // After signing, the body order becomes far_src, pguid, poi_address, poi_location,
        // poi_name, poi_phone, type, sn; absent optional keys are simply skipped.
        params.add(new BasicNameValuePair("far_src", "3"));
        params.add(new BasicNameValuePair("type", "1"));
        params.add(new BasicNameValuePair("poi_name", poi_name));
        params.add(new BasicNameValuePair("poi_location", poi_location));
        params.add(new BasicNameValuePair("poi_address", poi_address));

        if (!TextUtils.isEmpty(pguid)) {
            params.add(new BasicNameValuePair("pguid", pguid));
        }

        if (!TextUtils.isEmpty(poi_phone)) {
            params.add(new BasicNameValuePair("poi_phone", poi_phone));
        }

        final String email = "";
        // The alias pair is added only when email is non-empty.
        if (!TextUtils.isEmpty(email)) {
            params.add(new BasicNameValuePair("alias", email));
        }

        String poi_info = getParams(params, true);

        // The params list sent here has already been sorted and given "sn" by getParams above.
        HttpXUtils3.post(ADD_FAVORITE_ITEM, mHeaders, params, new HttpXUtils3.OnCallback() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    // The response is checked only when a callback exists, and the check runs
                    // before the caller sees the result.
                    checkResult(result, mHeaders, params);

                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(String error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Builds a signed GET such as "far_id=ID&sn=<md5>"; far_id is not encoded, so the caller must
     * pass a URL-safe value.
     */
    public void delFavoriteItem(final String info, final HttpXUtils3.OnCallback callback) {
        if (!checkCookie())
            return;

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("far_id", info));
        String poi_info = getParams(params, true);

        HttpXUtils3.get(DEL_FAVORITE_ITEM + poi_info, mHeaders, new HttpXUtils3.OnCallback() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    checkResult(result, mHeaders, params);

                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(String error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Signed POST whose body holds far_id, alias and sn; the callback goes straight to HttpXUtils3
     * without a response check.
     */
    public void editFavoriteAlias(final String info, final String alias, final HttpXUtils3.OnCallback callback) {
        if (!checkCookie())
            return;

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("far_id", info));
        params.add(new BasicNameValuePair("alias", alias));
        String poi_info = getParams(params, true);

        HttpXUtils3.post(EDIT_FAVORITE_ALIAS, mHeaders, params, callback);
    }

    /**
     * Like editFavoriteAlias, but the new text is sent under "poi_name".
     */
    public void editFavoriteName(final String info, final String alias, final HttpXUtils3.OnCallback callback) {
        if (!checkCookie())
            return;

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("far_id", info));
        params.add(new BasicNameValuePair("poi_name", alias));
        String poi_info = getParams(params, true);

        HttpXUtils3.post(EDIT_FAVORITE_NAME, mHeaders, params, callback);
    }

    /**
     * Unsigned, so insertion order is kept: "type=1&pguid=<info>".
     */
    public void hasFavoriteItem(final String info, final HttpXUtils3.OnCallback callback) {
        if (!checkCookie())
            return;

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("type", "1"));
        params.add(new BasicNameValuePair("pguid", info));
        String poi_info = getParams(params, false);

        HttpXUtils3.get(IS_FAVORITE_ITEM + poi_info, mHeaders, callback);
    }

    /**
     * Unsigned GET with a fixed page size of 20, e.g. page_no "2" gives
     * "type=1&need_page=1&page_no=2&page_rows=20".
     */
    public void getFavoriteList(final String page_no, final HttpXUtils3.OnCallback callback) {
        if (!checkCookie())
            return;

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("type", "1"));
        params.add(new BasicNameValuePair("need_page", "1"));
        params.add(new BasicNameValuePair("page_no", page_no));
        params.add(new BasicNameValuePair("page_rows", "20"));
        String poi_info = getParams(params, false);

        HttpXUtils3.get(GET_FAVORITE_LIST + poi_info, mHeaders, callback);
    }

    /**
     * Unsigned paged GET: "page=N&pagesize=20".
     */
    public void getParkingList(final String page_no, final HttpXUtils3.OnCallback callback) {
        if (!checkCookie())
            return;

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("page", page_no));
        params.add(new BasicNameValuePair("pagesize", "20"));
        String poi_info = getParams(params, false);

        HttpXUtils3.get(GET_PARKING_LIST + poi_info, mHeaders, callback);
    }

    /**
     * Signed POST whose body is sent gzip-compressed through postGzip.
     */
    public void syncParkingItem(final String info, final HttpXUtils3.OnCallback callback) {
        if (!checkCookie())
            return;

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("parkList", info));
        String poi_info = getParams(params, true);

        // A copy is used so that the Content-Encoding header does not reach the shared list sent
        // with other requests.
        List<NameValuePair> gzip_mHeaders = new ArrayList<NameValuePair>();
        gzip_mHeaders.addAll(mHeaders);

        gzip_mHeaders.add(new BasicNameValuePair("Content-Encoding", "gzip"));
        HttpXUtils3.postGzip(SYNC_PARKING_ITEM, gzip_mHeaders, params, callback);
    }

    /**
     * Signed POST carrying one "info" value; its format is set by the caller.
     */
    public void addParkingItem(final String info, final HttpXUtils3.OnCallback callback) {
        if (!checkCookie())
            return;

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("info", info));
        String poi_info = getParams(params, true);

        HttpXUtils3.post(ADD_PARKING_ITEM, mHeaders, params, callback);
    }

    /**
     * Signed GET, same shape as delFavoriteItem but against the parking endpoint.
     */
    public void delParkingItem(final String far_id, final HttpXUtils3.OnCallback callback) {
        if (!checkCookie())
            return;

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("far_id", far_id));
        String poi_info = getParams(params, true);

        HttpXUtils3.get(DEL_PARKING_ITEM + poi_info, mHeaders, callback);
    }

    /**
     * Signed POST whose body holds "info" and "sn".
     */
    public void editParkingItem(final String info, final HttpXUtils3.OnCallback callback) {
        if (!checkCookie())
            return;

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("info", info));

        String poi_info = getParams(params, true);

        HttpXUtils3.post(EDIT_PARKING_ITEM, mHeaders, params, callback);
    }

    /**
     * Signed POST carrying the caller's history data under "info".
     */
    public void syncQueryHistory(final String info, final HttpXUtils3.OnCallback callback) {
        if (!checkCookie())
            return;

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("info", info));
        String poi_info = getParams(params, true);

        HttpXUtils3.post(SYNC_QUERY_HISTORY, mHeaders, params, callback);
    }

    /**
     * The "handle" value decides the body: "list" asks for a page of 20 entries, and any other
     * value sends "info" instead.
     */
    public void setQueryHistory(final String handle, final String key, final String info, final String page_no, final String routeType,
                                final HttpXUtils3.OnCallback callback) {
        if (!checkCookie())
            return;

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("handle", handle));
        params.add(new BasicNameValuePair("key", key));

        if (TextUtils.equals(handle, "list")) {
            // Only route history listings carry the route type, e.g. handle "list" with key
            // "route" sends handle, key, type, page and pagesize before sorting.
            if (TextUtils.equals(key, "route")) {
                params.add(new BasicNameValuePair("type", routeType));
            }
            params.add(new BasicNameValuePair("page", page_no));
            params.add(new BasicNameValuePair("pagesize", "20"));
        } else {
            params.add(new BasicNameValuePair("info", info));
        }

        String poi_info = getParams(params, true);
        HttpXUtils3.post(SET_QUERY_HISTORY, mHeaders, params, callback);
    }

    /**
     * Signed POST carrying handle and key.
     */
    public void setOftenHomeCompany(final String handle, final String key, final String info, final HttpXUtils3.OnCallback callback) {
        if (!checkCookie())
            return;

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("handle", handle));
        params.add(new BasicNameValuePair("key", key));

        // An empty or null info is left out, so the signature then covers only handle and key.
        if (!TextUtils.isEmpty(info))
            params.add(new BasicNameValuePair("info", info));

        String poi_info = getParams(params, true);
        HttpXUtils3.post(SET_OFTEN_HOMECOMPANY, mHeaders, params, callback);
    }
}
