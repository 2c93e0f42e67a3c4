/*
 * Plain data classes that Gson fills from a Blockbench model file. Types with unusual JSON shapes
 * go through adapters in BBModelLoader. Cubes, groups and locators share ElementBase. The outliner
 * tree is made of OutlinerNode values: groups hold their children, while cube entries hold only a
 * UUID that points back to an element. Animations keep animators keyed by bone UUID, and each
 * animator holds keyframes made of data points.
 */
package com.lanvorio.dcnature.models.bbmodel;

import com.google.gson.annotations.JsonAdapter;
import com.badlogic.gdx.math.Vector3;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2350;

public class BBModelParts {

    // Color filters used by Blockbench for organisation.
    @JsonAdapter(BBModelLoader.MarkerColorAdapter.class)
    public enum MarkerColor {LightBlue, Yellow, Orange, Red, Purple, Blue, Green, Lime, Pink, Silver}


    /**
     * The adapter, not the field names, decides how the JSON value maps onto these four floats.
     */
    @JsonAdapter(BBModelLoader.UVCoordinateAdapter.class)
    public static class UVCoordinate {
        public float u0, v0, u1, v1;
    }


    @JsonAdapter(BBModelLoader.UVOffsetAdapter.class)
    public static class UVOffset {
        public int u_offset, v_offset;
    }


    public static class Face {
        public UVCoordinate uv;  // UV coordinates in texture space
        public int texture;  // index of the texture in the textures array
    }


    public static class Meta {
        public String format_version, model_format;
        public int creation_time;
        public boolean box_uv;
    }


    public static class Resolution {
        public int width, height;
    }


    @JsonAdapter(BBModelLoader.VisibleBoundsAdapter.class)
    public static class VisibleBounds {
        public float x, y, z;
    }



    // Node of the outliner tree: groups, cube references and locators.
    @JsonAdapter(BBModelLoader.OutlinerNodeAdapter.class)
    public interface OutlinerNode {}

    /**
     * Groups extend ElementBase, so they carry a name, origin and rotation like the elements do.
     */
    public static class OutlinerGroup extends ElementBase implements OutlinerNode {
        public String bedrock_binding;
        /**
         * Stays true when the JSON omits it.
         */
        public boolean isOpen = true;
        public List<OutlinerNode> children;  // for deserializing

        @Override
        public String toString() {
            return "<OutlinerGroup - " + name + ">";
        }
    }


    public static class OutlinerCube implements OutlinerNode {
        public UUID uuid;  // for deserializing, reference to the element

        @Override
        public String toString() {
            return "<OutlinerCube - " + uuid + ">";
        }
    }


    public static class ElementBase {
        public UUID uuid;
        /**
         * An empty type is printed as "outliner" by toString, and Locator sets "locator".
         */
        public String name, type = "";
        /**
         * Default to zero vectors, so an element whose JSON lacks origin or rotation still has a
         * value.
         */
        public Vector3 origin = new Vector3(0, 0, 0), rotation = new Vector3(0, 0, 0);

        public MarkerColor color;
        public int autouv;
        /**
         * Only shade defaults to true; export, locked and visibility stay false when absent.
         */
        public boolean shade = true, export, locked, visibility;
        /**
         * Transient, so Gson skips it and it stays null until code sets it after loading.
         */
        public transient OutlinerGroup parent;  // parent outliner group, not serialized

        @Override
        public String toString() {
            return "<BBModel - " + (type.isEmpty() ? "outliner" : type) + ": " + name + ">";
        }
    }


    public static class Element extends ElementBase {
        public boolean rescale;
        public Vector3 from, to, position;
        public UVOffset uv_offset;
        /**
         * Null when the JSON has no faces; BBUnbakedGeometry.bake then skips the element, and it
         * also skips any face whose uv is null.
         */
        public Map<class_2350, Face> faces;
        public float inflate;
        public boolean mirror_uv;
    }


    public static class Locator extends ElementBase implements OutlinerNode {
        public Vector3 position;
        public boolean ignore_inherited_scale;

        /**
         * Gson uses this no-arg constructor, so type is "locator" unless the JSON supplies its own
         * type.
         */
        public Locator() { this.type = "locator"; }

        @Override
        public String toString() {
            return "<Locator - " + name + " at " + position + ">";
        }
    }


    public static class Texture {
        public String path, name, folder, namespace, id;
        public boolean particle, visible, saved;
        public String render_mode, mode, relative_path, source;
        public UUID uuid;
    }


    public static class Animation {
        public String uuid, name, loop;
        public boolean override;
        public float length;

        public int snapping;
        public boolean selected, saved;
        public String path, anim_time_update, blend_weight, start_delay, loop_delay;

        // animators by bone uuid
        public Map<UUID, Animator> animators = new HashMap<>();
    }


    public static class Animator {
        public String name, type;
        public List<Keyframe> keyframes;
    }


    @JsonAdapter(BBModelLoader.EnumChannelAdapter.class)
    public enum Channel {
        ROTATION, POSITION, SCALE
    }


    @JsonAdapter(BBModelLoader.EnumInterpolationAdapter.class)
    public enum Interpolation {
        LINEAR, CATMULLROM;
    }


    public static class Keyframe {
        public String uuid;
        /**
         * Stays -1 when the JSON gives no time.
         */
        public float time = -1;
        public Channel channel;
        public int color;

        public Interpolation interpolation;
        public boolean bezier_linked;
        public List<Float> bezier_left_time, bezier_left_value, bezier_right_time, bezier_right_value;

        public List<DataPoint> data_points;
    }


    @JsonAdapter(BBModelLoader.DataPointAdapter.class)
    public static class DataPoint {
        public float x, y, z;
    }

}
