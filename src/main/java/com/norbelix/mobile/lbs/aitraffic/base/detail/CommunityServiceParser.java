/*
 * Builds the map of community services. Property management, the street office, the police station
 * and each school become one ServiceInfos each, holding the category title, a headline name and
 * formatted "label：value" lines. An entity without a name is skipped. Each ServiceInfos is filed
 * under its category, so several schools collect in one list. parse returns null only when the poi
 * or its detail is null; otherwise it returns a map that may be empty.
 */
package com.norbelix.mobile.lbs.aitraffic.base.detail;

import android.text.TextUtils;

import com.norbelix.mobile.lbs.aitraffic.bean.DefaultListBean;

import java.util.ArrayList;
import java.util.HashMap;

public class CommunityServiceParser {

    private ArrayList<ServiceInfos> serviceInfos;

    private static final String EXTRA = "%s："+"%s";
    private static final String HEADLINE = "%s——%s";

    public HashMap parse(DefaultListBean.Poi poi){
        HashMap serviceInfos = null;
        if(poi == null || poi.getDetail() == null)
            return null;
        DefaultListBean.Poi.Detail detailInfo = poi.getDetail();
        // 物业
        String[] estateServicesContentKey = new String[]{"电话","地址","物业费"};
        String[] estateContent = new String[]{detailInfo.estate_corp_phone,detailInfo.estate_corp_addr,detailInfo.estate_fee};
        ServiceInfos estateServices = buildServiceInfo("物业",detailInfo.estate_corp,estateServicesContentKey,estateContent);
        // Passing null starts a new map, so from here on serviceInfos is never null.
        serviceInfos = constuctServiceInfoMap(null,estateServices);
        // 街道办
        String[] streetServicesContentKey = new String[]{"电话","地址"};
        String[] streetContent = new String[]{detailInfo.stroffice_phone,detailInfo.stroffice_addr};
        ServiceInfos streetServices = buildServiceInfo("街道办",detailInfo.stroffice_name,streetServicesContentKey,streetContent);
        serviceInfos = constuctServiceInfoMap(serviceInfos,streetServices);
        // 派出所
        String[] policeContent = new String[]{detailInfo.police_phone,detailInfo.police_addr};
        // The police entry reuses the street office labels, since both have a phone and an
        // address.
        ServiceInfos policeStationServices = buildServiceInfo("派出所",detailInfo.police_name,streetServicesContentKey,policeContent);
        serviceInfos = constuctServiceInfoMap(serviceInfos,policeStationServices);
        // 学校
        if(detailInfo.schools != null){
            // Each school is built separately, and all schools are added to the list under the
            // school key.
            for(DefaultListBean.SchoolInfo schoolInfo:detailInfo.schools){
                String[] schoolServicesContentKey = new String[]{"对口楼栋"};
                String[] schoolContent = new String[]{schoolInfo.counterpart_building};
                ServiceInfos schoolServices = buildServiceInfo("学校",schoolInfo.name,schoolServicesContentKey,schoolContent);
                serviceInfos = constuctServiceInfoMap(serviceInfos,schoolServices);
            }
        }
       return serviceInfos;
    }

    private ServiceInfos buildServiceInfo(String title,String headLine,String[] contentKey,String[] contentValue) {
        // Without a name the whole entity is dropped, even if it has a phone or address. This
        // "null" check is case-sensitive, unlike the case-insensitive check for content values.
        if(TextUtils.isEmpty(headLine) || "null".equals(headLine))
            return null;
        ServiceInfos serviceInfos = new ServiceInfos();
        serviceInfos.headLine = headLine;
        serviceInfos.headTitle = title;
        // contentKey is read by the same index as contentValue, so it must be at least as long.
        for(int i = 0 ;i < contentValue.length ; i++){
            String content = contentValue[i];
            if(TextUtils.isEmpty(content) || "null".equalsIgnoreCase(content))
                continue;
            // For example, the label 电话 and the value 12345 give "电话：12345", joined by a
            // full-width colon.
            String s = String.format(EXTRA,contentKey[i],content);
            serviceInfos.extras.add(s);
        }
        return serviceInfos;
    }

    public static class ServiceInfos {
        public String headTitle;
        public String headLine;
        public ArrayList<String> extras = new ArrayList<>();
    }

    public ArrayList<ServiceInfos> getServiceInfos() {
        return serviceInfos;
    }

    public void setServiceInfos(ArrayList<ServiceInfos> serviceInfos) {
        this.serviceInfos = serviceInfos;
    }

    public HashMap constuctServiceInfoMap(HashMap<String,ArrayList<ServiceInfos>> serviceInfos,ServiceInfos serviceData) {
        // Creating the map when null lets the first call in parse start the chain.
        if(serviceInfos == null) {
            serviceInfos = new HashMap<>();
        }
        // A skipped entity leaves the map unchanged, so its category gets no key and no tab.
        if(serviceData == null)
            return serviceInfos;
        String key = serviceData.headTitle;
        ArrayList<ServiceInfos> serviceContent = serviceInfos.get(key);
        if(serviceContent == null){
            serviceContent = new ArrayList<>();
        }
        serviceContent.add(serviceData);
        // put is needed for a newly created list; for an existing list it stores the same list
        // again.
        serviceInfos.put(key,serviceContent);
        return serviceInfos;
    }
}
