// Stand-in for Minecraft's SpriteAtlasTexture (class_1059): an atlas of 16x16 cells; a sprite gets a
// cell when its texture file exists on the classpath, any other id gets the shared missing sprite
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1059 extends class_1044 {
    public static final class_2960 field_5275 = class_2960.method_60656("textures/atlas/blocks.png");
    public static final class_2960 field_17898 = class_2960.method_60656("textures/atlas/particles.png");
    private static final class_2960 MISSING = class_2960.method_60656("missingno");
    private static final int CELLS = 64, CELL = 16;

    private final class_2960 id;
    private final String textureFolder;
    private final Map<class_2960, class_1058> sprites = new LinkedHashMap<>();
    private final class_1058 missingSprite;

    // textureFolder: where under assets/<namespace>/textures/ the atlas reads its sprites from
    public class_1059(class_2960 id, String textureFolder) {
        this.id = id;
        this.textureFolder = textureFolder;
        this.missingSprite = newSprite(MISSING);
    }

    /**
     * Unlike the game's atlas, which is stitched once at reload, this stub adds a sprite on its
     * first lookup.
     */
    public synchronized class_1058 method_4608(class_2960 spriteId) {
        if (MISSING.equals(spriteId)) return missingSprite;
        class_1058 sprite = sprites.get(spriteId);
        if (sprite != null) return sprite;
        String file = "assets/" + spriteId.method_12836() + "/textures/" + textureFolder + spriteId.method_12832() + ".png";
        if (class_1059.class.getClassLoader().getResource(file) == null || sprites.size() + 1 >= CELLS * CELLS) return missingSprite;
        return newSprite(spriteId);
    }

    private class_1058 newSprite(class_2960 spriteId) {
        int cell = sprites.size();
        class_1058 sprite = new class_1058(id, new class_7764(spriteId, CELL, CELL), CELLS * CELL, CELLS * CELL,
                cell % CELLS * CELL, cell / CELLS * CELL);
        sprites.put(spriteId, sprite);
        return sprite;
    }
}
