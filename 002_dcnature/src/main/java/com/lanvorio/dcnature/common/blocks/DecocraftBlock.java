/*
 * Builds a block whose settings, hit boxes and scripted reactions all come from the
 * JsonContainer.Entry and BBModel given at construction. Settings are made from the entry's
 * passable, lighting and transparency fields before the block exists. The default state's
 * class_2741.field_12481 value is set to class_2350.field_11043. method_55766, method_9615 and
 * onToolModelSwitch each pass a JsonContainer.Action to script, which dispatches to the link,
 * sound, animation and storage handlers in that order. Hit boxes are parsed once per model, scale
 * and shape combination into a static cache shared by every instance, then picked per state by
 * direction.
 */
package com.lanvorio.dcnature.common.blocks;

import com.lanvorio.dcnature.common.JsonContainer;
import com.lanvorio.dcnature.common.ModuleBlocks;
import com.lanvorio.dcnature.common.ModuleSounds;
import com.lanvorio.dcnature.common.ModuleTileEntities;
import com.lanvorio.dcnature.common.tileentities.DecoStorageTileEntity;
import com.lanvorio.dcnature.common.tileentities.DecocraftTileEntity;
import com.lanvorio.dcnature.models.bbmodel.BBHitBox;
import com.lanvorio.dcnature.models.bbmodel.BBModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1263;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2371;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_3419;
import net.minecraft.class_3620;
import net.minecraft.class_3726;
import net.minecraft.class_3908;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

public class DecocraftBlock extends class_2248 implements class_2343 {
    /**
     * Keyed by model, scale and shape, so blocks with the same model and parameters reuse one
     * parsed array. The synchronized wrapper locks each single get or put call.
     */
    private final static Map<String, class_265[]> CACHE_HIT_BOXES = Collections.synchronizedMap(new HashMap<>());

    public final JsonContainer.Entry meta;
    public final BBModel model;

    /**
     * Filled lazily by method_9530 or getShape with the array held in the cache. Indexes 0 to 3
     * hold the boxes for field_11043, field_11035, field_11034 and field_11039.
     */
    private class_265[] shape;

    /**
     * getProperties is static and takes meta as an argument because settings must exist before
     * super runs, which is before this.meta is assigned.
     */
    public DecocraftBlock(JsonContainer.Entry meta, BBModel model, class_5321<class_2248> blockKey) {
        super(getProperties(meta, blockKey));
        this.meta = meta;
        this.model = model;

        this.method_9590(this.field_10647.method_11664().method_11657(class_2741.field_12481, class_2350.field_11043));
    }

