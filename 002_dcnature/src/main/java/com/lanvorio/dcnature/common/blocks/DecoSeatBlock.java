package com.lanvorio.dcnature.common.blocks;

import com.lanvorio.dcnature.Decocraft;
import com.lanvorio.dcnature.common.JsonContainer;
import com.lanvorio.dcnature.common.entities.DecoSeatEntity;
import com.lanvorio.dcnature.models.bbmodel.BBModel;
import com.lanvorio.dcnature.models.bbmodel.BBModelParts;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2769;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_5321;

/**
 * Seat block that spawns a seat entity at its sitting node and mounts the player on use.
 */
public class DecoSeatBlock extends DecocraftBlock {
    /**
     * Keyed by the integer parsed from each node's name. A later node with the same id replaces an
     * earlier one. This class only ever reads id 0.
     */
    private final Map<Integer, class_243> sittingNodes = new TreeMap<>();
    
    private static final class_265 SEAT_OUTLINE_SHAPE = class_259.method_1077();
    private static final class_265 SEAT_COLLISION_SHAPE = class_259.method_1081(0, 0, 0, 1, 0.5, 1);
    
    public DecoSeatBlock(JsonContainer.Entry meta, BBModel model, class_5321<class_2248> blockKey) {
        super(meta, model, blockKey);
        
        // Nodes are read once, when the block is constructed. Every position is multiplied by
        // meta.scale, where a scale of 0 or less counts as 1.
        loadSittingNodes(model, meta.scale > 0 ? meta.scale : 1F);
    }
    
    /**
     * Loads sitting node positions from the BBModel's "sitting_node" outliner group.
     * Supports both cube elements and locators.
     */
    private void loadSittingNodes(BBModel model, float scale) {
        // With no model, the map stays empty, and using the seat falls back to a zero offset with
        // a warning.
        if (model == null || model.outlinerFlatList == null) {
            Decocraft.LOGGER.error("Cannot load sitting nodes: model or outlinerFlatList is null");
            return;
        }
        
        // Find all elements that are in the "sitting_node" group
        for (BBModelParts.ElementBase element : model.outlinerFlatList) {
            // Check if this is an OutlinerGroup with name "sitting_node"
            if (element instanceof BBModelParts.OutlinerGroup group && "sitting_node".equals(group.name)) {
                // Process all child nodes in this group
                for (BBModelParts.OutlinerNode child : group.children) {
                    BBModelParts.ElementBase childElementBase = null;
                    
                    // Handle both Locator and Element (cube) references
                    if (child instanceof BBModelParts.Locator) {
                        // Locator reference, use the Locator directly
                        childElementBase = (BBModelParts.Locator) child;
                    } else if (child instanceof BBModelParts.OutlinerCube cube) {
                        // Cube reference, look up the Element by UUID
                        childElementBase = model.uuidMap.get(cube.uuid);
                        // A cube whose UUID is missing from uuidMap is skipped, not stored as a
                        // zero node.
                        if (childElementBase == null) {
                            Decocraft.LOGGER.warn("Could not find element for cube UUID: {}", cube.uuid);
                            continue;
                        }
                    } else {
                        // Any other kind of child is skipped.
                        continue;
                    }
                    
                    // position and node id
                    class_243 nodePos = null;
                     // The name must be a plain integer such as "0". A name like "seat0" is logged
                     // and dropped.
                     String nodeName = childElementBase.name;

                         // Get nodePos 
                    if (childElementBase instanceof BBModelParts.Element childElement) {
                        nodePos = getNodePosition(childElement, scale);
                    } else if (childElementBase instanceof BBModelParts.Locator childLocator) {
                        nodePos = getLocatorPosition(childLocator, scale);
                    } else {
                       continue;
                    }
                                    
                                    // Put in map using the node ID from the name
                                    try {
                                        // parseInt also accepts "-1" or "+2". Those ids are stored
                                        // even though only id 0 is looked up.
                                        int nodeId = Integer.parseInt(nodeName);
                                        sittingNodes.put(nodeId, nodePos);
                                    } catch (NumberFormatException e) {
                                        Decocraft.LOGGER.warn("Could not parse node ID from name: {}", nodeName);
                                    }
                }
            }
        }
    }

    /**
     * Gets the position of a sitting node from a BBModel element.
     */
    private class_243 getNodePosition(BBModelParts.Element element, float scale) {
        // Model units are sixteenths of a block. A position of (8, 4, 8) at scale 1 gives (0.5,
        // 0.25, 0.5), and at scale 2 gives (1.0, 0.5, 1.0). position wins over from when both are
        // set.
        if (element.position != null) {
            return new class_243(
                (element.position.x / 16.0f) * scale,
                (element.position.y / 16.0f) * scale,
                (element.position.z / 16.0f) * scale
            );
        } else if (element.from != null) {
            // For cube elements, use the 'from' position
            return new class_243(
                (element.from.x / 16.0f) * scale,
                (element.from.y / 16.0f) * scale,
                (element.from.z / 16.0f) * scale
            );
        }
        // A node with neither value is still stored. It seats the entity at the block's centre on
        // its floor, at (0.5, 0, 0.5).
        return class_243.field_1353; // Fallback to zero position
    }
    
