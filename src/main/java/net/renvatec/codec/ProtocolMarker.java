/*
 * Empty marker interface implemented by the packet codecs and body handlers.
 */
package net.renvatec.codec;

public interface ProtocolMarker {
}
