/*
 * Picks school math topics by grade (1 to 11) in Russian or English, for random topic and grade
 * selection. Two static maps are filled once when the class loads and are only read afterwards.
 * Each call to getTopics asks isRussian which map to use, so a change in the config or the game
 * language applies from the next call. getRandomTopic and getRandomGrade share one Random instance
 * to pick a list entry or a clamped grade.
 */
package dev.quaberex.sm.math;

import dev.quaberex.sm.config.ModConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;

/**
 * Static utility with no instance state besides the two topic tables and the shared Random.
 */
public class MathCurriculum {
    /**
     * Keys are the grades 1 through 11, and each value is a non-empty immutable List.of list.
     * Grade 6 must stay present, because getTopics falls back to it for any grade that is missing.
     */
    private static final Map<Integer, List<String>> RU_GRADE_TOPICS = new HashMap<>();
    /**
     * Has the same keys and the same role as the Russian table. A grade's English list can differ
     * in length from its Russian one, so entries are not matched up by index between languages.
     */
    private static final Map<Integer, List<String>> EN_GRADE_TOPICS = new HashMap<>();

    static {
        // Grade 1
        RU_GRADE_TOPICS.put(1, List.of(
            "Сложение и вычитание в пределах 20",
            "Сравнение чисел (больше, меньше, равно)",
            "Простые текстовые задачи на сложение и вычитание",
            "Состав чисел первого десятка"
        ));
        // Grade 2
        RU_GRADE_TOPICS.put(2, List.of(
            "Таблица умножения и деления на 2, 3, 4, 5",
            "Сложение и вычитание двузначных чисел",
            "Периметр прямоугольника и квадрата",
            "Порядок действий со скобками",
            "Единицы длины (см, дм, м)"
        ));
        // Grade 3
        RU_GRADE_TOPICS.put(3, List.of(
            "Вся таблица умножения и деления от 2 до 9",
            "Внетабличное умножение и деление (например, 48:3, 16*4)",
            "Деление с остатком",
            "Площадь прямоугольника и квадрата (S = a * b)",
            "Уравнения вида x + a = b, x * a = b",
            "Единицы массы и времени (кг, грамм, мин, час)"
        ));
        // Grade 4
        RU_GRADE_TOPICS.put(4, List.of(
            "Сложение, вычитание, умножение и деление многозначных чисел",
            "Задачи на движение (скорость, время, расстояние: S = v * t)",
            "Задачи на работу и производительность",
            "Нахождение неизвестного компонента арифметических действий",
            "Площадь сложных фигур"
        ));
        // Grade 5
        RU_GRADE_TOPICS.put(5, List.of(
            "Обыкновенные дроби: правильные, неправильные, смешанные числа",
            "Сложение и вычитание обыкновенных дробей с одинаковыми знаменателями",
            "Десятичные дроби: сложение, вычитание, умножение и деление",
            "Округление чисел и десятичных дробей",
            "Проценты: нахождение процента от числа и числа по его проценту",
            "Среднее арифметическое нескольких чисел",
            "Объем прямоугольного параллелепипеда (V = a * b * c)"
        ));
        // Grade 6
        RU_GRADE_TOPICS.put(6, List.of(
            "Положительные и отрицательные числа, модуль числа",
            "Сложение, вычитание, умножение и деление целых и рациональных чисел",
            "Делимость чисел, простые и составные числа, НОД и НОК",
            "Основное свойство дроби, сокращение дробей (например, 24/36 = 2/3)",
            "Сложение и вычитание дробей с разными знаменателями",
            "Умножение и деление обыкновенных дробей",
            "Пропорции и основное свойство пропорции (a/b = c/d => ad = bc)",
            "Решение линейных уравнений с переносом слагаемых"
        ));
        // Grade 7
        RU_GRADE_TOPICS.put(7, List.of(
            "Степень с натуральным показателем и её свойства (a^n * a^m = a^(n+m))",
            "Одночлены и многочлены, приведение подобных слагаемых",
            "Формулы сокращенного умножения: (a + b)^2, (a - b)^2, a^2 - b^2",
            "Разложение многочленов на множители (вынесение за скобки, группировка)",
            "Линейные уравнения с одной переменной и системы двух линейных уравнений",
            "Смежные и вертикальные углы, сумма углов треугольника (180°)",
            "Признаки равенства треугольников, равнобедренный треугольник"
        ));
        // Grade 8
        RU_GRADE_TOPICS.put(8, List.of(
            "Квадратные корни и их свойства (sqrt(a*b) = sqrt(a)*sqrt(b))",
            "Квадратные уравнения: формулы через дискриминант D = b^2 - 4ac",
            "Теорема Виета для приведенных квадратных уравнений (x1+x2=-b, x1*x2=c)",
            "Рациональные и алгебраические дроби, их сокращение и сложение",
            "Числовые неравенства и линейные неравенства с одной переменной",
            "Теорема Пифагора (c^2 = a^2 + b^2)",
            "Площади треугольника, параллелограмма, трапеции, ромба"
        ));
        // Grade 9
        RU_GRADE_TOPICS.put(9, List.of(
            "Квадратичная функция, вершина параболы и построение графика",
            "Квадратные неравенства и метод интервалов",
            "Арифметическая прогрессия: n-й член (a_n = a_1 + (n-1)d) и сумма (S_n)",
            "Геометрическая прогрессия: n-й член (b_n = b_1 * q^(n-1)) и сумма (S_n)",
            "Основы тригонометрии: sin, cos, tg углов 0°, 30°, 45°, 60°, 90°, 180°",
            "Основное тригонометрическое тождество (sin^2 a + cos^2 a = 1)",
            "Классическая вероятность события (P = m / n)"
        ));
        // Grade 10
        RU_GRADE_TOPICS.put(10, List.of(
            "Степень с действительным и рациональным показателем, корень n-й степени",
            "Показательные уравнения и неравенства (a^x = b)",
            "Логарифмы и их свойства (log_a(b*c) = log_a(b) + log_a(c))",
            "Логарифмические уравнения и неравенства",
            "Тригонометрические формулы: двойной угол, формулы сложения",
            "Простейшие тригонометрические уравнения (sin x = a, cos x = a)",
            "Аксиомы стереометрии, параллельность и перпендикулярность прямых и плоскостей"
        ));
        // Grade 11
        RU_GRADE_TOPICS.put(11, List.of(
            "Производная функции: геометрический и физический смысл",
            "Таблица производных и правила дифференцирования",
            "Исследование функций с помощью производной, поиск точек максимума и минимума",
            "Первообразная и определенный интеграл (формула Ньютона-Лейбница)",
            "Многогранники и тела вращения: объем и площадь поверхности цилиндра, конуса, шара",
            "Комбинаторика: перестановки, размещения, сочетания"
        ));

        // EN Grade 1
        EN_GRADE_TOPICS.put(1, List.of(
            "Addition and subtraction within 20",
            "Comparing numbers (greater than, less than, equal)",
            "Simple word problems",
            "Number bonds to 10"
        ));
        // EN Grade 2
        EN_GRADE_TOPICS.put(2, List.of(
            "Multiplication and division by 2, 3, 4, 5",
            "Two-digit addition and subtraction",
            "Perimeter of rectangles and squares",
            "Order of operations with parentheses",
            "Units of length (cm, m, in)"
        ));
        // EN Grade 3
        EN_GRADE_TOPICS.put(3, List.of(
            "Full times tables from 2 to 9",
            "Mental multiplication and division",
            "Division with remainders",
            "Area of rectangle (Area = a * b)",
            "Basic equations (x + a = b, x * a = b)",
            "Units of mass and time"
        ));
        // EN Grade 4
        EN_GRADE_TOPICS.put(4, List.of(
            "Multi-digit arithmetic (addition, subtraction, long multiplication)",
            "Speed, time and distance problems (d = v * t)",
            "Work and rate problems",
            "Solving for unknown variables",
            "Composite shapes area"
        ));
        // EN Grade 5
        EN_GRADE_TOPICS.put(5, List.of(
            "Fractions: proper, improper, mixed numbers",
            "Adding and subtracting fractions with common denominators",
            "Decimals: addition, subtraction, multiplication, division",
            "Rounding decimals and estimation",
            "Percentages: finding percent of a number",
            "Arithmetic mean (average)",
            "Volume of rectangular prism (V = l * w * h)"
        ));
        // EN Grade 6
        EN_GRADE_TOPICS.put(6, List.of(
            "Positive and negative numbers, absolute value",
            "Operations with integers and rational numbers",
            "Divisibility rules, GCD and LCM",
            "Simplifying and reducing fractions (e.g. 24/36 = 2/3)",
            "Adding and subtracting fractions with unlike denominators",
            "Multiplying and dividing fractions",
            "Ratios, proportions, cross-multiplication",
            "One-step and two-step linear equations"
        ));
        // EN Grade 7
        EN_GRADE_TOPICS.put(7, List.of(
            "Exponents and power rules (a^n * a^m = a^(n+m))",
            "Monomials, polynomials and combining like terms",
            "Algebraic identities: (a + b)^2, (a - b)^2, a^2 - b^2",
            "Factoring polynomials (common factor, grouping)",
            "Linear equations and systems of two linear equations",
            "Angles, triangle angle sum theorem (180°)",
            "Congruent triangles, isosceles triangle properties"
        ));
        // EN Grade 8
        EN_GRADE_TOPICS.put(8, List.of(
            "Square roots and radical rules (sqrt(a*b) = sqrt(a)*sqrt(b))",
            "Quadratic equations: quadratic formula & discriminant D = b^2 - 4ac",
            "Vieta's formulas for quadratic equations",
            "Rational expressions and algebraic fractions",
            "Linear inequalities and number line graphing",
            "Pythagorean theorem (c^2 = a^2 + b^2)",
            "Area of triangles, parallelograms, trapezoids"
        ));
        // EN Grade 9
        EN_GRADE_TOPICS.put(9, List.of(
            "Quadratic functions, parabolas and vertex form",
            "Quadratic inequalities and interval sign analysis",
            "Arithmetic progressions: nth term (a_n = a_1 + (n-1)d) and sum (S_n)",
            "Geometric progressions: nth term (b_n = b_1 * q^(n-1)) and sum (S_n)",
            "Right-triangle trigonometry: sin, cos, tan of common angles",
            "Pythagorean trigonometric identity (sin^2 a + cos^2 a = 1)",
            "Probability of simple events (P = favorable / total)"
        ));
        // EN Grade 10
        EN_GRADE_TOPICS.put(10, List.of(
            "Rational exponents and nth roots",
            "Exponential equations and inequalities (a^x = b)",
            "Logarithms and properties (log_a(b*c) = log_a(b) + log_a(c))",
            "Logarithmic equations",
            "Trigonometric formulas: double angle, angle addition",
            "Basic trigonometric equations (sin x = a, cos x = a)",
            "Solid geometry: lines and planes in 3D space"
        ));
        // EN Grade 11
        EN_GRADE_TOPICS.put(11, List.of(
            "Derivatives: geometric and physical interpretation",
            "Derivative rules (power, product, quotient, chain rule)",
            "Function analysis with derivatives: local extrema and inflection",
            "Antiderivatives and definite integrals (Fundamental Theorem of Calculus)",
            "Solid geometry: surface area and volume of cylinders, cones, spheres",
            "Combinatorics: permutations, combinations"
        ));
    }