    /**
     * Gets the position of a sitting node from a BBModel locator.
     */
    private class_243 getLocatorPosition(BBModelParts.Locator locator, float scale) {
        if (locator.position != null) {
            return new class_243(
                (locator.position.x / 16.0f) * scale,
                (locator.position.y / 16.0f) * scale,
                (locator.position.z / 16.0f) * scale
            );
        }
        return class_243.field_1353; // Fallback to zero position
    }
        
    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Only the facing property is registered, and it is the one read in method_55766. This
        // override does not call super.method_9515.
        builder.method_11667(class_2741.field_12481);
    }
    
    @Override
    public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return SEAT_OUTLINE_SHAPE;
    }

    public class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // Collision shape: 16x8x16 box from 0,0,0 to 16,8,16 (half block height)
        return SEAT_COLLISION_SHAPE;
    }

    public class_265 method_9584(class_2680 state, class_1922 world, class_2338 pos) {
        // Outline shape: full block
        return SEAT_OUTLINE_SHAPE;
    }
        
    @Override
    protected class_1269 method_55766(class_2680 blockState, class_1937 level, class_2338 blockPos, class_1657 player, class_3965 blockHitResult) {
        // The box covers the whole block cell. Any DecoSeatEntity inside it, occupied or not,
        // stops a second seat from being made. The click still returns field_5812.
        if (!level.method_8608()) {
            // Check if there's already a DecoSeatEntity at this position
            List<DecoSeatEntity> seats = level.method_8390(
                DecoSeatEntity.class,
                new class_238(blockPos.method_10263(), blockPos.method_10264(), blockPos.method_10260(), 
                        blockPos.method_10263() + 1, blockPos.method_10264() + 1, blockPos.method_10260() + 1),
                entity -> true);
            
            // If no seat exists, create one and mount the player
            if (seats.isEmpty()) {
                // Get the sitting node position (node 0)
                class_243 offset = sittingNodes.get(0);
                if (offset == null) {
                    offset = class_243.field_1353; // ZERO if no sitting node found
                    Decocraft.LOGGER.warn("No sitting node 0 found, using ZERO offset");
                }
                
                // Get the block's facing direction and rotate the offset accordingly
                // BBModel models are default for NORTH facing
                class_2350 direction = blockState.method_11654(class_2741.field_12481);
                // Example: a node at (0.25, 0.5, -0.25) facing NORTH stays as it is and ends up at
                // vect (0.75, 0.5, 0.25).
                class_243 rotatedOffset = rotatePosition(offset, direction);
                
                // Create the seat entity at the block position plus rotated offset
                class_243 vect = new class_243(0.5 + rotatedOffset.field_1352, rotatedOffset.field_1351, 0.5 + rotatedOffset.field_1350);
                // X and z are shifted by 0.5 to the block centre, but y is not, so a node at y = 0
                // sits on the block's floor.
                DecoSeatEntity seat = new DecoSeatEntity(level, blockPos, vect);
                // The seat is added to the level before the player is mounted on it.
                level.method_8649(seat);
                
                // Mount the player to the seat
                player.method_5873(seat, false, true);
            }
        }
        // Both sides get this result, including when a seat already existed and nothing was done.
        return class_1269.field_5812;
    }
    
    /**
     * Rotates a position offset based on the block's facing direction.
     * BBModel models are default for NORTH facing, so rotation is relative to NORTH.
     */
    private static class_243 rotatePosition(class_243 pos, class_2350 facing) {
        // Rotate the X and Z coordinates based on facing direction
        // Assuming the model default orientation is NORTH
        return switch (facing) {
            case field_11043 -> pos; // NORTH: no rotation
            // SOUTH mirrors both x and z. For example, (1, 0, 0) becomes (-1, 0, 0).
            case field_11035 -> new class_243(-pos.field_1352, pos.field_1351, -pos.field_1350); // SOUTH: rotate 180°
            // A quarter turn about the y axis, (x, z) to (-z, x). For example, (1, 0, 0) becomes
            // (0, 0, 1).
            case field_11034 -> new class_243(-pos.field_1350, pos.field_1351, pos.field_1352); // EAST: rotate 90°
            // The opposite quarter turn to EAST, (x, z) to (z, -x). For example, (1, 0, 0) becomes
            // (0, 0, -1).
            case field_11039 -> new class_243(pos.field_1350, pos.field_1351, -pos.field_1352); // WEST: rotate 90°
            // Vertical facings keep the offset unrotated.
            default -> pos; // UP/DOWN shouldn't happen for horizontal facing seats
        };
    }
}
