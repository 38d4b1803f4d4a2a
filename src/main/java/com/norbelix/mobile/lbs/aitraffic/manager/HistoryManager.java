/*
 * Keeps several user lists for the map feature as JSON strings in one private SharedPreferences
 * file, with one key per list: search history, routine history, shortcut places, favorites,
 * parking records, often-used places and panel places. Most operations follow the same path: read
 * the whole list from its key, parse it with Gson, change it in memory, then serialize the whole
 * list and put it back through the shared editor with apply(). The static init(Context) must run
 * first, because it creates the instance and opens the preferences and editor that the read and
 * write methods use. Nothing is cached between calls, so each call re-reads the last applied
 * value.
 */
package com.norbelix.mobile.lbs.aitraffic.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.activityrecog.QUserPlace;
import com.norbelix.mobile.lbs.aitraffic.bean.FavoritesItem;
import com.norbelix.mobile.lbs.aitraffic.bean.RoutineHistoryItem;
import com.norbelix.mobile.lbs.aitraffic.bean.SearchHistoryItem;
import com.norbelix.mobile.lbs.aitraffic.utils.BoundedLinkedList;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.utils.IOUtils;
import com.norbelix.mobile.lbs.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 历史记录管理
 */
public class HistoryManager {

	/**
	 * Log tag passed to IOUtils.log in saveSearchHistory.
	 */
	String Tag = HistoryManager.class.getSimpleName();
	private SharedPreferences sharedPreferences;
	/**
	 * One Editor is obtained in initInternal and reused by every write, and each write ends in
	 * apply(). apply() updates the in-memory preferences at once and writes to disk in the
	 * background, so a read right after a write sees the new value.
	 */
	private SharedPreferences.Editor editor;
	private static final String KEY_PREF = "map_plugin_history";
	private static final String KEY_SEARCH_HISTORY = "search_history";
	private static final String KEY_ROUTINE_HISTORY = "routine_history";
	private static final String KEY_BUS_HOME_ITEMS = "bus_home_items";
	private static final String KEY_BUS_COMPANY_ITEMS = "bus_company_items";
	private static final String KEY_SHORT_CUT_ITEMS = "short_cut_items";
	private static final String KEY_FAVORITES_ITEMS = "fovorites_items";
	private static final String KEY_PARKING_HISTORY_ITEMS = "parking_history_items";
	private static final String KEY_OFTEN_ITEMS = "often_items";
	private static final String KEY_PANEL_OFTEN_ITEMS = "home_often_items";
	/**
	 * Set by init and returned by getHistoryManager. It stays null until init runs, and each
	 * further init call replaces it with a fresh instance.
	 */
	private static volatile HistoryManager historyManager;
	/**
	 * Per-type cap used by removeOverflowRoutineHistory; the search history trim uses its own
	 * literal 20.
	 */
	private static final int MAX_SIZE = 20;
	public static void init(Context context)
	{
		historyManager = new HistoryManager();
		historyManager.initInternal(context);
	}

	public static HistoryManager getHistoryManager(){
		return historyManager;
	}