    /**
     * Decides the language in three steps. An explicit "ru" or "en" from the mod config wins.
     * Otherwise the game's selected language is used, then the game options' language code, and
     * finally the JVM default locale. Each automatic step counts as Russian when the lowercased
     * code starts with "ru".
     */
    public static boolean isRussian() {
        // Explicit language from the mod config
        String cfgLang = ModConfig.get().language;
        // Config matching ignores case, so "RU" or "Ru" also forces Russian. Any other value,
        // including null, falls through to automatic detection, because equalsIgnoreCase is called
        // on the literal.
        if ("ru".equalsIgnoreCase(cfgLang)) return true;
        // An explicit English setting returns at once and skips the game and locale checks.
        if ("en".equalsIgnoreCase(cfgLang)) return false;
        
        // Auto: game language first, then the system locale
        try {
            // The client lookup is wrapped in a catch of Throwable. Any error or exception while
            // reading the client or its language state is swallowed, and detection moves on to the
            // system locale.
            Minecraft mc = Minecraft.getInstance();
            if (mc != null) {
                // The selected language code is lowercased before the prefix test, so a code such
                // as "ru_ru" or "RU_RU" both count as Russian. When a selection exists, its answer
                // is final and the options field is not read.
                if (mc.getLanguageManager() != null && mc.getLanguageManager().getSelected() != null) {
                    return mc.getLanguageManager().getSelected().toLowerCase().startsWith("ru");
                }
                // Used only when the language manager or its selection is null, for example before
                // the client has finished setting up its language state.
                if (mc.options != null && mc.options.languageCode != null) {
                    return mc.options.languageCode.toLowerCase().startsWith("ru");
                }
            }
        } catch (Throwable ignored) {}
        
        // Reached when the config is automatic and the client gave no usable language, or its
        // lookup threw.
        String defaultLang = Locale.getDefault().getLanguage();
        // A null or non-Russian locale language yields English, so English is the default whenever
        // nothing points to Russian.
        return defaultLang != null && defaultLang.toLowerCase().startsWith("ru");
    }

