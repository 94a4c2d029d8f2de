/*
 * Implements LRSStreamReader with no data: reads and tile or position changes do nothing, the
 * attributes are null, and position returns -1.
 */
package com.pb.routing.internal.engine.io;

import com.pb.routing.enums.VehicleType;
import com.pb.routing.internal.common.LRSAttributes;

import java.io.IOException;
import java.util.Map;

public final class NullLRSStreamReader implements LRSStreamReader {
  @Override
  public void readNext() throws IOException {}

  @Override
  public Map<VehicleType,LRSAttributes> getLRSAttributes() { return null; }

  @Override
  public void setTile(int tile) throws IOException {}

  @Override
  public void close() {}

  @Override
  public void position(int i) {}

  @Override
  public int position() { return -1; }
}
