// Stand-in for the host (JEI): a widget that can be placed in a recipe view.
package mezz.jei.api.gui.placement;

public interface IPlaceable<THIS extends IPlaceable<THIS>> {
    THIS setPosition(int x, int y);
}
