/*
 * Holds two point buffers, each created along with the pair, plus a mutable timestamp.
 */
package sensor.data;

import points.PointBuffer;

public final class DataPointPair
{
  public final PointBuffer first;
  public final PointBuffer second;
  public long timestamp;

  public DataPointPair()
  {
    first = new PointBuffer();
    second = new PointBuffer();
  }
}