    /**
     * One generator shared by both random methods, created unseeded when the class loads, so the
     * sequence differs between runs.
     */
    private static final Random RANDOM = new Random();

    /**
     * Returns the shared immutable list for the grade in the currently detected language. Callers
     * cannot modify the result, because List.of lists reject changes.
     */
    public static List<String> getTopics(int grade) {
        Map<Integer, List<String>> map = isRussian() ? RU_GRADE_TOPICS : EN_GRADE_TOPICS;
        // Any grade outside the keys 1 to 11 gets the grade 6 list, for example grade 0, 12 or -3.
        // The fallback argument map.get(6) is evaluated on every call, even when the grade exists.
        return map.getOrDefault(grade, map.get(6));
    }

    /**
     * Builds on getTopics, so the language and the grade-6 fallback rules apply here too.
     */
    public static String getRandomTopic(int grade) {
        List<String> topics = getTopics(grade);
        // nextInt(size) returns 0 to size-1, so any index is valid. For a 7-entry list, indices 0
        // to 6 are equally likely. Every stored list is non-empty, so the bound is never zero.
        return topics.get(RANDOM.nextInt(topics.size()));
    }

    /**
     * Returns a uniformly random grade in the inclusive range after both bounds are clamped into 1
     * to 11. For (0, 20) the range becomes 1 to 11. A reversed range such as (8, 3) gives min 8
     * and max max(8, 3) = 8, so it always returns 8. For (15, 20), min clamps to 11 and the result
     * is 11.
     */
    public static int getRandomGrade(int minGrade, int maxGrade) {
        int min = Math.max(1, Math.min(minGrade, 11));
        // max is raised to at least min, which keeps max - min + 1 at 1 or more so nextInt never
        // gets a zero or negative bound.
        int max = Math.max(min, Math.min(maxGrade, 11));
        // The +1 makes maxGrade reachable. For min 3 and max 5, nextInt(3) yields 0 to 2, giving
        // 3, 4 or 5.
        return min + RANDOM.nextInt(max - min + 1);
    }
}
