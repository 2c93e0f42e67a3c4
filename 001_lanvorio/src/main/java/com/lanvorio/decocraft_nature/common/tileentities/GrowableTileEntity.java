package com.lanvorio.decocraft_nature.common.tileentities;

import com.lanvorio.decocraft_nature.common.ModuleTileEntities;
import com.lanvorio.decocraft_nature.common.blocks.GrowableBlock;
import com.lanvorio.decocraft_nature.common.structure.AirOnlyStructureProcessor;

import java.io.InputStream;
import java.util.Random;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_2397;
import net.minecraft.class_2470;
import net.minecraft.class_2487;
import net.minecraft.class_2507;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3481;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_5819;
import net.minecraft.class_7923;

/**
 * Tile entity that handles the growth logic for growable blocks
 */
public class GrowableTileEntity extends class_2586 {
    
    /**
     * These NBT keys are what saved worlds store. Renaming them would reset growth and the chosen
     * variant for blocks that already exist.
     */
    private static final String NBT_GROWTH_TICKS = "growthTicks";
    private static final String NBT_SELECTED_VARIANT = "selectedVariant";
    
    // Growth time in ticks (20 minutes = 24000 ticks at 20 TPS)
    private static final int MAX_GROWTH_TICKS = 24000;
    
    // Range of the random part of the bonemeal growth boost
    private static final int BONEMEAL_BOOST = 8000;
    
    private int growthTicks = 0;
    private String selectedVariant;
    private String[] variants;
    /**
     * A value of -1 means the height has not been read yet. It is set only after a template loads,
     * so missing or failed files are retried on each call.
     */
    private int structureHeight = -1; // Cache for structure height
    
    /**
     * The variant is picked at construction. When the block entity is later loaded from disk,
     * readNbt overwrites it with the saved one so the choice stays stable. An empty or absent
     * grows_into list leaves the variant null, and then placement never happens.
     */
    public GrowableTileEntity(class_2338 pos, class_2680 state) {
        super(ModuleTileEntities.GROWABLE, pos, state);
        
        // Select a random variant when the tile entity is created
        if (state.method_26204() instanceof GrowableBlock) {
            GrowableBlock growableBlock = (GrowableBlock) state.method_26204();
            
            if (growableBlock.meta != null && growableBlock.meta.grows_into != null) {
                this.variants = growableBlock.meta.grows_into;
                if (this.variants.length > 0) {
                    this.selectedVariant = this.variants[new Random().nextInt(this.variants.length)];
                }
            }
        }
    }
    
    public static void tick(class_1937 world, class_2338 pos, class_2680 state, GrowableTileEntity blockEntity) {
        // Growth runs on the server only. The client copy never advances.
        if (world.field_9236) return;
        
        // Increment growth timer
        if (blockEntity.canGrow(world, pos)) {
            // The counter only advances while the space above is clear. If the space is blocked,
            // growth pauses and is not lost.
            blockEntity.growthTicks++;
            
            // Check if growth is complete
            if (blockEntity.growthTicks >= MAX_GROWTH_TICKS) {
                // Placing the structure replaces this block with air, which removes this tile
                // entity. If the variant file is missing, the counter keeps rising past the
                // maximum and placement is retried every tick.
                blockEntity.placeStructure((class_3218) world, pos);
            }
        }
        
        // Mark dirty whenever the growth counter is a multiple of 100
        if (blockEntity.growthTicks % 100 == 0) {
            blockEntity.method_5431();
        }
    }
    
    public void applyBonemeal(class_5819 random) {
        if (!canGrow(this.field_11863, this.field_11867)) return;
        
        // Add a random amount of growth
        int boost = 4000 + random.method_43048(BONEMEAL_BOOST); // 4000-11999 ticks
        this.growthTicks += boost;
        this.method_5431();
        
        // Check if growth is complete
        if (this.growthTicks >= MAX_GROWTH_TICKS && this.field_11863 instanceof class_3218) {
            this.placeStructure((class_3218) this.field_11863, this.field_11867);
        }
    }
    
    /**
     * Checks only the column directly above the block, not the structure's full footprint.
     */
    private boolean canGrow(class_1937 world, class_2338 pos) {
        if (world == null) return false;
        // Require that a vertical clearance exists above the block matching the structure height.
        // Treat air and leaves as clearable space (structure placement will overwrite leaves).
        int clearance = getStructureHeight();
        // If we couldn't determine a structure height, use a conservative default (6 blocks)
        if (clearance <= 0) clearance = 6;

        for (int y = 1; y <= clearance; y++) {
            class_2338 above = pos.method_10086(y);
            class_2680 aboveState = world.method_8320(above);
            if (aboveState.method_26215()) continue;
            if (isLeaves(aboveState)) continue;
            return false;
        }
        return true;
    }
    
    /**
     * Gets the height of the selected structure variant
     */
    private int getStructureHeight() {
        if (this.structureHeight >= 0) {
            return this.structureHeight;
        }
        
        if (this.selectedVariant == null || this.selectedVariant.isEmpty()) {
            return 6; // Default fallback
        }
        
        try {
            String structurePath = "/data/decocraft_nature/structures/" + this.selectedVariant + ".nbt";
            InputStream stream = this.getClass().getResourceAsStream(structurePath);
            
            if (stream == null) {
                return 6; // Default fallback
            }
            
            // This loads the whole template just to read its size. The result is cached in
            // structureHeight.
            class_2487 nbt = class_2507.method_10629(stream);
            stream.close();
            
            class_3499 template = new class_3499();
            template.method_15183(class_7923.field_41175.method_46771(), nbt);
            
            this.structureHeight = template.method_15160().method_10264();
            return this.structureHeight;
            
        } catch (Exception e) {
            System.err.println("Failed to get structure height: " + e.getMessage());
            return 6; // Default fallback
        }
    }
    
