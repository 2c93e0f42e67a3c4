// Stand-in for Fabric API's ExtendedScreenHandlerType: a screen handler type built from opening data
package net.fabricmc.fabric.api.screenhandler.v1;

import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_3917;
import net.minecraft.class_7701;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public class ExtendedScreenHandlerType<T extends class_1703, D> extends class_3917<T>
{
    private final ExtendedFactory<T, D> factory;
    private final class_9139<? super class_9129, D> packetCodec;

    public ExtendedScreenHandlerType(ExtendedFactory<T, D> factory, class_9139<? super class_9129, D> packetCodec)
    {
        super((syncId, inventory) -> {
            throw new UnsupportedOperationException("Use ExtendedScreenHandlerType.create");
        }, class_7701.field_40182);
        this.factory = factory;
        this.packetCodec = packetCodec;
    }

    public T create(int syncId, class_1661 inventory, D data) { return factory.create(syncId, inventory, data); }
    public class_9139<? super class_9129, D> getPacketCodec() { return packetCodec; }

    @FunctionalInterface
    public interface ExtendedFactory<T extends class_1703, D>
    {
        T create(int syncId, class_1661 inventory, D data);
    }
}
