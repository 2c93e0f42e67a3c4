/*
 * Reads Blockbench model JSON into a BBModel using one Gson instance. Its adapters decode number
 * arrays, lowercase enum names, keyframe points given as expressions, and the mixed outliner tree.
 * Every loadModel overload runs gson.fromJson and then parse. parse must run before the model is
 * used, because it builds uuidMap, the locator and animation name maps, and outlinerFlatList. It
 * registers elements and groups by UUID, then walks the outliner depth-first so each cube, group
 * and locator gets a parent and a place in the flat list. For files with format version 5.x it
 * then negates X and Y of rotation keyframe points.
 */
package com.lanvorio.dcnature.models.bbmodel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.badlogic.gdx.math.Vector3;
import net.objecthunter.exp4j.ExpressionBuilder;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2350;

import org.jetbrains.annotations.NotNull;

public class BBModelLoader {
    /**
     * All loaders share this instance, and OutlinerNodeAdapter also calls back into it, so nested
     * outliner children pass through the same adapters. registerTypeAdapter binds each adapter to
     * that exact type, and the animator adapter is bound to the generic Map<UUID, Animator> type
     * through a TypeToken.
     */
    private static final Gson gson = new GsonBuilder()
            .setPrettyPrinting()
            .registerTypeAdapter(class_2350.class, new DirectionAdapter())
            .registerTypeAdapter(Vector3.class, new Vector3Adapter())
            .registerTypeAdapter(BBModelParts.UVCoordinate.class, new UVCoordinateAdapter())
            .registerTypeAdapter(BBModelParts.MarkerColor.class, new MarkerColorAdapter())
            .registerTypeAdapter(BBModelParts.OutlinerNode.class, new OutlinerNodeAdapter())
            .registerTypeAdapter(BBModelParts.ElementBase.class, new ElementBaseAdapter())
            .registerTypeAdapter(BBModelParts.UVOffset.class, new UVOffsetAdapter())
            .registerTypeAdapter(BBModelParts.VisibleBounds.class, new VisibleBoundsAdapter())
            .registerTypeAdapter(BBModelParts.Channel.class, new EnumChannelAdapter())
            .registerTypeAdapter(BBModelParts.Interpolation.class, new EnumInterpolationAdapter())
            .registerTypeAdapter(BBModelParts.DataPoint.class, new DataPointAdapter())
            .registerTypeAdapter(new TypeToken<Map<UUID, BBModelParts.Animator>>() {
            }.getType(), new AnimatorMapAdapter())
            .create();

    public static void main(String[] args) {
        new BBModelLoader().loadModel("src/main/resources/assets/decocraft_nature/models/tmp/portable_record_player.bbmodel");
    }

