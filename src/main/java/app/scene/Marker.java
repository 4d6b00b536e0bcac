/*
 * Empty abstract type with no fields or methods.
 */
package app.scene;

public abstract class Marker {
}
