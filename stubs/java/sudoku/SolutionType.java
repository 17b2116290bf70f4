// Stand-in for the HoDoKu library (packages sudoku, solver, generator): only the members the app calls.
package sudoku;

import diuf.sudoku.solver.Techniques;

/** Techniques; those with a finder map to a kind of the shared technique finder. */
public enum SolutionType {
    /**
     * Only a subset of HoDoKu's solution types is defined.
     */
    HIDDEN_SINGLE("Hidden Single", "h1", Techniques.Kind.HIDDEN_SINGLE),
    NAKED_SINGLE("Naked Single", "n1", Techniques.Kind.NAKED_SINGLE),
    LOCKED_CANDIDATES_1("Locked Candidates Type 1 (Pointing)", "lc1", Techniques.Kind.POINTING),
    LOCKED_CANDIDATES_2("Locked Candidates Type 2 (Claiming)", "lc2", Techniques.Kind.CLAIMING),
    LOCKED_PAIR("Locked Pair", "l2", Techniques.Kind.LOCKED_PAIR), LOCKED_TRIPLE("Locked Triple", "l3", Techniques.Kind.LOCKED_TRIPLE),
    NAKED_PAIR("Naked Pair", "n2", Techniques.Kind.NAKED_PAIR), NAKED_TRIPLE("Naked Triple", "n3", Techniques.Kind.NAKED_TRIPLE),
    HIDDEN_PAIR("Hidden Pair", "h2", Techniques.Kind.HIDDEN_PAIR), HIDDEN_TRIPLE("Hidden Triple", "h3", Techniques.Kind.HIDDEN_TRIPLE),
    NAKED_QUADRUPLE("Naked Quadruple", "n4", null), HIDDEN_QUADRUPLE("Hidden Quadruple", "h4", null),
    X_WING("X-Wing", "bf2", Techniques.Kind.X_WING), TWO_STRING_KITE("2-String Kite", "t2sk", null),
    SASHIMI_X_WING("Sashimi X-Wing", "fbf2", null), SASHIMI_SWORDFISH("Sashimi Swordfish", "fbf3", null),
    SASHIMI_JELLYFISH("Sashimi Jellyfish", "fbf4", null), SUE_DE_COQ("Sue de Coq", "sdc", null),
    FRANKEN_X_WING("Franken X-Wing", "ff2", null), FRANKEN_SWORDFISH("Franken Swordfish", "ff3", null),
    FINNED_FRANKEN_X_WING("Finned Franken X-Wing", "fff2", null), FINNED_FRANKEN_SWORDFISH("Finned Franken Swordfish", "fff3", null),
    BRUTE_FORCE("Brute Force", "bf", Techniques.Kind.BRUTE_FORCE);

    private final String stepName, argName;
    /**
     * A null kind means no finder: Sudoku2.findStep skips such types even when enabled, so those
     * techniques are never found here, whereas HoDoKu's solver finds them.
     */
    final Techniques.Kind kind;

    SolutionType(String stepName, String argName, Techniques.Kind kind) {
        this.stepName = stepName; this.argName = argName; this.kind = kind;
    }

    public String getStepName() { return stepName; }
    public String getArgName() { return argName; }
    public boolean isKrakenFish() { return false; }

    /** The entry of the live step table. */
    public StepConfig getStepConfig() {
        for (StepConfig c : Options.getInstance().getSolverSteps()) if (c.getType() == this) return c;
        return new StepConfig(this, SolutionCategory.LAST_RESORT, 0, false);
    }

    static SolutionType of(Techniques.Kind kind) {
        for (SolutionType t : values()) if (t.kind == kind) return t;
        throw new IllegalArgumentException(kind.name());
    }
}
