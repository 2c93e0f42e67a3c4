/*
 * Builds the mod's decoration blocks from data rather than code. It reads a central registry
 * resource that lists JSON files. It loads every distinct Blockbench model in parallel batches
 * into a cache. It then creates one block per entry and registers it through the RegisterEvent
 * passed to initialize, which must be called during block registration. registerBlockItems runs
 * afterwards over the filled DECOBLOCKS map. Registration also fills shared lookup maps (model,
 * entry, material to id) and per-kind lists that are copied into the *_TE_NEEDED arrays for block
 * entity registration.
 */
package com.lanvorio.decocraft.common;

import com.lanvorio.decocraft.Decocraft;
import com.lanvorio.decocraft.common.blocks.DecoAnimatedBlock;
import com.lanvorio.decocraft.common.blocks.DecoBedBlock;
import com.lanvorio.decocraft.common.blocks.DecoFakeBlock;
import com.lanvorio.decocraft.common.blocks.DecoSeatBlock;
import com.lanvorio.decocraft.common.blocks.DecoStorageBlock;
import com.lanvorio.decocraft.common.blocks.DecoWaterBlock;
import com.lanvorio.decocraft.common.blocks.DecobenchBlock;
import com.lanvorio.decocraft.common.blocks.DecocraftBlock;
import com.lanvorio.decocraft.common.blocks.DecomposerBlock;
import com.lanvorio.decocraft.common.items.DecoBlockItem;
import com.lanvorio.decocraft.models.bbmodel.BBModel;
import com.lanvorio.decocraft.models.bbmodel.BBModelLoader;
import com.lanvorio.decocraft.utils.JsonParser;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ForkJoinPool;
import java.util.stream.Collectors;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.registries.RegisterEvent;

