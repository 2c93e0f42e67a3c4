/*
 * Draws a model for each valid underlay that the client-side manager holds within 64 blocks of the
 * camera, in the stage after translucent blocks. renderUnderlays walks the manager's map and hands
 * each entry to renderUnderlay. renderUnderlay moves the model to its block relative to the
 * camera, turns it by its facing and streams its quads into the shared buffer source, which is
 * flushed once after the loop. getBakedModel resolves a material id to its source model and entry,
 * works out a block-atlas texture path, and builds a model or reuses one from the static caches,
 * which are keyed by material id and shared by every call.
 */
package com.lanvorio.decocraft_nature.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.lanvorio.decocraft_nature.common.JsonContainer;
import com.lanvorio.decocraft_nature.common.ModuleBlocks;
import com.lanvorio.decocraft_nature.common.underlay.UnderlayData;
import com.lanvorio.decocraft_nature.common.underlay.UnderlayManager;
import com.lanvorio.decocraft_nature.models.bbmodel.BBModel;
import com.lanvorio.decocraft_nature.models.bbmodel.BlockbenchLoader;
import com.lanvorio.decocraft_nature.models.bbmodel.BlockbenchModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Quaternionf;

/**
 * World renderer for underlays on soil blocks.
 * Renders 3D models to create underlay appearance.
 */
public class UnderlayWorldRenderer {
    
    /**
     * Models are built once per material id and reused for every frame; a model is rebuilt when
     * the block atlas no longer returns the sprite it was built with, such as after a reload.
     */
    private static final Map<String, BlockbenchModel> MODEL_CACHE = new HashMap<>();
    /**
     * Holds the sprite each cached model was built with, so the next lookup can compare it by
     * identity.
     */
    private static final Map<String, TextureAtlasSprite> SPRITE_CACHE = new HashMap<>();
    /**
     * Shared source passed to every getQuads call.
     */
    private static final RandomSource random = RandomSource.create();
    
    public static void renderUnderlays(RenderLevelStageEvent.AfterTranslucentBlocks event) {
        Minecraft client = Minecraft.getInstance();
        // With no client level there are no underlays to read.
        if (client.level == null) return;
        
        UnderlayManager manager = UnderlayManager.get(client.level);
        Map<BlockPos, UnderlayData> underlays = manager.getAllUnderlays();
        
        // Returns before touching the camera or buffers when nothing is stored.
        if (underlays.isEmpty()) return;
        
        PoseStack matrices = event.getPoseStack();
        
        // Get camera position using GameRenderer
        Camera cam = client.gameRenderer.getMainCamera();
        Vec3 camera = cam.position();
        
        // Every underlay writes into this one source, so it must be flushed only after the loop.
        MultiBufferSource.BufferSource immediate = client.renderBuffers().bufferSource();
        
        for (Map.Entry<BlockPos, UnderlayData> entry : underlays.entrySet()) {
            BlockPos pos = entry.getKey();
            UnderlayData data = entry.getValue();
            
            // Entries whose data reports itself invalid are skipped entirely.
            if (!data.isValid()) continue;
            
            // Distance culling (64 blocks)
            if (pos.distToCenterSqr(camera) > 64 * 64) continue;
            
            // Reached only when the block centre is within 64 of the camera: a centre 50, 0, 40
            // away squares to 4100, which is over 4096, so it is skipped.
            renderUnderlay(matrices, immediate, pos, data, camera);
        }
        
        // Draws everything buffered by renderUnderlay in one batch.
        immediate.endBatch();
    }
    
    /**
     * Renders one underlay with the pose stack it is given and leaves that stack as it found it.
     */
    private static void renderUnderlay(PoseStack matrices, MultiBufferSource consumers, 
                                      BlockPos pos, UnderlayData data, Vec3 camera) {
        String materialId = data.getMaterialId();
        BlockbenchModel model = getBakedModel(materialId);
        // Returns before pushPose, so an unknown material draws nothing and leaves the stack
        // balanced.
        if (model == null) return;
        
        // Keeps the translation and rotation local to this underlay.
        matrices.pushPose();
        
        // Translate to underlay position (use relative coordinates)
        matrices.translate(
                pos.getX() - camera.x,
                pos.getY() - camera.y,
                pos.getZ() - camera.z
        );
        
        // Apply direction rotation
        Direction facing = data.getFacing();
        // Turns the model about the block centre, after the move to the block corner.
        applyDirectionRotation(matrices, facing);
        
        // Get light level
        Minecraft client = Minecraft.getInstance();
        // Uses the packed light of the underlay's own block position.
        int packedLight = LevelRenderer.getLightColor(client.level, pos);
        
        // Render model
        VertexConsumer buffer = consumers.getBuffer(net.minecraft.client.renderer.Sheets.cutoutBlockSheet());
        
        // Use BlockbenchModel's quad collection
        List<BakedQuad> quads = model.getQuads(null, null, random);
        // Quads with a null side are the ones not tied to any face.
        for (BakedQuad quad : quads) {
            renderQuad(matrices.last(), buffer, quad, 
                    1.0f, 1.0f, 1.0f, 1.0f, // White tint
                    packedLight, OverlayTexture.NO_OVERLAY);
        }
        
        // Also render directional quads
        for (Direction direction : Direction.values()) {
            // Face quads for all six directions are drawn with no check on neighbouring blocks.
            List<BakedQuad> faceQuads = model.getQuads(null, direction, random);
            for (BakedQuad quad : faceQuads) {
                renderQuad(matrices.last(), buffer, quad,
                        1.0f, 1.0f, 1.0f, 1.0f,
                        packedLight, OverlayTexture.NO_OVERLAY);
            }
        }
        
        // Matches the pushPose above so the next underlay starts from the camera pose.
        matrices.popPose();
    }
    
