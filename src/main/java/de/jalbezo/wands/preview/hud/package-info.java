@NullMarked
package de.jalbezo.wands.preview.hud;

import org.jspecify.annotations.NullMarked;
