package com.norbelix.mobile.lbs.report.social;

/**
 * One sign-in through a social platform, as QHStatAgent.onSocialEvent reports it.
 */
public class PlatformData {

    public enum Platform {
        WEIBO,
        QQ,
        WEIXIN,
        OTHER
    }

    public enum Gender {
        MALE,
        FEMALE,
        UNKNOWN
    }

    private final long time;
    private final Platform platform;
    private final String userId;
    private final String weiboId;
    private final String name;
    private final Gender gender;

    public PlatformData(Platform platform, String userId, String weiboId, String name, Gender gender) {
        this.time = System.currentTimeMillis();
        this.platform = platform;
        this.userId = userId;
        this.weiboId = weiboId;
        this.name = name;
        this.gender = gender;
    }

    public long getTime() {
        return time;
    }

    public Platform getPlatform() {
        return platform;
    }

    public String getUserId() {
        return userId;
    }

    public String getWeiboId() {
        return weiboId;
    }

    public String getName() {
        return name;
    }

    public Gender getGender() {
        return gender;
    }
}
