/*
 * Holds a parsed model: name, geometry name, bounds, resolution, elements, outliner tree, textures
 * and animations. Its transient fields are excluded from serialization and hold derived data:
 * loaded texture images, lookups by UUID and by animation name, and a flattened outliner list.
 */
package com.lanvorio.decocraft.models.bbmodel;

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
	public List<BBModelParts.Element> elements;
	public List<BBModelParts.OutlinerNode> outliner;
	public List<BBModelParts.Texture> textures;
	public List<BBModelParts.Animation> animations;

	public transient List<BufferedImage> textureImages;
	public transient Map<UUID, BBModelParts.ElementBase> uuidMap;
	public transient List<BBModelParts.ElementBase> outlinerFlatList;
	public transient Map<String, BBModelParts.Animation> animationPerName;

	@Override
	public String toString() {
		return "<BBModel: " + name + ">";
	}

}