public class ModuleBlocks {
    
/**
 * Keyed by unique id (decoref, or material when decoref is null). Only non-null, non-air blocks
 * are added, so registerBlockItems creates items only for these.
 */
public static Map<String, Block> DECOBLOCKS = Collections.synchronizedMap(new HashMap<>());
/**
 * Holds every block added to DECOBLOCKS, in entry order, including hidden and fake_block entries.
 */
public static final List<Block> DECOBLOCKS_TABS = new ArrayList<>();
/**
 * Keyed by the entry's tabs value. It leaves out hidden and fake_block entries, so it can hold
 * fewer blocks than DECOBLOCKS_TABS.
 */
public static final Map<String, List<Block>> BLOCKS_PER_GROUP = Collections.synchronizedMap(new HashMap<>());

// Block entity registration arrays
public static Block[] SCRIPT_FLIPBOOK_TE_NEEDED = new Block[0];
/**
 * These arrays stay empty until loadBlocksFromResources copies the lists below into them after
 * every entry is processed. Code reading them earlier sees zero blocks.
 */
public static Block[] ANIMATED_TE_NEEDED = new Block[0];
public static Block[] STORAGE_TE_NEEDED = new Block[0];
public static Block[] DECOBENCH_TE_NEEDED = new Block[0];
public static Block[] DECOMPOSER_TE_NEEDED = new Block[0];

// Model and mapping storage
public static Map<String, BBModel> MAT_TO_BB_MODEL = Collections.synchronizedMap(new HashMap<>());
/**
 * Like MAT_TO_BB_MODEL above, keyed by unique id and written for each entry whose model was found,
 * even if block creation then fails.
 */
public static Map<String, JsonContainer.Entry> MAT_TO_ENTRY = Collections.synchronizedMap(new HashMap<>());
/**
 * When decoref is null, a material maps to itself. If two entries share a material, the later one
 * wins.
 */
public static Map<String, String> MATERIAL_TO_DECOREF = Collections.synchronizedMap(new HashMap<>());

// Special blocks
public static Block DECOFAKE;

// Concurrent cache of loaded models
private static final ConcurrentHashMap<String, BBModel> MODEL_CACHE = new ConcurrentHashMap<>();
/**
 * For example, 120 unique models load as three batches of 50, 50 and 20.
 */
private static final int BATCH_SIZE = 50; // Process models in batches

// Temporary lists during registration (converted to arrays at end)
private static List<Block> scriptTeNeeded = new ArrayList<>();
/**
 * registerDynamicBlockWithCachedModel adds each block to at most one of these lists, chosen by the
 * first matching condition.
 */
private static List<Block> animatedTeNeeded = new ArrayList<>();
private static List<Block> storageTeNeeded = new ArrayList<>();
private static List<Block> decobenchTeNeeded = new ArrayList<>();
private static List<Block> decomposerTeNeeded = new ArrayList<>();

// Track if we've been initialized to prevent double registration
private static boolean initialized = false;

// RegisterEvent reference for dynamic block registration
private static RegisterEvent currentRegisterEvent = null;

/**
 * The flag is set before any loading, so a second call returns at once even if the first run
 * failed. The event is stored only for the duration of registerDynamicBlocks, because block
 * registration reads it from the static field. Clearing it afterwards makes any later registration
 * attempt log an error instead of using a stale event.
 */
public static void initialize(RegisterEvent event) {
    if (initialized) {
        Decocraft.LOGGER.info("ModuleBlocks already initialized, skipping");
        return;
    }
    
    initialized = true;
    currentRegisterEvent = event;
    Decocraft.LOGGER.info("Starting Decocraft block registration...");
    
    // Register blocks during the Block registry event
    registerDynamicBlocks();
    
    // Clear the reference after registration
    currentRegisterEvent = null;
}

/**
 * This must run after initialize has filled DECOBLOCKS, or it registers nothing. Each item uses
 * the same decocraft_nature:<id> name as its block. A failure for one id is logged, and the loop
 * moves on.
 */
public static void registerBlockItems(RegisterEvent event) {
    Decocraft.LOGGER.info("Starting BlockItem registration for {} blocks...", DECOBLOCKS.size());
    
    int registered = 0;
    int skipped = 0;
    for (var entry : DECOBLOCKS.entrySet()) {
        String uniqueId = entry.getKey();
        Block block = entry.getValue();
        
        // Skip BlockItem registration for hidden blocks
        if (block instanceof DecocraftBlock decoBlock && decoBlock.meta.hidden) {
            Decocraft.LOGGER.debug("Skipping BlockItem registration for hidden block: {}", uniqueId);
            skipped++;
            continue;
        }
        
        // The item is built before the supplier, so the supplier hands back this one instance.
        try {
            // Pre-create the BlockItem instance
            BlockItem blockItem = new DecoBlockItem(block, new Item.Properties());
            
            // Register with the standard registry name format
            event.register(
                Registries.ITEM,
                ResourceLocation.fromNamespaceAndPath("decocraft_nature", uniqueId),
                () -> blockItem
            );
            
            // Debug: log locker_red blocks
            if (uniqueId.contains("locker_red")) {
                Decocraft.LOGGER.info("Registered BlockItem: {} -> block: {}", uniqueId, block.getClass().getSimpleName());
            }
            
            // Only successes are counted here, so a failed id is counted as neither registered nor
            // skipped.
            registered++;
        } catch (Exception e) {
            Decocraft.LOGGER.error("Failed to register BlockItem for {}: {}", uniqueId, e.getMessage());
        }
    }
    
    Decocraft.LOGGER.info("Registered {} BlockItems successfully, skipped {} hidden blocks", registered, skipped);
}

/**
 * Catching here keeps a loading failure inside the registration event. Blocks registered before
 * the failure stay registered.
 */
private static void registerDynamicBlocks() {
    try {
        loadBlocksFromResources();
    } catch (Exception e) {
        Decocraft.LOGGER.error("Failed to load dynamic blocks: {}", e.getMessage(), e);
    }
}

/**
 * The order is required. Registration reads models only from MODEL_CACHE, so every batch must
 * finish first. The arrays are copied only after all entries are handled.
 */
private static void loadBlocksFromResources() {
    // Load the centralized decocraft.json
    List<JsonContainer.Entry> blockEntries = loadFromCentralizedRegistry();
    
    // Process models in batches
    Decocraft.LOGGER.info("Starting batched async model loading for {} entries...", blockEntries.size());
    long startTime = System.currentTimeMillis();
    
    // Pre-load all models in batches
    loadModelsInBatches(blockEntries);
    
    long modelLoadTime = System.currentTimeMillis();
    Decocraft.LOGGER.info("Model loading completed in {}ms", modelLoadTime - startTime);
    
    // Register blocks with cached models
    for (JsonContainer.Entry entry : blockEntries) {
        // An entry whose model failed to load is logged and skipped inside this call.
        registerDynamicBlockWithCachedModel(entry);
    }
    
    // Convert lists to arrays for block entity registration
    SCRIPT_FLIPBOOK_TE_NEEDED = scriptTeNeeded.toArray(new Block[0]);
    ANIMATED_TE_NEEDED = animatedTeNeeded.toArray(new Block[0]);
    STORAGE_TE_NEEDED = storageTeNeeded.toArray(new Block[0]);
    DECOBENCH_TE_NEEDED = decobenchTeNeeded.toArray(new Block[0]);
    DECOMPOSER_TE_NEEDED = decomposerTeNeeded.toArray(new Block[0]);
    
    long totalTime = System.currentTimeMillis();
    Decocraft.LOGGER.info("Decocraft block registration complete - processed {} entries in {}ms", 
                        blockEntries.size(), totalTime - startTime);
}

/**
 * The central file yields relative paths, and each one is parsed as a container holding models and
 * bounding_boxes. A bad file is logged and skipped. If parseFiles returns null, no entries are
 * collected. readBoundingBoxes still runs with whatever boxes were gathered.
 */
private static List<JsonContainer.Entry> loadFromCentralizedRegistry() {
    List<JsonContainer.Entry> entries = new ArrayList<>();
    List<JsonContainer.Entry> boundingBoxes = new ArrayList<>();
    
    try {
        // Load the centralized decocraft.json from resources
        String registryPath = "assets/decocraft_nature/decocraft.json";
        String[] paths = JsonParser.parseFiles(registryPath);
        
        if (paths != null) {
            for (String path : paths) {
                try {
                    // For example, the path "x.json" is read from
                    // "assets/decocraft_nature/x.json".
                    String fullPath = "assets/decocraft_nature/" + path;
                    JsonContainer container = JsonParser.parseDecocraft(fullPath);
                    if (container.models != null) {
                        entries.addAll(Arrays.asList(container.models));
                    }
                    if (container.bounding_boxes != null) {
                        boundingBoxes.addAll(Arrays.asList(container.bounding_boxes));
                    }
                } catch (Exception e) {
                    Decocraft.LOGGER.error("Failed to load JSON file: {} - {}", path, e.getMessage(), e);
                }
            }
        }
    } catch (Exception e) {
        Decocraft.LOGGER.error("Failed to load centralized registry: {}", e.getMessage(), e);
    }
    
    
    // Load bounding boxes
    readBoundingBoxes(boundingBoxes);
    
    return entries;
}

/**
 * Loads the unique models of the given entries in batches and caches them.
 */
private static void loadModelsInBatches(List<JsonContainer.Entry> blockEntries) {
    // Collect unique model names to avoid duplicates
    Set<String> uniqueModels = blockEntries.stream()
        .map(entry -> entry.model)
        .filter(Objects::nonNull)
        .collect(Collectors.toSet());
    
    // The set keeps entries that share a model from loading it twice, and null model names are
    // dropped. The list's order follows the set and is not specified.
    List<String> modelNames = new ArrayList<>(uniqueModels);
    Decocraft.LOGGER.info("Loading {} unique models in batches of {}", modelNames.size(), BATCH_SIZE);
    
    // Process models in batches
    for (int i = 0; i < modelNames.size(); i += BATCH_SIZE) {
        // With 120 names, the pass at i = 100 clamps endIndex to 120, giving a last batch of 20.
        int endIndex = Math.min(i + BATCH_SIZE, modelNames.size());
        List<String> batch = modelNames.subList(i, endIndex);
        
        // The total batch count uses ceiling division: (120 + 49) / 50 = 3.
        Decocraft.LOGGER.info("Loading batch {}/{} ({} models)", 
            (i / BATCH_SIZE + 1), 
            (modelNames.size() + BATCH_SIZE - 1) / BATCH_SIZE, 
            batch.size());
        
        // Create futures for this batch only
        List<CompletableFuture<Void>> batchFutures = batch.stream()
            .map(modelName -> CompletableFuture.runAsync(() -> {
                // Each task catches its own errors, so one bad model does not make the batch's
                // allOf complete exceptionally. A null result is simply left out of the cache. The
                // cache is a ConcurrentHashMap because these tasks write from common-pool threads.
                try {
                    // Load model directly from file and cache it
                    BBModel model = loadBBModelFromFile(modelName);
                    if (model != null) {
                        MODEL_CACHE.put(modelName, model);
                    }
                } catch (Exception e) {
                    Decocraft.LOGGER.error("Failed to load model {} in batch: {}", modelName, e.getMessage());
                }
            }, ForkJoinPool.commonPool()))
            .collect(Collectors.toList());
        
        // Wait for this batch to complete before starting the next
        CompletableFuture<Void> batchCompletion = CompletableFuture.allOf(batchFutures.toArray(new CompletableFuture[0]));
        
        try {
            // join blocks the calling thread until the whole batch ends. At most BATCH_SIZE loads
            // are submitted at once, and the cache is complete when the loop exits.
            batchCompletion.join();
        } catch (Exception e) {
            Decocraft.LOGGER.error("Error completing model loading batch: {}", e.getMessage());
        }
    }
    
    // This can be lower than the number of unique names when some loads returned null.
    Decocraft.LOGGER.info("Successfully cached {} models", MODEL_CACHE.size());
}

/**
 * Checks run in order and return before any shared state changes: blank material, then missing
 * model, then blank or air id. A null model name makes ConcurrentHashMap.get throw. The outer
 * catch logs that, along with any other failure, so one bad entry does not stop the caller's loop.
 */
private static void registerDynamicBlockWithCachedModel(JsonContainer.Entry entry) {
    try {
        // Safety check for entry
        if (entry == null || entry.material == null || entry.material.trim().isEmpty()) {
            return;
        }
        
        // Debug: Log all flipbook-related entries
        if (entry.material != null && entry.material.contains("flipbook")) {
            Decocraft.LOGGER.info(">>> FLIPBOOK BLOCK: material={}, model={}, decoref={}, hasFlipbook={}",
                entry.material, entry.model, entry.decoref, entry.flipbook != null && entry.flipbook.images > 0);
        }
        
        // Get cached model
        BBModel model = MODEL_CACHE.get(entry.model);
        if (model == null) {
            Decocraft.LOGGER.error("Model not found in cache: {} for entry: {}", entry.model, entry.material);
            return;
        }
        
        // For example, material "lamp_red" with a null decoref gives the id "lamp_red".
        String uniqueId = entry.decoref != null ? entry.decoref : entry.material;
        
        // Safety check for unique ID
        if (uniqueId == null || uniqueId.trim().isEmpty()) {
            return;
        }
        
        // Skip air blocks - they should not be registered
        if ("air".equals(uniqueId) || "minecraft:air".equals(uniqueId)) {
            return;
        }
        
        // Debug: Log flipbook registration
        if (entry.material != null && entry.material.contains("flipbook")) {
            Decocraft.LOGGER.info(">>> FLIPBOOK BLOCK REGISTERING: uniqueId={}", uniqueId);
        }
        
        // Apply light script
        if (entry.script != null && entry.script.light > 0) {
            // Only a positive script light overrides lighting. Zero or a negative value leaves the
            // entry's own value.
            entry.lighting = entry.script.light;
        }
        
        // Store model and mapping data
        MAT_TO_BB_MODEL.put(uniqueId, model);
        MAT_TO_ENTRY.put(uniqueId, entry);
        
        // Store material to decoref mapping (skip if material is empty)
        if (entry.material != null && !entry.material.isEmpty()) {
            MATERIAL_TO_DECOREF.put(entry.material, uniqueId);
        }
        
        // Create the block
        Block block = createBlock(entry, model);
        
        // Register it using the RegisterEvent
        if (currentRegisterEvent == null) {
            Decocraft.LOGGER.error("Attempted to register block {} but RegisterEvent is null!", uniqueId);
            return;
        }
        // The supplier returns the prebuilt instance, so the registry holds the same object that
        // is stored in the maps and lists below.
        currentRegisterEvent.register(
            Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("decocraft_nature", uniqueId),
            () -> block
        );
        
        // Skip adding null or air blocks to collections
        if (block == null || block == Blocks.AIR) {
            return;
        }
        
        // Add to our maps
        DECOBLOCKS.put(uniqueId, block);
        DECOBLOCKS_TABS.add(block);
        
        // Add to group (hidden and fake blocks are left out of creative tabs)
        if (!entry.hidden && !Objects.equals(entry.type, "fake_block")) {
            // computeIfAbsent creates a tab's list when its first block arrives.
            BLOCKS_PER_GROUP.computeIfAbsent(entry.tabs, k -> new ArrayList<>()).add(block);
        }
        
        // Track blocks needing block entities
        if ("decobench".equals(uniqueId) || "decobench".equals(entry.type) || "nature_bench".equals(entry.type)) {
            // The first matching branch wins. For example, an "animated" entry whose on_use
            // storage has exactly two values goes to the storage list. createBlock also turns it
            // into a DecoStorageBlock, because the storage check runs before the type switch
            // there.
            decobenchTeNeeded.add(block);
        } else if ("decomposer".equals(uniqueId) || "decomposer".equals(entry.type) || "sprouting_table".equals(entry.type)) {
            decomposerTeNeeded.add(block);
        } else if (entry.script != null && entry.script.on_use != null && 
                   entry.script.on_use.storage != null && entry.script.on_use.storage.length == 2) {
            storageTeNeeded.add(block);
        } else if (Objects.equals(entry.type, "animated")) {
            animatedTeNeeded.add(block);
        } else if (entry.script != null && (entry.script.trigger != null || entry.script.on_use != null)) {
            // What remains is any entry with a trigger or on_use script, such as an on_use without
            // a two-value storage.
            scriptTeNeeded.add(block);
        }
        
    } catch (Exception e) {
        Decocraft.LOGGER.error("Failed to register block {}: {}", entry.material, e.getMessage(), e);
    }
}

/**
 * The file is resolved inside the decocraft_nature mod's own file. For example, "chair" maps to
 * assets/decocraft_nature/models/bbmodel/chair.bbmodel. A missing container, a missing file or any
 * exception returns null, and the caller then leaves the model uncached.
 */
private static BBModel loadBBModelFromFile(String modelName) {
    try {
        // Get mod container for file access
        ModContainer modContainer = ModList.get().getModContainerById("decocraft_nature").orElse(null);
        if (modContainer == null) {
            return null;
        }
        
        var modFolder = modContainer.getModInfo().getOwningFile().getFile();
        Path modelPath = modFolder.findResource("assets/decocraft_nature/models/bbmodel/" + modelName + ".bbmodel");
        
        if (!Files.exists(modelPath)) {
            return null;
        }
        
        // Load model from stream
        try (InputStream stream = Files.newInputStream(modelPath)) {
            // try-with-resources closes the stream whether loadModel returns or throws.
            BBModelLoader loader = new BBModelLoader();
            return loader.loadModel(stream);
        }
        
    } catch (Exception e) {
        Decocraft.LOGGER.error("Failed to load BBModel {}: {}", modelName, e.getMessage());
        return null;
    }
}

/**
 * One try wraps the whole loop, so the first failing box stops the remaining ones. The error is
 * logged.
 */
private static void readBoundingBoxes(List<JsonContainer.Entry> boundingBoxes) {
    try {
        for (JsonContainer.Entry meta : boundingBoxes) {
            var model = JsonParser.parseModel("assets/decocraft_nature/bounding_boxes/bbmodel/" + 
                meta.model + ".bbmodel");
            
            // Store bounding box model
            String key = meta.material != null ? meta.material : meta.model;
            // The key is the material when present, otherwise the model name.
            MAT_TO_BB_MODEL.put(key, model);
        }
    } catch (Exception e) {
        Decocraft.LOGGER.error("Failed to read bounding boxes: {}", e.getMessage(), e);
    }
}

/**
 * Precedence: a unique id of decobench or decomposer comes first, then a two-value storage script,
 * then the type switch. Anything else, including a null or unknown type, becomes a plain
 * DecocraftBlock. A constructor exception is logged and returns null.
 */
private static Block createBlock(JsonContainer.Entry meta, BBModel model) {
    // Creates the block type matching the entry
    try {
        String uniqueId = meta.decoref != null ? meta.decoref : meta.material;
        
        // Special block types
        if ("decobench".equals(uniqueId)) {
            return new DecobenchBlock(meta, model);
        } else if ("decomposer".equals(uniqueId)) {
            return new DecomposerBlock(meta, model);
        }
        
        // Script-based storage blocks
        if (meta.script != null && meta.script.on_use != null && 
            meta.script.on_use.storage != null && meta.script.on_use.storage.length == 2) {
            return new DecoStorageBlock(meta, model);
        }
        
        // Block types based on type field
        if (meta.type != null) {
            // A type with no matching case leaves the switch and reaches the default below.
            switch (meta.type) {
                case "bed":
                    return new DecoBedBlock(meta, model);
                case "seat":
                    return new DecoSeatBlock(meta, model);
                case "animated":
                    return new DecoAnimatedBlock(meta, model);
                case "water":
                    return new DecoWaterBlock(meta, model);
                case "decobench":
                case "nature_bench":
                    return new DecobenchBlock(meta, model);
                case "decomposer":
                case "sprouting_table":
                    return new DecomposerBlock(meta, model);
                case "fake_block":
                    return new DecoFakeBlock(meta, model);
            }
        }
        
        // Default block type
        return new DecocraftBlock(meta, model);
        
    } catch (Exception e) {
        Decocraft.LOGGER.error("Error creating block for {}: {}", 
                            meta.decoref != null ? meta.decoref : meta.material, e.getMessage(), e);
        return null;
    }
}
}
