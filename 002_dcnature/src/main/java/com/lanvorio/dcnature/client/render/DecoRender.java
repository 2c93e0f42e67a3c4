package com.lanvorio.dcnature.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_4722;

@Environment(EnvType.CLIENT)
public class DecoRender {
    private DecoRender() {}

    /**
     * Cutout render type for decoration blocks.
     */
    public static class_1921 cutout() {
        // This returns the cutout render type used for decoration blocks.
        return class_4722.method_24074();
    }

    /**
     * Translucent block-sheet render type for decoration blocks.
     */
    public static class_1921 translucent() {
        // This returns the translucent render type used for decoration blocks.
        return class_4722.method_76545();
    }
}
