/*
 * Builds the mod's decorative blocks at registry time from JSON descriptions. initialize keeps the
 * RegisterEvent in a static field and reads every file listed in decocraft.json into Entry lists.
 * It then reads bounding-box models, loads each distinct block model into a cache in parallel
 * batches, and turns each entry into a Block. The block's class follows its decoref, storage
 * script, above_water flag or type. Each block is stored in public static maps keyed by its
 * decoref, or its material when decoref is null, and is sorted into per-block-entity arrays.
 * registerBlockItems must run after initialize, because it makes an item for each block in
 * DECOBLOCKS.
 */
package com.lanvorio.decocraft_nature.common;

import com.lanvorio.decocraft_nature.Decocraft;
import com.lanvorio.decocraft_nature.common.blocks.DecoAnimatedBlock;
import com.lanvorio.decocraft_nature.common.blocks.DecoBedBlock;
import com.lanvorio.decocraft_nature.common.blocks.DecoFakeBlock;
import com.lanvorio.decocraft_nature.common.blocks.DecoSeatBlock;
import com.lanvorio.decocraft_nature.common.blocks.DecoStorageBlock;
import com.lanvorio.decocraft_nature.common.blocks.DecoWaterBlock;
import com.lanvorio.decocraft_nature.common.blocks.DecobenchBlock;
import com.lanvorio.decocraft_nature.common.blocks.DecocraftBlock;
import com.lanvorio.decocraft_nature.common.blocks.DecomposerBlock;
import com.lanvorio.decocraft_nature.models.bbmodel.BBModel;
import com.lanvorio.decocraft_nature.models.bbmodel.BBModelLoader;
import com.lanvorio.decocraft_nature.utils.JsonParser;

import java.io.InputStream;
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

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.registries.RegisterEvent;

public class ModuleBlocks {
    
    /**
     * Keyed by the block's id path (decoref, else material). It holds only blocks that were
     * created and are not air.
     */
    public static Map<String, Block> DECOBLOCKS = Collections.synchronizedMap(new HashMap<>());
    /**
     * Holds every created block in registration order, including hidden and fake_block ones.
     */
    public static final List<Block> DECOBLOCKS_TABS = new ArrayList<>();
    /**
     * Groups visible, non-fake blocks by their tabs string. A null tabs value is a valid key of
     * the underlying HashMap.
     */
    public static final Map<String, List<Block>> BLOCKS_PER_GROUP = Collections.synchronizedMap(new HashMap<>());
    /**
     * These five arrays stay empty until loadBlocksFromResources copies the matching lists into
     * them at the end of a load.
     */
    public static Block[] SCRIPT_FLIPBOOK_TE_NEEDED = new Block[0];
    public static Block[] ANIMATED_TE_NEEDED = new Block[0];
    public static Block[] STORAGE_TE_NEEDED = new Block[0];
    public static Block[] DECOBENCH_TE_NEEDED = new Block[0];
    public static Block[] DECOMPOSER_TE_NEEDED = new Block[0];
    /**
     * Holds both bounding-box models, keyed by material or model name, and block models, keyed by
     * block id. A block id equal to a bounding-box key replaces that bounding-box model, because
     * blocks are stored later.
     */
    public static Map<String, BBModel> MAT_TO_BB_MODEL = Collections.synchronizedMap(new HashMap<>());
    public static Map<String, JsonContainer.Entry> MAT_TO_ENTRY = Collections.synchronizedMap(new HashMap<>());
    /**
     * Maps an entry's material to its block id. When decoref is null, both sides are the same
     * string.
     */
    public static Map<String, String> MATERIAL_TO_DECOREF = Collections.synchronizedMap(new HashMap<>());
    public static Block DECOFAKE;
    
    /**
     * Uses a concurrent map because pool threads in loadModelsInBatches write to it at the same
     * time.
     */
    private static final ConcurrentHashMap<String, BBModel> MODEL_CACHE = new ConcurrentHashMap<>();
    /**
     * Caps how many model loads are submitted together before waiting.
     */
    private static final int BATCH_SIZE = 50;
    

