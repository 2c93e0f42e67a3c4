/*
 * Turns a parsed Blockbench model into baked block quads, using one sprite taken from the
 * setting's material for every face. The constructor tries to bake at once with the supplied
 * sprite getter. If that getter has no sprite for the material yet, baking waits until the first
 * call to collectParts, particleIcon, getQuads or getQuadCollection, which bakes against the live
 * block atlas. Baking fills a flat quad list, a per-direction map, a QuadCollection and one
 * BlockModelPart, all cached and published by setting initialized last, after which the model is
 * never rebuilt.
 */
package com.lanvorio.decocraft_nature.models.bbmodel;

import com.google.common.collect.Sets;
import com.lanvorio.decocraft_nature.Decocraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockModelPart;
import net.minecraft.client.renderer.block.model.BlockStateModel;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.client.resources.model.QuadCollection;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

/**
 * Core implementation class performing baked model generation.
 */
public class BlockbenchModel implements BlockStateModel {
    /**
     * Each model has its own bakery, called once per textured element face to produce a quad.
     */
    private final BlockbenchBakery BAKERY = new BlockbenchBakery();
    private final BlockbenchLoader.BlockbenchSetting settings;
    private final List<BBModelParts.ElementBase> elements;
    private final BBModelParts.Resolution resolution;
    /**
     * May be null, as it is when the three-argument constructor is used; faces are then baked with
     * an identity matrix.
     */
    private final ModelState bakeSettings;

    // Baked quad cache
    private volatile List<BakedQuad> bakedQuads;
    /**
     * After baking, holds a list for each of the six directions, possibly empty, so lookups by a
     * non-null direction always find a list.
     */
    private volatile Map<Direction, List<BakedQuad>> faceQuads;
    private volatile TextureAtlasSprite particleSprite;
    /**
     * Written last in doInitialize; because the cache fields are volatile, a thread that reads
     * true here also sees the finished quads, sprite, collection and part.
     */
    private volatile boolean initialized = false;
    // QuadCollection and BlockModelPart
    private volatile QuadCollection quadCollection;
    private volatile BlockModelPart modelPart;

    // Texture identifier
    private final Identifier particleTextureId;

    public BlockbenchModel(BlockbenchLoader.BlockbenchSetting settings, BBModel model, Function<Identifier, TextureAtlasSprite> spriteGetter) {
        this(settings, model, spriteGetter, null);
    }

    public BlockbenchModel(BlockbenchLoader.BlockbenchSetting settings, BBModel model, Function<Identifier, TextureAtlasSprite> spriteGetter, ModelState bakeSettings) {
        this.settings = settings;
        this.elements = model.elements;
        this.resolution = model.resolution;
        this.bakeSettings = bakeSettings;

        String materialKey = settings.material;
        // The same material names both the particle sprite and the texture of every face.
        this.particleTextureId = parseIdentifier(materialKey);

        // Try to initialize immediately, but defer if the sprite is not available yet
        tryInitialize(spriteGetter);
    }

    /**
     * Splits on the first colon only, so "ns:block/leaf" gives namespace ns and path block/leaf,
     * while a bare "stone" becomes minecraft:stone.
     */
    private static Identifier parseIdentifier(String location) {
        if (location.contains(":")) {
            String[] parts = location.split(":", 2);
            return Identifier.fromNamespaceAndPath(parts[0], parts[1]);
        } else {
            // Default to minecraft namespace
            return Identifier.fromNamespaceAndPath("minecraft", location);
        }
    }

    private void tryInitialize(Function<Identifier, TextureAtlasSprite> spriteGetter) {
        if (this.initialized) return;

        // Try to get the particle texture to check if atlas is available
        TextureAtlasSprite testSprite = spriteGetter.apply(this.particleTextureId);
        // A null particle sprite is read as the atlas not being ready; initialized stays false, so
        // the first accessor call bakes instead.
        if (testSprite == null) {
            // Atlas not available yet, will initialize later
            return;
        }

        // Atlas is available, do full initialization
        doInitialize(spriteGetter);
    }

