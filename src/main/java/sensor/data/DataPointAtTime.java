/*
 * Mutable value pairing a long time with a float reading, with equality, hashing and text form all
 * derived from both fields.
 */
package sensor.data;

public final class DataPointAtTime {
    public long time;
    public float dataPoint;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof DataPointAtTime)) {
            return false;
        } else {
            DataPointAtTime dataPointAtTime = (DataPointAtTime) obj;

            // Float.compare rather than == makes NaN equal to NaN and tells 0.0 from -0.0, which
            // keeps equals consistent with Float.hashCode.
            return this.time == dataPointAtTime.time && Float.compare(this.dataPoint, dataPointAtTime.dataPoint) == 0;
        }
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(this.dataPoint) + (Long.hashCode(this.time) * 31);
    }

    @Override
    public final String toString() {
        // Prints, for example, DataPointAtTime(time=5, dataPoint=1.5).
        StringBuilder sb = new StringBuilder("DataPointAtTime(time=");

        sb.append(this.time);
        sb.append(", dataPoint=");
        sb.append(this.dataPoint);
        sb.append(')');

        return sb.toString();
    }
}
