// Stand-in for NeoForge, not its code: see the class comment.
package net.neoforged.neoforge.network.handling;

/** Stand-in for NeoForge's payload handler. */
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
