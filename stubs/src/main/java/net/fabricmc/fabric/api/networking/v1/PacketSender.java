// Stand-in for Fabric API's PacketSender: handed to connection events; the mod sends through ServerPlayNetworking instead.
package net.fabricmc.fabric.api.networking.v1;

/**
 * No methods here, unlike Fabric's PacketSender, which sends packets.
 */
public interface PacketSender {
}
