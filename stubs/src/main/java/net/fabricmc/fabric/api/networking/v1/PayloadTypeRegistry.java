// Stand-in for Fabric API's PayloadTypeRegistry: the codec of each payload type per direction.
// Loopback (stand-in only): receivers on the receiving side are kept here too; deliver() encodes a
// payload to bytes with its codec, decodes it and hands the copy to the receiver of its id.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public final class PayloadTypeRegistry<B extends ByteBuf>
{
    private static final PayloadTypeRegistry<class_9129> C2S = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<class_9129> S2C = new PayloadTypeRegistry<>();

    // The server player standing for the local client; ClientPlayNetworking.send delivers as this player.
    public static class_3222 localPlayer;

    private final Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs = new HashMap<>();
    private final Map<class_2960, BiConsumer<class_8710, class_3222>> receivers = new HashMap<>();

    public static PayloadTypeRegistry<class_9129> playC2S() { return C2S; }
    public static PayloadTypeRegistry<class_9129> playS2C() { return S2C; }

    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec)
    {
        if (codecs.putIfAbsent(id.comp_2242(), codec) != null)
            throw new IllegalArgumentException("Payload type " + id.comp_2242() + " is already registered");
    }

    public void receiver(class_8710.class_9154<?> id, BiConsumer<class_8710, class_3222> receiver)
    {
        // A second receiver for an id replaces the first; Fabric keeps the first and returns
        // false.
        receivers.put(id.comp_2242(), receiver);
    }

    // player: the server-side player sending (C2S) or receiving (S2C) the payload
    @SuppressWarnings("unchecked")
    public void deliver(class_3222 player, class_8710 payload)
    {
        class_2960 id = payload.method_56479().comp_2242();
        class_9139<B, class_8710> codec = (class_9139<B, class_8710>) codecs.get(id);
        if (codec == null)
            throw new IllegalArgumentException("Payload type " + id + " is not registered for this direction");
        B buf = (B) new class_9129();
        codec.encode(buf, payload);
        class_8710 copy = codec.decode(buf);
        if (buf.isReadable())
            throw new IllegalStateException("Payload " + id + " left " + buf.readableBytes() + " bytes unread");
        BiConsumer<class_8710, class_3222> receiver = receivers.get(id);
        if (receiver != null)
            receiver.accept(copy, player);
    }
}
