// Stand-in for the host (JEI): how a text sits in its box.
package mezz.jei.api.gui.placement;

public enum HorizontalAlignment {
    LEFT, CENTER, RIGHT
}
