/*
 * Turns a decorative block into a seat. At construction it scans the model's outliner for groups
 * named "sitting_node" and records each child locator or cube position, converted from model units
 * (sixteenths) to block units and keyed by the integer parsed from the child's name. On
 * server-side use, if no seat entity already overlaps the block's cell, node 0's offset is rotated
 * by the block's horizontal facing and placed relative to the block's horizontal center. A seat
 * entity is then spawned there and the player rides it. The outline and interaction shapes fill
 * the whole cube, while the collision box is half height.
 */
package com.lanvorio.decocraft_nature.common.blocks;

import com.lanvorio.decocraft_nature.Decocraft;
import com.lanvorio.decocraft_nature.common.JsonContainer;
import com.lanvorio.decocraft_nature.common.entities.DecoSeatEntity;
import com.lanvorio.decocraft_nature.models.bbmodel.BBModel;
import com.lanvorio.decocraft_nature.models.bbmodel.BBModelParts;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DecoSeatBlock extends DecocraftBlock {
    
    /**
     * Keyed by node id and kept sorted. A repeated id overwrites the earlier entry, so the last
     * one in outliner order wins. Only id 0 is read, in useWithoutItem.
     */
    private final Map<Integer, Vec3> sittingNodes = new TreeMap<>();
    
    // Full block outline for raycast/interaction
    private static final VoxelShape SEAT_OUTLINE_SHAPE = Shapes.block();
    // Half-height collision box
    private static final VoxelShape SEAT_COLLISION_SHAPE = Shapes.box(0.0, 0.0, 0.0, 1.0, 0.5, 1.0);
    
    public DecoSeatBlock(JsonContainer.Entry meta, BBModel model, ResourceKey<Block> blockKey) {
        super(meta, model, blockKey);
        // This call must stay after super: the sittingNodes initializer runs only once the super
        // constructor has returned.
        loadSittingNodes(model, meta.scale);
    }
    
    private void loadSittingNodes(BBModel model, float scale) {
        // With no model the map stays empty, so useWithoutItem falls back to a zero offset.
        if (model == null || model.outlinerFlatList == null) {
            Decocraft.LOGGER.error("Cannot load sitting nodes: model or outlinerFlatList is null");
            return;
        }
        
        // Iterate through outliner groups to find sitting_node groups
        for (BBModelParts.ElementBase element : model.outlinerFlatList) {
            // Only outliner groups are considered, and only those whose name is exactly
            // "sitting_node" (case-sensitive).
            if (!(element instanceof BBModelParts.OutlinerGroup group)) {
                continue;
            }
            
            // Check if this group is named "sitting_node"
            if (!"sitting_node".equals(group.name)) {
                continue;
            }
            
            // Process children of this sitting_node group
            for (BBModelParts.OutlinerNode child : group.children) {
                BBModelParts.ElementBase childElementBase = null;
                
                // Handle locator children
                if (child instanceof BBModelParts.Locator) {
                    childElementBase = (BBModelParts.Locator) child;
                } 
                // Handle cube children
                else if (child instanceof BBModelParts.OutlinerCube cube) {
                    // Outliner cube entries carry only a uuid, so the real element is resolved
                    // through uuidMap. Unresolved uuids are logged and skipped.
                    childElementBase = model.uuidMap.get(cube.uuid);
                    if (childElementBase == null) {
                        Decocraft.LOGGER.warn("Could not find element for cube UUID: {}", cube.uuid);
                        continue;
                    }
                }
                else {
                    continue;
                }
                
                // Get the position and name
                Vec3 nodePos = null;
                String nodeName = childElementBase.name;
                
                // A uuid that resolves to something other than an Element or a Locator yields no
                // node.
                if (childElementBase instanceof BBModelParts.Element childElement) {
                    // For cubes, use 'position' or 'from' if available
                    nodePos = getNodePosition(childElement, scale);
                } else if (childElementBase instanceof BBModelParts.Locator childLocator) {
                    // For locators, use 'position'
                    nodePos = getLocatorPosition(childLocator, scale);
                } else {
                    continue;
                }
                
                // Parse the node ID from the name
                try {
                    // The child's name must parse as a plain integer such as "0". A name like
                    // "seat0" is logged and dropped.
                    int nodeId = Integer.parseInt(nodeName);
                    sittingNodes.put(nodeId, nodePos);
                } catch (NumberFormatException e) {
                    Decocraft.LOGGER.warn("Could not parse node ID from name: {}", nodeName);
                }
            }
        }
    }
    
    /**
     * Prefers the pivot 'position' over the 'from' corner and divides by 16 before scaling. For
     * example, position (8, 4, 8) at scale 2 gives (1.0, 0.5, 1.0). If neither field is set, the
     * result is ZERO.
     */
    private Vec3 getNodePosition(BBModelParts.Element element, float scale) {
        // For cubes, use 'position' field if available, otherwise 'from'
        if (element.position != null) {
            return new Vec3(
                element.position.x / 16.0f * scale,
                element.position.y / 16.0f * scale,
                element.position.z / 16.0f * scale
            );
        }
        if (element.from != null) {
            return new Vec3(
                element.from.x / 16.0f * scale,
                element.from.y / 16.0f * scale,
                element.from.z / 16.0f * scale
            );
        }
        return Vec3.ZERO;
    }
    
    private Vec3 getLocatorPosition(BBModelParts.Locator locator, float scale) {
        if (locator.position != null) {
            return new Vec3(
                locator.position.x / 16.0f * scale,
                locator.position.y / 16.0f * scale,
                locator.position.z / 16.0f * scale
            );
        }
        return Vec3.ZERO;
    }
    
    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // HORIZONTAL_FACING is the only state property, and useWithoutItem reads it to rotate the
        // sitting offset.
        builder.add(BlockStateProperties.HORIZONTAL_FACING);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        return SEAT_OUTLINE_SHAPE;
    }

    /**
     * Half-height box, so entities stand on the seat surface at y 0.5 while the outline still
     * covers the full cube.
     */
    public VoxelShape getCollisionShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        return SEAT_COLLISION_SHAPE;
    }
    
    public VoxelShape getInteractionShape(BlockState state, BlockGetter world, BlockPos pos) {
        return SEAT_OUTLINE_SHAPE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState blockState, Level level, BlockPos blockPos, Player player, BlockHitResult blockHitResult) {
        // Only the server searches for and spawns seats. The client skips straight to SUCCESS.
        if(!level.isClientSide()) {
            // Check if a seat entity already exists in this block
            AABB searchArea = new AABB(
                blockPos.getX(), blockPos.getY(), blockPos.getZ(), 
                blockPos.getX() + 1.0, blockPos.getY() + 1.0, blockPos.getZ() + 1.0
            );
            // The search box is exactly this block's cell, and the predicate accepts every seat
            // entity. Any seat overlapping the cell therefore blocks a new rider.
            List<DecoSeatEntity> seats = level.getEntitiesOfClass(
                DecoSeatEntity.class, 
                searchArea, 
                seat -> true
            );
            
            // If no one is sitting, allow this player to sit
            if (seats.isEmpty()) {
                // Get the first sitting node (node 0) from the model
                Vec3 offset = sittingNodes.get(0);
                
                // Without node 0 the seat sits at the block's horizontal center at floor level.
                if (offset == null) {
                    offset = Vec3.ZERO;
                    Decocraft.LOGGER.warn("No sitting node 0 found, using ZERO offset");
                }
                
                // Rotate the offset based on block facing direction
                Direction direction = blockState.getValue(BlockStateProperties.HORIZONTAL_FACING);
                // The offset is block-local: x and z are measured from the block center, y from
                // the block's floor. For example, node (0.25, 0.5, 0) facing EAST rotates to (0,
                // 0.5, 0.25), so vect becomes (0.5, 0.5, 0.75).
                Vec3 rotatedOffset = rotatePosition(offset, direction);
                
                // Calculate position: block center (0.5, 0, 0.5) + rotated node offset
                Vec3 vect = new Vec3(
                    0.5 + rotatedOffset.x,
                    rotatedOffset.y,
                    0.5 + rotatedOffset.z
                );
                
                // The block position and the local offset are passed to the entity separately.
                DecoSeatEntity seat = new DecoSeatEntity(level, blockPos, vect);
                level.addFreshEntity(seat);
                // The entity is added to the level before the player mounts it.
                player.startRiding(seat, false, true);
            }
        }
        // SUCCESS is returned on both sides, even when the seat is occupied, so the click is
        // consumed either way.
        return InteractionResult.SUCCESS;
    }
    
    /**
     * Offsets are authored for NORTH, which is the identity. SOUTH turns 180 degrees, and EAST and
     * WEST turn a quarter turn each way. The default arm covers UP and DOWN, which
     * HORIZONTAL_FACING never holds.
     */
    private static Vec3 rotatePosition(Vec3 pos, Direction facing) {
        // Rotate the model-space offset to match the block facing direction
        return switch (facing) {
            case NORTH -> pos;
            case SOUTH -> new Vec3(-pos.x, pos.y, -pos.z);
            case EAST -> new Vec3(-pos.z, pos.y, pos.x);
            case WEST -> new Vec3(pos.z, pos.y, -pos.x);
            default -> pos;
        };
    }
}
