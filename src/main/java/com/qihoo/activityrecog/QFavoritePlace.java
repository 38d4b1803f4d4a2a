/*
 * Keeps a place the user returns to, the time ranges spent there, an optional display name and a
 * data-source flag, and derives a typical daily stay window from those ranges. writeToParcel
 * writes place, range list, name and data source in that order, and the Parcel constructor reads
 * them back in the same order, so the two must change together. addStayedTime appends ranges and
 * moves the place's time forward, while getEstimatedTimeRange merges the ranges, moves them onto
 * today and takes medians. QPlaceComparator orders places by confidence, and QTimeRange is the
 * mutable start/duration pair used throughout.
 */
package com.qihoo.activityrecog;

import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.location.LocAddress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QFavoritePlace implements Parcelable {
    public static final int kDataSourceCloud = 1;
    public static final int kDataSourceLocal = 0;

    public static final Parcelable.Creator CREATOR = new FavoritePlaceCreator();
    /**
     * Meant to hold kDataSourceLocal or kDataSourceCloud; every constructor starts at local, and
     * setDataSource accepts any int without checking.
     */
    private int dataSource;
    private String name;
    private QUserPlace place;
    /**
     * List of QTimeRange entries; it is never null after construction, because every constructor
     * starts with an empty ArrayList and the two-argument constructor replaces it only with a
     * non-null list.
     */
    private List stayedTimes;

    /**
     * The defaults set first are overwritten by the reads, except stayedTimes, which readTypedList
     * fills in place.
     */
    private QFavoritePlace(Parcel parcel) {
        this.stayedTimes = new ArrayList();
        this.name = "";
        this.dataSource = kDataSourceLocal;
        this.place = (QUserPlace) parcel.readParcelable(QUserPlace.class.getClassLoader());
        parcel.readTypedList(this.stayedTimes, QTimeRange.CREATOR);
        this.name = parcel.readString();
        this.dataSource = parcel.readInt();
    }

    /**
     * The byte argument is ignored; it only gives this package-visible overload a different
     * signature from the private constructor.
     */
    QFavoritePlace(Parcel parcel, byte b) {
        this(parcel);
    }

    public QFavoritePlace(QUserPlace qUserPlace) {
        this.stayedTimes = new ArrayList();
        this.name = "";
        this.dataSource = kDataSourceLocal;
        this.place = qUserPlace;
    }

    public QFavoritePlace(QUserPlace qUserPlace, List list) {
        this.stayedTimes = new ArrayList();
        this.name = "";
        this.dataSource = kDataSourceLocal;
        this.place = qUserPlace;
        if (list != null) {
            // The caller's list is adopted by reference, so later addStayedTime calls also append
            // to that same list.
            this.stayedTimes = list;
        }
    }

    /**
     * j is the start and j2 the duration, matching the QTimeRange constructor. The place's time
     * only ever moves forward to the latest start seen; with a null place the range is still
     * recorded.
     */
    public void addStayedTime(long j, long j2) {
        if (!(this.place == null || j <= this.place.getTime())) {
            this.place.setTime(j);
        }
        this.stayedTimes.add(new QTimeRange(j, j2));
    }

    public int describeContents() {
        return 0;
    }

    public int getDataSource() {
        return this.dataSource;
    }

    /**
     * Returns a range placed on today's date whose start and end are the median weekday clock
     * times of the stays. It returns null when no weekday start or no weekday end exists,
     * including when stayedTimes is empty.
     */
    public QTimeRange getEstimatedTimeRange() {
        Calendar instance = Calendar.getInstance();
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; today's date is captured
        // once so every range is projected onto the same day.
        int i = instance.get(1);
        int i2 = instance.get(2);
        int i3 = instance.get(5);
        List<QTimeRange> arrayList2 = new ArrayList<>();
        for (QTimeRange qTimeRange : (List<QTimeRange>) this.stayedTimes) {
            QTimeRange qTimeRange2;
            if (arrayList2.isEmpty()) {
                // Ranges are copied rather than reused, so the merges below modify only these
                // copies and never the entries in stayedTimes.
                arrayList2.add(new QTimeRange(qTimeRange.startTime, qTimeRange.duration));
            } else {
                // place must be non-null once there are two or more ranges, since its type is read
                // here.
                if (this.place.getType() == QUserPlace.kPlaceOffice) {
                    // ranges of an office on the same day are merged into one
                    Calendar instance2 = Calendar.getInstance();
                    instance2.setTimeInMillis(qTimeRange.startTime);
                    boolean merged = false;
                    for (QTimeRange qTimeRange3 : arrayList2) {
                        Calendar instance3 = Calendar.getInstance();
                        instance3.setTimeInMillis(qTimeRange3.startTime);
                        // Field 6 is DAY_OF_YEAR; a new range merges into the first kept range
                        // that starts on the same day of the year.
                        if (instance2.get(6) == instance3.get(6)) {
                            long j = qTimeRange.startTime + qTimeRange.duration;
                            long j2 = qTimeRange3.startTime + qTimeRange3.duration;
                            // The merged range spans from the earlier start to the later end, so
                            // gaps are absorbed. Example: a kept range 09:00 for 3 h (ends 12:00)
                            // and a new one 13:00 for 2 h (ends 15:00) become 09:00 for 6 h.
                            long j3 = qTimeRange.startTime < qTimeRange3.startTime ? qTimeRange.startTime : qTimeRange3.startTime;
                            if (j >= j2) {
                                j2 = j;
                            }
                            qTimeRange3.startTime = j3;
                            qTimeRange3.duration = j2 - j3;
                            merged = true;
                            break;
                        }
                    }
                    if (merged) {
                        continue;
                    }
                    qTimeRange2 = new QTimeRange(qTimeRange.startTime, qTimeRange.duration);
                } else {
                    qTimeRange2 = new QTimeRange(qTimeRange.startTime, qTimeRange.duration);
                }
                arrayList2.add(qTimeRange2);
            }
        }
        List arrayList3 = new ArrayList();
        List arrayList4 = new ArrayList();
        // i4 counts ranges that end on a different day of the month than they start, that is,
        // stays running past midnight.
        int i4 = 0;
        for (QTimeRange qTimeRange4 : arrayList2) {
            Calendar instance4 = Calendar.getInstance();
            Calendar instance5 = Calendar.getInstance();
            instance4.setTimeInMillis(qTimeRange4.startTime);
            instance5.setTimeInMillis(qTimeRange4.startTime + qTimeRange4.duration);
            if (instance4.get(5) != instance5.get(5)) {
                i4++;
            }
            // Field 7 is DAY_OF_WEEK, where 7 is Saturday and 1 is Sunday, so weekend starts and
            // ends are dropped. Starts and ends are filtered separately, so the two lists can
            // differ in length.
            if (instance4.get(7) != 7 && instance4.get(7) != 1) {
                // set(year, month, day) keeps the clock time but moves the date to today. Example:
                // a stay that started at 08:30 last Tuesday becomes 08:30 today.
                instance4.set(i, i2, i3);
                arrayList3.add(Long.valueOf(instance4.getTimeInMillis()));
            }
            if (instance5.get(7) != 7 && instance5.get(7) != 1) {
                instance5.set(i, i2, i3);
                arrayList4.add(Long.valueOf(instance5.getTimeInMillis()));
            }
        }
        if (arrayList3.isEmpty() || arrayList4.isEmpty()) {
            return null;
        }
        long j4;
        Collections.sort(arrayList3);
        Collections.sort(arrayList4);
        // After sorting, index size/2 picks the median, taking the upper one for an even count.
        // Example: starts 08:00, 08:30, 09:00, 10:00 give index 2, so 09:00.
        long longValue = ((Long) arrayList3.get(arrayList3.size() / 2)).longValue();
        long longValue2 = ((Long) arrayList4.get(arrayList4.size() / 2)).longValue();
        // For a home place with more than one overnight stay, the end moves one day later
        // (86400000 ms is 24 h). Example: median start 22:00 and median end 07:00 become 07:00
        // tomorrow, a duration of 9 h.
        if (i4 <= 1 || this.place.getType() != QUserPlace.kPlaceHome) {
            j4 = longValue2;
        } else {
            j4 = longValue2 + 86400000;
        }
        return new QTimeRange(longValue, j4 - longValue);
    }

    /**
     * An explicit non-empty name wins. Otherwise the address's AOI is used, then its short address
     * when the AOI is empty. With no place or no address the result is the empty string.
     */
    public String getName() {
        if (this.name == null || this.name.isEmpty()) {
            String str = "";
            if (!(this.place == null || this.place.getAddress() == null)) {
                LocAddress address = this.place.getAddress();
                str = address.getAoi();
                if (str.isEmpty() && address.getShortAddr() != null) {
                    return address.getShortAddr();
                }
            }
            return str;
        }
        return this.name;
    }

    public QUserPlace getPlace() {
        return this.place;
    }

    public List getStayedTime() {
        return this.stayedTimes;
    }

    public void setDataSource(int i) {
        this.dataSource = i;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setPlace(QUserPlace qUserPlace) {
        this.place = qUserPlace;
    }

    public void writeToParcel(Parcel parcel, int i) {
        // The field order here must stay the same as the reads in the Parcel constructor.
        parcel.writeParcelable(this.place, 0);
        parcel.writeTypedList(this.stayedTimes);
        parcel.writeString(this.name);
        parcel.writeInt(this.dataSource);
    }

    public static final class QPlaceComparator implements Comparator {

        @Override
        public final int compare(Object obj, Object obj2) {
            return compare((QFavoritePlace) obj, (QFavoritePlace) obj2);
        }

        /**
         * Sorts in ascending confidence by integer subtraction; both places must be non-null.
         * Example: confidences 80 and 60 give 20, so the first sorts after the second.
         */
        public final int compare(QFavoritePlace qFavoritePlace, QFavoritePlace qFavoritePlace2) {
            return qFavoritePlace.getPlace().getConfidence() - qFavoritePlace2.getPlace().getConfidence();
        }
    }

    /**
     * Start and duration are milliseconds, as fed to Calendar.setTimeInMillis. The fields are
     * public and mutable, which lets getEstimatedTimeRange widen merged copies in place.
     */
    public static final class QTimeRange implements Parcelable, Serializable {
        public static final Parcelable.Creator CREATOR = new TimeRangeCreator();
        private static final long serialVersionUID = 1;
        public long duration;
        public long startTime;

        /**
         * j is the start and j2 the duration; the zero assignments before them are overwritten at
         * once.
         */
        public QTimeRange(long j, long j2) {
            this.startTime = 0;
            this.duration = 0;
            this.startTime = j;
            this.duration = j2;
        }

        QTimeRange(Parcel parcel) {
            this.startTime = 0;
            this.duration = 0;
            // Reads start then duration, the same order writeToParcel writes them.
            this.startTime = parcel.readLong();
            this.duration = parcel.readLong();
        }

        public final int describeContents() {
            return 0;
        }

        public final void writeToParcel(Parcel parcel, int i) {
            parcel.writeLong(this.startTime);
            parcel.writeLong(this.duration);
        }
    }
}
