// Stand-in for Fabric API's FabricEntityTypeBuilder
package net.fabricmc.fabric.api.object.builder.v1.entity;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_4048;
import net.minecraft.class_5321;

public final class FabricEntityTypeBuilder<T extends class_1297>
{
    private final class_1311 spawnGroup;
    private final class_1299.class_4049<T> factory;
    private class_4048 dimensions = class_4048.method_18385(-1.0F, -1.0F);
    private int trackRange = 5;
    private int trackedUpdateRate = 3;

    private FabricEntityTypeBuilder(class_1311 spawnGroup, class_1299.class_4049<T> factory)
    {
        this.spawnGroup = spawnGroup;
        this.factory = factory;
    }

    public static <T extends class_1297> FabricEntityTypeBuilder<T> create(class_1311 spawnGroup, class_1299.class_4049<T> factory)
    {
        return new FabricEntityTypeBuilder<>(spawnGroup, factory);
    }

    public FabricEntityTypeBuilder<T> dimensions(class_4048 dimensions)
    {
        this.dimensions = dimensions;
        return this;
    }

    public FabricEntityTypeBuilder<T> trackRangeChunks(int range)
    {
        this.trackRange = range;
        return this;
    }

    public FabricEntityTypeBuilder<T> trackedUpdateRate(int rate)
    {
        this.trackedUpdateRate = rate;
        return this;
    }

    /**
     * This stub ignores the key, which Fabric API uses when building the type.
     */
    public class_1299<T> build(class_5321<class_1299<?>> key)
    {
        return new class_1299<>(factory, spawnGroup, dimensions, trackRange, trackedUpdateRate);
    }
}