    /**
     * Synchronized with doInitialize so concurrent callers bake only once; every public accessor
     * except getTextures calls this first.
     */
    private synchronized void ensureInitialized() {
        if (this.initialized) return;

        // Create a late-bound sprite getter that always tries to resolve
        Function<Identifier, TextureAtlasSprite> lateGetter = textureId -> {
            // This should work at render time when atlas is available
            Minecraft mc = Minecraft.getInstance();
            // Resolves sprites from the block atlas held by the texture manager, yielding null if
            // the client, its texture manager or that atlas is unavailable.
            if (mc == null || mc.getTextureManager() == null) return null;

            AbstractTexture atlas =
                    mc.getTextureManager().getTexture(TextureAtlas.LOCATION_BLOCKS);

            if (atlas instanceof TextureAtlas textureAtlas) {
                return textureAtlas.getSprite(textureId);
            }
            return null;
        };

        // If this getter yields null, baking still completes with no quads and a null particle
        // sprite, logs warnings and marks the model initialized, so it is not retried.
        doInitialize(lateGetter);
    }

    private synchronized void doInitialize(Function<Identifier, TextureAtlasSprite> spriteGetter) {
        // Re-checked under the lock because both tryInitialize and ensureInitialized lead here.
        if (this.initialized) return;

        // Particle sprite
        this.particleSprite = spriteGetter.apply(this.particleTextureId);

        // Build quads and face-direction mapping
        this.faceQuads = new HashMap<>();
        // buildQuads fills faceQuads as a side effect, so the empty map has to be assigned before
        // this call.
        this.bakedQuads = buildQuads(spriteGetter);

        // Build QuadCollection
        QuadCollection.Builder quadBuilder = new QuadCollection.Builder();
        // Quads without a direction are added as unculled here. Quads with a direction are added
        // below as culled faces for that side.
        for (BakedQuad quad : this.bakedQuads) {
            // A quad is added as unculled only when no direction list holds it; quads found in a
            // list are added below as culled for that side instead.
            if (this.faceQuads.values().stream().noneMatch(dirList -> dirList.contains(quad))) {
                quadBuilder.addUnculledFace(quad);
            }
        }
        // Add culled faces
        for (Direction dir : Direction.values()) {
            List<BakedQuad> dirQuads = this.faceQuads.get(dir);
            if (dirQuads != null) {
                for (BakedQuad quad : dirQuads) {
                    quadBuilder.addCulledFace(dir, quad);
                }
            }
        }
        this.quadCollection = quadBuilder.build();

        // Debug log
        if (this.bakedQuads.isEmpty()) {
            Decocraft.LOGGER.warn("[BlockbenchModel] No quads generated for material: {}", this.settings.material);
        }
        if (this.particleSprite == null) {
            Decocraft.LOGGER.warn("[BlockbenchModel] Particle sprite is null for material: {}", this.settings.material);
        }

        // Create BlockModelPart
        final BlockbenchModel self = this;
        // Captured once, so the part's layer is fixed at bake time: translucent when the setting
        // asks for transparency, cutout otherwise.
        final boolean useTransparency = settings.transparency;
        this.modelPart = new BlockModelPart() {
            @Override
            public List<BakedQuad> getQuads(Direction direction) {
                // A null direction returns every baked quad, directional ones included; a
                // direction returns only that side's list.
                if (direction == null) {
                    return self.bakedQuads != null ? self.bakedQuads : Collections.emptyList();
                }
                return self.faceQuads != null ? self.faceQuads.getOrDefault(direction, Collections.emptyList()) : Collections.emptyList();
            }

            @Override
            public TextureAtlasSprite particleIcon() {
                return self.particleSprite;
            }

            @Override
            public boolean useAmbientOcclusion() {
                return false;
            }

            public ChunkSectionLayer getRenderType(BlockState state) {
                if (useTransparency) {
                    return ChunkSectionLayer.TRANSLUCENT;
                }
                return ChunkSectionLayer.CUTOUT;
            }
        };

        this.initialized = true;
    }

