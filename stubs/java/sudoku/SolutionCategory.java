// Stand-in for the HoDoKu library (packages sudoku, solver, generator): only the members the app calls.
package sudoku;

/** Groups of techniques. */
public enum SolutionCategory {
    SINGLES("Singles"), INTERSECTIONS("Intersections"), SUBSETS("Subsets"), BASIC_FISH("Basic Fish"),
    FINNED_BASIC_FISH("Finned/Sashimi Fish"), FRANKEN_FISH("Franken Fish"), FINNED_FRANKEN_FISH("Finned Franken Fish"),
    MUTANT_FISH("Mutant Fish"), FINNED_MUTANT_FISH("Finned Mutant Fish"), SINGLE_DIGIT_PATTERNS("Single Digit Patterns"),
    COLORING("Coloring"), UNIQUENESS("Uniqueness"), CHAINS_AND_LOOPS("Chains and Loops"),
    ALMOST_LOCKED_SETS("Almost Locked Sets"), LAST_RESORT("Last Resort");

    private final String categoryName;
    SolutionCategory(String categoryName) { this.categoryName = categoryName; }
    public String getCategoryName() { return categoryName; }
}
