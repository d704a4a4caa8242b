/* Stand-in for the Angle engine's sprite layout (the engine is not rebuilt): only the type. */
package com.angle;

public class AngleSpriteLayout {
}
