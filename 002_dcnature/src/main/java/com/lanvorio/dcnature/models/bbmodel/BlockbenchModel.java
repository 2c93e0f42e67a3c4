/*
 * Bakes a parsed `BBModel` once, at construction, into quads. One sprite, resolved from
 * `settings.material`, serves both as the particle sprite and as the texture of every face. Each
 * face is baked by `BlockbenchBakery` and stored twice: in a flat list and in a list for its face
 * direction. Those quads are then packed into a `class_10817` and an anonymous `class_10889`. All
 * getters return these stored results, and `faceQuads` must exist before `buildQuads` runs, since
 * that method fills it.
 */
package com.lanvorio.dcnature.models.bbmodel;

import com.google.common.collect.Sets;
import com.lanvorio.dcnature.Decocraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1058;
import net.minecraft.class_10817;
import net.minecraft.class_1087;
import net.minecraft.class_10889;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3665;
import net.minecraft.class_5819;
import net.minecraft.class_777;

import org.joml.Matrix4f;

/**
 * Baked BBModel implementation using QuadCollection.
 */
@Environment(EnvType.CLIENT)
public class BlockbenchModel implements class_1087 {

    /**
     * This must keep the same rule as the loader's parser, with no colon meaning "minecraft".
     * getTextures uses the same rule, so the two name the same id for the same
     * material.
     */
    private static class_2960 parseIdentifier(String location) {
        if (location.contains(":")) {
            String[] parts = location.split(":", 2);
            return class_2960.method_60655(parts[0], parts[1]);
        } else {
            return class_2960.method_60655("minecraft", location);
        }
    }

    /**
     * One bakery per model, used only during construction by `buildQuads`.
     */
    private final BlockbenchBakery BAKERY = new BlockbenchBakery();
    private final BlockbenchLoader.BlockbenchSetting settings;
    private final List<BBModelParts.ElementBase> elements;
    private final BBModelParts.Resolution resolution;

    /**
     * Holds every baked quad; `faceQuads` holds the same quads grouped by the direction they were
     * baked for.
     */
    private final List<class_777> bakedQuads;
    private final Map<class_2350, List<class_777>> faceQuads;
    private final class_1058 particleSprite;
    /**
     * Null when the three-argument constructor is used; `buildQuads` then hands the bakery an
     * identity `Matrix4f`.
     */
    private final class_3665 bakeSettings;
    private final class_10817 quadCollection;
    private final class_10889 modelPart;

    public BlockbenchModel(BlockbenchLoader.BlockbenchSetting settings, BBModel model,
            Function<class_2960, class_1058> spriteGetter) {
        this(settings, model, spriteGetter, null);
    }

    public BlockbenchModel(BlockbenchLoader.BlockbenchSetting settings, BBModel model,
            Function<class_2960, class_1058> spriteGetter, class_3665 bakeSettings) {
        this.settings = settings;
        this.elements = model.elements;
        this.resolution = model.resolution;
        this.bakeSettings = bakeSettings;

        // This may be null if the sprite getter fails; the warning below records that and the part
        // still returns it.
        class_2960 particleId = parseIdentifier(settings.material);
        this.particleSprite = spriteGetter.apply(particleId);

        // Created before `buildQuads`, which resets and fills it.
        this.faceQuads = new HashMap<>();
        this.bakedQuads = buildQuads(spriteGetter);

        // Quads without a face direction go in as unculled. The per-direction pass then adds the
        // rest under their face direction.
        class_10817.class_10818 quadBuilder = new class_10817.class_10818();
        for (class_777 quad : bakedQuads) {
            if (!hasFaceDirection(quad)) {
                quadBuilder.method_68051(quad);
            }
        }
        // Walks `class_2350.values()` in enum order; the null check covers a direction with no
        // list.
        for (class_2350 dir : class_2350.values()) {
            List<class_777> dirQuads = faceQuads.get(dir);
            if (dirQuads == null) {
                continue;
            }
            for (class_777 quad : dirQuads) {
                quadBuilder.method_68053(dir, quad);
            }
        }
        // Built once here, so later changes to `faceQuads` are not reflected in `quadCollection`.
        this.quadCollection = quadBuilder.method_68050();

        if (bakedQuads.isEmpty()) {
            Decocraft.LOGGER.warn("[BlockbenchModel] No quads generated for material: {}", settings.material);
        } else {
            Decocraft.LOGGER.debug("[BlockbenchModel] Generated {} quads for material: {}", bakedQuads.size(), settings.material);
        }
        if (particleSprite == null) {
            Decocraft.LOGGER.warn("[BlockbenchModel] Particle sprite is null for material: {}", settings.material);
        }

        // The single part handed out by `method_68513`. It serves the per-direction lists, the
        // particle sprite, and false from `comp_3751`.
        this.modelPart = new class_10889() {
            @Override
            public List<class_777> method_68509(class_2350 direction) {
                // A null direction gives no quads, since every quad sits under its face direction.
                if (direction == null) {
                    return Collections.emptyList();
                }
                // Returns the list stored in `faceQuads` itself, or an empty list for an unknown
                // direction.
                return faceQuads.getOrDefault(direction, Collections.emptyList());
            }

            @Override
            public class_1058 comp_3752() {
                return particleSprite;
            }

            @Override
            public boolean comp_3751() {
                return false;
            }

        };
    }

