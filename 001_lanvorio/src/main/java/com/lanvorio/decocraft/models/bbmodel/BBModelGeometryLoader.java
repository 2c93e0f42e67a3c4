/*
 * Reads a custom block-model JSON into a geometry that pairs a lookup name with a BBModel from
 * ModuleBlocks.MAT_TO_BB_MODEL, then bakes it through BBUnbakedModel. read prefers an explicit
 * decoref and otherwise derives a short name from the material key. bake resolves the particle and
 * texture0 materials through the sprite getter, then delegates, and yields null when no BBModel
 * was found.
 */
package com.lanvorio.decocraft.models.bbmodel;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.lanvorio.decocraft.common.ModuleBlocks;

import java.util.function.Function;

import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.neoforged.neoforge.client.model.geometry.IGeometryBakingContext;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;
import net.neoforged.neoforge.client.model.geometry.IUnbakedGeometry;

public class BBModelGeometryLoader implements IGeometryLoader<BBModelGeometryLoader.BBGeometry> {

	/**
	 * Shared instance; the loader keeps no state between reads.
	 */
	public static final BBModelGeometryLoader INSTANCE = new BBModelGeometryLoader();

	@Override
	public BBGeometry read(JsonObject jsonObject, JsonDeserializationContext context) {
		// Read decoref property
		String decoref = null;
		// An explicit decoref takes priority; the material-derived name only fills in when this
		// key is absent.
		if (jsonObject.has("decoref")) {
			decoref = jsonObject.get("decoref").getAsString();
		}

		// Extract material name
		String material = null;
		if (jsonObject.has("material")) {
			String fullMaterial = jsonObject.get("material").getAsString();
			// Handle both formats: "namespace:texture/celestial1" and "decocraft:celestial1"
			if (fullMaterial.contains("/")) {
				// "namespace:texture/celestial1" -> "celestial1"
				material = fullMaterial.substring(fullMaterial.lastIndexOf('/') + 1);
			} else if (fullMaterial.contains(":")) {
				// "decocraft:celestial1" -> "celestial1"
				material = fullMaterial.substring(fullMaterial.indexOf(':') + 1);
			} else {
				material = fullMaterial;
			}

			// If no decoref found, use material as decoref
			if (decoref == null) {
				decoref = material;
			}
		}

		// Get BBModel using decoref as key (or material if decoref not found)
		final String finalMaterial = material;
		BBModel bbModel = null;
		// With neither key present both names stay null, so the geometry gets a null name and a
		// null model, and bake returns null.
		if (decoref != null) {
			bbModel = ModuleBlocks.MAT_TO_BB_MODEL.get(decoref);
		}

		// When decoref is set it becomes the name even if the material differs: decoref chair with
		// material decocraft:oak gives the name chair.
		return new BBGeometry(decoref != null ? decoref : material, bbModel);
	}

	/**
	 * Unbaked geometry holding the resolved name and its model, which may be null.
	 */
	public static class BBGeometry implements IUnbakedGeometry<BBGeometry> {

		private final String materialName;
		private final BBModel bbModel;

		public BBGeometry(String materialName, BBModel bbModel) {
			this.materialName = materialName;
			this.bbModel = bbModel;
		}

		@Override
		public BakedModel bake(IGeometryBakingContext context, ModelBaker baker,
							   Function<Material, TextureAtlasSprite> spriteGetter,
							   ModelState modelState, ItemOverrides overrides) {
			// Resolve the particle material through the sprite getter
			if (context.hasMaterial("particle")) {
				Material particleMaterial = context.getMaterial("particle");
				spriteGetter.apply(particleMaterial);
			}

			// Resolve the texture0 material through the sprite getter
			if (context.hasMaterial("texture0")) {
				Material texture0Material = context.getMaterial("texture0");
				spriteGetter.apply(texture0Material);
			}

			if (bbModel == null) {
				// No model registered for this name
				return null;
			}

			// Each bake call builds a new BBUnbakedModel and bakes it with the same baker, sprite
			// getter and model state.
			BBUnbakedModel unbakedModel = new BBUnbakedModel(materialName, bbModel);
			return unbakedModel.bake(baker, spriteGetter, modelState);
		}
	}
}
