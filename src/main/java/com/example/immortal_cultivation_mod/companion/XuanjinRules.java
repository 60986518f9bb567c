package com.example.immortal_cultivation_mod.companion;

/** The xuanjin zheng's seals: each seal broken lifts it one realm stage, from early Foundation to late Nascent Soul. */
public final class XuanjinRules {
    public static final int MAX_SEAL = 8;
    /** Stages count from early Qi Refining as 1; early Foundation is 4. */
    private static final int FIRST_STAGE = 4;

    private XuanjinRules() {
    }

    public record Stage(int seal, int realmStage) {
    }

    public static Stage stage(int seal) {
        int clamped = Math.clamp(seal, 0, MAX_SEAL);
        return new Stage(clamped, FIRST_STAGE + clamped);
    }
}
