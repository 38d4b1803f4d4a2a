/*
 * Binds search-response JSON onto plain Java objects by reflection, so a field is filled just by
 * declaring it with the matching JSON key name. SearchResult.parse records the error code and raw
 * JSON, then calls setAll on itself. setAll walks every declared field of the object and its
 * superclasses and converts each matching JSON value by field type. For lists and nested objects
 * it picks the class from the static typeMapping, keyed by the JSON key. Each nested JsonModel
 * parses itself through setAll with the same type argument, so one call fills the whole tree.
 * toStr turns any of these objects back into a field=value string.
 */
package com.norbelix.mobile.lbs.search;

import android.util.Log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SearchResult {
    private final static String tag = "SearchResult";
    /**
     * Kept only as a reference to the tokener passed to parse; nothing in this class reads it
     * back.
     */
    private JSONTokener token;

    public JSONObject json;

    public Content content;

    public Cond cond;

    /**
     * Maps a JSON key, not a Java type, to the class to create for that key's nested objects. It
     * is built lazily on the first setAll call and then shared by every parse in the process.
     */
    private static Map<String, Class> typeMapping = null;

    /**
     * Reads json[key] as an object and returns a freshly created, parsed instance of
     * typeMapping[key]. It returns null when the value is not an object or the key has no mapping,
     * so setAll leaves the field's current value. Reflection and JSON errors are thrown to setAll,
     * which catches them per field.
     */
    private static JsonModel parseObj(JSONObject json, String key, int type) throws IllegalAccessException, IllegalArgumentException, InstantiationException,
            JSONException {

        JSONObject obj = json.optJSONObject(key);
        if (obj != null) {
            Class clazz = typeMapping.get(key);
            if (clazz != null) {
                // newInstance needs a no-arg constructor. Busline, BusStation, RouteInfo and
                // CitySuggestion declare one next to their full constructors because of this.
                JsonModel jsonObject = (JsonModel) clazz.newInstance();
                jsonObject.parse(obj, type);
                return jsonObject;
            } else {
                if (SearchSigner.debug) {
                    Log.i(tag, "W: unknow obj: " + key + ", of ");
                }
            }
        } else {
            if (SearchSigner.debug) {
                Log.i(tag, "W: skip unknow: " + key + ", of ");
            }
        }
        return null;
    }

    /**
     * Builds a list for a List field. For a JSON array, each element becomes an instance of
     * typeMapping[key], or its optString when the key has no mapping. For example, Detail.category
     * has no mapping and ends up as a list of strings. A single JSON object is wrapped as a
     * one-element list, and an empty object gives an empty list. Any other value returns null.
     */
    private static ArrayList parseList(JSONObject tt, String key, int type) throws IllegalAccessException, IllegalArgumentException, InstantiationException,
            JSONException {
        JSONArray array = tt.optJSONArray(key);
        if (array != null) {
            ArrayList lst = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                // The class is looked up once per element but depends only on key, so every
                // element of one array gets the same class.
                Class clazz = typeMapping.get(key);
                if (clazz != null) {
                    Object jsonObject = clazz.newInstance();
                    if (jsonObject instanceof JsonModel) {
                        ((JsonModel) jsonObject).parse(array.optJSONObject(i), type);
                    } else {
                        Log.e(tag, "W: unknow type: " + clazz);
                    }
                    // A mapped class that is not a JsonModel is still added to the list, but
                    // unparsed.
                    lst.add(jsonObject);
                } else {
                    lst.add(array.optString(i));
                }
            }
            return lst;
        } else {
            // Tolerates responses that send a lone object where a list is expected, e.g.
            // {"poi":{...}} instead of {"poi":[{...}]}.
            JSONObject obj = tt.optJSONObject(key);
            if (obj != null) {
                ArrayList lst = new ArrayList();
                if (obj.length() > 0) {
                    JsonModel v = parseObj(tt, key, type);
                    if (v != null) {
                        lst.add(v);
                    }
                }
                return lst;
            } else {
                // Empty-string values return null quietly. Other mismatches are logged only when
                // SearchSigner.debug is set, and both cases leave the field unchanged.
                if (SearchSigner.debug) {
                    if ("".equals(tt.optString(key))) {
                        return null;
                    }
                    Log.i(tag, "W: miss match: " + key + ", of ");
                }
                return null;
            }
        }
    }

    /**
     * Fills thiz from tt field by field. Ignored fields are skipped. A field reads its FieldAnnot
     * alias key when tt has it, else its own name. Missing or JSON-null keys keep the field's
     * initializer value. Strings and primitives use the opt getters, List and ArrayList fields go
     * through parseList, and any other type goes through parseObj. Each field sits in its own try,
     * so one bad value only loses that field.
     */
    private static void setAll(Object thiz, JSONObject tt, int type) {
        if (typeMapping == null) {
            typeMapping = new HashMap<String, Class>();
            typeMapping.put("poi", PoiInfo.class);
            typeMapping.put("list", PoiInfo.class);
            typeMapping.put("startpoi", PoiInfo.class);
            typeMapping.put("endpoi", PoiInfo.class);
            typeMapping.put("citysuggestion", CitySuggestion.class);
            typeMapping.put("busline", Busline.class);
            typeMapping.put("stations", BusStation.class);
            typeMapping.put("typeChildren", TypeChild.class);
            typeMapping.put("children", SubPoi.class);
            typeMapping.put("child", SubPoi.class);

            typeMapping.put("detail", Detail.class);
            typeMapping.put("subwaylineNames", SubBusline.class);
            typeMapping.put("times", SubLineTime.class);
            typeMapping.put("cond", Cond.class);
            typeMapping.put("ext", ExtInfo.class);
            typeMapping.put("reviews", UserReview.class);
            typeMapping.put("review_tags", UserReviewTags.class);

            typeMapping.put("esf", ESFInfo.class);

            typeMapping.put("address_aggregation", AddressAggregation.class);
            typeMapping.put("content", Content.class);
            typeMapping.put("query_parse", QueryParse.class);
        }

        // The mapping is built before this check, so even a call with null input leaves
        // typeMapping ready.
        if (thiz == null || tt == null) {
            return;
        }
        List<Field> fields = new ArrayList<Field>();
        getAllFeilds(thiz.getClass(), fields);

        for (Field field : fields) {
            try {
                String name = field.getName();

                if (field.isAnnotationPresent(FieldAnnot.class)) {
                    FieldAnnot annot = field.getAnnotation(FieldAnnot.class);
                    if (annot.ignore()) {
                        continue;
                    }

                    // The alias wins only when tt actually has it. For example, SubPoi.pid reads
                    // "pguid" when that key exists and falls back to "pid" otherwise.
                    if (annot.alias() != null && annot.alias().length() > 0 && tt.has(annot.alias())) {
                        name = annot.alias();
                    }
                }

                // Because of this check, a present but null key never overwrites a default such as
                // PoiInfo.suspend = -1.
                if (!tt.has(name) || tt.isNull(name)) {
                    continue;
                }

                if (field.getType() == String.class) {
                    field.set(thiz, tt.optString(name));
                } else if (field.getType() == int.class) {
                    field.set(thiz, tt.optInt(name));
                } else if (field.getType() == float.class) {
                    // JSON has no float getter, so the double is narrowed; a value like 0.1 loses
                    // precision here.
                    field.set(thiz, (float) tt.optDouble(name));
                } else if (field.getType() == double.class) {
                    field.set(thiz, tt.optDouble(name));
                } else if (field.getType() == long.class) {
                    field.set(thiz, tt.optLong(name));
                } else if (field.getType() == boolean.class) {
                    field.set(thiz, tt.optBoolean(name));
                } else if (field.getType() == List.class || field.getType() == ArrayList.class) {
                    ArrayList v = parseList(tt, name, type);
                    if (v != null) {
                        field.set(thiz, v);
                    }
                } else {
                    JsonModel v = parseObj(tt, name, type);
                    if (v != null) {
                        field.set(thiz, v);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Collects declared fields of clazz and then of each superclass up to Object, subclass first.
     * For PoiInfo this yields PoiInfo's fields, then SubPoi's, then JsonModel's.
     */
    private static void getAllFeilds(Class clazz, List<Field> feild) {
        while (clazz != Object.class) {
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                feild.add(field);
            }
            clazz = clazz.getSuperclass(); // 得到父类,然后赋给自己
        }
    }

    /**
     * Appends name=value, for each instance field of exactly one class level. The raw json field
     * is skipped to keep the output short, and statics such as typeMapping are skipped.
     * setAccessible lets private fields of SearchResult be printed.
     */
    private static void objToStr(Object thiz, Class clazz, StringBuilder sb) {
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            if ("json".equals(field.getName())) {
                continue;
            }
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            sb.append(field.getName()).append("=");
            try {
                // String concatenation prints a null field as "null" rather than throwing.
                sb.append("" + field.get(thiz)).append(",");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Produces text like "Busline:id=7,name=x," by calling objToStr for each class from the
     * runtime class up to Object. Subclass fields come first, and the text keeps a trailing comma.
     */
    private static String toStr(Object thiz) {
        if (thiz == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(thiz.getClass().getSimpleName()).append(":");

        Class clazz = thiz.getClass();
        while (clazz != Object.class) {
            objToStr(thiz, clazz, sb);
            clazz = clazz.getSuperclass(); // 得到父类,然后赋给自己
        }
        return sb.toString();
    }

    /**
     * These four are set only from parse arguments or make, never from JSON keys of the same name.
     */
    @FieldAnnot(ignore = true)
    private int error = 0;
    @FieldAnnot(ignore = true)
    private int responseCode = 0;
    @FieldAnnot(ignore = true)
    String keyword = "";
    @FieldAnnot(ignore = true)
    String pid = "";
    @FieldAnnot(ignore = true)
    public int searchType = 0;

    private int totalcount = 0;

    public int pagesize = 0;
    public int page = 0;

    /**
     * Builds a result from already-known values without any JSON, so json, content and cond stay
     * null. A non-null routeInfo here is returned as-is by getRouteInfo.
     */
    public static SearchResult make(int error, List<PoiInfo> list, String keyword, List<Busline> buslineList, String pid, int responseCode, int type,
            List<CitySuggestion> citySuggestion, int totalcount, RouteInfo routeInfo) {
        SearchResult r = new SearchResult();
        r.error = error;
        r.poi = list;
        r.keyword = keyword;
        r.busline = buslineList;
        r.pid = pid;
        r.responseCode = responseCode;
        r.searchType = type;
        r.citysuggestion = citySuggestion;
        r.totalcount = totalcount;
        r.routeInfo = routeInfo;
        return r;
    }

    private int startcount = 0;

    private String startkey = "";

    private String starttype = "";

    private int endcount = 0;

    private String endkey = "";

    private String endtype = "";

    public String type = "";

    @FieldAnnot(alias = "list")
    private List<PoiInfo> poi;
    @FieldAnnot(ignore = true)
    private RouteInfo routeInfo;
    private List<Busline> busline;
    private List<CitySuggestion> citysuggestion;
    private List<PoiInfo> startpoi;
    private List<PoiInfo> endpoi;

    public String firstCity = "";

    public String is_rich = "";
    private List<Business> business;
    private AddressAggregation address_aggregation;
    
    public int fold = 0;

    /**
     * error is stored first, so a null tt still leaves the caller's error visible through
     * getStatus. A response code above 10000 replaces it and stops before any field is filled. For
     * example, code 10001 gives getStatus() == 10001 and empty lists, while code 10000 parses
     * normally. type is forwarded to every nested parse.
     */
    public void parse(final JSONTokener token, int error, JSONObject tt, int type) throws JSONException {
        this.error = error;
        this.json = tt;
        this.token = token;
        if (tt == null) {
            return;
        }
        int code = tt.optInt("code");
        if (code > 10000) {
            this.error = code;
            return;
        }
        // setAll may already put an empty list in business, because "business" has no typeMapping
        // entry. The loop below runs afterwards so it replaces that list.
        setAll(this, tt, type);
        // Turns {"business":{"A":["x","y"]}} into one Business named "A" with list [x, y]. A key
        // whose value is not an array still produces a Business with an empty list, since the
        // exception is swallowed after add.
        if (tt.has("business")) {
            business = new ArrayList<SearchResult.Business>();
            final JSONObject t1 = tt.optJSONObject("business");
            if (t1 != null) {
                final JSONArray names = t1.names();
                if (names != null) {
                    for (int i = 0; i < names.length(); i++) {
                        final String key = names.optString(i);
                        Business bb = new Business();
                        bb.name = key;
                        bb.list = new ArrayList<String>();
                        business.add(bb);
                        try {
                            final JSONArray bs = t1.getJSONArray(key);
                            for (int j = 0; j < bs.length(); j++) {
                                final String b = bs.optString(j);
                                bb.list.add(b);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        
        if (tt.has("content")) {
            // Runs only when is_rich is null or empty. A missing content or query_parse object throws
            // inside the try and leaves is_rich unchanged.
            if (is_rich == null || is_rich.length() == 0) {
                try {
                    if ("\u666f\u70b9".equals(tt.optJSONObject("content").optJSONObject("query_parse").optString("sortDefaultType"))) {
                        is_rich = "spot";
                    }
                } catch (Exception e) {
                    // no content
                }
            }
            return;
        }    
    }

    /**
     * Returns the RouteInfo that make() stored. Otherwise it returns null when both startpoi and
     * endpoi are null, and else builds the route once from the parsed fields and caches it, so
     * later field changes are not reflected.
     */
    public RouteInfo getRouteInfo() {
        if (routeInfo == null && startpoi == null && endpoi == null) {
            return null;
        }
        if (routeInfo == null) {
            routeInfo = new RouteInfo();
            routeInfo.startcount = startcount;
            routeInfo.startkey = startkey;
            routeInfo.starttype = starttype;
            routeInfo.startpoi = startpoi;
            routeInfo.endcount = endcount;
            routeInfo.endkey = endkey;
            routeInfo.endtype = endtype;
            routeInfo.endpoi = endpoi;
            routeInfo.type = type;
        }
        return routeInfo;
    }

    public List<CitySuggestion> getCitySuggestion() {
        return citysuggestion;
    }

    public AddressAggregation getAddrAggregation() {
        return address_aggregation;
    }
    
    public void setAddrAggregation(AddressAggregation aggregation) {
        this.address_aggregation = aggregation;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public List<Busline> getBuslineList() {
        return busline;
    }

    public void setBuslineList(List<Busline> buslineList) {
        this.busline = buslineList;
    }

    /**
     * Base for every nested model. parse fills the fields through setAll and only then stores the
     * raw object. Subclass overrides that call super.parse first can therefore rely on both.
     */
    static class JsonModel {
        public JSONObject json;

        public void parse(JSONObject tt, int type) {
            setAll(this, tt, type);
            json = tt;
        }

        /**
         * Reads any key not bound to a field from the raw object. It returns null before parse,
         * and optString gives "" for a missing key.
         */
        public String get(String key) {
            if (json == null) {
                return null;
            }
            return json.optString(key);
        }

        @Override
        public String toString() {
            return toStr(JsonModel.this);
        }

    }
    
    @Override
    public String toString() {
         return toStr(this);
    }

    public int getStatus() {
        return error;
    }

    public int getTotalPoiCount() {
        return totalcount;
    }

    public List<PoiInfo> getList() {
        return poi;
    }

    public void setList(List<PoiInfo> list) {
        this.poi = list;
    }

    public List<PoiInfo> getPoi() {
        return poi;
    }

    public List<Business> getBusiness() {
        return business;
    }

    public void setBusiness(List<Business> business) {
        this.business = business;
    }

    /**
     * Filled from the top-level "content" key. Its query_parse is the object parse inspects when
     * deciding is_rich.
     */
    public static class Content extends JsonModel {
        public int fold = 0;

        public int zoom = 0;

        public String bounds = "";

        public String region_id = "";

        public QueryParse query_parse;
    }

    public static class QueryParse extends JsonModel {
        public boolean single = false;

        public String engine_type_path = "";

        public String movie_id = "";

        public String mode = "";

        public int engine_type = 0;

        public int query_type = 0;

        public String brand = "";

        public String sortDefaultType = "";

        public String keyword = "";

        public int isNewCat = 0;

        public int near = 0;
        
        public String type = "";
    }

    /**
     * Filled from the top-level "cond" key through typeMapping.
     */
    public static class Cond extends JsonModel {
        public int widely = 0;

        /**
         * "class" is a Java keyword and cannot be a field name, so the alias carries it.
         */
        @FieldAnnot(alias = "class")
        public String clazz = "";

        public String rich_type = "";
    }

    /**
     * Not a JsonModel and absent from typeMapping. It is built only by the manual loop in
     * SearchResult.parse.
     */
    public static class Business {
        public String name = "";

        public List<String> list;

        @Override
        public String toString() {
            return toStr(this);
        }

    }

    public static class Busline extends JsonModel {

        public String id = "";

        public String name = "";

        public String starttime = "";

        public String endtime = "";

        public String startname = "";

        public String endname = "";

        public String totalprice = "";

        public String loop = "";

        public String cityname = "";

        @Deprecated
        public String bounds = "";

        /**
         * shape is filled by parse from the xs/ys arrays, not by setAll.
         */
        @FieldAnnot(ignore = true)
        public double[] shape;

        /**
         * The JSON key "stations" maps to BusStation, so each array element becomes a parsed
         * BusStation.
         */
        @FieldAnnot(alias = "stations")
        public List<BusStation> buslineStation;

        public List<BusStation> stations() {
            return buslineStation;
        }

        public Busline() {
        }

        public Busline(String id, String name, String starttime, String endtime, String startname, String endname, String totalprice, String loop, String cityName,
                List<BusStation> stationList, String bounds, double[] shape) {
            super();
            this.id = id;
            this.name = name;
            this.starttime = starttime;
            this.endtime = endtime;
            this.startname = startname;
            this.endname = endname;
            this.totalprice = totalprice;
            this.loop = loop;
            this.cityname = cityName;
            this.buslineStation = stationList;
            this.bounds = bounds;
            this.shape = shape;
        }

        /**
         * Interleaves the parallel xs and ys arrays into [x0, y0, x1, y1, ...]. For example, xs
         * [1,2] and ys [3,4] give shape [1,3,2,4]. The length follows xs, and a shorter ys makes
         * optDouble yield NaN for the missing y values.
         */
        @Override
        public void parse(JSONObject tt, int type) {
            super.parse(tt, type);
            try {
                JSONArray xs = tt.optJSONArray("xs");
                JSONArray ys = tt.optJSONArray("ys");

                if (xs != null && ys != null) {
                    shape = new double[xs.length() << 1];

                    for (int i = 0; i < xs.length(); i++) {
                        double x = xs.optDouble(i);
                        double y = ys.optDouble(i);

                        shape[i << 1] = x;
                        shape[(i << 1) + 1] = y;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }
    
    /**
     * Created for each "subwaylineNames" element. Its "times" array becomes SubLineTime objects.
     */
    public static class SubBusline extends JsonModel {
        public String lineName = "";
        public List<SubLineTime> times;
    }
    
    public static class SubLineTime extends JsonModel {
        public String to = "";
        public String start = "";
        public String end = "";
    }

    /**
     * Created for each element of a Busline's "stations" array.
     */
    public static class BusStation extends JsonModel {
        public String station_no = "";
        public String name = "";
        public double x = 0;
        public double y = 0;

        public int code = 0;

        public String pguid = "";

        //地铁线路，线路名通过 subwaylineNames的lineName拿 类似1号线
        public List<SubBusline> subwaylineNames;

        public BusStation() {
        }

        public BusStation(String station_no, String name, double x, double y, int code) {
            super();
            this.station_no = station_no;
            this.name = name;
            this.x = x;
            this.y = y;
            this.code = code;
        }
    }

    /**
     * Inherits the basic POI fields and parse logic from SubPoi. Its own parse adds the bounds
     * shape and the typed child lists. Fields marked ignore are derived in parse or set by
     * makePoi, never read straight from JSON.
     */
    public static class PoiInfo extends SubPoi implements Cloneable {
        /**
         * Reads the "child" key when present, else "children". Both keys map to SubPoi.
         */
        @FieldAnnot(alias = "child")
        public List<SubPoi> children;

        public Detail detail;

        @FieldAnnot(ignore = true)
        public double[] shape;

        public List<TypeChild> typeChildren;

        @FieldAnnot(ignore = true)
        @Deprecated
        public List<SubPoi> exiting;

        @FieldAnnot(ignore = true)
        @Deprecated
        public List<SubPoi> parking;

        @Deprecated
        @FieldAnnot(ignore = true)
        public List<SubPoi> subwayEntrance;

        @Deprecated
        @FieldAnnot(ignore = true)
        public String partingtype;

        @FieldAnnot(ignore = true)
        @Deprecated
        public String detail_id;

        @FieldAnnot(ignore = true)
        public double naviPointX = 0;
        @FieldAnnot(ignore = true)
        public double naviPointY = 0;
        public String district = "";

        public double distance = 0;

        public String province = "";
        public String city = "";
        public String area = "";
        public String b_area_name = "";
        public String merger_icon = "";
        public String merger_icon_hover = "";
        public int suspend = -1;

        public String cityid = "";

        public String avg_rating = "";

        public String avg_price = "";

        public String cat_new_path = "";

        public String category = "";

        public ExtInfo ext;

        /**
         * Returns the children of the first TypeChild whose name equals type, or null when none
         * matches or typeChildren is absent.
         */
        public List<SubPoi> getTypeChildren(String type) {
            if (typeChildren == null) {
                return null;
            }
            for (TypeChild o : typeChildren) {
                if (type.equals(o.name)) {
                    return o.children;
                }
            }
            return null;
        }

        /**
         * Object.clone copies fields shallowly, so the clone shares its lists, detail and ext with
         * the original.
         */
        @Override
        public Object clone() {
            Object clone = null;
            try {
                clone = super.clone();
                return clone;
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Builds a POI from separate values with no JSON. json stays null, so get() on the result
         * returns null.
         */
        public static PoiInfo makePoi(String pid, String name, double x, double y, String address, int admin, int city, String tel, String type, double[] shape,
                double naviPointX, double naviPointY, String province, String citySt, String area, String partingtype,
                String detail_id) {
            PoiInfo info = new PoiInfo();
            info.name = name;
            info.x = x;
            info.y = y;
            info.pid = pid;
            info.address = address;
            info.adminCode = admin;
            info.cityCode = city;
            info.telephone = tel;
            info.type = type;
            info.shape = shape;
            info.naviPointX = naviPointX;
            info.naviPointY = naviPointY;
            info.province = province;
            info.city = citySt;
            info.area = area;
            info.partingtype = partingtype;
            info.detail_id = detail_id;
            return info;
        }
        
        /**
         * bounds "1,2;3,4" becomes shape [1,2,3,4]: each ';' pair fills two slots. A malformed
         * pair throws and leaves the later slots at 0. The derived lists are recomputed from
         * typeChildren on each parse. detail_id copies detail.id only when a detail object was
         * present.
         */
        @Override
        public void parse(JSONObject tt, int type) {
            super.parse(tt, type);
            // Passing null as the fallback makes a missing key give null instead of "".
            String bounds = tt.optString("bounds", null);
            if (bounds != null && bounds.length() > 0) {
                try {
                    String[] pairs = bounds.split(";");
                    this.shape = new double[pairs.length << 1];
                    for (int i = 0; i < pairs.length; i++) {
                        String[] xy = pairs[i].split(",");
                        shape[i << 1] = Double.valueOf(xy[0]);
                        shape[(i << 1) + 1] = Double.valueOf(xy[1]);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            
            this.exiting = getTypeChildren("\u51fa\u5165\u53e3");
            this.parking = getTypeChildren("\u505c\u8f66\u573a");
            this.subwayEntrance = getTypeChildren("");
            
            if (detail != null) {
                detail_id = detail.id;
            }
        }

        /**
         * These getters search typeChildren on every call. They do not read the exiting, parking
         * or subwayEntrance fields filled by parse or the add methods.
         */
        public List<SubPoi> getExiting() {
            return getTypeChildren("\u51fa\u5165\u53e3");
        }
        
        public List<SubPoi> getParking() {
            return getTypeChildren("\u505c\u8f66\u573a");
        }

        public List<SubPoi> getSubEntrance() {
            return getTypeChildren("");
        }
        /**
         * Each add method creates its list on first use and then appends.
         */
        public void addExiting(SubPoi obj) {
            if (exiting == null) {
                exiting = new ArrayList<SubPoi>();
            }
            exiting.add(obj);
        }

        public void addParking(SubPoi obj) {
            if (parking == null) {
                parking = new ArrayList<SubPoi>();
            }
            parking.add(obj);
        }

        public void addSubwayEntrance(SubPoi obj) {
            if (subwayEntrance == null) {
                subwayEntrance = new ArrayList<SubPoi>();
            }
            subwayEntrance.add(obj);
        }

        public void addChildren(SubPoi obj) {
            if (children == null) {
                children = new ArrayList<SubPoi>();
            }
            children.add(obj);
        }

        /**
         * Filled by setAll from the "busline" key, which maps to Busline.
         */
        public List<Busline> busline;

        public void addBusline(Busline obj) {
            if (busline == null) {
                busline = new ArrayList<Busline>();
            }
            busline.add(obj);
        }

        public static PoiInfo makeName(String pid, String name, double x, double y, int admin, String district) {
            PoiInfo info = new PoiInfo();
            info.name = name;
            info.pid = pid;
            info.x = x;
            info.y = y;
            info.adminCode = admin;
            info.district = district;
            return info;
        }

        /**
         * Returns 0 for a null or empty pid. A pid with both coordinates exactly 0 returns 2, and
         * any other pid returns 1.
         */
        int getSuggestType() {
            if (pid != null && pid.length() > 0) {
                if (x == 0 && y == 0) {
                    return 2;
                } else {
                    return 1;
                }
            } else {
                return 0;
            }
        }

    }

    /**
     * Created from the "detail" key. Its reviews, review_tags and esf fields map to UserReview,
     * UserReviewTags and ESFInfo through typeMapping.
     */
    public static class Detail extends JsonModel {
        public String id = "";

        public String has_deal = "";

        public String photo_url = "";

        public String s_photo_url = "";

        public String review_count = "";

        public String has_nowait = "";

        public String level = "";

        public List<String > category;

        public String guide_url = "";
        
        public String book_list_url = "";

        public String online_seat = "";

        public String hotel_star = "";

        public String rooms_can_book = "";
        
        public String hospital_register_url = "";

        public List<UserReview> reviews;

        public List<UserReviewTags> review_tags;

        public ESFInfo esf;
        
        public List<String> card_offers;
        

        /**
         * Reports whether the raw JSON has a non-empty "bus_info" array. It reads json, so it
         * needs parse to have run.
         */
        public boolean hasBusInfo() {
            JSONArray bus_info = json.optJSONArray("bus_info");
            if (bus_info == null || bus_info.length() == 0) {
                return false;
            }

            return true;
        }

        /**
         * Reads online_seat from the first "movies" entry. A map-shaped value is walked through
         * values[0].nameValuePairs, with a Double truncated to int. Any failure on that path falls
         * through to the JSONArray path. The result is 0 when there is no array, no first object,
         * or no seat value.
         */
        public int movies_online_seat() {
            Object obj = json.opt("movies");
            if (obj != null && obj instanceof Map) {
                Object v;
                try {
                    v = ((Map) ((List) ((Map)obj ).get("values")).get(0)).get("nameValuePairs");
                    Object s = ((Map) v).get("online_seat");
                    if (s instanceof Double) {
                        return (int)((Double) s).doubleValue();
                    }
                    return (Integer) s;
                } catch (Exception e) {
                }
            }
            JSONArray seats = json.optJSONArray("movies");
            if (seats == null || seats.length() == 0) {
                return 0;
            }
            JSONObject obj0 = seats.optJSONObject(0);
            if (obj0 == null || obj0.length() == 0) {
                return 0;
            }
            return obj0.optInt("online_seat");
        }

        /**
         * Adds nothing after super.parse; the null check only returns early.
         */
        @Override
        public void parse(JSONObject detail, int type) {
            super.parse(detail, type);
            if (detail == null) {
                return;
            }
        }

    }
    
    /**
     * prices holds strings because "prices" has no typeMapping entry.
     */
    public static class ESFInfo extends JsonModel {
        public int rooms_count = 0;

        public List<String> prices;

        /**
         * Parses the last prices entry as a JSON array and returns its middle element only when it
         * has exactly three entries. For example, "[1,5200,3]" gives 5200. An empty list, a
         * different length or bad JSON gives 0.
         */
        public int getLatestPrice(){
            if (prices == null || prices.size() <= 0) {
                return 0;
            }
            String s = prices.get(prices.size() - 1);
            try {
                JSONArray arr = new JSONArray(s);
                if (arr.length() == 3) {
                    return arr.getInt(1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    public static class UserReviewTags extends JsonModel {
        public String tag = "";
        public int count = 0;
    }

    public static class UserReview extends JsonModel {
        public String content = "";
        public int rate = -1;
        public String user = "";
        public String time = "";
    }

    public static class ExtInfo extends JsonModel {
        public int suspicious = -1;
    }

    /**
     * Base POI record. The small accessors expose fields under their JSON alias names.
     */
    public static class SubPoi extends JsonModel {

        public String pguid() {
            return pid;
        }

        public int adcode() {
            return adminCode;
        }

        public String tel() {
            return telephone;
        }

        /**
         * Each alias lets a different JSON key fill the field when that key is present; otherwise
         * the field name is used.
         */
        @FieldAnnot(alias = "pguid")
        public String pid = "";
        public String name = "";
        public double x = 0;
        public double y = 0;

        public String address = "";

        @FieldAnnot(alias = "adcode")
        public int adminCode = 0;

        @FieldAnnot(alias = "citycode")
        public int cityCode = 0;

        @FieldAnnot(alias = "tel")
        public String telephone = "";

        public String type = "";

        public float rank = 0;

        public String cat_new = "";

        public String cat_new_name = "";

        /**
         * Builds a child POI directly, without JSON.
         */
        public static SubPoi make(String pid, String name, double x, double y, int admin, float rank, String type, String address) {
            SubPoi info = new SubPoi();
            info.name = name;
            info.x = x;
            info.y = y;
            info.pid = pid;
            info.adminCode = admin;
            info.rank = rank;
            info.type = type;
            info.address = address;
            return info;
        }

        /**
         * Type 1 is an alternate response layout. There the id falls back to "md5" when
         * "pguid"/"pid" gave nothing, and coordinates come from scaled integers. Category values
         * come from "main_cat_new" and "type_name".
         */
        @Override
        public void parse(JSONObject tt, int type) {
            super.parse(tt, type);
            if (type == 1) {
                if (pid == null || pid.length() == 0) {
                    pid = tt.optString("md5");
                }
                if (tt.has("posx")) {
                    double posx = tt.optDouble("posx");
                    double posy = tt.optDouble("posy");
                    // Converts offset micro-degrees to degrees. For example, posx 296400000 gives
                    // 296.4 - 180 = 116.4, and posy 129900000 gives 129.9 - 90 = 39.9.
                    x = posx / 1000000 - 180;
                    y = posy / 1000000 - 90;
                }
                
                if (tt.has("main_cat_new")) {
                    cat_new = tt.optString("main_cat_new");
                }
                if (tt.has("type_name")) {
                    cat_new_name = tt.optString("type_name");
                }
            }
        }
        
    }

    /**
     * Groups child POIs under a name that getTypeChildren matches against.
     */
    public static class TypeChild extends JsonModel {
        public String name = "";
        public List<SubPoi> children;
    }

    /**
     * Runtime retention is required because setAll reads the annotation through reflection while
     * parsing.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface FieldAnnot {
        String alias() default "";

        boolean ignore() default false;
    }

    /**
     * Filled either from JSON or by getRouteInfo copying SearchResult's start and end fields.
     * "startpoi" and "endpoi" map to PoiInfo.
     */
    public static class RouteInfo extends JsonModel {
        public int pagesize = 0;

        public int startcount = 0;

        public String startkey = "";

        public String starttype = "";

        public List<PoiInfo> startpoi;

        public int endcount = 0;

        public String endkey = "";

        public String endtype = "";

        public List<PoiInfo> endpoi;

        public String type = "";

        public RouteInfo(int pagesize, int startcount, String startkey, String starttype, List<PoiInfo> startpoi, int endcount, String endkey, String endtype,
                List<PoiInfo> endpoi) {
            super();
            this.pagesize = pagesize;
            this.startcount = startcount;
            this.startkey = startkey;
            this.starttype = starttype;
            this.startpoi = startpoi;
            this.endcount = endcount;
            this.endkey = endkey;
            this.endtype = endtype;
            this.endpoi = endpoi;
        }

        /**
         * This explicit no-arg constructor lets getRouteInfo and newInstance create an empty
         * route.
         */
        public RouteInfo() {
            super();
        }

    }

    /**
     * Created for each "citysuggestion" element.
     */
    public static class CitySuggestion extends JsonModel {
        public String citycode = "";

        public String name = "";

        public String ename = "";
        
        public int adcode = 0;
        
        public String province = "";

        public String resultnum = "";

        public int sortnum = 0;

        public CitySuggestion() {
        }

        public CitySuggestion(String citycode, String name, String ename, int adcode, String resultnum, int sortnum) {
            super();
            this.citycode = citycode;
            this.name = name;
            this.ename = ename;
            this.adcode = adcode;
            this.resultnum = resultnum;
            this.sortnum = sortnum;
        }

    }

    /**
     * Filled from the "address_aggregation" key, and readable through getAddrAggregation.
     */
    public static class AddressAggregation extends JsonModel {
        public String province = "";

        public String city = "";

        public String area = "";

        public String address = "";

        public double x = 0;

        public double y = 0;
        
        public int type = 0;
    }
}
