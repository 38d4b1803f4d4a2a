/*
 * Groups point items into grid cells at each zoom level and shows one counted marker per cell on a
 * MapCtrl. addAll files each new item into one cell at every level from minLevel to maxLevel,
 * linking each new cell to the cell one level up that holds the same item, then applies the
 * current zoom. onMapMove and onLevelChange show markers of the current level and, on a level
 * change, animate markers between parent and child cells; 500 ms later every marker outside the
 * new level is hidden. The groups and items maps are shared by all these methods without locking.
 */
package com.norbelix.mobile.lbs.map;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Cluster {
	private MapCtrl map;
	public double minGroupRadius = 30;
	public int minLevel=3;
	public int maxLevel=18;
	private Map<String, Group> groups=new HashMap<String, Group>();//key:"gridx,gridy,level"
	/**
	 * Items keyed by id; an id already present is skipped by addAll.
	 */
	private Map<String, ClusterItem> items=new HashMap<String, ClusterItem>();
	/**
	 * Stays -1 until the first onLevelChange, which then shows that level without animation.
	 */
	private int level=-1;
	/**
	 * Created in the constructor, so the delayed cleanup runs on the constructing thread's looper.
	 */
	private Handler handler;
	
	public Cluster(MapCtrl map){
		this.map=map;
		handler=new Handler();
	}
	
	/**
	 * Cell size in degrees, doubling for each level below 18 and held at the level-18 size above
	 * it. With minGroupRadius 30: level 18 gives 30*2*1/100000 = 0.0006, level 16 gives 0.0024.
	 */
	private double getDis(int level){
		return minGroupRadius*2*Math.pow(2, 18-level<0 ? 0 : 18-level)/100000;
	}
	
	/**
	 * The int cast truncates toward zero, so values between -dis and dis both land in cell 0.
	 * Example at level 18: longitude 116.3975/0.0006 = 193995.8 and latitude 39.9077/0.0006 =
	 * 66512.8 give "193995,66512,18".
	 */
	private String getGroupId(ClusterItem item, int level){
		double dis=getDis(level);
		return (int)(item.longitude/dis)+","+(int)(item.latitude/dis)+","+level;
	}
	
	/**
	 * Adding an item clears the cached centre and marks the cell changed so its marker is redrawn.
	 */
	private void addOne(ClusterItem item, int level){
		String gid=getGroupId(item, level);
		Group g=groups.get(gid);
		if(g==null){
			g=new Group();
			g.level=level;
			g.changed=true;
			groups.put(gid, g);
			// The parent is looked up only when a cell is new, so it must already exist; addAll
			// ensures this by looping levels upward. Cells at minLevel never find one.
			String gid2=getGroupId(item, level-1);
			Group g2=groups.get(gid2);
			if(g2!=null){
				g.parent=g2;
				g2.children.add(g);
			}
		}
		g.list.add(item);
		g.center=null;
		g.changed=true;
	}
	
	public void addAll(List<ClusterItem> items){
		if(items==null || items.isEmpty()) return ;
		for(ClusterItem it : items){
			if(!this.items.containsKey(it.id)){
				this.items.put(it.id, it);
				for(int l=minLevel;l<=maxLevel;l++){
					addOne(it, l);
				}
			}
		}
		// The zoom is truncated, so 15.7 selects level 15.
		onLevelChange((int) map.getCameraPosition().zoom);
	}

	/**
	 * Runs from the handler after a level change.
	 */
	private void onFinishedAnimation(){
		for(Group g : groups.values()){
			if(g.level==this.level){
				setMarkerVisible(g, true);
			}else{
				setMarkerVisible(g, false);
			}
		}
	}
	
	private void setMarkerVisible(Group g, boolean visible){
		setMarkerVisible(g, visible, null);
	}
	/**
	 * Hiding stops the marker's animation and moves it back to its own group's centre. When
	 * showing, a non-null center replaces the group's centre as the position, which the expand
	 * animation uses as its start.
	 */
	private void setMarkerVisible(Group g, boolean visible, LatLng center){
		try {
			if(!visible){
				if(g.marker==null || !g.marker.isVisible()) return ;
				LatLng l=g.getCenter();
				if(l!=null){
					g.marker.setVisible(false);
					g.marker.stopAnimate();
					g.marker.setPosition(l.latitude, l.longitude);
					g.marker.update();
				}
			}else{
				if(center==null) center=g.getCenter();
				if(center==null) return ;
				boolean b=false;
				if(g.marker==null){
					Point p=map.getProjection().toScreenLocation(center);
					View v=map.getSurfaceView();
					// A marker is created only within one screen size beyond each edge; with a
					// 1080-pixel-wide view, x must lie between -1080 and 2160.
					if(p.x<-v.getWidth() || p.x>v.getWidth()*2 || p.y<-v.getHeight() || p.y>2*v.getHeight()){//在屏幕外了
						return ;
					}
					g.marker=new ClusterMarker();
					g.marker.group=g;
					b=true;
				}
				// A new marker passes b as true, so setMarker skips its pop animation.
				if(g.changed){
					setMarker(g, g.marker, b);
					g.changed=false;
				}
				g.marker.setPosition(center.latitude, center.longitude);
				g.marker.setVisible(true);
				// The marker is limited to levels one either side of its group's level.
				g.marker.setShowlevel(g.level-1, g.level+1);
				map.addOrUpdateOverlay(g.marker);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * At the same level the current groups are shown again, so cells scrolled into range get
	 * markers.
	 */
	public void onMapMove(){
		int l=(int) map.getCameraPosition().zoom;
		if(l!=level){
			onLevelChange(l);
		}else{
			if(QHAppFactory.debug) Log.d("Cluster", "onMapMove:"+l);
			for(Group g : groups.values()){
				if(g.level==level){
					setMarkerVisible(g, true);
				}
			}
		}
	}
	
	/**
	 * A jump of several levels still animates only one step, toward direct parents or children;
	 * the delayed onFinishedAnimation then shows the groups of the real new level.
	 */
	public void onLevelChange(int l){
		if(QHAppFactory.debug) Log.d("Cluster", "onLevelChanged:"+l);
		if(level==-1){
			level=l;
			for(Group g : groups.values()){
				if(g.level==l){
					setMarkerVisible(g, true);
				}
			}
		}else{
			if(l==level){
				onMapMove();
			}else{
				for(Group g : groups.values()){
					if(g.level==level){//当前层级
						// Zooming out moves each current marker to its parent's centre; groups
						// without a parent are not shown or moved.
						if(l<level){//变小 查看父级
							if(g.parent!=null){
								setMarkerVisible(g, true);
								if(g.marker!=null){
									LatLng x = g.parent.getCenter();
									g.marker.animatTo(x.longitude, x.latitude, 500, false);//合并动画
								}
							}
						}else{//变大 查看孩子
							// Zooming in shows each child at this group's centre and animates it
							// to its own centre; animatTo takes longitude first.
							for(Group c : g.children){
								setMarkerVisible(c, true, g.getCenter());
								if(c.marker!=null){
									LatLng x = c.getCenter();
									c.marker.animatTo(x.longitude, x.latitude, 500, false);//展开动画
								}
							}
							//当前隐藏
							setMarkerVisible(g, false);
						}
					}
				}
				// The level is updated before the delayed cleanup reads it.
				level=l;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						onFinishedAnimation();
					}
				}, 500);
			}
		}
	}
	
	/**
	 * Ids not held are skipped. For held ones, each level's cell key is recomputed from the passed
	 * item's coordinates.
	 */
	public void removeAll(List<ClusterItem> items){
		for(ClusterItem it : items){
			ClusterItem _it=this.items.remove(it.id);
			if(_it!=null){
				for(int l=minLevel;l<=maxLevel;l++){//去层级组里
					String gid=getGroupId(it, l);
					Group g=groups.get(gid);
					if(g!=null){
						// A group left empty is dropped from the map of groups and loses its
						// marker; otherwise it is marked changed.
						g.list.remove(it);
						g.center=null;
						if(g.list.size()==0){
							groups.remove(gid);
							if(g.parent!=null){
								g.parent.children.remove(g);//从孩子中移除
							}
							if(g.marker!=null){
								g.marker.remove();
							}
						}else{
							g.changed=true;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Removes every marker and forgets all groups and items; level keeps its value.
	 */
	public void clear(){
		for(Group g : groups.values()){
			if(g.marker!=null){
				g.marker.remove();
			}
		}
		groups.clear();
		items.clear();
	}
	
	/**
	 * b is true when the marker was just created; otherwise action type 4 is set and a 200 ms
	 * marker animation starts.
	 */
	protected void setMarker(Group g, Marker m, boolean b){
		int num=g.list.size();
		m.setIcon(BitmapDescriptorFactory.fromAsset("app/60-80.png"));
		// Example: 250 items read "250"; 10000 or more read "999+".
		m.setTitle(num<10000?(num+""):"999+");
		m.setTextAnchorX(0.5f);
		m.setTextAnchorY(0.55f);
		m.setTextColor(Color.RED);
		if(!b){
			m.setActionType(4);
			m.startMarkerAnimate(200L);
		}
	}
	
	/**
	 * Sends clicks to onMarkerClick together with the group that owns the marker.
	 */
	final class ClusterMarker extends Marker{
		public Group group;
		@Override
		public final void onClick() {
			onMarkerClick(this, group);
		}
	}
	
	/**
	 * Empty by default; override it to react to cluster clicks.
	 */
	protected void onMarkerClick(Marker m, Group g){
	}
	
	public static class Group{
		public List<ClusterItem> list=new ArrayList<ClusterItem>();
		public int level;
		public ClusterMarker marker;
		Group parent;
		public List<Group> children=new ArrayList<Group>();
		/**
		 * Null means the centre is recomputed on the next getCenter call.
		 */
		private LatLng center;
		private boolean changed;
		public void setChanged(boolean c){
			changed=c;
		}
		public boolean getChanged(){
			return changed;
		}
		public LatLng getCenter(){
			// The plain average of item coordinates, cached until items are added or removed.
			// Example: latitudes 30 and 31 give 30.5. An empty list gives
			// NaN.
			if(center==null){
				double x=0;
				double y=0;
				for(ClusterItem it : list){
					x+=it.longitude;
					y+=it.latitude;
				}
				x=x/list.size();
				y=y/list.size();
				center=new LatLng(y, x);
			}
			return center;
		}
	}
	
	public static class ClusterItem{
		public double latitude;
		public double longitude;
		public String id;
	}
}
