/*
 * Builds one random math exercise for a school grade. `generate` picks a builder by grade, and
 * `MathCurriculum.isRussian()` picks the language of the text. Each builder draws small operands
 * from the shared `Random` and works out the answer. Several builders choose the answer first and
 * build the question back from it, so it comes out whole or as an exact fraction. The result is a
 * `TaskData` holding subject, difficulty level, topic, question, answer, accepted answers and an
 * explanation.
 */
package dev.quaberex.sm.math;

import java.math.BigInteger;
import java.util.List;
import java.util.Random;

public class FallbackTaskGenerator {
    /**
     * One unseeded generator shared by all builders, so tasks differ between runs and calls.
     */
    private static final Random RANDOM = new Random();

    /**
     * Grades 1 to 9 map to a fixed builder; any other value, including 0, negatives and 10 or
     * more, falls through to the logarithm task.
     */
    public static TaskData generate(int grade) {
        boolean isRu = MathCurriculum.isRussian();
        
        switch (grade) {
            case 1:
            case 2:
                return generatePrimary(isRu);
            case 3:
            case 4:
                return generateGrade3_4(isRu);
            case 5:
                return generateGrade5(isRu);
            case 6:
                return generateGrade6(isRu);
            case 7:
                return generateGrade7(isRu);
            case 8:
                return generateGrade8(isRu);
            case 9:
                return generateGrade9(isRu);
            default:
                return generateSenior(isRu);
        }
    }

    private static TaskData generatePrimary(boolean isRu) {
        // Both operands lie in 3..17.
        int a = RANDOM.nextInt(15) + 3;
        int b = RANDOM.nextInt(15) + 3;
        boolean add = RANDOM.nextBoolean();
        String subject = isRu ? "Математика" : "Mathematics";

        if (add) {
            int ans = a + b;
            String topic = isRu ? "Сложение чисел" : "Addition";
            String q = isRu ? String.format("Вычислите: %d + %d", a, b) : String.format("Calculate: %d + %d", a, b);
            String expl = String.format("%d + %d = %d", a, b, ans);
            return new TaskData(subject, 2, topic, q, String.valueOf(ans), List.of(String.valueOf(ans)), expl);
        } else {
            // Subtraction is built backwards from a sum, so the result is never negative: a=5, b=8
            // asks "13 - 5" with answer 8.
            int sum = a + b;
            String topic = isRu ? "Вычитание чисел" : "Subtraction";
            String q = isRu ? String.format("Вычислите: %d - %d", sum, a) : String.format("Calculate: %d - %d", sum, a);
            String expl = String.format("%d - %d = %d", sum, a, b);
            return new TaskData(subject, 2, topic, q, String.valueOf(b), List.of(String.valueOf(b)), expl);
        }
    }

    private static TaskData generateGrade3_4(boolean isRu) {
        // Factors lie in 2..9.
        int a = RANDOM.nextInt(8) + 2;
        int b = RANDOM.nextInt(8) + 2;
        int prod = a * b;
        String subject = isRu ? "Математика" : "Mathematics";

        if (RANDOM.nextBoolean()) {
            String topic = isRu ? "Таблица умножения" : "Multiplication";
            String q = isRu ? String.format("Вычислите: %d * %d", a, b) : String.format("Calculate: %d * %d", a, b);
            String expl = String.format("%d * %d = %d", a, b, prod);
            return new TaskData(subject, 3, topic, q, String.valueOf(prod), List.of(String.valueOf(prod)), expl);
        } else {
            String topic = isRu ? "Уравнения" : "Equations";
            // The equation reuses the product, so x = prod / a is always the whole number b; the
            // Russian explanation writes division as ':'.
            String q = isRu ? String.format("Решите уравнение: x * %d = %d", a, prod) : String.format("Solve equation: x * %d = %d", a, prod);
            String expl = isRu ? String.format("x = %d : %d = %d", prod, a, b) : String.format("x = %d / %d = %d", prod, a, b);
            return new TaskData(subject, 3, topic, q, String.valueOf(b), List.of(String.valueOf(b)), expl);
        }
    }

    private static TaskData generateGrade5(boolean isRu) {
        // d lies in 2..9, so d - 1 is at least 1, as `nextInt` requires; both numerators lie in
        // 1..d-1.
        int d = RANDOM.nextInt(8) + 2;
        int n1 = RANDOM.nextInt(d - 1) + 1;
        int n2 = RANDOM.nextInt(d - 1) + 1;
        int sum = n1 + n2;
        String subject = isRu ? "Математика" : "Mathematics";
        String topic = isRu ? "Сложение дробей" : "Fraction Addition";
        String q = isRu ? String.format("Вычислите: \\frac{%d}{%d} + \\frac{%d}{%d}", n1, d, n2, d) : String.format("Calculate: \\frac{%d}{%d} + \\frac{%d}{%d}", n1, d, n2, d);
        // The sum is neither reduced nor kept below one: n1=3, n2=4, d=5 gives "7/5", also
        // accepted as "1.40" and "1,40".
        String ans = sum + "/" + d;
        String expl = isRu ? String.format("Так как знаменатели одинаковые: (%d + %d)/%d = %d/%d", n1, n2, d, sum, d) : String.format("With common denominators: (%d + %d)/%d = %d/%d", n1, n2, d, sum, d);
        // Accept the fraction as well as its decimal form with either separator
        return new TaskData(subject, 5, topic, q, ans, List.of(ans, String.format("%.2f", (double)sum/d).replace(',', '.'), String.format("%.2f", (double)sum/d).replace('.', ',')), expl);
    }

