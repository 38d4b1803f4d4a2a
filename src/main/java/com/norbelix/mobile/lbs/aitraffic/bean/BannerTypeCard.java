package com.norbelix.mobile.lbs.aitraffic.bean;

/**
 * Gson bean of a banner configuration file (lifeservice_banner.json); nothing reads its entries.
 */
public class BannerTypeCard {
}
