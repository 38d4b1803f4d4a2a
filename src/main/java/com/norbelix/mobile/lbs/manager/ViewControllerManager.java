/*
 * Keeps a registry of ViewController instances keyed by their fully qualified class name, and a
 * separate table of reentrant controller names keyed by an ordered pair of controller names.
 * findOrCreateViewController creates a controller by reflection through its no-argument
 * constructor and caches it; createViewController returns a cached controller when there is one
 * and otherwise a new one that is not cached. addReentrantViewController and
 * removeReentrantViewController update both key orders of a pair, so either order can be looked
 * up. release empties both tables.
 */
package com.norbelix.mobile.lbs.manager;

import com.norbelix.mobile.lbs.control.ViewController;
import com.norbelix.mobile.lbs.utils.IOUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ViewControllerManager {
	
	final String Tag = ViewControllerManager.class.getSimpleName();
	
	/**
	 * Created lazily by getInstance and shared afterwards.
	 */
	static ViewControllerManager intance;
    /** 已经实例化的ViewController */
    private Map<String, ViewController> mInstancedControllers = new ConcurrentHashMap<String, ViewController>();
    /**
     * Maps a key such as "A_B" to the set of controller names registered for the pair A and B.
     */
    private Map<String, Set<String>> mReentrantViewcontroller = new ConcurrentHashMap<String, Set<String>>();
	
	public static ViewControllerManager getInstance(){
		if(null == intance)
			intance = new ViewControllerManager();
		return intance;
	}
	
    public void create() {
        IOUtils.log(Tag, "********* create *********");
    }

    public void release() {
        IOUtils.log(Tag, "********* release *********");
        // Drops every cached controller and every reentrant entry; create holds no state and only
        // logs.
        mInstancedControllers.clear();
        mReentrantViewcontroller.clear();
    }
    
    /**
     * A cached controller is returned when there is one; otherwise a new instance is made and not
     * cached, so repeated calls give different objects. A class that is missing or cannot be
     * instantiated is printed and gives null. A class that is not a ViewController throws
     * ClassCastException.
     */
    public ViewController createViewController(String className) {
        ViewController controller = mInstancedControllers.get(className);
        if (controller != null) {
            return controller;
        }
        try {
            Class controllerClass = Class.forName(className);
            return (ViewController)controllerClass.newInstance();
        } catch (IllegalAccessException e) { 
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 实例化或获取已实例化的ViewController
    public ViewController findOrCreateViewController(String className) {
        ViewController controller = mInstancedControllers.get(className);
        if (controller != null) {
            return controller;
        }
        try {
            Class controllerClass = Class.forName(className);
            controller = (ViewController)controllerClass.newInstance();
            putViewController(controller);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return controller;
    }
    
    // 获取已实例化的ViewController
    public ViewController getViewController(String className) {
        ViewController controller = mInstancedControllers.get(className);
        return controller;
    }

    public void putViewController(ViewController controller) {
        // The key is the runtime class name, which matches the name findOrCreateViewController
        // looks up; a controller of the same class replaces the one stored before.
        mInstancedControllers.put(controller.getClass().getName(), controller);
    }
    
    public void removeViewController(ViewController controller) {
        mInstancedControllers.remove(controller.getClass().getName());
    }
    
    public void removeViewController(String className) {
        mInstancedControllers.remove(className);
    }
    
    public void addReentrantViewController(String controller1, String controller2, 
            String reentrantController) {
        // For example, add("A", "B", "C") puts C into the sets under both "A_B" and "B_A". Each
        // key gets its own HashSet.
        String key = controller1 + "_" + controller2;
        Set<String> set = null;
        if (mReentrantViewcontroller.containsKey(key)) {
            set = mReentrantViewcontroller.get(key);
            set.add(reentrantController);
        } else {
            set = new HashSet<String>();
            set.add(reentrantController);
            mReentrantViewcontroller.put(key, set);
        }
        key = controller2 + "_" + controller1;
        if (mReentrantViewcontroller.containsKey(key)) {
            set = mReentrantViewcontroller.get(key);
            set.add(reentrantController);
        } else {
            set = new HashSet<String>();
            set.add(reentrantController);
            mReentrantViewcontroller.put(key, set);
        }
    }
    
    /**
     * The caller passes the joined key, such as "A_B"; the result is null when nothing was ever
     * added for that pair.
     */
    public Set<String> getReentrantViewcontroller(String key) {
        return mReentrantViewcontroller.get(key);
    }
    
    public void removeReentrantViewController(String controller1, 
            String controller2, String reentrantController) {
        // Removes the name from the sets under both key orders; a set left empty stays in the map.
        String key = controller1 + "_" + controller2;
        Set<String> set = null;
        if (mReentrantViewcontroller.containsKey(key)) {
            set = mReentrantViewcontroller.get(key);
            set.remove(reentrantController);
        }
        key = controller2 + "_" + controller1;
        if (mReentrantViewcontroller.containsKey(key)) {
            set = mReentrantViewcontroller.get(key);
            set.remove(reentrantController);
        }
    }
}
