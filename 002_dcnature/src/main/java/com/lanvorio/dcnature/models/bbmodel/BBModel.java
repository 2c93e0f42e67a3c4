/*
 * Holds a model deserialized field-for-field from its JSON. The transient fields hold runtime
 * lookups and images that Gson skips.
 */
package com.lanvorio.dcnature.models.bbmodel;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BBModel {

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

    // Runtime data, not serialized
    public transient List<BufferedImage> textureImages;

    public transient Map<UUID, BBModelParts.ElementBase> uuidMap;
    public transient List<BBModelParts.ElementBase> outlinerFlatList;
    public transient Map<String, BBModelParts.Animation> animationPerName;

    public transient Map<String, BBModelParts.Locator> locators;


    @Override
    public String toString() {
        // A null name prints as "null".
        return "<BBModel: " + name + ">";
    }

}
