package com.lanvorio.decocraft_nature.models.bbmodel;

import com.mojang.math.Transformation;
import com.lanvorio.decocraft_nature.Decocraft;
import com.lanvorio.decocraft_nature.common.JsonContainer;
import com.lanvorio.decocraft_nature.common.ModuleBlocks;

import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BlockStateModel;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.client.event.ModelEvent;

import org.joml.Quaternionf;

public class BBModelLoadingPlugin {

    /**
     * Register the BBModel geometry loader with NeoForge's model system.
     *
     * @param event the RegisterLoaders event
     */
    public static void registerLoader(ModelEvent.RegisterLoaders event) {
        event.register(BBModelGeometryLoader.ID, BBModelGeometryLoader.INSTANCE);
        Decocraft.LOGGER.info("Registered BBModel geometry loader");
    }

    /**
     * Replace Minecraft's default baked models for manually registered blocks
     * with models built from the loaded BBModels.
     *
     * @param event the ModifyBakingResult event
     */
    public static void onModelBake(ModelEvent.ModifyBakingResult event) {
        int modelCount = ModuleBlocks.MAT_TO_BB_MODEL.size();

        Decocraft.LOGGER.info("BBModel system: {} models available for baking", modelCount);

        if (modelCount == 0) {
            Decocraft.LOGGER.warn("No BBModels loaded - blocks will have missing textures!");
            return;
        }

        Map<BlockState, BlockStateModel> blockStateModels = event.getBakingResult().blockStateModels();
        Function<Identifier, TextureAtlasSprite> spriteGetter = createSpriteGetter();

        int replaced = 0;
        int failed = 0;

        // Iterate over all manually registered blocks
        for (Map.Entry<String, Block> entry : ModuleBlocks.DECOBLOCKS.entrySet()) {
            String blockId = entry.getKey();
            Block block = entry.getValue();

            // Try to find model by material name first, then by decoref
            BBModel bbModel = ModuleBlocks.MAT_TO_BB_MODEL.get(blockId);
            if (bbModel == null) {
                // Try to find model using the original decoref
                String decoref = ModuleBlocks.MATERIAL_TO_DECOREF.get(blockId);
                if (decoref != null) {
                    bbModel = ModuleBlocks.MAT_TO_BB_MODEL.get(decoref);
                }
            }

            if (bbModel == null) {
                failed++;
                continue;
            }

            // Get scale and texture ID from metadata
            float scale = 1.0f;
            String textureToUse = blockId;
            JsonContainer.Entry meta = ModuleBlocks.MAT_TO_ENTRY.get(blockId);
            if (meta != null) {
                // A scale of zero or below is ignored and 1.0 is kept.
                if (meta.scale > 0) {
                    scale = meta.scale;
                }
                // Use material texture if specified (for blocks sharing textures)
                if (meta.material != null) {
                    textureToUse = meta.material;
                }
            }

            // Create the texture path
            String texturePath = textureToUse;
            // Ids with no namespace are placed under this mod's block texture folder; "chair"
            // becomes "decocraft_nature:block/chair".
            if (!texturePath.contains(":")) {
                texturePath = "decocraft_nature:block/" + texturePath;
            } else {
                String[] parts = texturePath.split(":", 2);
                texturePath = parts[0] + ":block/" + parts[1];
            }

            // Determine if transparency (translucency) is enabled from metadata
            boolean hasTransparency = (meta != null) && meta.transparency;

            // Create settings for this block
            BlockbenchLoader.BlockbenchSetting settings = new BlockbenchLoader.BlockbenchSetting(
                Identifier.fromNamespaceAndPath("decocraft_nature", blockId),
                scale,
                false, // uvFlip
                false, // emitVanillaTexture
                texturePath,
                hasTransparency // Use transparency from metadata
            );

            // Replace models for all blockstate variants
            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                ModelState modelState = getModelStateForBlockState(state);
                BlockbenchModel bakedModel = new BlockbenchModel(
                    settings,
                    bbModel,
                    spriteGetter,
                    modelState
                );

                // Directly replace in the baked model registry
                blockStateModels.put(state, bakedModel);
            }

            // This counts blocks, not states; a block with four facings adds 1.
            replaced++;
        }

        Decocraft.LOGGER.info("BBModel baking complete: replaced {} block models, {} failed", replaced, failed);
    }

    /**
     * Create a ModelState for baking a specific blockstate variant.
     * This encapsulates rotations based on block state properties.
     *
     * @param state the block state
     * @return the model state with appropriate transformations
     */
    private static ModelState getModelStateForBlockState(BlockState state) {
        // Determine horizontal rotation by state
        Direction facing = null;
        // HORIZONTAL_FACING is checked before FACING, so a block that has both is rotated by the
        // horizontal one.
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        } else if (state.hasProperty(BlockStateProperties.FACING)) {
            facing = state.getValue(BlockStateProperties.FACING);
        }

        if (facing == null) {
            return new ModelState() {
                @Override
                public Transformation transformation() {
                    return Transformation.identity();
                }
            };
        }

        // Map facing direction to Y rotation in degrees
        float yRotation = switch (facing) {
            case NORTH -> 0f;
            // East maps to 270 and west to 90 because rotateY turns counter-clockwise seen from
            // above. Swapping them would mirror the east and west variants.
            case EAST -> 270f;
            case SOUTH -> 180f;
            case WEST -> 90f;
            // Up and down have no horizontal rotation, so those states render like north.
            case UP, DOWN -> 0f; // Vertical facing doesn't rotate horizontally
        };

        // Create a quaternion rotation for Y axis
        Quaternionf rotation = new Quaternionf().rotateY((float) Math.toRadians(yRotation));
        // Null components in Transformation mean no translation and unit scale.
        final Transformation transformation = new Transformation(null, rotation, null, null);

        return new ModelState() {
            @Override
            public Transformation transformation() {
                return transformation;
            }
        };
    }

    /**
     * Create a sprite getter function that looks up textures from the block texture atlas.
     *
     * @return function to get sprites by identifier
     */
    private static Function<Identifier, TextureAtlasSprite> createSpriteGetter() {
        return textureId -> {
            Minecraft mc = Minecraft.getInstance();
            // Any failure returns a null sprite, and the model is expected to cope with textures
            // that are missing.
            if (mc == null || mc.getTextureManager() == null) {
                return null;
            }

            AbstractTexture abstractTexture = mc.getTextureManager().getTexture(TextureAtlas.LOCATION_BLOCKS);
            if (abstractTexture instanceof TextureAtlas atlas) {
                try {
                    // The atlas lookup throws IllegalStateException for an unknown sprite, and
                    // this maps that to null.
                    return atlas.getSprite(textureId);
                } catch (IllegalStateException e) {
                    // Sprite not found
                    return null;
                }
            }

            return null;
        };
    }
}
