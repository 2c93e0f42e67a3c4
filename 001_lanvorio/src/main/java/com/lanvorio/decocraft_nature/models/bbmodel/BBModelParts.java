/*
 * Gson fills these data classes from a Blockbench model JSON, and several of them carry
 * @JsonAdapter annotations that pass their parsing to adapters in BBModelLoader. Elements hold box
 * geometry and per-direction faces. Outliner nodes form a tree of groups, UUID-only cube leaves
 * and locators. The parent link on ElementBase is transient, so Gson skips it and it stays null
 * after parsing unless it is assigned afterwards. The bakery walks that link upward to stack group
 * rotations onto each element.
 */
package com.lanvorio.decocraft_nature.models.bbmodel;

import com.google.gson.annotations.JsonAdapter;
import com.lanvorio.decocraft_nature.models.libgdx.Vector3;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Direction;

public class BBModelParts {
    public static class Meta {
        public String format_version;
        public int creation_time;
        public String model_format;
        public boolean box_uv;
    }

    public static class Resolution {
        public int width;
        public int height;
    }

    @JsonAdapter(BBModelLoader.VisibleBoundsAdapter.class)
    public static class VisibleBounds {
        public float x;
        public float y;
        public float z;
    }

    /**
     * These are corners in texture pixels. The bakery divides u by Resolution.width and v by
     * Resolution.height before mapping them into an atlas sprite.
     */
    @JsonAdapter(BBModelLoader.UVCoordinateAdapter.class)
    public static class UVCoordinate {
        public float u0;
        public float v0;
        public float u1;
        public float v1;
    }

    @JsonAdapter(BBModelLoader.UVOffsetAdapter.class)
    public static class UVOffset {
        public int u_offset;
        public int v_offset;
    }

    public static class Face {
        public UVCoordinate uv;
        public int texture;
    }

    @JsonAdapter(BBModelLoader.MarkerColorAdapter.class)
    public enum MarkerColor {
        LightBlue,
        Yellow,
        Orange,
        Red,
        Purple,
        Blue,
        Green,
        Lime,
        Pink,
        Silver
    }

    @JsonAdapter(BBModelLoader.EnumChannelAdapter.class)
    public enum Channel {
        ROTATION,
        POSITION,
        SCALE
    }

    @JsonAdapter(BBModelLoader.EnumInterpolationAdapter.class)
    public enum Interpolation {
        LINEAR,
        CATMULLROM
    }

    public static class ElementBase {
        public UUID uuid;
        public String name;
        /**
         * Empty means a plain outliner entry in toString. Locator replaces it with "locator" in
         * its constructor.
         */
        public String type = "";
        /**
         * Origin is in pixels, and the bakery divides it by 16 to get the rotation pivot in block
         * units.
         */
        public Vector3 origin = new Vector3(0f, 0f, 0f);
        /**
         * Per-axis rotation, defaulting to zero. The bakery skips any axis whose value is exactly
         * 0 and applies the others in X, Y, Z order.
         */
        public Vector3 rotation = new Vector3(0f,0f,0f);
        public MarkerColor color;
        public int autouv;
        public boolean shade = true;
        public boolean export;
        public boolean locked;
        public boolean visibility;

        /**
         * Gson does not read transient fields, so this stays null after parsing unless it is set
         * separately. When it is null, the bakery stops climbing the group chain at this element.
         */
        public transient OutlinerGroup parent;

        @Override
        public String toString() {
            return "<BBModel - " + (type.isEmpty() ? "outliner" : type) + ": " + name + ">";
        }
    }
    @JsonAdapter(BBModelLoader.DataPointAdapter.class)
    public static class DataPoint {
        public float x;
        public float y;
        public float z;
    }

    /**
     * Gives the box corners in pixels. The bakery grows the box by inflate on every side and
     * divides by 16.
     */
    public static class Element extends ElementBase {
        public boolean rescale;
        public Vector3 from;
        public Vector3 to;
        public Vector3 position;
        public UVOffset uv_offset;
        /**
         * Faces are keyed by Minecraft Direction, one entry per box side.
         */
        public Map<Direction, Face> faces;
        public float inflate;
        public boolean mirror_uv;
    }


    /**
     * A marker interface with no members: the adapter on it chooses which concrete node class each
     * JSON entry becomes.
     */
    @JsonAdapter(BBModelLoader.OutlinerNodeAdapter.class)
    public interface OutlinerNode {}

    public static class OutlinerGroup extends ElementBase implements OutlinerNode {
        public String bedrock_binding;
        public boolean isOpen = true;
        public List<OutlinerNode> children;

        @Override
        public String toString() {
            return "<OutlinerGroup - " + name + ">";
        }
    }

    /**
     * A leaf that carries only a UUID and no geometry of its own.
     */
    public static class OutlinerCube implements OutlinerNode {
        public UUID uuid;

        @Override
        public String toString() {
            return "<OutlinerCube - " + uuid + ">";
        }
    }

    /**
     * The bakery uses a locator passed as the root node as an offset: it subtracts its position,
     * divided by 16, from every vertex.
     */
    public static class Locator extends ElementBase implements OutlinerNode {
        public Vector3 position;
        public boolean ignore_inherited_scale;

        public Locator() {
            this.type = "locator";
        }

        @Override
        public String toString() {
            return "<Locator - " + name + " at " + position + ">";
        }
    }

    public static class Texture {
        public String path;
        public String name;
        public String folder;
        public String namespace;
        public String id;
        public boolean particle;
        public String render_mode;
        public boolean visible;
        public String mode;
        public boolean saved;
        public UUID uuid;
        public String relative_path;
        public String source;
    }

    public static class Animation {
        public String uuid;
        public String name;
        public String loop;
        public boolean override;
        public float length;
        public int snapping;
        public boolean selected;
        public boolean saved;
        public String path;
        public String anim_time_update;
        public String blend_weight;
        public String start_delay;
        public String loop_delay;

        /**
         * Because the map is initialised here, it stays an empty map rather than null when the
         * JSON has no animators.
         */
        public Map<UUID, Animator> animators = new HashMap<>();
    }

    public static class Animator {
        public String name;
        public String type;
        public List<Keyframe> keyframes;
    }

    public static class Keyframe {
        public Channel channel;
        public String uuid;
        /**
         * Stays -1 when the JSON omits the time, since Gson keeps field initialisers for classes
         * with a no-argument constructor.
         */
        public float time = -1f;
        public int color;
        public Interpolation interpolation;

        // bezier
        public boolean bezier_linked;
        public List<Float> bezier_left_time;
        public List<Float> bezier_left_value;
        public List<Float> bezier_right_time;
        public List<Float> bezier_right_value;

        public List<DataPoint> data_points;
    }
}
