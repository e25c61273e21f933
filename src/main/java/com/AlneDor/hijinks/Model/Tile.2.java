package com.AlneDor.hijinks.Model;

/**
 * Adds nothing to TrackedItem; it serves as the type of UITile.info.
 */
public class Tile extends TrackedItem {
}