    /**
     * These lists are filled during registration and then frozen into the public *_TE_NEEDED
     * arrays.
     */
    private static List<Block> scriptTeNeeded = new ArrayList<>();
    private static List<Block> animatedTeNeeded = new ArrayList<>();
    private static List<Block> storageTeNeeded = new ArrayList<>();
    private static List<Block> decobenchTeNeeded = new ArrayList<>();
    private static List<Block> decomposerTeNeeded = new ArrayList<>();
    
    /**
     * Makes a second initialize call a logged no-op, so dynamic blocks are registered at most
     * once.
     */
    private static boolean initialized = false;
    /**
     * Non-null only while registerDynamicBlocks runs. registerDynamicBlockWithCachedModel
     * registers blocks through it.
     */
    private static RegisterEvent currentRegisterEvent = null;
    
    public static void initialize(RegisterEvent event) {
        if (initialized) {
            Decocraft.LOGGER.info("ModuleBlocks already initialized, skipping");
            return;
        }
        initialized = true;
        currentRegisterEvent = event;


        registerDynamicBlocks();
        
        // Once this is cleared, any later registration attempt is logged and dropped instead of
        // using a finished event.
        currentRegisterEvent = null;
    }
    
    /**
     * Needs DECOBLOCKS filled by initialize; an empty map registers nothing. Each item reuses its
     * block's id path. Hidden DecocraftBlocks get no item, and blocks of other classes are never
     * skipped.
     */
    public static void registerBlockItems(RegisterEvent event) {
        int registered = 0;
        int skipped = 0;
        
        for (Map.Entry<String, Block> entry : DECOBLOCKS.entrySet()) {
            String uniqueId = entry.getKey();
            Block block = entry.getValue();
            
            if (block instanceof DecocraftBlock) {
                DecocraftBlock decoBlock = (DecocraftBlock) block;
                if (decoBlock.meta.hidden) {
                    skipped++;
                    continue;
                }
            }
            
            try {
                net.minecraft.resources.Identifier itemId = net.minecraft.resources.Identifier.fromNamespaceAndPath("decocraft_nature", uniqueId);
                net.minecraft.resources.ResourceKey<net.minecraft.world.item.Item> itemKey = net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.ITEM, itemId);
                
                net.minecraft.world.item.BlockItem blockItem = new com.lanvorio.decocraft_nature.common.items.DecoBlockItem(
                    block,
                    new net.minecraft.world.item.Item.Properties()
                        .setId(itemKey)
                );
                // The supplier returns the item instance already built above.
                event.register(net.minecraft.core.registries.Registries.ITEM, itemId, () -> blockItem);
                registered++;
            } catch (Exception e) {
                // A failure skips only this item, and the loop goes on to the next block.
                Decocraft.LOGGER.error("Failed to register BlockItem for {}: {}", uniqueId, e.getMessage());
            }
        }
    }
    
     
    /**
     * Catches anything from loading so a bad resource set logs an error instead of aborting the
     * RegisterEvent.
     */
    private static void registerDynamicBlocks() {
        try {
            loadBlocksFromResources();
        } catch (Exception e) {
            Decocraft.LOGGER.error("Failed to load dynamic blocks: {}", e.getMessage(), e);
        }
    }
    
     
    private static void loadBlocksFromResources() {
        
        List<JsonContainer.Entry> blockEntries = loadFromCentralizedRegistry();
        long startTime = System.currentTimeMillis();
        
        Decocraft.LOGGER.info("Loading {} block entries", blockEntries.size());
        
        // Models must be cached before the registration loop. registerDynamicBlockWithCachedModel
        // only reads MODEL_CACHE and skips an entry whose model is absent.
        loadModelsInBatches(blockEntries);
        

        for (JsonContainer.Entry entry : blockEntries) {
            registerDynamicBlockWithCachedModel(entry);
        }
        
        // These copies are taken after the loop, so the arrays contain every block sorted during
        // this load.
        SCRIPT_FLIPBOOK_TE_NEEDED = scriptTeNeeded.toArray(new Block[0]);
        ANIMATED_TE_NEEDED = animatedTeNeeded.toArray(new Block[0]);
        STORAGE_TE_NEEDED = storageTeNeeded.toArray(new Block[0]);
        DECOBENCH_TE_NEEDED = decobenchTeNeeded.toArray(new Block[0]);
        DECOMPOSER_TE_NEEDED = decomposerTeNeeded.toArray(new Block[0]);
        
        long totalTime = System.currentTimeMillis();
        Decocraft.LOGGER.info("Block registration complete - {} blocks registered in {}ms", 
            DECOBLOCKS.size(), totalTime - startTime);
    }
    
     
    /**
     * Each path listed in decocraft.json is resolved under assets/decocraft_nature/. A file that
     * throws or parses to null is skipped while the rest still load. Bounding boxes from all files
     * are read at the end, before block models load.
     */
    private static List<JsonContainer.Entry> loadFromCentralizedRegistry() {
        List<JsonContainer.Entry> entries = new ArrayList<>();
        List<JsonContainer.Entry> boundingBoxes = new ArrayList<>();
        
        try {
            String registryPath = "assets/decocraft_nature/decocraft.json";
            String[] paths = JsonParser.parseFiles(registryPath);
            // A null path list leaves both lists empty.
            if (paths != null) {
                for (String path : paths) {
                    try {
                        String fullPath = "assets/decocraft_nature/" + path;
                        JsonContainer container = JsonParser.parseDecocraft(fullPath);
                        if (container != null) {
                            if (container.models != null) {
                                entries.addAll(Arrays.asList(container.models));
                            }
                            if (container.bounding_boxes != null) {
                                boundingBoxes.addAll(Arrays.asList(container.bounding_boxes));
                            }
                        } else {
                            Decocraft.LOGGER.debug("Skipping missing optional file: {}", path);
                        }
                    } catch (Exception e) {
                        Decocraft.LOGGER.error("Failed to load JSON file: {} - {}", path, e.getMessage(), e);
                    }
                }
            }
        } catch (Exception e) {
            Decocraft.LOGGER.error("Failed to load centralized registry: {}", e.getMessage(), e);
        }
        
        readBoundingBoxes(boundingBoxes);
        return entries;
    }
    
     
    /**
     * Deduplicates model names so a shared model loads once. It then runs each batch on the common
     * ForkJoinPool and waits for it before starting the next. With 120 distinct models, the
     * batches cover indices 0–49, 50–99 and 100–119. A model that fails or is missing is logged
     * and left out of MODEL_CACHE. The set's iteration order is unspecified, so which models share
     * a batch can vary.
     */
    private static void loadModelsInBatches(List<JsonContainer.Entry> blockEntries) {
        Set<String> uniqueModels = blockEntries.stream()
            .map(entry -> entry.model)
            .filter(Objects::nonNull)
            .collect(Collectors.toSet());
        
        List<String> modelNames = new ArrayList<>(uniqueModels);
        
        for (int i = 0; i < modelNames.size(); i += BATCH_SIZE) {
            int endIndex = Math.min(i + BATCH_SIZE, modelNames.size());
            List<String> batch = modelNames.subList(i, endIndex);
            
            List<CompletableFuture<Void>> batchFutures = batch.stream()
                .map(modelName -> CompletableFuture.runAsync(() -> {
                    try {
                        BBModel model = loadBBModelFromFile(modelName);
                        if (model != null) {
                            MODEL_CACHE.put(modelName, model);
                        }
                    } catch (Exception e) {
                        Decocraft.LOGGER.error("Failed to load model {} in batch: {}", modelName, e.getMessage());
                    }
                }, ForkJoinPool.commonPool()))
                .collect(Collectors.toList());
            
            CompletableFuture<Void> batchCompletion = CompletableFuture.allOf(
                batchFutures.toArray(new CompletableFuture[0])
            );
            
            try {
                // Each task catches its own Exception, so this mostly just waits for the batch to
                // finish.
                batchCompletion.join();
            } catch (Exception e) {
                Decocraft.LOGGER.error("Error completing model loading batch: {}", e.getMessage());
            }
        }
    }
    
     
    /**
     * Returns without a block for a null entry, a blank material, a model missing from the cache,
     * a blank id or air. A null entry.model makes the ConcurrentHashMap lookup throw, and the
     * outer catch logs it.
     */
    private static void registerDynamicBlockWithCachedModel(JsonContainer.Entry entry) {
        try {
            if (entry == null || entry.material == null || entry.material.trim().isEmpty()) {
                return;
            }
            
            BBModel model = MODEL_CACHE.get(entry.model);
            if (model == null) {
                Decocraft.LOGGER.error("Model not found in cache: {} for entry: {}", entry.model, entry.material);
                return;
            }

            // decoref wins over material as the id. For example, material x with decoref y gives
            // id y, and MATERIAL_TO_DECOREF then maps x to y.
            String uniqueId = entry.decoref != null ? entry.decoref : entry.material;
            if (uniqueId == null || uniqueId.trim().isEmpty()) {
                return; // no such keys in hashmaps
            }

            if ("air".equals(uniqueId) || "minecraft:air".equals(uniqueId)) {
                return; // no block for air
            }


            
            // Writes into the same Entry object stored in MAT_TO_ENTRY below, so block code
            // reading lighting sees the script's light.
            if (entry.script != null && entry.script.light > 0) {
                entry.lighting = entry.script.light;
            }
            
            // These maps are filled before the block is built, so they keep the entry even when
            // createBlock returns null.
            MAT_TO_BB_MODEL.put(uniqueId, model);
            MAT_TO_ENTRY.put(uniqueId, entry);

            if (entry.material != null && !entry.material.isEmpty()) {
                MATERIAL_TO_DECOREF.put(entry.material, uniqueId);
            }
            
            net.minecraft.resources.Identifier blockId = net.minecraft.resources.Identifier.fromNamespaceAndPath("decocraft_nature", uniqueId);
            net.minecraft.resources.ResourceKey<net.minecraft.world.level.block.Block> blockKey = 
                net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.BLOCK, blockId);
            
            Block block = createBlock(entry, model, blockKey);
            
            if (currentRegisterEvent != null) {
                currentRegisterEvent.register(net.minecraft.core.registries.Registries.BLOCK, blockId, () -> block);
            } else {
                Decocraft.LOGGER.error("Attempted to register block {} but RegisterEvent is null!", uniqueId);
                return;
            }
            
            if (block == null || block == Blocks.AIR) {
                return;
            }
            DECOBLOCKS.put(uniqueId, block);
            DECOBLOCKS_TABS.add(block);
            
            if (!entry.hidden && !Objects.equals(entry.type, "fake_block")) {
                BLOCKS_PER_GROUP.computeIfAbsent(entry.tabs, k -> new ArrayList<>()).add(block);
            }
            
            // The first matching branch wins, so each block goes into at most one block-entity
            // list. Bench and decomposer ids and types are tested first. For example, type
            // animated with an on_use storage of two ints lands in the storage list, matching
            // createBlock, which makes it a DecoStorageBlock. A script with trigger or on_use but
            // without two-int storage falls to the last list.
            if ("decobench".equals(uniqueId) || "decobench".equals(entry.type) || "nature_bench".equals(entry.type)) {
                decobenchTeNeeded.add(block);
            } else if ("decomposer".equals(uniqueId) || "decomposer".equals(entry.type) || "sprouting_table".equals(entry.type)) {
                decomposerTeNeeded.add(block);
            } else if (entry.script != null && entry.script.on_use != null && entry.script.on_use.storage != null && entry.script.on_use.storage.length == 2) {
                storageTeNeeded.add(block);
            } else if (Objects.equals(entry.type, "animated")) {
                animatedTeNeeded.add(block);
            } else if (entry.script != null && (entry.script.trigger != null || entry.script.on_use != null)) {
                scriptTeNeeded.add(block);
            }

        } catch (Exception e) {
            Decocraft.LOGGER.error("Failed to register block {}: {}", entry.material, e.getMessage(), e);
        }
    }
    
    
    /**
     * Reads assets/decocraft_nature/models/bbmodel/<name>.bbmodel from the classpath; for example,
     * name a/b reads bbmodel/a/b.bbmodel. Returns null when the resource is absent or parsing
     * throws, so the caller leaves the name out of the cache.
     */
    private static BBModel loadBBModelFromFile(String modelName) {
        try {
            String modelPath = "assets/decocraft_nature/models/bbmodel/" + modelName + ".bbmodel";
            InputStream stream = ModuleBlocks.class.getClassLoader().getResourceAsStream(modelPath);
            if (stream == null) {
                Decocraft.LOGGER.error("[ModuleBlocks] BBModel not found: {}", modelPath);
                return null;
            }
            // The try-with-resources closes the stream after loading; modelStream and stream are
            // the same object.
            try (InputStream modelStream = stream) {
                BBModelLoader loader = new BBModelLoader();
                BBModel model = loader.loadModel(stream);
                return model;
            }
        } catch (Exception e) {
            Decocraft.LOGGER.error("Failed to load BBModel {}: {}", modelName, e.getMessage());
            return null;
        }
    }
    
     
    /**
     * Reads each model from bounding_boxes/<model>.bbmodel and keys it by material, or by model
     * when material is null. The try wraps the whole loop, so one failing bounding box stops all
     * the ones after it.
     */
    private static void readBoundingBoxes(List<JsonContainer.Entry> boundingBoxes) {
        try {
            for (JsonContainer.Entry meta : boundingBoxes) {
                BBModel model = JsonParser.parseModel("assets/decocraft_nature/bounding_boxes/" + meta.model + ".bbmodel");
                String key = meta.material != null ? meta.material : meta.model;
                MAT_TO_BB_MODEL.put(key, model);
            }
        } catch (Exception e) {
            Decocraft.LOGGER.error("Failed to read bounding boxes: {}", e.getMessage(), e);
        }
    }
    
     
    /**
     * Picks the block class by precedence: decobench or decomposer id, then a two-int on_use
     * storage, then above_water, then type, then plain DecocraftBlock. So above_water beats any
     * type, and painting, an unknown type or a null type all give a plain DecocraftBlock. Any
     * constructor exception is logged and yields null.
     */
    private static Block createBlock(JsonContainer.Entry meta, BBModel model, net.minecraft.resources.ResourceKey<Block> blockKey) {
        try {
            String uniqueId = meta.decoref != null ? meta.decoref : meta.material;
            
            if ("decobench".equals(uniqueId)) {
                return new DecobenchBlock(meta, model, blockKey);
            } else if ("decomposer".equals(uniqueId)) {
                return new DecomposerBlock(meta, model, blockKey);
            }
            
            if (meta.script != null && meta.script.on_use != null && 
                meta.script.on_use.storage != null && meta.script.on_use.storage.length == 2) {
                return new DecoStorageBlock(meta, model, blockKey);
            }

            if (meta.above_water) {
                return new DecoWaterBlock(meta, model, blockKey);
            }
            
            if (meta.type != null) {
                switch (meta.type) {
                    case "painting": return new DecocraftBlock(meta, model, blockKey);
                    case "bed": return new DecoBedBlock(meta, model, blockKey);
                    case "seat": return new DecoSeatBlock(meta, model, blockKey);
                    case "animated": return new DecoAnimatedBlock(meta, model, blockKey);
                    case "water": return new DecoWaterBlock(meta, model, blockKey);
                    case "decobench": return new DecobenchBlock(meta, model, blockKey);
                    case "nature_bench": return new DecobenchBlock(meta, model, blockKey);
                    case "decomposer": return new DecomposerBlock(meta, model, blockKey);
                    case "sprouting_table": return new DecomposerBlock(meta, model, blockKey);
                    case "fake_block": return new DecoFakeBlock(meta, model, blockKey);
                }
            }
            
            return new DecocraftBlock(meta, model, blockKey);
            
        } catch (Exception e) {
            Decocraft.LOGGER.error("Error creating block for {}: {}", meta.decoref != null ? meta.decoref : meta.material, e.getMessage(), e);
            return null;
        }
    }
}
