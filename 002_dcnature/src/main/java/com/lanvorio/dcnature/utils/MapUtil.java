package com.lanvorio.dcnature.utils;

import java.util.Map;
import java.util.TreeMap;

public class MapUtil
{
    /**
     * Returns a copy of the map that iterates in key order; the given map is left unchanged.
     */
    public static <K extends Comparable<? super K>, V> Map<K, V> sortByKey(Map<K, V> map)
    {
        // Null keys throw here. Keys that compare as equal collapse into one entry.
        return new TreeMap<>(map);
    }
}
