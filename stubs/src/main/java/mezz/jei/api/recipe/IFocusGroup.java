// Stand-in for the host (JEI): the ingredients a player is looking up (none at load).
package mezz.jei.api.recipe;

public interface IFocusGroup {
    IFocusGroup EMPTY = new IFocusGroup() {
    };
}