    /**
     * Checks if there's enough space to place the structure
     */
    private boolean canPlaceStructure(class_1937 world, class_2338 pos) {
        if (this.selectedVariant == null || this.selectedVariant.isEmpty()) {
            return false;
        }
        
        try {
            String structurePath = "/data/decocraft_nature/structures/" + this.selectedVariant + ".nbt";
            InputStream stream = this.getClass().getResourceAsStream(structurePath);
            
            if (stream == null) {
                return false;
            }
            
            class_2487 nbt = class_2507.method_10629(stream);
            stream.close();
            
            class_3499 template = new class_3499();
            template.method_15183(class_7923.field_41175.method_46771(), nbt);
            
            class_2382 size = template.method_15160();
            // Centers the footprint on the block. Integer division rounds toward zero: a width of
            // 5 gives an offset of -2, covering x-2 to x+2, while a width of 4 covers x-2 to x+1.
            class_2338 placementPos = pos.method_10069(-size.method_10263() / 2, 0, -size.method_10260() / 2);
            
            // Check if all positions in the structure area are either air or leaves
            for (int x = 0; x < size.method_10263(); x++) {
                for (int y = 0; y < size.method_10264(); y++) {
                    for (int z = 0; z < size.method_10260(); z++) {
                        class_2338 worldPos = placementPos.method_10069(x, y, z);
                        class_2680 worldBlock = world.method_8320(worldPos);
                        
                        // Skip this check if it's the position where our growable block is
                        if (worldPos.equals(pos)) {
                            continue;
                        }
                        
                        // Check if the position is clear for placement
                        if (!worldBlock.method_26215() && !isLeaves(worldBlock)) {
                            return false; // Structure would collide with solid blocks
                        }
                    }
                }
            }
            
            return true; // All positions are clear for placement
            
        } catch (Exception e) {
            System.err.println("Failed to check structure placement: " + e.getMessage());
            return false;
        }
    }
    
    public boolean isFullyGrown() {
        return this.growthTicks >= MAX_GROWTH_TICKS;
    }
    
    
    private boolean isLeaves(class_2680 state) {
        return state.method_26164(class_3481.field_15503) || state.method_26204() instanceof class_2397;
    }
    
    private void placeStructure(class_3218 world, class_2338 pos) {
        if (this.selectedVariant == null || this.selectedVariant.isEmpty()) {
            return;
        }
        
        // Try to load and place the structure
        try {
            String structurePath = "/data/decocraft_nature/structures/" + this.selectedVariant + ".nbt";
            InputStream stream = this.getClass().getResourceAsStream(structurePath);
            
            if (stream != null) {
                class_2487 nbt = class_2507.method_10629(stream);
                stream.close();
                
                class_3499 template = new class_3499();
                template.method_15183(class_7923.field_41175.method_46771(), nbt);
                
                // Replace the growing block with air first
                world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
                
                // Place the structure centered and at ground level (pos)
                class_2382 size = template.method_15160();
                // Uses the same centering as canPlaceStructure, with the base at the block's own
                // level.
                class_2338 placementPos = pos.method_10069(-size.method_10263() / 2, 0, -size.method_10260() / 2);

                // Prepare placement settings using air_only processor to keep existing solids
                class_3492 placementData = new class_3492()
                    .method_15123(class_2470.field_11467)
                    .method_15133(false)
                    .method_16184(AirOnlyStructureProcessor.INSTANCE);

                // Place only into air/leaf (processor) and call the standard overload
                template.method_15172(world, placementPos, placementPos, placementData, world.method_8409(), 3);
            }
        } catch (Exception e) {
            // Report failure to load or place the structure
            System.err.println("Failed to place struct: " + this.selectedVariant + " - " + e.getMessage());
        }
    }
    
    @Override
    public void method_11014(class_2487 nbt) {
        super.method_11014(nbt);
        // A missing key reads as 0, so older saves restart growth. A missing variant keeps the one
        // chosen in the constructor.
        this.growthTicks = nbt.method_10550(NBT_GROWTH_TICKS);
        if (nbt.method_10545(NBT_SELECTED_VARIANT)) {
            this.selectedVariant = nbt.method_10558(NBT_SELECTED_VARIANT);
        }
    }
    
    @Override
    protected void method_11007(class_2487 nbt) {
        super.method_11007(nbt);
        nbt.method_10569(NBT_GROWTH_TICKS, this.growthTicks);
        if (this.selectedVariant != null) {
            nbt.method_10582(NBT_SELECTED_VARIANT, this.selectedVariant);
        }
    }

    @Override
    public class_2487 method_16887() {
        // Sends the full saved data to clients, including the growth counter and variant.
        return this.method_38244();
    }

    public class_2622 toUpdatePacket() {
        return class_2622.method_38585(this);
    }

    public class_2596 method_38235() {
        return (class_2596) this.toUpdatePacket();
    }
}
