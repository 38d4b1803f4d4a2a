package host;

import com.qihoo.activityrecog.ActivityRecogLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native activity classifier: tells still, walking and driving apart by how much
 * the magnitude of the accelerometer samples of a window varies (a phone at rest barely moves, a
 * car shakes it a little, steps shake it a lot).
 */
@Implements(ActivityRecogLib.class)
public class ShadowActivityRecogLib {
    /** QMotionActivity.kActivityUnknown, kActivityStill, kActivityWalking, kActivityDriving. */
    static final int UNKNOWN = 0, STILL = 1, WALKING = 3, DRIVING = 6;

    /** Standard deviation of |a| in m/s^2 below which the phone is at rest. */
    static final double STILL_MAX = 0.2;
    /** Standard deviation of |a| in m/s^2 below which the phone rides in a car. */
    static final double DRIVING_MAX = 1.5;

    static volatile String modelDir;

    @Implementation
    protected static void init(String dir) {
        modelDir = dir;
    }

    /** Lines "timestamp,type,x,y,z" after a header line; only accelerometer (type 1) lines count. */
    @Implementation
    protected static int recognize(String samples) {
        double sum = 0;
        double sumOfSquares = 0;
        int count = 0;
        for (String line : samples.split("\n")) {
            String[] fields = line.split(",");
            if (fields.length < 5 || !"1".equals(fields[1].trim())) {
                continue;
            }
            try {
                double x = Double.parseDouble(fields[2].trim());
                double y = Double.parseDouble(fields[3].trim());
                double z = Double.parseDouble(fields[4].trim());
                double magnitude = Math.sqrt(x * x + y * y + z * z);
                sum += magnitude;
                sumOfSquares += magnitude * magnitude;
                count++;
            } catch (NumberFormatException e) {
                // not a sample
            }
        }
        if (count < 3) {
            return UNKNOWN;
        }
        double mean = sum / count;
        double deviation = Math.sqrt(Math.max(0, sumOfSquares / count - mean * mean));
        if (deviation < STILL_MAX) {
            return STILL;
        }
        return deviation < DRIVING_MAX ? DRIVING : WALKING;
    }
}
