/*
 * Builds the module list for a scenic-spot detail page: each add hook appends one module built
 * from the same Poi to the inherited detailModules list, in the order the hooks are called. The
 * ticket list module also receives the inherited expandedModules list.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

/**
 * @function 可参考的源数据
 * 
 */
public class SceneDetailSource extends AbstractDetailSource {

    public SceneDetailSource()
    {
        super();
    }
	
	@Override
	public void addNormalTitle(DefaultListBean.Poi data) {
		detailModules.add(new CateringTitle(data));
	}

	@Override
	public void addHighLight(DefaultListBean.Poi data)
	{
		detailModules.add(new Highlight(data));
	}
	
	@Override
	public void addAllShops(DefaultListBean.Poi data) {
		
	}

	@Override
	public void addBusinessTime(DefaultListBean.Poi data) {
		detailModules.add(new BusinessTime(data));
	}
	
	@Override
	public void addSceneTicket(DefaultListBean.Poi data) {
		detailModules.add(new SceneTicketList(data, expandedModules));
	}

	@Override
	public void addSceneTicketInfo(DefaultListBean.Poi data) {
		detailModules.add(new Ticket(data));
	}
}
