package game.sprite2;

/**
 * Base type for tiles.
 */
public abstract class TileBase {
    
}
