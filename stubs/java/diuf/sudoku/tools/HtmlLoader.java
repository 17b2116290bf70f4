// Stand-in for the SudokuExplainer library (diuf.sudoku): only the members the app calls.
package diuf.sudoku.tools;

import com.fendebex.sudoku.core.Engine;

/** Hint templates: the app loads assets/hints/ into Engine, and this reads them from there. */
public final class HtmlLoader {
    private HtmlLoader() {}

    /** Colour tags of the templates (g green, r red, o orange, c blue) become font tags. */
    public static String formatColors(String html) {
        String[][] tags = {{"g", "#009000"}, {"r", "#E00000"}, {"o", "#E08000"}, {"c", "#0060E0"}};
        for (String[] t : tags)
            html = html.replace("<" + t[0] + ">", "<font color=\"" + t[1] + "\">").replace("</" + t[0] + ">", "</font>");
        return html;
    }

    /**
     * Ignores caller; the library reads its class resources.
     */
    public static String loadHtml(Object caller, String name) {
        String html = Engine.getHintHtml(name);
        return html == null ? "" : html;
    }
}
