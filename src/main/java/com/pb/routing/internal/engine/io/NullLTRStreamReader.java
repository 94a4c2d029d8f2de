/*
 * Implements LTRStreamReader with no data: reads and seeks do nothing, the restriction is always
 * NONE, and position returns -1.
 */
package com.pb.routing.internal.engine.io;

import com.pb.routing.enums.LTRRestriction;

import java.io.IOException;

final public class NullLTRStreamReader implements LTRStreamReader
{

	@Override public void readNext() throws IOException { }

	@Override public LTRRestriction getRestrictionSetting() { return LTRRestriction.NONE; }

	@Override public void setTile(int tile) throws IOException { }

	@Override public void position(int i) { }

	@Override public int position() { return -1; }

	@Override public void close() { }
	
}