    /**
     * Any failure here is printed and turns into a null return. That includes a missing file and
     * also runtime exceptions from Gson or parse for malformed JSON.
     */
    public BBModel loadModel(String path) {
        try (Reader reader = new FileReader(path)) {
            return loadModel(reader);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public BBModel loadModel(InputStream stream) {
        // Closing the InputStreamReader also closes the caller's stream. Only IOException is
        // caught here, so runtime exceptions from Gson or parse reach the caller instead of
        // becoming null.
        try (Reader reader = new InputStreamReader(stream)) {
            return loadModel(reader);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public BBModel loadModel(Reader reader) {
        // Decoding and linking are separate steps: fromJson fills the raw lists, and parse then
        // builds the lookup structures that the rest of the model relies on.
        BBModel bbmodel = gson.fromJson(reader, BBModel.class);
        parse(bbmodel);
        return bbmodel;
    }

    public BBModel loadModel(JsonDeserializationContext deserializationContext, JsonObject modelContents) {
        // Decodes an already parsed JSON tree through the shared gson, just as the Reader overload
        // decodes text, and then links it with parse.
        BBModel bbmodel = gson.fromJson(modelContents, BBModel.class);
        parse(bbmodel);
        return bbmodel;
    }

    private void parseOutlinerCube(@NotNull BBModel bbmodel, @NotNull BBModelParts.OutlinerCube cube, BBModelParts.OutlinerGroup parent) {
        // An outliner cube carries only a UUID, so the element decoded from the elements list is
        // looked up and added to the flat list in its place. The parent is set on that element,
        // while top-level cubes keep whatever parent they were decoded with.
        BBModelParts.ElementBase element = bbmodel.uuidMap.get(cube.uuid);
        bbmodel.outlinerFlatList.add(element);
        if (null != parent) {
            bbmodel.uuidMap.get(cube.uuid).parent = parent;
        }
    }

    private void parseOutlinerGroup(@NotNull BBModel bbmodel, @NotNull BBModelParts.OutlinerGroup root, BBModelParts.OutlinerGroup parent) {
        final BBModelParts.OutlinerGroup group;
        // Suppose bbmodel.groups also lists a group with UUID g1. parse has already stored that
        // instance in uuidMap, so it is reused and keeps its own fields, but takes its children
        // from the outliner entry. A group found only in the outliner is registered as it is.
        if (bbmodel.uuidMap.containsKey(root.uuid)) {
            // The group was already registered from bbmodel.groups; reuse that instance
            // and take the children from the outliner entry.
            group = (BBModelParts.OutlinerGroup) bbmodel.uuidMap.get(root.uuid);
            group.children = root.children;
        } else {
            group = root;
            bbmodel.uuidMap.put(group.uuid, group);
        }
        // The group is added before its children, so outlinerFlatList is a depth-first pre-order.
        // For group G holding cube C and subgroup H with cube D, the list reads G, C, H, D.
        bbmodel.outlinerFlatList.add(group);
        if (null != parent) {
            group.parent = parent;
        }
        for (BBModelParts.OutlinerNode child : group.children) {
            parseOutliner(bbmodel, child, group);
        }
    }

    private void parseLocator(@NotNull BBModel bbmodel, @NotNull BBModelParts.Locator locator, BBModelParts.OutlinerGroup parent) {
        // The outliner's locator instance replaces any entry stored for the same UUID from the
        // elements list, so later uuidMap lookups return this instance.
        bbmodel.uuidMap.put(locator.uuid, locator);
        bbmodel.outlinerFlatList.add(locator);
        if (null != parent) {
            locator.parent = parent;
        }
        // Index locator by name for easy lookup
        if (bbmodel.locators != null && locator.name != null) {
            // A name already present is overwritten, whether it came from the elements list or an
            // earlier locator, so the last locator visited with that name wins.
            bbmodel.locators.put(locator.name, locator);
        }
    }

    private void parseOutliner(@NotNull BBModel bbmodel, @NotNull BBModelParts.OutlinerNode node, BBModelParts.OutlinerGroup parent) {
        // Dispatch goes by runtime class. Groups and locators come from JSON objects in
        // OutlinerNodeAdapter, and any other node is treated as a cube, the form decoded from a
        // bare UUID string.
        if (node instanceof BBModelParts.OutlinerGroup) {
            parseOutlinerGroup(bbmodel, (BBModelParts.OutlinerGroup) node, parent);
        } else if (node instanceof BBModelParts.Locator) {
            parseLocator(bbmodel, (BBModelParts.Locator) node, parent);
        } else {
            parseOutlinerCube(bbmodel, (BBModelParts.OutlinerCube) node, parent);
        }
    }

    private void parse(@NotNull BBModel bbmodel) {
        // textures, elements and outliner must be present in the JSON, since their sizes are read
        // and they are iterated without null checks. textureImages is only sized here and stays
        // empty.
        bbmodel.textureImages = new ArrayList<>(bbmodel.textures.size());
        bbmodel.uuidMap = new HashMap<>(bbmodel.elements.size());

        // Initialize locators map for lookup
        bbmodel.locators = new HashMap<>();

        // Elements are registered first so the outliner walk can resolve cube UUIDs. Groups are
        // added afterwards, so a group that shares a UUID with an element replaces it.
        for (BBModelParts.ElementBase element : bbmodel.elements) {
            bbmodel.uuidMap.put(element.uuid, element);
            // Index locator by name
            if (element instanceof BBModelParts.Locator locator) {
                if (locator.name != null) {
                    bbmodel.locators.put(locator.name, locator);
                }
            }
        }
        if (bbmodel.groups != null) {
            for (BBModelParts.OutlinerGroup group : bbmodel.groups) {
                bbmodel.uuidMap.put(group.uuid, group);
            }
        }

        // The list is sized by the element count, but it also gains an entry for each group and
        // locator the outliner visits.
        bbmodel.outlinerFlatList = new ArrayList<>(bbmodel.elements.size());
        for (BBModelParts.OutlinerNode outlinerNode : bbmodel.outliner) {
            parseOutliner(bbmodel, outlinerNode, null);
        }

        if (bbmodel.animations != null) {
            // Keyed by animation name, so if two animations share a name the later one in the list
            // is kept.
            bbmodel.animationPerName = new HashMap<>(bbmodel.animations.size());
            for (BBModelParts.Animation animation : bbmodel.animations) {
                bbmodel.animationPerName.put(animation.name, animation);
            }

            // Models saved in Blockbench format version 5.x get their X and Y rotations inverted
            if (bbmodel.meta != null && bbmodel.meta.format_version != null &&
                    bbmodel.meta.format_version.startsWith("5.")) {
                // Only version strings beginning with "5." match: "5.0" is converted, while "4.10"
                // or "50" is not. Points are freshly decoded on each load, so each point is
                // negated once.
                convertBB5RotationsToMojangFormat(bbmodel);
            }
        }
    }

    /**
     * Converts rotation animation data from Blockbench 5 format to this engine's format
     * by inverting the X and Y components of every rotation keyframe data point.
     */
    private void convertBB5RotationsToMojangFormat(@NotNull BBModel bbmodel) {
        // Animations, animators or keyframes whose collections are null are skipped, and only
        // keyframes on the ROTATION channel are changed.
        for (BBModelParts.Animation animation : bbmodel.animations) {
            if (animation.animators == null) continue;

            for (BBModelParts.Animator animator : animation.animators.values()) {
                if (animator.keyframes == null) continue;

                for (BBModelParts.Keyframe keyframe : animator.keyframes) {
                    if (keyframe.channel == BBModelParts.Channel.ROTATION && keyframe.data_points != null) {
                        // Each point is changed in place, so (10, -20, 5) becomes (-10, 20, 5) and
                        // Z keeps its sign.
                        for (BBModelParts.DataPoint point : keyframe.data_points) {
                            // Invert X and Y rotations for BB5 format to work with this engine
                            point.x = -point.x;
                            point.y = -point.y;
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps class_2350 constants to and from their lowercase names. Reading uppercases with the
     * default locale, and valueOf throws IllegalArgumentException for a name with no matching
     * constant.
     */
    public static class DirectionAdapter extends TypeAdapter<class_2350> {
        @Override
        public void write(JsonWriter out, class_2350 value) throws IOException {
            out.value(value.name().toLowerCase());
        }

        @Override
        public class_2350 read(JsonReader in) throws IOException {
            return class_2350.valueOf(in.nextString().toUpperCase());
        }
    }

    public static class Vector3Adapter extends TypeAdapter<Vector3> {
        @Override
        public void write(JsonWriter out, Vector3 value) throws IOException {
            out.beginArray();
            out.value(value.x);
            out.value(value.y);
            out.value(value.z);
            out.endArray();
        }

        @Override
        public Vector3 read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // Exactly three numbers are expected in [x, y, z] order. Fewer makes nextDouble throw,
            // and more makes endArray throw.
            in.beginArray();
            float x = (float) in.nextDouble();
            float y = (float) in.nextDouble();
            float z = (float) in.nextDouble();
            in.endArray();
            return new Vector3(x, y, z);
        }
    }

    public static class UVCoordinateAdapter extends TypeAdapter<BBModelParts.UVCoordinate> {
        @Override
        public void write(JsonWriter out, BBModelParts.UVCoordinate value) throws IOException {
            out.beginArray();
            out.value(value.u0);
            out.value(value.v0);
            out.value(value.u1);
            out.value(value.v1);
            out.endArray();
        }

        @Override
        public BBModelParts.UVCoordinate read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // Array order is u0, v0, u1, v1, so [0, 0, 16, 8] gives u0=0, v0=0, u1=16, v1=8.
            in.beginArray();
            BBModelParts.UVCoordinate readUVCoord = new BBModelParts.UVCoordinate();
            readUVCoord.u0 = (float) in.nextDouble();
            readUVCoord.v0 = (float) in.nextDouble();
            readUVCoord.u1 = (float) in.nextDouble();
            readUVCoord.v1 = (float) in.nextDouble();
            in.endArray();
            return readUVCoord;
        }
    }

    /**
     * The color is stored as its ordinal, so reordering the MarkerColor constants changes which
     * color a saved index means. An index outside values() throws ArrayIndexOutOfBoundsException.
     */
    public static class MarkerColorAdapter extends TypeAdapter<BBModelParts.MarkerColor> {
        @Override
        public void write(JsonWriter out, BBModelParts.MarkerColor value) throws IOException {
            out.value(value.ordinal());
        }

        @Override
        public BBModelParts.MarkerColor read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();

                // An explicit JSON null reads as LightBlue, not as null.
                return BBModelParts.MarkerColor.LightBlue;
            }
            return BBModelParts.MarkerColor.values()[in.nextInt()];
        }
    }

    public static class OutlinerNodeAdapter extends TypeAdapter<BBModelParts.OutlinerNode> {
        @Override
        public void write(JsonWriter out, BBModelParts.OutlinerNode value) throws IOException {
            // Writing is not supported for OutlinerNode
        }

        @Override
        public BBModelParts.OutlinerNode read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            // Check if it's a string UUID or object
            if (in.peek() == JsonToken.BEGIN_OBJECT) {
                // The object is buffered as a JsonObject so its type field can be checked before a
                // class is chosen. Because decoding uses the shared gson, a group's children array
                // re-enters this adapter for each child.
                JsonObject obj = gson.fromJson(in, JsonObject.class);
                // Check if it's a locator type
                if (obj.has("type") && "locator".equals(obj.get("type").getAsString())) {
                    return gson.fromJson(obj, BBModelParts.Locator.class);
                }
                // Otherwise it's a group
                return gson.fromJson(obj, BBModelParts.OutlinerGroup.class);
            } else {
                // It's a string UUID for a cube
                BBModelParts.OutlinerCube cube = new BBModelParts.OutlinerCube();
                // UUID.fromString throws IllegalArgumentException if the string is not in UUID
                // form.
                cube.uuid = UUID.fromString(in.nextString());
                return cube;
            }
        }
    }

    public static class ElementBaseAdapter extends TypeAdapter<BBModelParts.ElementBase> {
        /**
         * This Gson has only the vector, UV, marker color and UV offset adapters, so any other
         * field type inside an element is decoded by Gson's reflective defaults.
         */
        private final Gson localGson = new GsonBuilder()
                .registerTypeAdapter(Vector3.class, new Vector3Adapter())
                .registerTypeAdapter(BBModelParts.UVCoordinate.class, new UVCoordinateAdapter())
                .registerTypeAdapter(BBModelParts.MarkerColor.class, new MarkerColorAdapter())
                .registerTypeAdapter(BBModelParts.UVOffset.class, new UVOffsetAdapter())
                .create();

        @Override
        public void write(JsonWriter out, BBModelParts.ElementBase value) throws IOException {
            // Writing is not supported for ElementBase
        }

        @Override
        public BBModelParts.ElementBase read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            // Parse as JsonObject first to check type
            JsonObject obj = new JsonParser().parse(in).getAsJsonObject();
            // Check if it's a locator type
            if (obj.has("type") && "locator".equals(obj.get("type").getAsString())) {
                return localGson.fromJson(obj, BBModelParts.Locator.class);
            }
            // Any object whose type is not "locator", including one with no type field at all,
            // becomes an Element.
            return localGson.fromJson(obj, BBModelParts.Element.class);
        }
    }

    public static class UVOffsetAdapter extends TypeAdapter<BBModelParts.UVOffset> {
        @Override
        public void write(JsonWriter out, BBModelParts.UVOffset value) throws IOException {
            out.beginArray();
            out.value(value.u_offset);
            out.value(value.v_offset);
            out.endArray();
        }

        @Override
        public BBModelParts.UVOffset read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            in.beginArray();
            BBModelParts.UVOffset readUVOffset = new BBModelParts.UVOffset();
            // The cast truncates toward zero, so 3.7 becomes 3 and -1.5 becomes -1.
            readUVOffset.u_offset = (int) in.nextDouble();
            readUVOffset.v_offset = (int) in.nextDouble();
            in.endArray();
            return readUVOffset;
        }
    }

    public static class VisibleBoundsAdapter extends TypeAdapter<BBModelParts.VisibleBounds> {
        @Override
        public void write(JsonWriter out, BBModelParts.VisibleBounds value) throws IOException {
            out.beginArray();
            out.value(value.x);
            out.value(value.y);
            out.value(value.z);
            out.endArray();
        }

        @Override
        public BBModelParts.VisibleBounds read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // Three floats are read in x, y, z order, with the same arity rule as Vector3Adapter.
            in.beginArray();
            BBModelParts.VisibleBounds readVisibleBounds = new BBModelParts.VisibleBounds();
            readVisibleBounds.x = (float) in.nextDouble();
            readVisibleBounds.y = (float) in.nextDouble();
            readVisibleBounds.z = (float) in.nextDouble();
            in.endArray();
            return readVisibleBounds;
        }
    }

    public static class EnumChannelAdapter extends TypeAdapter<BBModelParts.Channel> {
        @Override
        public void write(JsonWriter out, BBModelParts.Channel value) throws IOException {
            out.value(value.name().toLowerCase());
        }

        @Override
        public BBModelParts.Channel read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // Locale.ROOT keeps the uppercasing independent of the system locale, so "rotation"
            // becomes ROTATION on any machine. An unknown name makes valueOf throw
            // IllegalArgumentException.
            return BBModelParts.Channel.valueOf(in.nextString().toUpperCase(Locale.ROOT));
        }
    }

    public static class EnumInterpolationAdapter extends TypeAdapter<BBModelParts.Interpolation> {
        @Override
        public void write(JsonWriter out, BBModelParts.Interpolation value) throws IOException {
            out.value(value.name().toLowerCase());
        }

        @Override
        public BBModelParts.Interpolation read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // As with channels, the string is uppercased with Locale.ROOT and must equal a
            // constant's name exactly.
            return BBModelParts.Interpolation.valueOf(in.nextString().toUpperCase(Locale.ROOT));
        }
    }

