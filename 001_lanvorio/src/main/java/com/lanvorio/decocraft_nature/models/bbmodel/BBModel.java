/*
 * Holds a parsed Blockbench model in public fields. BBHitBox reads elements, picking out Locator
 * and Element entries, together with each element's faces and parent groups. The transient fields
 * are left out of serialization and hold lookups built from the parsed data, such as texture
 * images, UUID and name maps.
 */
package com.lanvorio.decocraft_nature.models.bbmodel;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BBModel {
    /* Parts */
    public BBModelParts.Meta meta;
    public String name;
    public String geometry_name;
    public BBModelParts.VisibleBounds visible_box;
    public BBModelParts.Resolution resolution;
    public List<BBModelParts.ElementBase> elements;
    public List<BBModelParts.OutlinerNode> outliner;
    public List<BBModelParts.OutlinerGroup> groups;
    public List<BBModelParts.Texture> textures;
    public List<BBModelParts.Animation> animations;
    /* Extra */
    public transient List<BufferedImage> textureImages;
    public transient Map<UUID, BBModelParts.ElementBase> uuidMap;
    public transient List<BBModelParts.ElementBase> outlinerFlatList;
    public transient Map<String, BBModelParts.Animation> animationPerName;
    public transient Map<String, BBModelParts.Locator> locators;

    @Override
    public String toString() {
        // Only the model name is shown, so the parts stay out of log output.
        return "<BBModel: " + name + ">";
    }
}
