package org.solnolix.powder.data.io;

/**
 * Implementations must hold their own data and destination, since write takes no arguments and
 * returns nothing.
 */
public interface PowderDataWriter  {
	/**
	 * Writes powder data.
	 */
	void write();

}