    /**
     * Linear search with `List.contains` over every direction list; it returns true if any list
     * holds the quad.
     */
    private boolean hasFaceDirection(class_777 quad) {
        for (List<class_777> dirQuads : faceQuads.values()) {
            if (dirQuads.contains(quad)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts a fresh empty list under every direction first, so the `containsKey` check below is
     * true for all directions.
     */
    private List<class_777> buildQuads(Function<class_2960, class_1058> spriteGetter) {
        List<class_777> quadList = new ArrayList<>();

        for (class_2350 dir : class_2350.values()) {
            faceQuads.put(dir, new ArrayList<>());
        }

        // The loop does not break, so the last locator named "root_node" (case-insensitive) wins.
        // This stays null when there is none, and the bakery receives that null.
        BBModelParts.Locator rootNode = null;
        for (BBModelParts.ElementBase elementBase : elements) {
            if (elementBase instanceof BBModelParts.Locator locator
                    && Objects.equals(locator.name.toLowerCase(), "root_node")) {
                rootNode = locator;
            }
        }

        // A single texture for all faces: the face's own texture index is only checked for being
        // negative.
        class_2960 textureId = parseIdentifier(settings.material);
        class_1058 texture = spriteGetter.apply(textureId);
        if (texture == null) {
            Decocraft.LOGGER.warn("[BlockbenchModel] Failed to get texture for: {}", textureId);
        } else {
            Decocraft.LOGGER.debug("[BlockbenchModel] Got texture: {} -> {}", textureId, texture.method_45851().method_45816());
        }

        for (BBModelParts.ElementBase elementBase : elements) {
            if (!(elementBase instanceof BBModelParts.Element element) || element.faces == null) {
                continue;
            }

            for (class_2350 direction : element.faces.keySet()) {
                BBModelParts.Face face = element.faces.get(direction);
                // Skips a face with a negative texture index, with no uv, or when the sprite
                // lookup failed. A null texture therefore yields no quads at all and triggers the
                // warning in the constructor.
                if (face.texture < 0 || face.uv == null || texture == null) {
                    continue;
                }
                // Each face gets its own `Matrix4f`, a copy of the bake settings' matrix or a new
                // identity matrix, so the bakery can change it without affecting other faces.
                class_777 quad = BAKERY.bakeQuad(element, settings, rootNode, face.uv, resolution, texture, direction,
                        bakeSettings != null ? new Matrix4f(bakeSettings.method_3509().method_22936())
                                : new Matrix4f());
                // A null result from the bakery is dropped and appears in neither list.
                if (quad != null) {
                    quadList.add(quad);
                    if (faceQuads.containsKey(direction)) {
                        faceQuads.get(direction).add(quad);
                    }
                }
            }
        }

        return quadList;
    }

    /**
     * Ignores the random source and appends the same part on every call.
     */
    @Override
    public void method_68513(class_5819 randomSource, List<class_10889> list) {
        list.add(modelPart);
    }

    @Override
    public class_1058 method_68511() {
        return particleSprite;
    }

    /**
     * A null face returns every quad. This differs from the part's `method_68509`, which returns
     * an empty list for null.
     */
    public List<class_777> getQuads(class_2680 state, class_2350 face, class_5819 random) {
        if (face == null) {
            return bakedQuads;
        }
        return faceQuads.getOrDefault(face, Collections.emptyList());
    }

    public class_10817 getQuadCollection() {
        return quadCollection;
    }

    /**
     * Every face contributes the id built from `settings.material`, so the set has at most one
     * entry. It is empty when no element has faces.
     */
    public Collection<class_2960> getTextures() {
        Set<class_2960> textures = Sets.newHashSet();

        for (BBModelParts.ElementBase elementBase : elements) {
            if (!(elementBase instanceof BBModelParts.Element element) || element.faces == null) {
                continue;
            }

            for (BBModelParts.Face face : element.faces.values()) {
                String textureString = settings.material;
                String namespace = "minecraft";
                String path = textureString;

                // Uses the same first-colon split and "minecraft" default as `parseIdentifier`.
                if (textureString.contains(":")) {
                    String[] parts = textureString.split(":", 2);
                    namespace = parts[0];
                    path = parts[1];
                }

                class_2960 textureId = class_2960.method_60655(namespace, path);
                textures.add(textureId);
            }
        }

        return textures;
    }
}
