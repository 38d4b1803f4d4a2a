/*
 * Describes the local server as a plugin whose validity LocalServer.initialize checks before doing
 * anything else. A single lazily created instance passes LocalServer's version, V_2_2_0 and a
 * fixed number to the base constructor, then declares QHVCToolsPlugin as its only dependency.
 */
package net.renrira.videocloud;

import com.qihoo.livecloud.plugin.ILiveCloudPlugin;
import com.qihoo.livecloud.plugin.ILiveCloudPluginEx;
import com.qihoo.livecloud.tools.QHVCToolsPlugin;

import java.util.ArrayList;
import java.util.List;

public class LocalServerPlugin extends ILiveCloudPluginEx 
{
    // 版本号规则：大版本.小版本.显示版本.0，比如：大版本号为1，小版本号为0，显示版本号为1，范例：1.0.1.0
    private final static String V_2_0_1 = "2.0.1.0";
    private final static String V_2_0_2 = "2.0.2.0";
    private final static String V_2_0_9 = "2.0.9.0"; 

    private final static String V_2_2_0 = "2.2.0.0";

    private static LocalServerPlugin sInstance = null;
       
    private List<ILiveCloudPlugin> getDependenciesPlugins() {
        List<ILiveCloudPlugin> mDependenciesPlugin = new ArrayList<ILiveCloudPlugin>();
        // 依赖QHVCToolsPlugin      
        mDependenciesPlugin.add(QHVCToolsPlugin.getInstance());
        return mDependenciesPlugin;
    }
    
    protected LocalServerPlugin() {
        super("net", LocalServer.getVersion(), V_2_2_0, 1930017L);
        super.setDependenciesPluginList(getDependenciesPlugins());
    }
    
    /**
     * Synchronized, so concurrent first calls still create exactly one instance.
     */
    public synchronized static LocalServerPlugin getInstance() {
        if (sInstance == null) {
            sInstance = new LocalServerPlugin();
        }
        return sInstance;
    }
}
