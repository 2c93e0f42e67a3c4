package com.lanvorio.dcnature.models.bbmodel;

import com.google.gson.JsonObject;
import com.lanvorio.dcnature.common.ModuleBlocks;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1100;

@Environment(EnvType.CLIENT)
public class BBModelGeometryLoader {
    public static final BBModelGeometryLoader INSTANCE = new BBModelGeometryLoader();

    /**
     * An explicit decoref wins over the material name; the material only fills in when decoref is
     * absent.
     */
    public BBGeometry read(JsonObject jsonObject) {

        // try decoref first
        String decoref = null;
        if (jsonObject.has("decoref")) {
            decoref = jsonObject.get("decoref").getAsString();
        }

        // if decoref was not provided, grab the string from the material filepath
        // "dcnature:loompeloom_tree" -> "loompeloom_tree"
        // "dcnature:block/oak_path" -> "oak_path"
        String mat = null;
        if (jsonObject.has("material")) {

            String fullMaterial = jsonObject.get("material").getAsString();

            // keep the part after the last slash
            if (fullMaterial.contains("/")) {
                // For a value such as a:b/c the slash rule applies first, so the namespace is
                // dropped along with the path.
                mat = fullMaterial.substring(fullMaterial.lastIndexOf('/') + 1);
            // dynamicpack:loompeloom -> loompeloom
            } else if (fullMaterial.contains(":")) {
                mat = fullMaterial.substring(fullMaterial.indexOf(':') + 1);
            // otherwise use it as is
            } else {
                mat = fullMaterial;
            }

            // if decoref wasn't there, fall back to the material name
            if (decoref == null) {
                decoref = mat;
            }
        }

        // look up the loaded bb model
        BBModel bbModel = null;
        // With neither key present both names are null, and the result carries a null name and a
        // null model.
        if (decoref != null) {
            bbModel = ModuleBlocks.MAT_TO_BB_MODEL.get(decoref);
        }


        // The name is kept even when no model is registered for it, so callers can still tell
        // which material was requested.
        return new BBGeometry((decoref != null) ? decoref : mat, bbModel);
    }

    /**
     * A material name paired with its loaded model, if any.
     */
    @Environment(EnvType.CLIENT)
    public static class BBGeometry {

        private final String materialName;
        private final BBModel bbModel;

        public BBGeometry(String materialName, BBModel bbModel) {
            this.materialName = materialName;
            this.bbModel = bbModel;
        }

        public String getMaterialName() {
            return materialName;
        }

        public BBModel getBBModel() {
            return bbModel;
        }

        public class_1100 createUnbakedModel() {
            // Callers must handle null, which means no model was registered under this name.
            if (bbModel == null) return null;
            return new BBUnbakedModel(materialName, bbModel);
        }
    }
}
