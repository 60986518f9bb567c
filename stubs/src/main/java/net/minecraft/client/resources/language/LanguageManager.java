// Stand-in for the host (Minecraft): the client's selected language; selecting one reloads the translations.
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;

public class LanguageManager {
    private String selected = "en_us";

    public String getSelected() {
        return selected;
    }

    /** Selects and, as the host's resource reload after it does, loads the code's translations over en_us. */
    public void setSelected(String code) {
        this.selected = code;
        Language.inject(Language.load("en_us", code));
    }
}