    private List<BakedQuad> buildQuads(Function<Identifier, TextureAtlasSprite> spriteGetter) {
        List<BakedQuad> quadList = new ArrayList<>();

        // Group quads by direction
        for (Direction dir : Direction.values()) {
            // Creating all six lists up front means every face direction already has a list to
            // append to.
            this.faceQuads.put(dir, new ArrayList<>());
        }

        // Find root_node locator
        BBModelParts.Locator rootNode = null;
        // Scans all elements; the last locator named root_node, compared case-insensitively, is
        // passed to the bakery, or null if there is none.
        for (BBModelParts.ElementBase element : this.elements) {
            if (element instanceof BBModelParts.Locator) {
                BBModelParts.Locator locator = (BBModelParts.Locator) element;
                if (Objects.equals(locator.name.toLowerCase(), "root_node")) {
                    rootNode = locator;
                }
            }
        }

        // Get texture sprite
        Identifier textureId = parseIdentifier(this.settings.material);
        // When this sprite is missing, every face is skipped and the model bakes no quads.
        TextureAtlasSprite texture = spriteGetter.apply(textureId);
        if (texture == null) {
            Decocraft.LOGGER.warn("[BlockbenchModel] Failed to get texture for: {}", textureId);
        }

        for (BBModelParts.ElementBase elementBase : this.elements) {
            if (!(elementBase instanceof BBModelParts.Element)) {
                continue;
            }
            BBModelParts.Element element = (BBModelParts.Element) elementBase;
            if (element.faces == null) {
                continue;
            }

            for (Direction direction : element.faces.keySet()) {
                BBModelParts.Face face = element.faces.get(direction);
                // Faces with a negative texture index or no UV rectangle are skipped.
                if (face.texture >= 0 && face.uv != null) {
                    if (texture != null) {
                        // Get ModelState transformation from bakeSettings
                        Matrix4f stateTransform;
                        // The matrix is copied for each face so the bakery may change
                        // stateTransform without altering the ModelState's matrix.
                        if (this.bakeSettings != null) {
                            // Create a copy to avoid modifying the state
                            stateTransform = new Matrix4f(this.bakeSettings.transformation().getMatrix());
                        } else {
                            stateTransform = new Matrix4f();
                        }

                        BakedQuad quad = this.BAKERY.bakeQuad(
                                element, this.settings, rootNode, face.uv, this.resolution,
                                texture, direction, stateTransform
                        );
                        // A face the bakery returns null for is left out of both the flat list and
                        // the direction map.
                        if (quad != null) {
                            quadList.add(quad);
                            if (this.faceQuads.containsKey(direction)) {
                                this.faceQuads.get(direction).add(quad);
                            }
                        }
                    }
                }
            }
        }
        return quadList;
    }

    // ========== BlockStateModel API ==========

    @Override
    public void collectParts(RandomSource randomSource, List<BlockModelPart> list) {
        // Always contributes the same single part; randomSource does not select a variant.
        ensureInitialized();
        if (this.modelPart != null) {
            list.add(this.modelPart);
        }
    }

    @Override
    public TextureAtlasSprite particleIcon() {
        ensureInitialized();
        return this.particleSprite;
    }

    // ========== Internal Methods ==========

    public List<BakedQuad> getQuads(BlockState state, Direction face, RandomSource random) {
        // Same per-direction contract as the model part's getQuads, after forcing baking.
        ensureInitialized();
        if (face == null) {
            return this.bakedQuads != null ? this.bakedQuads : Collections.emptyList();
        }
        return this.faceQuads != null ? this.faceQuads.getOrDefault(face, Collections.emptyList()) : Collections.emptyList();
    }

    public QuadCollection getQuadCollection() {
        ensureInitialized();
        return this.quadCollection;
    }

    /**
     * Takes nothing from the faces themselves: each face adds the identifier built from the
     * material, so the set is empty when no element has faces and otherwise holds that one
     * identifier.
     */
    public Collection<Identifier> getTextures() {
        Set<Identifier> textures = Sets.newHashSet();

        for (BBModelParts.ElementBase elementBase : this.elements) {
            if (!(elementBase instanceof BBModelParts.Element)) {
                continue;
            }
            BBModelParts.Element element = (BBModelParts.Element) elementBase;
            if (element.faces == null) {
                continue;
            }

            for (BBModelParts.Face face : element.faces.values()) {
                String textureString = this.settings.material;
                // A material without a colon gets the decocraft namespace here, so "leaf" gives
                // decocraft:leaf, whereas parseIdentifier gives minecraft:leaf.
                String namespace = "decocraft";
                String path = textureString;
                if (textureString.contains(":")) {
                    String[] parts = textureString.split(":", 2);
                    namespace = parts[0];
                    path = parts[1];
                }
                Identifier textureId = Identifier.fromNamespaceAndPath(namespace, path);
                textures.add(textureId);
            }
        }
        return textures;
    }
}
