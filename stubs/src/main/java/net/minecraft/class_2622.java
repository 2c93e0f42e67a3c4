// Stand-in for Minecraft's BlockEntityUpdateS2CPacket (class_2622)
package net.minecraft;

public class class_2622 implements class_2596<Object>
{
    private final class_2338 pos;
    private final class_2591<?> blockEntityType;
    private final class_2487 nbt;

    private class_2622(class_2338 pos, class_2591<?> blockEntityType, class_2487 nbt)
    {
        this.pos = pos;
        this.blockEntityType = blockEntityType;
        this.nbt = nbt;
    }

    /**
     * A block entity without a world gets null registries here, where the game takes them from its
     * world.
     */
    public static class_2622 method_38585(class_2586 blockEntity)
    {
        class_1937 world = blockEntity.method_10997();
        return new class_2622(blockEntity.method_11016(), blockEntity.method_11017(),
            blockEntity.method_16887(world != null ? world.method_30349() : null));
    }

    // The client's handling (onBlockEntityUpdate): a block entity of the packet's type there reads a non-empty NBT
    public void apply(class_638 world)
    {
        class_2586 blockEntity = world.method_8321(pos);
        if (blockEntity != null && blockEntity.method_11017() == blockEntityType && !nbt.method_10541().isEmpty())
            blockEntity.method_58690(new class_11368(nbt, world.method_30349()));
    }
}
