/** Real pixels for the app's screens and pictures, as on a phone. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.brisatix.editor;

import org.robolectric.annotation.GraphicsMode;