	/**
	 * Opens the preferences file named by KEY_PREF in private mode and creates the editor; every
	 * read and write below assumes both fields are set.
	 */
	public void initInternal(Context context)
	{
		sharedPreferences = context.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

	/**获取搜索记录列表*/
	public List<SearchHistoryItem> getSearchHistorItems()
	{
		// The concrete list type is BoundedLinkedList, and the search save, update and remove
		// methods cast the result back to it.
		BoundedLinkedList<SearchHistoryItem> searchItems = new BoundedLinkedList<SearchHistoryItem>(1000);
		String itemsJson = sharedPreferences.getString(KEY_SEARCH_HISTORY, "");
		
		Gson gson = new Gson();  
		Type type = new TypeToken<ArrayList<SearchHistoryItem>>(){}.getType();
		// Gson gives null for the empty default string, so a missing or cleared key yields an
		// empty list. Malformed JSON is not caught here and propagates to the caller.
		ArrayList<SearchHistoryItem> tempItems = gson.fromJson(itemsJson, type);

		if(tempItems != null)
		{
			searchItems.addAll(tempItems);
		}
		
		return searchItems;
	}

	public void saveSearchHistoryOnly(SearchHistoryItem item)
	{
		// Items whose POI name equals the fixed location label are never stored.
		if(item.poiInfo.name.equals("我的位置") || item.poiInfo.name.equals("我的位置")){
			return;
		}
		// remove '\n' from string
		item.poiInfo.name = item.poiInfo.name.replaceAll("\n", "");
		BoundedLinkedList<SearchHistoryItem> items = (BoundedLinkedList<SearchHistoryItem>) getSearchHistorItems();
		// Appends at the end with no duplicate check and no trimming, unlike saveSearchHistory.
		items.add(item);
		
		String jsons = new Gson().toJson(items);
		editor.putString(KEY_SEARCH_HISTORY,jsons).apply();
	}

	/**保存搜索历史数据*/
	public void saveSearchHistory(SearchHistoryItem item)
	{
		if(item.poiInfo.name.equals("我的位置") || item.poiInfo.name.equals("我的位置")){
			return;
		}

		IOUtils.log(Tag, "saveSearchHistory");
		// remove '\n' from string
		item.poiInfo.name = item.poiInfo.name.replaceAll("\n", "");
		// The time is stamped before the duplicate lookup, and indexOf relies on
		// SearchHistoryItem.equals to decide which stored entry counts as the same search.
		item.time = "" + StringUtils.getCurrentTime();
		
		BoundedLinkedList<SearchHistoryItem> items = (BoundedLinkedList<SearchHistoryItem>) getSearchHistorItems();		
		int index = items.indexOf(item);
		if(index != -1)
		{
			// The private overload rereads the list, drops the old entry and puts this new item
			// first, so the fresh time is kept.
			updateSearchHistory(index, item);
		}
		else
		{
			items.addFirst(item);
			
			// New entries go first, so cutting from index 20 keeps the 20 most recent searches.
			// For example, a 21st insert drops the entry that was last.
			if(items.size() > 20)
			{
				items.removeRange(20,items.size());
			}
			
			String jsons = new Gson().toJson(items);
			editor.putString(KEY_SEARCH_HISTORY,jsons).apply();
		}		
	}

	public void removeSearchHistory(int index)
	{
		BoundedLinkedList<SearchHistoryItem> items = (BoundedLinkedList<SearchHistoryItem>) getSearchHistorItems();
		// An index equal to or larger than the size leaves storage unchanged.
		if(items.size() <= index)
		{
			return;
		}
		SearchHistoryItem item = items.get(index);
		items.remove(index);
		String jsons = new Gson().toJson(items);
		editor.putString(KEY_SEARCH_HISTORY,jsons).apply();
	}

	private void updateSearchHistory(int index, SearchHistoryItem item)
	{
		BoundedLinkedList<SearchHistoryItem> items = (BoundedLinkedList<SearchHistoryItem>) getSearchHistorItems();
		
		if(items.size() <= index)
		{
			return;
		}
		items.remove(index);
		items.addFirst(item);
		
		String jsons = new Gson().toJson(items);
		editor.putString(KEY_SEARCH_HISTORY,jsons).apply();
	}

	/**
	 * Unlike the private overload, this keeps the stored entry found by equals, refreshes that
	 * entry's time and moves it to the front. An item not in the list is ignored.
	 */
	public void updateSearchHistory(SearchHistoryItem item)
	{
		BoundedLinkedList<SearchHistoryItem> items = (BoundedLinkedList<SearchHistoryItem>) getSearchHistorItems();
		
		int index = items.indexOf(item);
		if(index == -1)
		{
			return;
		}
		item = items.get(index);
		item.time = ""+ StringUtils.getCurrentTime();
		items.remove(index);
		items.addFirst(item);
		
		String jsons = new Gson().toJson(items);
		editor.putString(KEY_SEARCH_HISTORY,jsons).apply();
	}
	
	public void clearSearchHistory()
	{
		// Stores an empty string, which the getter reads back as an empty list.
		editor.putString(KEY_SEARCH_HISTORY,"").apply();
	}
	
	/**
	获取常用路线
	 */
	public List<RoutineHistoryItem> getRoutineHistoryItem()
	{
		BoundedLinkedList<RoutineHistoryItem> routineItems = new BoundedLinkedList<RoutineHistoryItem>(1000);
		String itemsJson = sharedPreferences.getString(KEY_ROUTINE_HISTORY, "");
		Gson gson = new Gson();
		Type type = new TypeToken<ArrayList<RoutineHistoryItem>>(){}.getType();
		ArrayList<RoutineHistoryItem> tempItems = gson.fromJson(itemsJson, type);

		if(tempItems != null)
		{
			// Every stored routine needs non-null qidian and zhongdian, since both names are read
			// here; the two save methods reject items missing either one.
			for (RoutineHistoryItem item:tempItems
				 ) {
				SearchResult.PoiInfo pioInfo = item.qidian;
				// Names matching the location label are rewritten to the label literal.
				if("我的位置".equals(pioInfo.name) || "我的位置".equals(pioInfo.name)){
					pioInfo.name = "我的位置";
				}

				pioInfo = item.zhongdian;
				if("我的位置".equals(pioInfo.name) || "我的位置".equals(pioInfo.name)){
					pioInfo.name = "我的位置";
				}
			}
			routineItems.addAll(tempItems);
		}
		
		return routineItems;
	}
	/**
	 * Moves the stored routine at index to the front without changing its content;
	 * saveRoutineHistory uses this when the item already exists.
	 */
	public void updateRoutineHistory(int index)
	{
		BoundedLinkedList<RoutineHistoryItem> items = (BoundedLinkedList<RoutineHistoryItem>) getRoutineHistoryItem();
		if(items.size() <= index)
		{
			return;
		}
		RoutineHistoryItem item = items.get(index);
		items.remove(index);
		items.addFirst(item);

		String jsons = new Gson().toJson(items);
		editor.putString(KEY_ROUTINE_HISTORY,jsons).apply();
	}
	public void saveRoutineHistoryOnly(RoutineHistoryItem item)
	{
		if(item == null || item.qidian == null || item.zhongdian == null)
		{
			return;
		}
		// remove '\n' from string
		item.qidian.name = item.qidian.name.replaceAll("\n", "");
		item.zhongdian.name = item.zhongdian.name.replaceAll("\n", "");
		
		BoundedLinkedList<RoutineHistoryItem> items = (BoundedLinkedList<RoutineHistoryItem>) getRoutineHistoryItem();
		items.add(item);

		String jsons = new Gson().toJson(items);
		editor.putString(KEY_ROUTINE_HISTORY,jsons).apply();
	}
	
	/**
	 * Walks the list front to back, counting entries of the given type, and removes each one
	 * beyond the first MAX_SIZE; entries of other types are untouched. Example: with 22 type-1
	 * entries mixed among type-2 ones, the count reaches 21 at the 21st type-1 entry, which is
	 * removed and the count falls back to 20; the same happens to the 22nd.
	 */
	private void removeOverflowRoutineHistory(BoundedLinkedList<RoutineHistoryItem> items,int type){
		int size = 0;
		int i = 0;
		while(i<items.size()){
			RoutineHistoryItem item = items.get(i);
			if(item.type==type){
				size++;
			}
			if(size>MAX_SIZE){
				// the next element moves into slot i, so i stays
				items.remove(i);
				size--;
				continue;
			}
			i++;
		}
	}
	
	public void saveRoutineHistory(RoutineHistoryItem item)
	{
		
		if(item == null || item.qidian == null || item.zhongdian == null)
		{
			return;
		}
		// remove '\n' from string
		item.qidian.name = item.qidian.name.replaceAll("\n", "");
		item.zhongdian.name = item.zhongdian.name.replaceAll("\n", "");
		// Routines are stamped with milliseconds, while search history uses
		// StringUtils.getCurrentTime.
		item.time = "" + StringUtils.getCurrentTimeMillis();
		
		BoundedLinkedList<RoutineHistoryItem> items = (BoundedLinkedList<RoutineHistoryItem>) getRoutineHistoryItem();	
		int i = 0;
		for (RoutineHistoryItem tempItem : items) 
		{
			if(tempItem.equals(item))
			{
				// On a match by equals, the stored copy is moved to the front and the method
				// returns, so in that case this item and its new time are not written.
				updateRoutineHistory(i);
				return;
			}
			i++;
		}
		
		items.addFirst(item);

		// The new item sits first, so the trim only removes the oldest entries of its type past
		// MAX_SIZE.
		removeOverflowRoutineHistory(items,item.type);
		String jsons = new Gson().toJson(items);
		editor.putString(KEY_ROUTINE_HISTORY,jsons).apply();

	}
	
	public void removeRoutineHistory(int index)
	{
		BoundedLinkedList<RoutineHistoryItem> items = (BoundedLinkedList<RoutineHistoryItem>) getRoutineHistoryItem();
		if(items.size() <= index)
		{
			return;
		}
		RoutineHistoryItem item = items.get(index);
		items.remove(index);
		String jsons = new Gson().toJson(items);
		editor.putString(KEY_ROUTINE_HISTORY,jsons).apply();
	}
	
	public void clearRoutineHistory()
	{
		editor.putString(KEY_ROUTINE_HISTORY,"").apply();
	}

	
	/**
	 * 保存一键公交 家 的常用路线
	 */
	public void saveBusHomeRoutine(String item){
		// The string is stored as given, with no JSON handling, and the getter returns an empty
		// string when the key is unset.
		editor.putString(KEY_BUS_HOME_ITEMS,item).apply();
	}
	
	/**
	 * 获取一键公交 家 的常用路线
	 */
	public String getBusHomeRoutine(){
		return sharedPreferences.getString(KEY_BUS_HOME_ITEMS, "");
	}
	
	/**
	 * 保存一键公交 公司 的常用路线
	 */
	public void saveBusCompanyRoutine(String item){
		editor.putString(KEY_BUS_COMPANY_ITEMS,item).apply();
	}
	
	/**
	 * 获取一键公交 公司 的常用路线
	 */
	public String getBusCompanyRoutine(){
		return sharedPreferences.getString(KEY_BUS_COMPANY_ITEMS, "");
	}

	public void clearShortCutItem() {
		editor.putString(KEY_SHORT_CUT_ITEMS, "").apply();
	}

	/**
	 * Returns null, not an empty map, when the key is empty or parsing fails, so callers must
	 * check; getShortCutItem and both save methods do.
	 */
	public HashMap<String, SearchHistoryItem> getShortCutItems() {
		HashMap<String, SearchHistoryItem> shortCutItems = null;
		try {
			String itemsJson = sharedPreferences.getString(KEY_SHORT_CUT_ITEMS, "");
			Gson gson = new Gson();
			Type type = new TypeToken<HashMap<String, SearchHistoryItem>>() {}.getType();
			shortCutItems = gson.fromJson(itemsJson, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shortCutItems;
	}

	public SearchHistoryItem getShortCutItem(String name) {
		HashMap<String, SearchHistoryItem> shortCutItems = getShortCutItems();
		if (shortCutItems == null) {
			return null;
		}

		return shortCutItems.get(name);
	}

	public void saveShortCutItemOnly(String name, SearchHistoryItem item) {
		HashMap<String, SearchHistoryItem> shortCutItems = getShortCutItems();
		if (shortCutItems == null) {
			shortCutItems = new HashMap<String, SearchHistoryItem>();
		}
		// Entries are keyed by name, so saving under an existing name replaces that entry.
		shortCutItems.put(name, item);

		String jsons = new Gson().toJson(shortCutItems);
		editor.putString(KEY_SHORT_CUT_ITEMS,jsons).apply();
	}

	public void saveShortCutItem(String name, SearchHistoryItem item) {
		HashMap<String, SearchHistoryItem> shortCutItems = getShortCutItems();
		if (shortCutItems == null) {
			shortCutItems = new HashMap<String, SearchHistoryItem>();
		}
		shortCutItems.put(name, item);

		String jsons = new Gson().toJson(shortCutItems);
		editor.putString(KEY_SHORT_CUT_ITEMS,jsons).apply();
	}

	/**
	 * 清空地图中的收藏点数据<p>
	 */
	public void clearFavoritesItem(){
		editor.putString(KEY_FAVORITES_ITEMS,"").apply();
	}

	/**
	 * 获取地图中收藏点数据列表<p>
	 */
	public LinkedList<FavoritesItem> getFavoritesItems() {

		LinkedList<FavoritesItem> favItems = null;

		try {
			String itemsJson = sharedPreferences.getString(KEY_FAVORITES_ITEMS, "");
			Gson gson = new Gson();
			Type type = new TypeToken<LinkedList<FavoritesItem>>() {}.getType();
			// Parse errors are caught and logged, and a null result becomes a fresh empty list, so
			// callers always get a list they can modify.
			favItems = gson.fromJson(itemsJson, type);

		} catch (Exception e) {
			e.printStackTrace();
		}

		if(favItems == null){
			return new LinkedList<>();
		}

		return favItems;
	}

	public void removeFavoritesItems(List<String> ids) {
		LinkedList<FavoritesItem> items = getFavoritesItems();

		// Each id is looked up in the list as already shrunk, so indexes stay valid; unknown ids
		// are skipped, and the list is written back even if nothing changed.
		for (int i = 0; i < ids.size(); i++) {
			int index = indexOfFavorite(items, ids.get(i));
			if (index == -1)
				continue;
			items.remove(index);
		}

		String jsons = new Gson().toJson(items);
		editor.putString(KEY_FAVORITES_ITEMS,jsons).apply();
	}

	public void removeFavoritesItem(String id) {
		LinkedList<FavoritesItem> items = getFavoritesItems();
		int index = indexOfFavorite(items, id);
		if (index == -1)
			return;
		items.remove(index);

		String jsons = new Gson().toJson(items);
		editor.putString(KEY_FAVORITES_ITEMS,jsons).apply();
	}

	/**
	 * 保存地图中收藏点<p>
	 */
	public void saveFavoritesItem(FavoritesItem item) {

		LinkedList<FavoritesItem> items = getFavoritesItems();		
		int index = indexOfFavorite(items, item.id);
		// Favorites are unique by id, so an id already present leaves the stored entry as it is.
		// New items go to the front here and to the end in saveFavoritesItemOnly.
		if(index == -1)
		{
			items.addFirst(item);
			String jsons = new Gson().toJson(items);
			editor.putString(KEY_FAVORITES_ITEMS,jsons).apply();
		}
	}

	public void saveFavoritesItemOnly(FavoritesItem item) {

		LinkedList<FavoritesItem> items = getFavoritesItems();		
		int index = indexOfFavorite(items, item.id);
		if(index == -1)
		{
			items.add(item);
			String jsons = new Gson().toJson(items);
			editor.putString(KEY_FAVORITES_ITEMS,jsons).apply();
		}
	}


	public boolean updateFavoritesItemOnly(FavoritesItem item) {

		LinkedList<FavoritesItem> items = getFavoritesItems();		
		int index = indexOfFavorite(items, item.id);
		
		if(index != -1){
			items.set(index, item);
			
			String jsons = new Gson().toJson(items);
			editor.putString(KEY_FAVORITES_ITEMS,jsons).apply();
		}

		// Returns true whether or not an entry with that id existed; only a found entry is
		// replaced in place.
		return true;

	}

	/**
	 * 更新收藏点信息<p>
	 *
	 * @param position 收藏点的预期位置
	 * @param item 收藏点
	 * @return 操作结果
	 */
	public boolean updateFavoritesItem(int position, FavoritesItem item) {

		LinkedList<FavoritesItem> items = getFavoritesItems();		
		int index = indexOfFavorite(items, item.id);

		if(index != -1){
			// position is the caller's expected index. If the stored entry with this id sits
			// elsewhere, nothing is written and false comes back; for example, an id found at 2
			// with position 0 gives false. Otherwise a found entry is replaced and moved to the
			// front, and an unknown id returns true without a write.
			if (position != index) {
				System.out.printf("数据不匹配.");
				return false;
			}
			items.remove(index);
			items.addFirst(item);
			String jsons = new Gson().toJson(items);
			editor.putString(KEY_FAVORITES_ITEMS,jsons).apply();
		}
	
		return true;
	}

	/**
	 * Every stored favorite needs a non-null id, since equals is called on it.
	 */
	private int indexOfFavorite(LinkedList<FavoritesItem> items, String key){
		for (int i = 0; i < items.size(); i++) {
			FavoritesItem item = items.get(i);
			if(item.id.equals(key)){
				return i;
			}
		}
		return -1;
	}

	/**
	 * 按照位置信息，返回收藏对象<p>
	 */
	public FavoritesItem getFavoritesItem(String key) {
		LinkedList<FavoritesItem> items = getFavoritesItems();
		FavoritesItem item;
		for (int i = 0; i < items.size(); i++) {
			item = items.get(i);
			// Matches by the POI's pguid through TextUtils.equals, so a null pguid matches a null
			// key.
			if(TextUtils.equals(item.poiInfo.pguid(), key)){
				return item;
			}
		}
		return null;
	}

	/**
	 * 按照位置信息，返回收藏对象<p>
	 */
	public FavoritesItem getFavoritesHashItem(String key) {
		LinkedList<FavoritesItem> items = getFavoritesItems();
		FavoritesItem item;
		for (int i = 0; i < items.size(); i++) {
			item = items.get(i);
			if(TextUtils.equals(item.hash_id, key)){
				return item;
			}
		}
		return null;
	}

	/**
	 * Uses the POI's pguid when it is present and falls back to a hash of address and coordinates,
	 * so POIs without a pguid still get a key.
	 */
	public String getFavoritesHashKey(SearchResult.PoiInfo poiInfo){
		String key = poiInfo.pguid();
		if(TextUtils.isEmpty(key)) {
			key = getFavoritesHashCode(poiInfo);
		}
		return key;
	}
	
	private String getFavoritesHashCode(SearchResult.PoiInfo poiInfo){
		// The address text followed by x and y, each formatted by Decimal2Str with 5, is hashed
		// with String.hashCode and returned as decimal text, which can be negative. The same
		// address and formatted coordinates always give the same key.
		String key = poiInfo.address + StringUtils.Decimal2Str(poiInfo.x, 5) + StringUtils.Decimal2Str(poiInfo.y, 5);
		return String.valueOf(key.hashCode());
	}

	/**
	 * 清空停车记录数据<p>
	 */
	public void clearParkingItem(){
		editor.putString(KEY_PARKING_HISTORY_ITEMS,"").apply();
	}

	public LinkedList<FavoritesItem> getParkingItems() {
		LinkedList<FavoritesItem> parkItems = null;

		try {
			String itemsJson = sharedPreferences.getString(KEY_PARKING_HISTORY_ITEMS, "");
			Gson gson = new Gson();
			Type type = new TypeToken<LinkedList<FavoritesItem>>() {}.getType();
			parkItems = gson.fromJson(itemsJson, type);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		if(parkItems == null){
			return new LinkedList<>();
		}

		return parkItems;
	}

	/**
	 * Orders by hash_id read as a long, largest first. For hash ids 9 and 5, compare(5, 9) returns
	 * 1, so 9 sorts before 5.
	 */
	Comparator myHashIdComparator = new Comparator<FavoritesItem>(){
		@Override
		public int compare(FavoritesItem p1, FavoritesItem p2) {
			return (StringUtils.toLong(p1.hash_id) < StringUtils.toLong(p2.hash_id) ? 1 : -1);
		}
	};

	public LinkedList<FavoritesItem> getUnloadParkingItems() {
		LinkedList<FavoritesItem> unloadParkItems = new LinkedList<>();

		try {
			// Collects only the leading run of items with an empty id and stops at the first item
			// that has one, so id-less items further back are not returned.
			for(FavoritesItem item : getParkingItems()){
				if(TextUtils.isEmpty(item.id)){
					unloadParkItems.add(item);
				} else {
					break;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return unloadParkItems;
	}

	public void reSortParkingItems() {

		try {
			LinkedList<FavoritesItem> items = getParkingItems();
			Collections.sort(items, myHashIdComparator);
			// After the descending hash_id sort, every id is cleared, so getUnloadParkingItems
			// returns the whole list afterwards.
			for(FavoritesItem item : items) {
				item.id = null;
			}
			String jsons = new Gson().toJson(items);
			editor.putString(KEY_PARKING_HISTORY_ITEMS,jsons).apply();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public int indexOfParkingByDate(String date) {

		LinkedList<FavoritesItem> items = getParkingItems();
		for (int i = 0; i < items.size(); i++) {
			// poiDate is called on each item scanned before a match, so those items need a
			// non-null date.
			if (items.get(i).poiDate.equals(date)) {
				return i;
			}
		}
		
		return -1;
	}

	/**
	 * Parking records are keyed by hash_id, so every stored record needs a non-null hash_id.
	 */
	private int indexOfParking(LinkedList<FavoritesItem> items, String key){
		for (int i = 0; i < items.size(); i++) {
			if(items.get(i).hash_id.equals(key)){
				return i;
			}
		}
		return -1;
	}

	public void removeParkingItems(List<String> hashIds) {

		try {
			LinkedList<FavoritesItem> items = getParkingItems();

			for (int i = 0; i < hashIds.size(); i++) {
				int index = indexOfParking(items, hashIds.get(i));
				if (index == -1)
					continue;
				items.remove(index);
			}

			String jsons = new Gson().toJson(items);
			editor.putString(KEY_PARKING_HISTORY_ITEMS,jsons).apply();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void removeParkingItem(String hash_id) {

		try {
			LinkedList<FavoritesItem> items = getParkingItems();
			int index = indexOfParking(items, hash_id);
			if (index == -1)
				return;
			items.remove(index);

			String jsons = new Gson().toJson(items);
			editor.putString(KEY_PARKING_HISTORY_ITEMS,jsons).apply();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public FavoritesItem getParkingItem(String hashId) {
		LinkedList<FavoritesItem> items = getParkingItems();

		int index = indexOfParking(items, hashId);
		if (index != -1) {
			return items.get(index);
		} else {
			return null;
		}
	}

	/**
	 * 保存停车记录<p>
	 */
	public void saveParkingItem(FavoritesItem item) {

		try {
			LinkedList<FavoritesItem> items = getParkingItems();
			int index = indexOfParking(items, item.hash_id);
			// Either way the item ends up first; an existing record with the same hash_id is
			// removed and replaced by the new one.
			if (index == -1) {
				items.addFirst(item);

				String jsons = new Gson().toJson(items);
				editor.putString(KEY_PARKING_HISTORY_ITEMS,jsons).apply();
			} else {
				items.remove(index);
				items.addFirst(item);

				String jsons = new Gson().toJson(items);
				editor.putString(KEY_PARKING_HISTORY_ITEMS,jsons).apply();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void saveParkingItemOnly(FavoritesItem item, boolean first) {

		try {
			LinkedList<FavoritesItem> items = getParkingItems();		
			int index = indexOfParking(items, item.hash_id);
			if(index == -1)
			{
				// With first set, the item is added and the whole list is re-sorted by hash_id, so
				// its final place depends on its hash_id rather than on being added first. Without
				// it, the item is appended.
				if (first) {
					items.addFirst(item);
					Collections.sort(items, myHashIdComparator);
				} else {
					items.add(item);
				}

				String jsons = new Gson().toJson(items);
				editor.putString(KEY_PARKING_HISTORY_ITEMS,jsons).apply();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void updateParkingItemOnly(FavoritesItem item) {

		try {
			LinkedList<FavoritesItem> items = getParkingItems();		
			int index = indexOfParking(items, item.hash_id);

			if(index != -1){
				items.set(index, item);

				String jsons = new Gson().toJson(items);
				editor.putString(KEY_PARKING_HISTORY_ITEMS,jsons).apply();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void clearOftenItem() {
		editor.putString(KEY_OFTEN_ITEMS,"").apply();
	}

	/**
	 * 获取常用地点
	 */
	public List<OftenItem> getOftenItems() {
		List<OftenItem> oftenItems = null;

		try {
			String itemsJson = sharedPreferences.getString(KEY_OFTEN_ITEMS, "");
			Gson gson = new Gson();
			Type type = new TypeToken<List<OftenItem>>() {}.getType();
			oftenItems = gson.fromJson(itemsJson, type);

		} catch (Throwable e) {
			e.printStackTrace();
		}

		if (oftenItems == null) {
			return new ArrayList<>();
		} else {
			return oftenItems;
		}
	}

	/**
	 * Replaces the whole stored list and returns the same list object it was given.
	 */
	public List<OftenItem> setOftenItems(List<OftenItem> oftenItems) {

		try {
			String jsons = new Gson().toJson(oftenItems);
			editor.putString(KEY_OFTEN_ITEMS,jsons).apply();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return oftenItems;
	}

	/**
	 * Often items are matched by address for updateOftenItem, so every stored address needs to be
	 * non-null.
	 */
	private int indexOfOften(List<OftenItem> items, String key){
		for (int i = 0; i < items.size(); i++) {
			if(items.get(i).address.equals(key)){
				return i;
			}
		}
		return -1;
	}

	public void updateOftenItem(OftenItem newItem) {

		try {
			List<OftenItem> items = getOftenItems();
			int index = indexOfOften(items, newItem.address);
			if(index != -1){
				items.set(index, newItem);
				
				String jsons = new Gson().toJson(items);
				editor.putString(KEY_OFTEN_ITEMS,jsons).apply();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}

	public List<OftenItem> getOftenItems(int type) {
		List<OftenItem> orgItems = getOftenItems();
		List<OftenItem> items = new ArrayList<>();

		int counter = 0;
		for (OftenItem item : orgItems) {
			if (item.visible && item.type == type) {
				// 家和公司最多返回3个
				if (item.type == QUserPlace.kPlaceHome || item.type == QUserPlace.kPlaceOffice) {
					// For home or office types, counter is 0, 1 and 2 for the first three matches,
					// which are added, and 3 at the fourth, which ends the loop. At most 3 items
					// come back.
					if (counter++ >= 3) {
						break;
					}
				}
				items.add(item);
			}
		}
		return items;
	}

	public boolean updateOftenTime(long key) {

		try {
			List<OftenItem> items = getOftenItems();
			for (OftenItem item : items) {
				// time acts as the lookup key. The first item whose time equals key gets the
				// current time, the list is written and true is returned; no match gives false.
				if (item.time == key) {
					item.time = StringUtils.getCurrentTime();
					
					String jsons = new Gson().toJson(items);
					editor.putString(KEY_OFTEN_ITEMS,jsons).apply();
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

	public boolean updateOftenVisisble(boolean visible, long key) {

		try {
			List<OftenItem> items = getOftenItems();
			for (OftenItem oftenItem : items) {
				// Same time-based lookup as updateOftenTime, but only visibility changes, so the
				// item's time still equals key afterwards.
				if (oftenItem.time == key) {
					oftenItem.visible = visible;
					
					String jsons = new Gson().toJson(items);
					editor.putString(KEY_OFTEN_ITEMS,jsons).apply();
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

	public void resetOftenVisisble(boolean visible) {

		try {
			List<OftenItem> items = getOftenItems();			
			for (OftenItem oftenItem : items) {
				// Every item gets the same visibility, and the list is written even when it is
				// empty.
				oftenItem.visible = visible;
			}
					
			String jsons = new Gson().toJson(items);
			editor.putString(KEY_OFTEN_ITEMS,jsons).apply();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearPanelOftenItem() {
		editor.putString(KEY_PANEL_OFTEN_ITEMS,"").apply();
	}

	/**
	 * 获取面板常用地点
	 */
	public List<SearchResult.PoiInfo> getPanelOftenItems() {
		List<SearchResult.PoiInfo> oftenItems = null;

		try {
			String itemsJson = sharedPreferences.getString(KEY_PANEL_OFTEN_ITEMS, "");
			Gson gson = new Gson();
			Type type = new TypeToken<List<SearchResult.PoiInfo>>() {}.getType();
			oftenItems = gson.fromJson(itemsJson, type);

		} catch (Throwable e) {
			e.printStackTrace();
		}

		if (oftenItems == null) {
			return new ArrayList<>();
		} else {
			return oftenItems;
		}
	}

	public boolean addPanelOftenItem(SearchResult.PoiInfo oftenItem) {

		try {
			List<SearchResult.PoiInfo> items = getPanelOftenItems();
			// Panel places are unique by name. The method returns true only when the place was new
			// and written, and false for a duplicate or an error.
			int index = indexOfPanelOften(items, oftenItem);
			if (index == -1) {
				items.add(oftenItem);

				String jsons = new Gson().toJson(items);
				editor.putString(KEY_PANEL_OFTEN_ITEMS,jsons).apply();
				return true;
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

		return false;
	}

	public void removePanelOftenItem(SearchResult.PoiInfo oftenItem) {
		try {
			List<SearchResult.PoiInfo> items = getPanelOftenItems();
			int index = indexOfPanelOften(items, oftenItem);

			if (index != -1) {
				items.remove(index);

				String jsons = new Gson().toJson(items);
				editor.putString(KEY_PANEL_OFTEN_ITEMS,jsons).apply();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private int indexOfPanelOften(List<SearchResult.PoiInfo> items, SearchResult.PoiInfo poi){
		for (int i = 0; i < items.size(); i++) {
			SearchResult.PoiInfo item = items.get(i);
			// TextUtils.equals makes two null names count as a match.
			if (TextUtils.equals(poi.name, item.name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Copies name, address and coordinates into a new PoiInfo; its other fields keep their
	 * defaults.
	 */
	public static SearchResult.PoiInfo Often2Poi(OftenItem item) {
		SearchResult.PoiInfo poiInfo = new SearchResult.PoiInfo();
		poiInfo.name = item.name;
		poiInfo.address = item.address;
		poiInfo.x = item.x;
		poiInfo.y = item.y;
		return poiInfo;
	}

	/**
	 * 常用地点
	 */
	public class OftenItem {
		public boolean visible = true;
		public int kDataSource = 0;
		/**
		 * Compared with the caller's type and with QUserPlace.kPlaceHome and kPlaceOffice in
		 * getOftenItems(int).
		 */
		public int type = -1;
		public String name = "";
		public String address = "";
		/**
		 * Besides holding a timestamp, this is the key that updateOftenTime and
		 * updateOftenVisisble match on, so only the first of several items with equal time can be
		 * reached there.
		 */
		public long time = 0;
		public double x = 0;
		public double y = 0;
	}
}