    private static TaskData generateGrade6(boolean isRu) {
        int[] primes = {2, 3, 5, 7};
        int factor = primes[RANDOM.nextInt(primes.length)];
        // num lies in 1..5 and den in num+1..num+6, so the fraction is always proper.
        int num = RANDOM.nextInt(5) + 1;
        int den = RANDOM.nextInt(6) + num + 1;
        // Their common factor is divided out, so num/den is in lowest terms: 2 and 4 give 1/2.
        int common = BigInteger.valueOf(num).gcd(BigInteger.valueOf(den)).intValue();
        num /= common;
        den /= common;
        // Scaling the reduced fraction by a prime gives a question with that prime as its greatest
        // common factor: 1/2 with factor 3 asks 3/6, answer "1/2".
        int bigNum = num * factor;
        int bigDen = den * factor;
        String subject = isRu ? "Математика" : "Mathematics";
        String topic = isRu ? "Сокращение дробей" : "Reducing Fractions";
        String q = isRu ? String.format("Сократите дробь: \\frac{%d}{%d}", bigNum, bigDen) : String.format("Reduce fraction: \\frac{%d}{%d}", bigNum, bigDen);
        String ans = num + "/" + den;
        String expl = String.format("\\frac{%d}{%d} = \\frac{%d : %d}{%d : %d} = \\frac{%d}{%d}", bigNum, bigDen, bigNum, factor, bigDen, factor, num, den);
        return new TaskData(subject, 6, topic, q, ans, List.of(ans), expl);
    }

    private static TaskData generateGrade7(boolean isRu) {
        int a = RANDOM.nextInt(7) + 2;
        int b = RANDOM.nextInt(7) + 2;
        // c exceeds a*b by 1..10, so the right side a*b - c is -1..-10. With a=3, b=4, c=15 the
        // task is "3x - 15 = -3" and x = 4.
        int c = a * b + (RANDOM.nextInt(10) + 1);
        String subject = isRu ? "Алгебра" : "Algebra";
        String topic = isRu ? "Линейные уравнения" : "Linear Equations";
        String q = isRu ? String.format("Решите уравнение: %dx - %d = %d", a, c, a * b - c) : String.format("Solve equation: %dx - %d = %d", a, c, a * b - c);
        String expl = String.format("%dx = %d => x = %d", a, a * b, b);
        return new TaskData(subject, 7, topic, q, String.valueOf(b), List.of(String.valueOf(b)), expl);
    }

    private static TaskData generateGrade8(boolean isRu) {
        int x1 = RANDOM.nextInt(5) + 1;
        int x2 = RANDOM.nextInt(5) + 1;
        // Roots are chosen first, 1..5 each, so b is always negative and c positive here. bSign
        // therefore always reads "- ..." and cSign "+ ...": roots 2 and 3 give "x^2 - 5 x + 6 =
        // 0", answer 5.
        int b = -(x1 + x2);
        int c = x1 * x2;
        String bSign = b >= 0 ? "+ " + b : "- " + Math.abs(b);
        String cSign = c >= 0 ? "+ " + c : "- " + Math.abs(c);
        String subject = isRu ? "Алгебра" : "Algebra";
        String topic = isRu ? "Квадратные уравнения" : "Quadratic Equations";
        String q = isRu ? String.format("Найдите сумму корней уравнения: x^2 %s x %s = 0", bSign, cSign) : String.format("Find sum of roots of: x^2 %s x %s = 0", bSign, cSign);
        String expl = isRu ? String.format("По теореме Виета сумма корней x1 + x2 = -b = %d", x1 + x2) : String.format("By Vieta's formulas sum of roots x1 + x2 = -b = %d", x1 + x2);
        return new TaskData(subject, 8, topic, q, String.valueOf(x1 + x2), List.of(String.valueOf(x1 + x2)), expl);
    }

    private static TaskData generateGrade9(boolean isRu) {
        int a1 = RANDOM.nextInt(10) + 1;
        int d = RANDOM.nextInt(5) + 2;
        // n is fixed at 5 to match the "a_5" and "4d" written into the question and explanation:
        // a1=3, d=2 gives 11.
        int n = 5;
        int a5 = a1 + (n - 1) * d;
        String subject = isRu ? "Алгебра" : "Algebra";
        String topic = isRu ? "Арифметическая прогрессия" : "Arithmetic Progression";
        String q = isRu ? String.format("В арифметической прогрессии a_1 = %d, разность d = %d. Найдите a_5.", a1, d) : String.format("In arithmetic progression a_1 = %d, common difference d = %d. Find a_5.", a1, d);
        String expl = String.format("a_5 = a_1 + 4d = %d + 4 * %d = %d", a1, d, a5);
        return new TaskData(subject, 9, topic, q, String.valueOf(a5), List.of(String.valueOf(a5)), expl);
    }

    private static TaskData generateSenior(boolean isRu) {
        // Base and exponent each lie in 2..4, so val is at most 256 and `Math.pow` is exact before
        // the cast: base 3, exponent 4 asks log_3(81) with answer 4.
        int base = RANDOM.nextInt(3) + 2;
        int exp = RANDOM.nextInt(3) + 2;
        int val = (int)Math.pow(base, exp);
        String subject = isRu ? "Алгебра" : "Algebra";
        String topic = isRu ? "Логарифмы" : "Logarithms";
        String q = isRu ? String.format("Вычислите: log_{%d}(%d)", base, val) : String.format("Calculate: log_{%d}(%d)", base, val);
        String expl = isRu ? String.format("Так как %d^%d = %d, то log_%d(%d) = %d", base, exp, val, base, val, exp) : String.format("Since %d^%d = %d, log_%d(%d) = %d", base, exp, val, base, val, exp);
        return new TaskData(subject, 10, topic, q, String.valueOf(exp), List.of(String.valueOf(exp)), expl);
    }
}
