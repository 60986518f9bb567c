// Stand-in for the host (JEI): a scrolling text box in a recipe view.
package mezz.jei.api.gui.widgets;

import java.util.List;
import net.minecraft.network.chat.FormattedText;

public interface IScrollBoxWidget {
    IScrollBoxWidget setContents(List<FormattedText> contents);
}
