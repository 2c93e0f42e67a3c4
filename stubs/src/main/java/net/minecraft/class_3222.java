// Stand-in for Minecraft's ServerPlayerEntity (class_3222)
package net.minecraft;

import com.mojang.datafixers.util.Either;
import java.util.OptionalInt;
import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType;

public class class_3222 extends class_1657
{
    public final class_3225 field_13974 = new class_3225(this);

    public class_3222(class_3218 world)
    {
        super(world);
    }

    public class_3218 method_51469()
    {
        return (class_3218) method_73183();
    }

    public void method_64398(class_2561 message)
    {
        method_7353(message, false);
    }

    @Override
    public Either<class_1658, class_3902> method_7269(class_2338 pos)
    {
        // Only this Fabric event and daytime are checked here; the game also checks the dimension,
        // bed distance, obstruction and nearby monsters.
        class_1658 refused = EntitySleepEvents.ALLOW_SLEEPING.invoker().allowSleep(this, pos);
        if (refused != null)
        {
            return Either.left(refused);
        }
        if (!method_73183().method_23886())
        {
            return Either.left(class_1658.field_7529);
        }
        return super.method_7269(pos);
    }

    // The server sends the opened screen to the player's client, which builds its own handler (an
    // extended type from the opening data, sent as bytes) and screen; the local client gets it at once.
    @Override
    public OptionalInt method_17355(class_3908 factory)
    {
        // The local client's screen opens within this call rather than from a packet, and other
        // players' clients are sent nothing.
        OptionalInt syncId = super.method_17355(factory);
        class_310 client = class_310.method_1551();
        if (syncId.isEmpty() || this != PayloadTypeRegistry.localPlayer || client == null || client.field_1724 == null)
        {
            return syncId;
        }
        class_3917<?> type = field_7512.method_17358();
        if (type instanceof ExtendedScreenHandlerType<?, ?> extended && factory instanceof ExtendedScreenHandlerFactory<?> data)
        {
            class_3929.open(client, fromData(extended, syncId.getAsInt(), client.field_1724.method_31548(), data.getScreenOpeningData(this)), factory.method_5476());
        }
        else
        {
            class_3929.method_17541(type, client, syncId.getAsInt(), factory.method_5476());
        }
        if (client.field_1724.field_7512 != null && client.field_1724.field_7512.field_7763 == syncId.getAsInt())
        {
            field_7512.clientCopy = client.field_1724.field_7512;
            field_7512.method_34252();
        }
        return syncId;
    }

    @SuppressWarnings("unchecked")
    private static <T extends class_1703, D> T fromData(ExtendedScreenHandlerType<T, D> type, int syncId, class_1661 inventory, Object data)
    {
        class_9129 buf = new class_9129();
        type.getPacketCodec().encode(buf, (D) data);
        return type.create(syncId, inventory, type.getPacketCodec().decode(buf));
    }

    // Every tick the server sends its open handler's changed slots and properties to the client
    @Override
    public void method_5773()
    {
        super.method_5773();
        if (field_7512 != null)
        {
            field_7512.method_7623();
        }
    }
}
