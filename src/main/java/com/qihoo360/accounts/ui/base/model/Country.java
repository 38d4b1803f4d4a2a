/*
 * Models a row in a country picker list: either a group header, built from a group name alone with
 * group set to true, or a country with a name, code, pattern and owning group name. It is
 * Parcelable, and writeToParcel and the Parcel constructor must keep the same field order, with
 * the group flag written last as one byte.
 */
package com.qihoo360.accounts.ui.base.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Country implements Parcelable {

    private String countryName;
    private String countryCode;
    private String pattern;
    private String groupName;
    private boolean group;


    /**
     * Header rows leave name, code and pattern null; Parcel strings accept null and read it back
     * as null.
     */
    public Country(String key) {
        this.groupName = key;
        this.group = true;
    }

    public Country(String countryName, String countryCode, String pattern, String groupName) {
        this.countryName = countryName;
        this.countryCode = countryCode;
        this.pattern = pattern;
        this.groupName = groupName;
        this.group = false;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isGroup() {
        return group;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    // 写数据
    // 第一个是 countryName， 第二个是  countryCode，第三个是 pattern，第四个是key
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(countryName);
        out.writeString(countryCode);
        out.writeString(pattern);
        out.writeString(groupName);
        // Written as 1 or 0; the reader treats any nonzero byte as true.
        out.writeByte((byte) (group ? 1 : 0));
    }

    // 注意顺序,第一个是countryName，第二个是countryCode，第三个是pattern,第四个是key
    protected Country(Parcel in) {
        countryName = in.readString();
        countryCode = in.readString();
        pattern = in.readString();
        groupName = in.readString();
        group = in.readByte() != 0;
    }


    // 必须写   这个对象
    public static final Parcelable.Creator<Country> CREATOR
            = new Parcelable.Creator<Country>() {

        // Android finds this creator through the static field named CREATOR to rebuild instances;
        // it delegates to the Parcel constructor.
        @Override
        public Country createFromParcel(Parcel in) {
            return createCountry(in);
        }

        @Override
        public Country[] newArray(int size) {
            // Returns an array of the given size with every slot null.
            return createCountryArray(size);
        }

        public Country createCountry(Parcel in) {
            return new Country(in);
        }

        public Country[] createCountryArray(int size){
            return new Country[size];
        }

    };


}
