/*
 * Deserializes a JSON document with Gson into a new JsonContainer that is stored in entries. Its
 * models and bounding_boxes arrays hold Entry records. The constructing object's own arrays stay
 * null, so callers read through entries. An Entry nests a Script of named Actions and particles,
 * plus a FlipBook, and each nested class has a copy constructor. Entry's copy clones
 * crafting_color and duplicates its Script and FlipBook. Script's copy duplicates its Actions, but
 * each Action copy still shares its animations list and storage array with the source.
 */
package com.lanvorio.decocraft_nature.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;

public class JsonContainer {
    /**
     * Both arrays are filled only on the instance Gson creates, and each stays null when the JSON
     * lacks that key.
     */
    public Entry[] models;
    public Entry[] bounding_boxes;
    /**
     * Being transient, Gson neither reads nor writes this field. It stays null when the file
     * cannot be opened.
     */
    public transient JsonContainer entries;

    public JsonContainer(String filePath) {
        // Pretty printing only shapes serialized output; parsing behaves the same without it.
        GsonBuilder gsonBuilder = new GsonBuilder().setPrettyPrinting();

        Gson gson = gsonBuilder.create();
        try (FileReader fileReader = new FileReader(filePath)) {
            entries = gson.fromJson(fileReader, JsonContainer.class);
        } catch (IOException ex) {
            // On a missing or unreadable file the error is only printed and entries stays null, so
            // callers must check for null.
            ex.printStackTrace();
        }
    }

    public JsonContainer(InputStream stream) {
        GsonBuilder gsonBuilder = new GsonBuilder().setPrettyPrinting();
        Gson gson = gsonBuilder.create();
        // The stream is not closed here and stays owned by the caller. Nothing is caught, so any
        // Gson exception reaches the caller.
        entries = gson.fromJson(new InputStreamReader(stream), JsonContainer.class);
    }

    public static class Action {
        public String link;
        public List<Animation> animations;

        public String sound;

        /**
         * ModuleBlocks reads this on on_use: an array of exactly two ints makes the block a
         * storage block.
         */
        public int[] storage;

        public Action() {
        }

        // Action copy constructor
        public Action(Action other) {
            this.link = other.link;
            this.sound = other.sound;
            // Only references are copied, so the copy shares the animations list and storage array
            // with the source.
            this.animations = other.animations;
            this.storage = other.storage;
        }
    }

    public static class Animation {
        public String to;
        public String from;

        public Animation() {
        }

        // Animation copy constructor
        public Animation(Animation other) {
            this.to = other.to;
            this.from = other.from;
        }
    }

    public static class Particle {
        public String name;
        /**
         * These defaults apply when the JSON omits a field, because Gson builds these objects
         * through the no-arg constructor.
         */
        public float vx = 0, vy = 0, vz = 0;
        public int delay = 0;
        public float size = 1.0f;

        public Particle() {
        }

        // Particle copy constructor
        public Particle(Particle other) {
            this.name = other.name;
            this.vx = other.vx;
            this.vy = other.vy;
            this.vz = other.vz;
            this.delay = other.delay;
            this.size = other.size;
        }
    }

    public static class Script {
        public Action on_use;
        public Action shift_on_use;

        public Action added;
        public Action removed;

        public Action trigger;
        public Action animation_start;
        public Action animation_end;
        public Action tool_modelswitch;

        /**
         * counter defaults to -1 and light to 0 when absent. A positive light is copied into
         * Entry.lighting during block registration.
         */
        public int counter = -1;
        public int light = 0;
        public HashMap<String, Particle> particles;

        public Script() {
        }

        // Script copy constructor
        public Script(Script other) {
            // Each non-null Action becomes a new Action, so replacing fields on a copy's actions
            // leaves the source's actions alone. A null Action stays null.
            this.on_use = other.on_use != null ? new Action(other.on_use) : null;
            this.shift_on_use = other.shift_on_use != null ? new Action(other.shift_on_use) : null;
            this.added = other.added != null ? new Action(other.added) : null;
            this.removed = other.removed != null ? new Action(other.removed) : null;
            this.trigger = other.trigger != null ? new Action(other.trigger) : null;
            this.animation_start = other.animation_start != null ? new Action(other.animation_start) : null;
            this.animation_end = other.animation_end != null ? new Action(other.animation_end) : null;
            this.tool_modelswitch = other.tool_modelswitch != null ? new Action(other.tool_modelswitch) : null;
            this.counter = other.counter;
            this.light = other.light;
            // The particles map is shared with the source, not copied.
            this.particles = other.particles;
        }
    }

    public static class FlipBook {
        /**
         * frametime defaults to -1 and images to 1 when the JSON omits them.
         */
        public int frametime = -1;
        public int images = 1;

        public FlipBook() {
        }

        // FlipBook copy constructor
        public FlipBook(FlipBook other) {
            this.frametime = other.frametime;
            this.images = other.images;
        }

    }

    public static class Entry {
        public String name;
        public String model;
        public String material;
        public String decoref;
        public String shape;
        public String type;
        public float scale;
        public boolean hidden;
        public String tabs;
        public boolean transparency;
        public boolean passable;
        public boolean above_water;

        /**
         * These initial values survive for keys missing from the JSON, since Gson uses the no-arg
         * constructor. An explicit JSON null still overrides them.
         */
        public boolean culling = true;
        public String default_animation = "idle";

        public float[] crafting_color = new float[]{-1f, -1f, -1f};
        public int lighting = 0;
        /**
         * These are non-null after default construction unless the JSON sets them to null. That is
         * why the copy constructor falls back to fresh instances.
         */
        public Script script = new Script();
        public FlipBook flipbook = new FlipBook();

        public Entry() {
        }

        // Entry copy constructor
        public Entry(Entry other) {
            this.name = other.name;
            this.model = other.model;
            this.material = other.material;
            this.decoref = other.decoref;
            this.shape = other.shape;
            this.type = other.type;
            // Primitive fields such as scale and the booleans copy by value.
            this.scale = other.scale;
            this.hidden = other.hidden;
            this.tabs = other.tabs;
            this.transparency = other.transparency;
            this.passable = other.passable;
            this.above_water = other.above_water;
            this.culling = other.culling;
            this.default_animation = other.default_animation;
            this.crafting_color = other.crafting_color != null ? other.crafting_color.clone() : new float[]{-1f, -1f, -1f}; // For arrays, clone them
            this.lighting = other.lighting;
            this.script = other.script != null ? new Script(other.script) : new Script(); // Copy nested Script object
            this.flipbook = other.flipbook != null ? new FlipBook(other.flipbook) : new FlipBook(); // Copy nested FlipBook object
        }
    }
}
