package com.example.immortal_cultivation_mod.attachment;

/** Spirit roots: the elements a cultivator is attuned to. */
public final class SpiritRoots {
    private SpiritRoots() {
    }

    /**
     * Whether an element (one or several, such as a mixed Fire/Yang method) includes the root.
     * The legacy names 光 and 暗 count as 阳 and 阴 on either side.
     */
    public static boolean elementMatches(String element, String root) {
        if (element == null || root == null || root.isEmpty()) {
            return false;
        }
        return canonical(element).contains(canonical(root));
    }

    private static String canonical(String element) {
        return element.replace('光', '阳').replace('暗', '阴');
    }
}