    /**
     * Returns null when the material id has no source model or no entry. Otherwise it returns the
     * cached model while the atlas still gives the same sprite, or builds and caches a new one.
     */
    private static BlockbenchModel getBakedModel(String materialId) {
        // Get source model
        BBModel bbModel = ModuleBlocks.MAT_TO_BB_MODEL.get(materialId);
        if (bbModel == null) return null;
        
        JsonContainer.Entry entry = ModuleBlocks.MAT_TO_ENTRY.get(materialId);
        if (entry == null) return null;
        
        // The entry's material, when set, replaces the material id as the texture name.
        String textureToUse = materialId;
        if (entry.material != null) {
            textureToUse = entry.material;
        }
        
        String texturePath = textureToUse;
        // A bare name gets this mod's block folder, so oak_moss becomes
        // decocraft_nature:block/oak_moss.
        if (!texturePath.contains(":")) {
            texturePath = "decocraft_nature:block/" + texturePath;
        } else {
            // A limit of 2 splits only at the first colon, so minecraft:dirt becomes
            // minecraft:block/dirt.
            String[] parts = texturePath.split(":", 2);
            texturePath = parts[0] + ":block/" + parts[1];
        }
        
        Minecraft client = Minecraft.getInstance();
        final String finalTexturePath = texturePath;
        
        // Looks the sprite up in the block atlas on every call, so it always sees the current
        // atlas.
        Function<Identifier, TextureAtlasSprite> spriteGetter = id -> 
                ((TextureAtlas) client.getTextureManager().getTexture(TextureAtlas.LOCATION_BLOCKS))
                        .getSprite(id);
        
        TextureAtlasSprite currentSprite = spriteGetter.apply(Identifier.parse(finalTexturePath));
        // Reference equality: a new atlas gives new sprite objects, which forces a rebuild.
        if (MODEL_CACHE.containsKey(materialId) && SPRITE_CACHE.get(materialId) == currentSprite) {
            return MODEL_CACHE.get(materialId);
        }
        
        // A scale of zero or less falls back to 1.0.
        BlockbenchLoader.BlockbenchSetting settings = new BlockbenchLoader.BlockbenchSetting(
                Identifier.fromNamespaceAndPath("decocraft_nature", materialId),
                entry.scale > 0 ? entry.scale : 1.0f,
                false, false, finalTexturePath
        );
        
        BlockbenchModel model = new BlockbenchModel(settings, bbModel, spriteGetter);
        // Both caches are written together, so the check above always compares against the sprite
        // this model was built with.
        MODEL_CACHE.put(materialId, model);
        SPRITE_CACHE.put(materialId, currentSprite);
        return model;
    }
    
    /**
     * Moves to the block centre, rotates, then moves back, so the rotation pivots on the centre
     * and not on the corner.
     */
    private static void applyDirectionRotation(PoseStack matrices, Direction facing) {
        matrices.translate(0.5, 0.5, 0.5);
        // NORTH, UP and DOWN match no case and leave the model unrotated.
        switch (facing) {
            case SOUTH -> matrices.mulPose(new Quaternionf().rotationY((float) Math.toRadians(180)));
            case WEST -> matrices.mulPose(new Quaternionf().rotationY((float) Math.toRadians(90)));
            case EAST -> matrices.mulPose(new Quaternionf().rotationY((float) Math.toRadians(-90)));
        }
        matrices.translate(-0.5, -0.5, -0.5);
    }
    
    private static void renderQuad(PoseStack.Pose pose, VertexConsumer buffer, BakedQuad quad,
                                   float red, float green, float blue, float alpha,
                                   int packedLight, int packedOverlay) {
        // A tint of 1.0 on every channel leaves the quad's texture colours as they are.
        buffer.putBulkData(pose, quad, red, green, blue, alpha, packedLight, packedOverlay);
    }
}
