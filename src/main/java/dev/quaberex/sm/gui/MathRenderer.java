/*
 * Turns loosely LaTeX-formatted text into wrapped lines of plain-text and stacked-fraction
 * elements, and draws them. createWrappedLayout first rewrites commands, superscripts and
 * subscripts to Unicode via cleanMathText, then splits on newlines. Each line is tokenized in
 * three passes: \frac{..}{..} groups, then inline a/b fractions, then single words and whitespace
 * characters. Tokens are packed greedily into Line objects up to a pixel width. Layout.render
 * stacks the lines with 4px spacing, and each line centers its elements vertically against its
 * tallest one.
 */
package dev.quaberex.sm.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class MathRenderer {
    /**
     * Each element reports its pixel size for a given font and draws itself from a top-left
     * corner, receiving the enclosing line height so it can center itself vertically.
     */
    public interface Element {
        int getWidth(Font font);
        int getHeight(Font font);
        void render(GuiGraphicsExtractor graphics, Font font, int x, int y, int lineH, int defaultColor);
    }

    public static class TextElement implements Element {
        private final String text;
        private final int color;

        public TextElement(String text, int color) {
            this.text = text;
            this.color = color;
        }

        @Override
        public int getWidth(Font font) {
            return font.width(text);
        }

        @Override
        public int getHeight(Font font) {
            return font.lineHeight;
        }

        @Override
        public void render(GuiGraphicsExtractor graphics, Font font, int x, int y, int lineH, int defaultColor) {
            // A color of 0 falls back to the caller's default color.
            int drawColor = this.color != 0 ? this.color : defaultColor;
            // Vertical centering: with lineH 26 and a 9px font row, the text starts 8px below y.
            int textY = y + (lineH - font.lineHeight) / 2;
            graphics.text(font, text, x, textY, drawColor, true);
        }
    }

    public static class FractionElement implements Element {
        private final String numerator;
        private final String denominator;
        private final int color;

        public FractionElement(String numerator, String denominator, int color) {
            this.numerator = numerator.trim();
            this.denominator = denominator.trim();
            this.color = color;
        }

        @Override
        public int getWidth(Font font) {
            int numW = font.width(numerator);
            int denW = font.width(denominator);
            // For example, a 10px numerator over a 16px denominator gives width 24.
            return Math.max(numW, denW) + 8; // 4px padding on each side of the fraction line
        }

        @Override
        public int getHeight(Font font) {
            // With a 9px font line height this is 26px.
            return font.lineHeight * 2 + 8; // numerator + gap + line + gap + denominator
        }

        @Override
        public void render(GuiGraphicsExtractor graphics, Font font, int x, int y, int lineH, int defaultColor) {
            int drawColor = this.color != 0 ? this.color : defaultColor;
            
            int numW = font.width(numerator);
            int denW = font.width(denominator);
            int totalW = getWidth(font);
            int totalH = getHeight(font);

            // Vertical centering according to lineH
            int fracY = y + (lineH - totalH) / 2;
            
            // Numerator centered horizontally
            int numX = x + (totalW - numW) / 2;
            // With a 9px font, the numerator starts at row 1, the bar sits at row 12 and the
            // denominator starts at row 15, ending at 24 inside the 26px height.
            int numY = fracY + 1; // slight padding from top
            graphics.text(font, numerator, numX, numY, drawColor, true);
            
            // Fraction bar (1px high)
            int barY = fracY + font.lineHeight + 3;
            
            // Main line
            graphics.fill(x + 1, barY, x + totalW - 1, barY + 1, drawColor);
            
            // Denominator centered horizontally
            int denX = x + (totalW - denW) / 2;
            int denY = barY + 3;
            graphics.text(font, denominator, denX, denY, drawColor, true);
        }
    }

    public static class Line {
        /**
         * Elements are drawn left to right in insertion order; createWrappedLayout reads this list
         * directly to test for an empty line.
         */
        public final List<Element> elements = new ArrayList<>();

        public void add(Element element) {
            elements.add(element);
        }

        public int getWidth(Font font) {
            int w = 0;
            for (Element e : elements) {
                w += e.getWidth(font);
            }
            return w;
        }

        public int getHeight(Font font) {
            // Height starts at one font row, so an empty line still measures one row tall.
            int h = font.lineHeight;
            for (Element e : elements) {
                h = Math.max(h, e.getHeight(font));
            }
            return h;
        }

        public void render(GuiGraphicsExtractor graphics, Font font, int startX, int startY, int defaultColor) {
            int curX = startX;
            // Computed once so every element centers against the same height.
            int lineH = getHeight(font);
            for (Element e : elements) {
                e.render(graphics, font, curX, startY, lineH, defaultColor);
                // Elements sit edge to edge; visible gaps come only from space tokens.
                curX += e.getWidth(font);
            }
        }
    }

    public static class Layout {
        public final List<Line> lines = new ArrayList<>();

        public int getTotalHeight(Font font) {
            int h = 0;
            for (Line l : lines) {
                // The 4px gap is added after every line, the last one included, matching the
                // advance in render.
                h += l.getHeight(font) + 4; // 4px line spacing
            }
            // An empty layout still reports one font row of height.
            return Math.max(h, font.lineHeight);
        }

        public int getMaxWidth(Font font) {
            int max = 0;
            for (Line l : lines) {
                max = Math.max(max, l.getWidth(font));
            }
            return max;
        }

        public void render(GuiGraphicsExtractor graphics, Font font, int boxX, int boxY, int boxW, int defaultColor, boolean centerLines) {
            int curY = boxY;
            for (Line l : lines) {
                int lineW = l.getWidth(font);
                // With centering, a line wider than boxW gets a negative offset and starts left of
                // boxX.
                int lineX = centerLines ? boxX + (boxW - lineW) / 2 : boxX;
                l.render(graphics, font, lineX, curY, defaultColor);
                curY += l.getHeight(font) + 4;
            }
        }
    }

    /**
     * Both brace groups must be non-empty and contain no closing brace, so the first } ends each
     * group.
     */
    private static final Pattern LATEX_FRAC = Pattern.compile("\\\\frac\\{([^}]+)\\}\\{([^}]+)\\}");
    /**
     * An inline fraction is two runs of letters, digits, brackets, +, -, · or *, joined by /. It
     * must start at the line start or after whitespace, and end at whitespace, one of ,.;:!? or
     * the end of the text. In "take 3/4, then" it yields 3 over 4.
     */
    private static final Pattern INLINE_FRAC = Pattern.compile("(?<=\\s|^)([0-9a-zA-Z\\(\\)\\+\\-·\\*]+)/([0-9a-zA-Z\\(\\)\\+\\-·\\*]+)(?=\\s|[,.;:!?]|$)");

    public static String cleanMathText(String text) {
        // Null becomes an empty string.
        if (text == null) return "";
        // Replacements run in sequence on the whole string, so order matters where one pattern is
        // a prefix of another, as with "$$" before "$"; for example "x^2 \cdot y_{1}" becomes "x²
        // · y₁".
        return text
            .replace("\\(", "").replace("\\)", "")
            .replace("\\[", "").replace("\\]", "")
            .replace("$$", "").replace("$", "")
            .replace("\\cdot", "·")
            .replace("\\times", "×")
            .replace("\\pm", "±")
            // \left( and \right) only size brackets, and \leq and \geq go before their prefixes
            // \le and \ge, so no stray letters are left.
            .replace("\\left", "").replace("\\right", "")
            .replace("\\leq", "≤").replace("\\geq", "≥")
            .replace("\\le", "≤")
            .replace("\\ge", "≥")
            .replace("\\neq", "≠")
            .replace("\\approx", "≈")
            .replace("\\degree", "°")
            // Superscripts like ^{(2)}, ^{2}, ^2
            .replace("^{(0)}", "⁰").replace("^{(1)}", "¹").replace("^{(2)}", "²").replace("^{(3)}", "³").replace("^{(4)}", "⁴").replace("^{(5)}", "⁵").replace("^{(6)}", "⁶").replace("^{(7)}", "⁷").replace("^{(8)}", "⁸").replace("^{(9)}", "⁹").replace("^{(n)}", "ⁿ").replace("^{(x)}", "ˣ")
            .replace("^(0)", "⁰").replace("^(1)", "¹").replace("^(2)", "²").replace("^(3)", "³").replace("^(4)", "⁴").replace("^(5)", "⁵").replace("^(6)", "⁶").replace("^(7)", "⁷").replace("^(8)", "⁸").replace("^(9)", "⁹").replace("^(n)", "ⁿ").replace("^(x)", "ˣ")
            .replace("^{0}", "⁰").replace("^{1}", "¹").replace("^{2}", "²").replace("^{3}", "³").replace("^{4}", "⁴").replace("^{5}", "⁵").replace("^{6}", "⁶").replace("^{7}", "⁷").replace("^{8}", "⁸").replace("^{9}", "⁹").replace("^{n}", "ⁿ").replace("^{x}", "ˣ")
            .replace("^0", "⁰").replace("^1", "¹").replace("^2", "²").replace("^3", "³").replace("^4", "⁴").replace("^5", "⁵").replace("^6", "⁶").replace("^7", "⁷").replace("^8", "⁸").replace("^9", "⁹").replace("^n", "ⁿ").replace("^x", "ˣ")
            .replace("^+", "⁺").replace("^-", "⁻")
            // Subscripts
            .replace("_{(0)}", "₀").replace("_{(1)}", "₁").replace("_{(2)}", "₂").replace("_{(3)}", "₃").replace("_{(4)}", "₄").replace("_{(5)}", "₅").replace("_{(6)}", "₆").replace("_{(7)}", "₇").replace("_{(8)}", "₈").replace("_{(9)}", "₉").replace("_{(n)}", "ₙ").replace("_{(x)}", "ₓ")
            .replace("_{0}", "₀").replace("_{1}", "₁").replace("_{2}", "₂").replace("_{3}", "₃").replace("_{4}", "₄").replace("_{5}", "₅").replace("_{6}", "₆").replace("_{7}", "₇").replace("_{8}", "₈").replace("_{9}", "₉").replace("_{n}", "ₙ").replace("_{x}", "ₓ")
            .replace("_0", "₀").replace("_1", "₁").replace("_2", "₂").replace("_3", "₃").replace("_4", "₄").replace("_5", "₅").replace("_6", "₆").replace("_7", "₇").replace("_8", "₈").replace("_9", "₉").replace("_n", "ₙ").replace("_x", "ₓ");
    }

    public static Layout createWrappedLayout(String rawText, Font font, int maxLineWidth) {
        Layout layout = new Layout();
        // Null or blank input yields a layout with no lines.
        if (rawText == null || rawText.trim().isEmpty()) return layout;

        // Cleaning runs before tokenizing; \frac is not among the replaced commands, so it
        // survives for LATEX_FRAC.
        String cleaned = cleanMathText(rawText);
        // Split by intentional newline characters
        String[] rawLines = cleaned.split("\n");

        // Each newline-separated line wraps on its own; an empty line produces no tokens and so no
        // Line, which makes blank lines disappear from the layout.
        for (String rawLine : rawLines) {
            List<Element> tokens = tokenizeLine(rawLine);
            
            Line currentLine = new Line();
            int currentLineWidth = 0;

            for (Element token : tokens) {
                int tokenW = token.getWidth(font);
                
                // Check if adding this token exceeds the maximum line width
                if (currentLineWidth + tokenW > maxLineWidth && !currentLine.elements.isEmpty()) {
                    layout.lines.add(currentLine);
                    currentLine = new Line();
                    currentLineWidth = 0;
                    // Skip leading spaces on new wrapped line
                    if (token instanceof TextElement txt && txt.text.equals(" ")) {
                        continue;
                    }
                }
                
                currentLine.add(token);
                currentLineWidth += tokenW;
            }
            
            // Flush the last partly filled line.
            if (!currentLine.elements.isEmpty()) {
                layout.lines.add(currentLine);
            }
        }

        return layout;
    }

    private static List<Element> tokenizeLine(String line) {
        List<Element> tokens = new ArrayList<>();
        Matcher latexMatcher = LATEX_FRAC.matcher(line);
        
        // lastIndex marks the end of the previous fraction, so text between fractions goes through
        // the inline-fraction pass.
        int lastIndex = 0;
        while (latexMatcher.find()) {
            if (latexMatcher.start() > lastIndex) {
                tokenizeSubtext(line.substring(lastIndex, latexMatcher.start()), tokens);
            }
            
            // Both parts go through cleanMathText again before the element is built.
            String num = cleanMathText(latexMatcher.group(1));
            String den = cleanMathText(latexMatcher.group(2));
            tokens.add(new FractionElement(num, den, 0xFFFFFFFF));
            lastIndex = latexMatcher.end();
        }
        
        if (lastIndex < line.length()) {
            tokenizeSubtext(line.substring(lastIndex), tokens);
        }
        return tokens;
    }

    private static void tokenizeSubtext(String text, List<Element> tokens) {
        Matcher inlineMatcher = INLINE_FRAC.matcher(text);
        int lastIndex = 0;
        while (inlineMatcher.find()) {
            if (inlineMatcher.start() > lastIndex) {
                tokenizeWordsAndSpaces(text.substring(lastIndex, inlineMatcher.start()), tokens);
            }
            
            // Operands are kept as matched; the FractionElement constructor trims them.
            String num = inlineMatcher.group(1);
            String den = inlineMatcher.group(2);
            tokens.add(new FractionElement(num, den, 0xFFFFFFFF));
            lastIndex = inlineMatcher.end();
        }
        if (lastIndex < text.length()) {
            tokenizeWordsAndSpaces(text.substring(lastIndex), tokens);
        }
    }

    private static void tokenizeWordsAndSpaces(String text, List<Element> tokens) {
        // Includes whitespaces as spacing tokens so they can be accurately wrapped
        String[] words = text.split("(?<=\\s)|(?=\\s)");
        for (String w : words) {
            if (!w.isEmpty()) {
                tokens.add(new TextElement(w, 0xFFFFFFFF));
            }
        }
    }
}