    public static class DataPointAdapter extends TypeAdapter<BBModelParts.DataPoint> {
        @Override
        public void write(JsonWriter out, BBModelParts.DataPoint value) throws IOException {
            out.beginObject();
            out.name("x");
            out.value(value.x); // Blockbench can have expressions for data points
            out.name("y");
            out.value(value.y);
            out.name("z");
            out.value(value.z);
            out.endObject();
        }

        @Override
        public BBModelParts.DataPoint read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            // Fields other than x, y and z are skipped, and a missing axis keeps whatever value
            // the DataPoint constructor gave it.
            BBModelParts.DataPoint dataPoint = new BBModelParts.DataPoint();
            String fieldname = null;

            in.beginObject();
            while (in.hasNext()) {
                // Each pass reads one name and exactly one value, so the reader is back on a name
                // at the top of the next pass, and fieldname holds the key of the value about to
                // be read.
                if (in.peek().equals(JsonToken.NAME)) {
                    fieldname = in.nextName();
                }

                // nextString also accepts a JSON number and returns its text, so 12.5, "12.5" and
                // "90/2" all go through parseFloatValue.
                if ("x".equals(fieldname)) {
                    // Parse the value as an expression/string and convert to float
                    String xValue = in.nextString();
                    dataPoint.x = parseFloatValue(xValue);
                }

                if ("y".equals(fieldname)) {
                    // Parse the value as an expression/string and convert to float
                    String yValue = in.nextString();
                    dataPoint.y = parseFloatValue(yValue);
                }

                // The skip branch hangs off the z test, and it excludes x and y by name so their
                // already-read values are not consumed a second time.
                if ("z".equals(fieldname)) {
                    // Parse the value as an expression/string and convert to float
                    String zValue = in.nextString();
                    dataPoint.z = parseFloatValue(zValue);
                } else if (!"x".equals(fieldname) && !"y".equals(fieldname)) {
                    // Skip values of any other field
                    in.skipValue();
                }
            }
            in.endObject();
            return dataPoint;
        }
    }

    /**
     * Parse a string value to float. Handles simple numbers and expressions.
     * For complex expressions, uses the ExpressionBuilder expression parser.
     *
     * @param value The string value to parse
     * @return The parsed float value
     */
    private static float parseFloatValue(String value) {
        if (value == null || value.isEmpty()) {
            return 0.0f;
        }

        // Try to parse as simple float first
        try {
            // Float.parseFloat handles plain numbers such as "-22.5" or "1e2". Anything it
            // rejects, such as "90/2", goes to exp4j, which evaluates it to 45.
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            // Evaluate as a mathematical expression
            try {
                // No variables are declared on the builder, so an expression that names one fails.
                // That failure, like any other, is printed to stderr and read as 0.
                return (float) new ExpressionBuilder(value).build().evaluate();
            } catch (Exception ex) {
                System.err.println("Failed to parse value: " + value + " - " + ex.getMessage());
                return 0.0f;
            }
        }
    }

    public static class AnimatorMapAdapter extends TypeAdapter<Map<UUID, BBModelParts.Animator>> {
        @Override
        public void write(JsonWriter out, Map<UUID, BBModelParts.Animator> value) throws IOException {
            // Not implementing write for complex types
            throw new UnsupportedOperationException("Writing not supported");
        }

        @Override
        public Map<UUID, BBModelParts.Animator> read(JsonReader in) throws IOException {
            // Only entries whose key parses as a UUID are kept. For a key like "abc",
            // UUID.fromString throws and that entry's value is skipped.
            Map<UUID, BBModelParts.Animator> animators = new HashMap<>();
            // A new plain Gson decodes each animator, so the adapters registered on the outer gson
            // do not apply to anything inside an animator.
            Gson gson = new Gson();

            in.beginObject();
            while (in.hasNext()) {
                String key = in.nextName();
                // Try to parse the key as UUID
                try {
                    UUID uuid = UUID.fromString(key);
                    BBModelParts.Animator animator = gson.fromJson(in, BBModelParts.Animator.class);
                    animators.put(uuid, animator);
                } catch (IllegalArgumentException e) {
                    // Skip non-UUID keys
                    in.skipValue();
                }
            }
            // Consumes the closing brace so the enclosing reader continues after the map. The
            // resulting map is empty when no key is a UUID.
            in.endObject();
            return animators;
        }
    }
}
