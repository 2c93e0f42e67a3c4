/*
 * Maps a JsonContainer.Entry to and from a class_2487 with one key per field. Both methods use the
 * same key strings, so an entry written by toNBT reads back field for field.
 */
package com.lanvorio.dcnature.utils.nbt;

import com.lanvorio.dcnature.common.JsonContainer;

import net.minecraft.class_2487;

public class NBTMeta {
    /**
     * Missing keys take defaults: empty strings for text and false for flags. Scale is the
     * exception and reads as 1f rather than 0f, unlike the numeric defaults in NBTAnimation.
     */
    public static JsonContainer.Entry fromNBT(class_2487 nbt){
        JsonContainer.Entry meta = new JsonContainer.Entry();
        meta.name = nbt.method_10558("name").orElse("");
        meta.decoref = nbt.method_10558("decoref").orElse("");
        meta.model = nbt.method_10558("model").orElse("");
        meta.material = nbt.method_10558("material").orElse("");
        meta.shape = nbt.method_10558("shape").orElse("");
        meta.type = nbt.method_10558("type").orElse("");
        meta.scale = nbt.method_10583("scale").orElse(1f);
        meta.hidden = nbt.method_10577("hidden").orElse(false);
        meta.tabs = nbt.method_10558("tabs").orElse("");
        meta.transparency = nbt.method_10577("transparency").orElse(false);
        meta.passable = nbt.method_10577("passable").orElse(false);
        meta.culling = nbt.method_10577("culling").orElse(false);
        meta.default_animation = nbt.method_10558("default_animation").orElse("");
        return meta;
    }

    /**
     * Writes all thirteen fields on every call. The order of the puts does not affect what fromNBT
     * gets back, because each value is read by its key.
     */
    public static class_2487 toNBT(JsonContainer.Entry meta){
        class_2487 nbt = new class_2487();
        nbt.method_10582("name", meta.name);
        nbt.method_10582("decoref", meta.decoref);
        nbt.method_10582("model", meta.model);
        nbt.method_10582("material", meta.material);
        nbt.method_10582("shape", meta.shape);
        nbt.method_10582("type", meta.type);
        nbt.method_10548("scale", meta.scale);
        nbt.method_10556("hidden", meta.hidden);
        nbt.method_10582("tabs", meta.tabs);
        nbt.method_10556("transparency", meta.transparency);
        nbt.method_10556("passable", meta.passable);
        nbt.method_10556("culling", meta.culling);
        nbt.method_10582("default_animation", meta.default_animation);
        return nbt;
    }
}
