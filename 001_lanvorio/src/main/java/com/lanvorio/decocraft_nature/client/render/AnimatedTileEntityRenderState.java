/*
 * Render-state holder that carries an animated block entity's facing, metadata, model and keyframe
 * data into rendering, with light defaulting to full brightness.
 */
package com.lanvorio.decocraft_nature.client.render;

import com.lanvorio.decocraft_nature.common.JsonContainer;
import com.lanvorio.decocraft_nature.common.tileentities.AnimatedTileEntity;
import com.lanvorio.decocraft_nature.models.bbmodel.BBModel;
import com.lanvorio.decocraft_nature.models.bbmodel.BBModelParts;

import java.util.Map;
import java.util.UUID;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;

public class AnimatedTileEntityRenderState extends BlockEntityRenderState {

    public AnimatedTileEntity tileEntity;
    public Direction facing;
    public JsonContainer.Entry meta;
    public BBModel model;
    /**
     * Keyed first by part UUID, then by animation channel, each mapping to an array of floats.
     */
    public Map<UUID, Map<BBModelParts.Channel, float[]>> keyframes;
    // full-bright packed light
    public int packedLight = 15728880;
}