    /**
     * Chains onto a fixed base. A passable entry adds method_9634, and every entry gets
     * method_22488. A lighting above 0 becomes the same value for every state, while 0 or less
     * keeps the default. Transparency adds three predicates that return false for any state and
     * position.
     */
    private static class_4970.class_2251 getProperties(JsonContainer.Entry meta, class_5321<class_2248> blockKey) {
        var settings = class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_16023)
                .method_63500(blockKey);
        if (meta.passable) {
            settings = settings.method_9634();
        }
        settings = settings.method_22488();
        if (meta.lighting > 0) {
            settings = settings.method_9631(state -> meta.lighting);
        }
        if (meta.transparency) {
            settings = settings.method_26236((state, world, pos) -> false)
                    .method_26243((state, world, pos) -> false)
                    .method_26245((state, world, pos) -> false);
        }
        return settings;
    }

    /**
     * A null action, such as an unset meta.script.added, does nothing. Link runs first and may
     * replace the block, yet the later steps still receive the original blockState. Storage runs
     * only for an array of exactly two values: {3, 6} runs it, while {3} or {3, 6, 1} skip it.
     */
    public static void script(class_1937 level, class_2338 blockPos, class_2680 blockState, JsonContainer.Action action) {

        if (action == null) return;

        if (action.link != null) {
            scriptLink(level, blockPos, blockState, action.link);
        }

        if (action.sound != null) {
            scriptSound(level, blockPos, blockState, action.sound);
        }

        if (action.animations != null) {
            scriptAnimations(level, blockPos, blockState, action.animations);
        }

        if (action.storage != null && action.storage.length == 2) {
            scriptStorage(level, blockPos, blockState, action.storage);
        }
    }

    public static void scriptStorage(class_1937 level, class_2338 blockPos, class_2680 blockState,
                                     int[] storage) {
    }
    /**
     * Replaces the block at blockPos with the DECOBLOCKS entry named by link, keeping its
     * direction. When the old entity is a DecoStorageTileEntity, its items and size are carried
     * across. A null or empty link returns at once, and an unknown name only writes to standard
     * error.
     */
    public static void scriptLink(class_1937 level, class_2338 blockPos, class_2680 blockState, String link) {
        if (link == null || link.isEmpty()) return;

        // Look up the target block in ModuleBlocks
        class_2248 targetBlock = ModuleBlocks.DECOBLOCKS.get(link);

        if (targetBlock != null) {
            // Check if old block is a DecoStorageTileEntity and save its items
            class_2371<class_1799> savedItems = null;
            int savedWidth = 3, savedHeight = 6;

            class_2586 oldEntity = level.method_8321(blockPos);
            System.out.println("[scriptLink] Old entity: " + (oldEntity != null ? oldEntity.getClass().getSimpleName() : "null"));

            if (oldEntity instanceof DecoStorageTileEntity oldStorage) {
                // Each stack is copied with method_7972 into a list sized to the old storage, so
                // the items outlive the old entity. itemCount counts only non-empty slots, for the
                // log.
                savedItems = class_2371.method_10213(oldStorage.method_5439(), class_1799.field_8037);
                int itemCount = 0;
                for (int i = 0; i < oldStorage.method_5439(); i++) {
                    var stack = oldStorage.method_5438(i);
                    savedItems.set(i, stack.method_7972());
                    if (!stack.method_7960()) itemCount++;
                }
                savedWidth = oldStorage.getWidth();
                savedHeight = oldStorage.getHeight();
                System.out.println("[scriptLink] Saved " + itemCount + " items from storage " + savedWidth + "x" + savedHeight);
            }

            // Mark the position as swapping while the block is replaced
            DecoStorageTileEntity.markSwapping(blockPos);

            // The replacement takes the old state's direction.
            class_2350 facing = blockState.method_11654(class_2741.field_12481);
            // Only the direction is copied, so any other property of the target starts at its
            // default.
            class_2680 state = targetBlock.method_9564().method_11657(class_2741.field_12481, facing);

            // setBlockState will remove old tile entity and create new one
            level.method_8652(blockPos, state, 10);

            // Clear swapping flag immediately after setBlockState
            DecoStorageTileEntity.clearSwapping(blockPos);

            // Restore items in the NEW tile entity
            if (savedItems != null) {
                // Read again because the entity at blockPos is now whatever the target block
                // produced, which may be none.
                class_2586 newEntity = level.method_8321(blockPos);
                System.out.println("[scriptLink] New entity after setBlock: " + (newEntity != null ? newEntity.getClass().getSimpleName() : "null"));

                // If the new entity isn't a DecoStorageTileEntity yet, create it manually
                if (!(newEntity instanceof DecoStorageTileEntity)) {
                    System.out.println("[scriptLink] Creating new DecoStorageTileEntity manually");
                    // Built with the saved width and height so its slot count follows the old
                    // storage. It is added to level through method_8438 before the items are
                    // restored.
                    DecoStorageTileEntity storageEntity = new DecoStorageTileEntity(blockPos, state, savedWidth, savedHeight);
                    level.method_8438(storageEntity);
                    newEntity = storageEntity;
                }

                if (newEntity instanceof DecoStorageTileEntity newStorage) {
                    int restoredCount = 0;
                    // Copies only the slots both sides have. For example, 18 saved stacks into a
                    // 9-slot target fill slots 0 to 8 and drop the rest, while a larger target
                    // leaves its extra slots as they were.
                    for (int i = 0; i < Math.min(savedItems.size(), newStorage.method_5439()); i++) {
                        newStorage.method_5447(i, savedItems.get(i));
                        if (!savedItems.get(i).method_7960()) restoredCount++;
                    }
                    System.out.println("[scriptLink] Restored " + restoredCount + " items to new storage");
                    // Force client update
                    newStorage.method_5431();
                    // Called after the items are in place, with the same state as both old and new
                    // and flag 3.
                    level.method_8413(blockPos, state, state, 3);
                }
            }
        } else {
            System.err.println("Block not found for link: " + link);
        }
    }
    /**
     * Looks the name up in ModuleSounds.SOUNDS and plays it at blockPos with
     * class_3419.field_15245, at volume 1 and pitch 1. On a miss it logs the name together with
     * every registered key.
     */
    public static void scriptSound(class_1937 level, class_2338 blockPos,
                                   class_2680 blockState, String sound) {
        if (sound == null || sound.isEmpty()) return;

        var soundEvent = ModuleSounds.SOUNDS.get(sound);
        if (soundEvent != null) {
            // Play sound at block position
            level.method_8396(null, blockPos, soundEvent, class_3419.field_15245, 1.0f, 1.0f);
        } else {
            System.err.println("Sound not found: " + sound + ". Available sounds: " + ModuleSounds.SOUNDS.keySet());
        }
    }

    public static void scriptAnimations(class_1937 level, class_2338 blockPos, class_2680 blockState, List<JsonContainer.Animation> animations) {
        if (!level.method_8608()) {
        }
    }

    /**
     * Returns 1.0F for every state and position.
     */
    @Environment(EnvType.CLIENT)
    public float method_9575(class_2680 state, class_1922 world, class_2338 pos) {
        return 1.0F;
    }

    @Override
    public boolean method_9526(class_2680 state) {
        return false;
    }

    /**
     * Always returns class_259.method_1073(), separate from the model-based boxes of method_9530.
     */
    @Override
    protected class_265 method_9571(class_2680 state) {
        return class_259.method_1073();
    }

    /**
     * Returns the per-direction array from BBHitBox.parse through the static cache. A null meta or
     * model path gives a one-element array of method_1077. Example key: model "chair" with scale 0
     * and no shape becomes "chair_1.0_default".
     */
    private class_265[] parseHitBox(JsonContainer.Entry meta, BBModel model) {
        if (meta == null || meta.model == null) {
            return new class_265[]{class_259.method_1077()};
        }
        
        // Use a proper cache key including all relevant parameters
        var cacheKey = meta.model + "_" + (meta.scale != 0 ? meta.scale : 1F) + "_" + (meta.shape != null ? meta.shape : "default");

        if (!CACHE_HIT_BOXES.containsKey(cacheKey)) {
            // Starts from the block's own model. A shape name missing from MAT_TO_BB_MODEL keeps
            // this model while the key still carries that name.
            BBModel hitboxModel = model;
            
            // If there's a custom shape, use it
            if (meta.shape != null) {
                BBModel customShape = ModuleBlocks.MAT_TO_BB_MODEL.get(meta.shape);
                if (customShape != null) {
                    hitboxModel = customShape;
                }
            }
            
            // A scale of 0 is read as 1, the same as in the key, so scales 0 and 1 share one cache
            // entry.
            float scale = meta.scale != 0 ? meta.scale : 1F;
            CACHE_HIT_BOXES.put(cacheKey, BBHitBox.parse(scale, hitboxModel));
        }
        
        return CACHE_HIT_BOXES.get(cacheKey);
    }

    /**
     * Registers the only property these states carry. The constructor, method_9605, scriptLink and
     * method_9530 all set or read it.
     */
    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(class_2741.field_12481);
    }

    /**
     * Sets the direction from method_10153 of the context's method_8042 value.
     */
    @Nullable
    public class_2680 method_9605(class_1750 context) {
        return this.method_9564().method_11657(class_2741.field_12481, context.method_8042().method_10153());
    }

    /**
     * Packs the x, y and z of blockPos with class_2338.method_10064 and ignores the state, so
     * every state at one position gives the same value.
     */
    public long method_9535(class_2680 blockState, class_2338 blockPos) {
        return class_2338.method_10064(blockPos.method_10263(), blockPos.method_10264(), blockPos.method_10260());
    }

    /**
     * field_11043 uses index 0, field_11035 uses 1, field_11034 uses 2, field_11039 uses 3, and
     * any other value uses 0. A missing index falls back to method_1077, so a two-element array
     * serves field_11043 and field_11035 and gives method_1077 for the rest.
     */
    @Override
    public class_265 method_9530(class_2680 blockState, class_1922 world, class_2338 blockPos, class_3726 context) {
        if (shape == null) {
            shape = parseHitBox(this.meta, this.model);
            if (shape == null) return class_259.method_1077(); // Still null? Give up.
        }
        var dir = blockState.method_11654(class_2741.field_12481);
        switch (dir) {
            case field_11043 -> {
                return shape.length > 0 ? shape[0] : class_259.method_1077();
            }
            case field_11035 -> {
                return shape.length > 1 ? shape[1] : class_259.method_1077();
            }
            case field_11034 -> {
                return shape.length > 2 ? shape[2] : class_259.method_1077();
            }
            case field_11039 -> {
                return shape.length > 3 ? shape[3] : class_259.method_1077();
            }
            default -> {
                return shape.length > 0 ? shape[0] : class_259.method_1077();
            }
        }
    }

    /**
     * method_18276 picks the action: true runs shift_on_use and false runs on_use. Either branch
     * returns field_5812 once its action is present. Without a matching action it returns
     * field_5811.
     */
    @Override
    protected class_1269 method_55766(class_2680 blockState, class_1937 level, class_2338 blockPos, class_1657 player, class_3965 blockHitResult) {
        if (player.method_18276() && meta.script != null && meta.script.shift_on_use != null) {
            script(level, blockPos, blockState, meta.script.shift_on_use);
            return class_1269.field_5812;
        } else if (!player.method_18276() && meta.script != null && meta.script.on_use != null) {
            // Open container if storage is defined
            if (meta.script.on_use.storage != null && meta.script.on_use.storage.length == 2) {
                // The menu opens only where method_8608 is false and only when the entity at
                // blockPos is a class_1263.
                if (!level.method_8608()) {
                    var blockEntity = level.method_8321(blockPos);
                    if (blockEntity instanceof class_1263) {
                        player.method_17355((class_3908) blockEntity);
                    }
                }
            }
            
            // Runs whether or not a menu opened, and on both outcomes of method_8608.
            script(level, blockPos, blockState, meta.script.on_use);
            return class_1269.field_5812;
        }
        return class_1269.field_5811;
    }

    /**
     * Runs meta.script.added with the new state. A null added is dropped inside script.
     */
    @Override
    public void method_9615(class_2680 state, class_1937 level, class_2338 pos, class_2680 oldState, boolean notify) {
        if (meta.script != null) {
            script(level, pos, state, meta.script.added);
        }
    }

    /**
     * The same value is returned for every state.
     */
    @Override
    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    /**
     * An entity is made only when trigger, on_use or particles is set. method_31645 repeats the
     * same three-field test, so a ticker is offered under the same condition.
     */
    @Override
    @Nullable
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Only create DecocraftTileEntity if needed for trigger, on_use or particles
        if (meta.script != null && (meta.script.trigger != null || meta.script.on_use != null || meta.script.particles != null)) {
            return new DecocraftTileEntity(ModuleTileEntities.DECOCRAFT, pos, state);
        }
        return null;
    }

    /**
     * Goes through checkType, so only the DECOCRAFT type gets the DecocraftTileEntity.tick ticker.
     * Any other type, or a script without those fields, gets null.
     */
    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        if (meta.script != null && (meta.script.trigger != null || meta.script.on_use != null || meta.script.particles != null)) {
            return checkType(type, ModuleTileEntities.DECOCRAFT,
                    (tickLevel, tickPos, tickState, tickEntity) -> DecocraftTileEntity.tick(tickLevel, tickPos, tickState,
                            tickEntity));
        }
        return null;
    }

    /**
     * Returns the ticker cast to the requested type only when both type objects are the same
     * instance. That identity is what makes the unchecked cast from E to A hold.
     */
    @Nullable
    private static <E extends class_2586, A extends class_2586> class_5558<A> checkType(
            class_2591<A> givenType, class_2591<E> expectedType,
            class_5558<E> ticker) {
        return expectedType == givenType ? (class_5558<A>) ticker : null;
    }

    /**
     * @return true if this block has an associated tile entity
     */
    public boolean hasTileEntity(class_2680 state) {
        // Check if script has a trigger action
        return meta != null && meta.script != null && meta.script.trigger != null;
    }

    /**
     * Runs the same lazy fill as method_9530 but without its null fallback. Callers receive the
     * array held in the shared cache, indexed 0 to 3 by direction.
     */
    public class_265[] getShape() {
        if (shape == null) {
            shape = parseHitBox(this.meta, this.model);
        }
        return shape;
    }

    /**
     * Runs tool_modelswitch only when meta, its script and that action are all non-null.
     */
    public void onToolModelSwitch(class_2680 state, class_1937 level, class_2338 pos) {
        if (meta != null && meta.script != null && meta.script.tool_modelswitch != null) {
            script(level, pos, state, meta.script.tool_modelswitch);
        }
    }
}
