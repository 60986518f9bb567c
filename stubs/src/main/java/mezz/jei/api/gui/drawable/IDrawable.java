// Stand-in for the host (JEI): something a recipe view draws.
package mezz.jei.api.gui.drawable;

public interface IDrawable {
}
