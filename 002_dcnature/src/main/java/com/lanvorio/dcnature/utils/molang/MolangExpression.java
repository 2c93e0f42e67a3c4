package com.lanvorio.dcnature.utils.molang;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Evaluates simple Molang expressions for particle systems.
 * Supports:
 * - variable.particle_age, variable.particle_lifetime, variable.emitter_age, variable.emitter_lifetime
 * - variable.particle_random_1, variable.particle_random_2
 * - Basic arithmetic: + - * /
 * - math.lerp(start, end, t)
 * - math.random(min, max)
 * - Ternary operators: condition ? true_val : false_val
 * - Comparison operators: == != > < >= <=
 */
public class MolangExpression {

    // Pre-compiled patterns - multi-arg
    private static final Pattern MATH_LERP = Pattern.compile("math\\.lerp\\(([^,()]+),\\s*([^,()]+),\\s*([^,()]+)\\)");
    private static final Pattern MATH_LERPROTATE = Pattern.compile("math\\.lerprotate\\(([^,()]+),\\s*([^,()]+),\\s*([^,()]+)\\)");
    private static final Pattern MATH_CLAMP = Pattern.compile("math\\.clamp\\(([^,()]+),\\s*([^,()]+),\\s*([^,()]+)\\)");
    private static final Pattern MATH_RANDOM_2ARG = Pattern.compile("math\\.random\\(([^,()]+),\\s*([^,()]+)\\)");
    private static final Pattern MATH_POW = Pattern.compile("math\\.pow\\(([^,()]+),\\s*([^,()]+)\\)");
    private static final Pattern MATH_MOD = Pattern.compile("math\\.mod\\(([^,()]+),\\s*([^,()]+)\\)");
    private static final Pattern MATH_MIN = Pattern.compile("math\\.min\\(([^,()]+),\\s*([^,()]+)\\)");
    private static final Pattern MATH_MAX = Pattern.compile("math\\.max\\(([^,()]+),\\s*([^,()]+)\\)");
    private static final Pattern MATH_ATAN2 = Pattern.compile("math\\.atan2\\(([^,()]+),\\s*([^,()]+)\\)");
    private static final Pattern MATH_DIE_ROLL = Pattern.compile("math\\.die_roll\\(([^,()]+),\\s*([^,()]+)\\)");
    private static final Pattern MATH_DIE_ROLL_INT = Pattern.compile("math\\.die_roll_integer\\(([^,()]+),\\s*([^,()]+)\\)");

    // Pre-compiled patterns - single-arg
    private static final Pattern MATH_RANDOM_1ARG = Pattern.compile("math\\.random\\(([^,()]+)\\)");
    private static final Pattern MATH_RANDOM_0ARG = Pattern.compile("math\\.random\\(\\)");
    private static final Pattern MATH_SIN = Pattern.compile("math\\.sin\\(((?:[^()]|(?<![\\w.])\\([^()]*\\))+)\\)");
    private static final Pattern MATH_COS = Pattern.compile("math\\.cos\\(((?:[^()]|(?<![\\w.])\\([^()]*\\))+)\\)");
    private static final Pattern MATH_TAN = Pattern.compile("math\\.tan\\(((?:[^()]|(?<![\\w.])\\([^()]*\\))+)\\)");
    private static final Pattern MATH_ASIN = Pattern.compile("math\\.asin\\(((?:[^()]|(?<![\\w.])\\([^()]*\\))+)\\)");
    private static final Pattern MATH_ACOS = Pattern.compile("math\\.acos\\(((?:[^()]|(?<![\\w.])\\([^()]*\\))+)\\)");
    private static final Pattern MATH_ATAN = Pattern.compile("math\\.atan\\(((?:[^()]|(?<![\\w.])\\([^()]*\\))+)\\)");
    private static final Pattern MATH_FLOOR = Pattern.compile("math\\.floor\\(((?:[^()]|(?<![\\w.])\\([^()]*\\))+)\\)");
    private static final Pattern MATH_CEIL = Pattern.compile("math\\.ceil\\(((?:[^()]|(?<![\\w.])\\([^()]*\\))+)\\)");
    private static final Pattern MATH_ROUND = Pattern.compile("math\\.round\\(((?:[^()]|(?<![\\w.])\\([^()]*\\))+)\\)");
    private static final Pattern MATH_TRUNC = Pattern.compile("math\\.trunc\\(((?:[^()]|(?<![\\w.])\\([^()]*\\))+)\\)");
    private static final Pattern MATH_ABS = Pattern.compile("math\\.abs\\(((?:[^()]|(?<![\\w.])\\([^()]*\\))+)\\)");
    private static final Pattern MATH_SQRT = Pattern.compile("math\\.sqrt\\(((?:[^()]|(?<![\\w.])\\([^()]*\\))+)\\)");
    private static final Pattern MATH_EXP = Pattern.compile("math\\.exp\\(((?:[^()]|(?<![\\w.])\\([^()]*\\))+)\\)");
    private static final Pattern MATH_LN = Pattern.compile("math\\.ln\\(((?:[^()]|(?<![\\w.])\\([^()]*\\))+)\\)");
    private static final Pattern MATH_HERMITE_BLEND = Pattern.compile("math\\.hermite_blend\\(((?:[^()]|(?<![\\w.])\\([^()]*\\))+)\\)");
    private static final Pattern MATH_PI = Pattern.compile("math\\.pi");

    /**
     * Evaluate a Molang expression with the given variable values.
     * @param expression The expression to evaluate
     * @param particleAge Particle age in seconds
     * @param particleLifetime Particle lifetime in seconds
     * @param random Random number generator
     * @param random1 Pre-generated random value 1
     * @param random2 Pre-generated random value 2
     * @param random3 Pre-generated random value 3
     * @param random4 Pre-generated random value 4
     * @return The computed float value
     */
    public static float evaluate(String expression, float particleAge, float particleLifetime,
                                  Random random, float random1, float random2, float random3, float random4) {
        // Emitter variables default to 0 when the short overload is used, so an expression that
        // reads them sees zero rather than an unreplaced name.
        return evaluate(expression, particleAge, particleLifetime, random, random1, random2, random3, random4,
                       0f, 0f, 0f, 0f, 0f, 0f);
    }

    /**
     * Evaluate a Molang expression with the given variable values including emitter variables.
     */
    public static float evaluate(String expression, float particleAge, float particleLifetime,
                                  Random random, float random1, float random2, float random3, float random4,
                                  float emitterAge, float emitterLifetime,
                                  float emitterRandom1, float emitterRandom2, float emitterRandom3, float emitterRandom4) {
        // A null or blank expression yields 0 rather than throwing.
        if (expression == null || expression.trim().isEmpty()) {
            return 0;
        }

        // Lower-casing makes variable and function names case-insensitive. It runs before
        // substitution, so every name below must be written in lower case.
        String expr = expression.trim().toLowerCase();

        try {
            // Replace variables with values - particle
            expr = expr.replace("variable.particle_age", String.valueOf(particleAge));
            expr = expr.replace("variable.particle_lifetime", String.valueOf(particleLifetime));
            expr = expr.replace("variable.particle_random_1", String.valueOf(random1));
            expr = expr.replace("variable.particle_random_2", String.valueOf(random2));
            expr = expr.replace("variable.particle_random_3", String.valueOf(random3));
            expr = expr.replace("variable.particle_random_4", String.valueOf(random4));

            // Replace variables with values - emitter
            expr = expr.replace("variable.emitter_age", String.valueOf(emitterAge));
            expr = expr.replace("variable.emitter_lifetime", String.valueOf(emitterLifetime));
            expr = expr.replace("variable.emitter_random_1", String.valueOf(emitterRandom1));
            expr = expr.replace("variable.emitter_random_2", String.valueOf(emitterRandom2));
            expr = expr.replace("variable.emitter_random_3", String.valueOf(emitterRandom3));
            expr = expr.replace("variable.emitter_random_4", String.valueOf(emitterRandom4));

            // Process ternary operators
            expr = evaluateTernary(expr, random);

            // Process functions
            expr = evaluateFunctions(expr, random);

            // Process comparison operators and evaluate arithmetic
            return evaluateWithComparison(expr);
        } catch (Exception e) {
            // Any runtime failure in parsing or evaluation collapses to 0, the same value as a
            // blank expression, so callers cannot tell an error from a real zero.
            return 0;
        }
    }

    /**
     * Evaluate ternary operators: condition ? true_value : false_value
     */
    private static String evaluateTernary(String expr, Random random) {
        // Find the first top-level ternary
        int questionMark = -1;
        // Both stay -1 until found, and -1 means "no ternary here" to the early returns below.
        int colonPos = -1;
        int depth = 0;

        // Find a ? that is not part of ??
        for (int i = 0; i < expr.length(); i++) {
            char c = expr.charAt(i);
            if (c == '(') depth++;
            else if (c == ')') depth--;
            else if (c == '?' && depth == 0) {
                // Check it's not ??
                boolean validQuestion = (i == 0 || expr.charAt(i-1) != '?') &&
                    (i + 1 >= expr.length() || expr.charAt(i + 1) != '?');
                if (validQuestion) {
                    questionMark = i;
                    break;
                }
            }
        }

        if (questionMark == -1) return expr;

        // Find matching :
        depth = 0;
        // The colon search starts after the '?' and stops at the first depth-0 ':'. In "a ? b ? c
        // : d : e" the colon after c is paired with the first '?', so the true branch becomes "b ?
        // c" and the false branch "d : e".
        for (int i = questionMark + 1; i < expr.length(); i++) {
            char c = expr.charAt(i);
            if (c == '(') depth++;
            else if (c == ')') depth--;
            else if (c == ':' && depth == 0) {
                colonPos = i;
                break;
            }
        }

        if (colonPos == -1) return expr;

        // The condition is everything to the left of the '?', including any operators, so "x > 1 ?
        // 2 : 3" tests the whole "x > 1".
        String condition = expr.substring(0, questionMark).trim();
        String trueValue = expr.substring(questionMark + 1, colonPos).trim();
        String falseValue = expr.substring(colonPos + 1).trim();

        // Recursively evaluate nested ternaries
        trueValue = evaluateTernary(trueValue, random);
        falseValue = evaluateTernary(falseValue, random);

        // Evaluate condition
        float condResult = evaluateWithComparison(evaluateFunctions(condition, random));

        // Any non-zero condition, including negative values and NaN, selects the true branch.
        return condResult != 0 ? trueValue : falseValue;
    }

    /**
     * Evaluate all math functions in the expression by repeatedly replacing the first match
     * until no more functions are found.
     */
    private static String evaluateFunctions(String expr, Random random) {
        // Keep processing until no more functions found
        // Use a max iteration limit to prevent infinite loops from malformed expressions
        int maxIterations = 100;
        // Each pass replaces at most one call, so the limit caps an expression at 100 function
        // calls; any calls left after that stay as text and are read as 0 by the arithmetic
        // parser.
        int iterations = 0;
        String prev;

        do {
            prev = expr;
            expr = evaluateFunctionPass(expr, random);
            iterations++;
        } while (!expr.equals(prev) && iterations < maxIterations);

        return expr;
    }

    /**
     * Single pass through expression evaluating the FIRST function found.
     * Uses find/replaceFirst - each pattern's matcher runs independently.
     */
    private static String evaluateFunctionPass(String expr, Random random) {
        // The patterns only accept arguments without nested calls (single-argument patterns allow
        // one level of grouping parentheses), so nested calls resolve inside out: the innermost
        // call is replaced by a number first, and the outer call matches on a later pass.
        Matcher m;

        // Math constants (no args)
        m = MATH_PI.matcher(expr);
        // math.pi is checked first so that a constant inside an argument becomes a number before
        // any pattern that needs plain arguments. The pattern has no word boundary, so any name
        // beginning "math.pi" also matches.
        if (m.find()) {
            return m.replaceFirst(String.valueOf(Math.PI));
        }

        // math.random() with no args - check before math.random(min, max)
        m = MATH_RANDOM_0ARG.matcher(expr);
        // The no-argument form must come first; otherwise the one-argument pattern would fail on
        // "()" but the two forms would still have to be told apart by order.
        if (m.find()) {
            return m.replaceFirst(String.valueOf(random.nextFloat()));
        }

        // math.random(min, max) - 2 args
        m = MATH_RANDOM_2ARG.matcher(expr);
        // The two-argument form is checked before the one-argument form. The one-argument pattern
        // rejects commas, so order is only needed for clarity, not correctness.
        if (m.find()) {
            float min = evaluateArithmetic(m.group(1));
            float max = evaluateArithmetic(m.group(2));
            // The result lies in [min, max); for example min 2 and max 6 with nextFloat 0.25 gives
            // 3. Swapped bounds still work and give a value in (max, min].
            float val = min + random.nextFloat() * (max - min);
            return m.replaceFirst(String.valueOf(val));
        }

        // math.random(max) - 1 arg
        m = MATH_RANDOM_1ARG.matcher(expr);
        if (m.find()) {
            float max = evaluateArithmetic(m.group(1));
            // The result lies in [0, max); a negative max gives a value in (max, 0].
            float val = random.nextFloat() * max;
            return m.replaceFirst(String.valueOf(val));
        }

        // math.lerp(start, end, t)
        m = MATH_LERP.matcher(expr);
        if (m.find()) {
            float start = evaluateArithmetic(m.group(1));
            float end = evaluateArithmetic(m.group(2));
            float t = evaluateArithmetic(m.group(3));
            // t is not clamped, so t outside 0..1 extrapolates; for example start 10, end 20 and t
            // 1.5 gives 25.
            float val = start + (end - start) * t;
            return m.replaceFirst(String.valueOf(val));
        }

        // math.lerprotate(start, end, t) - lerp for rotations
        m = MATH_LERPROTATE.matcher(expr);
        if (m.find()) {
            float start = evaluateArithmetic(m.group(1));
            float end = evaluateArithmetic(m.group(2));
            float t = evaluateArithmetic(m.group(3));
            // Handle angle wrapping for rotation lerp
            float diff = ((end - start + 180) % 360 + 360) % 360 - 180;
            float val = start + diff * t;
            return m.replaceFirst(String.valueOf(val));
        }

        // math.clamp(value, min, max)
        m = MATH_CLAMP.matcher(expr);
        if (m.find()) {
            float value = evaluateArithmetic(m.group(1));
            float min = evaluateArithmetic(m.group(2));
            float max = evaluateArithmetic(m.group(3));
            // If min > max, max wins because min is applied last.
            float val = Math.max(min, Math.min(max, value));
            return m.replaceFirst(String.valueOf(val));
        }

        // math.atan2(y, x)
        m = MATH_ATAN2.matcher(expr);
        if (m.find()) {
            float y = evaluateArithmetic(m.group(1));
            float x = evaluateArithmetic(m.group(2));
            // The result is in degrees, matching the degree-based trig functions below.
            float val = (float) Math.toDegrees(Math.atan2(y, x));
            return m.replaceFirst(String.valueOf(val));
        }

        // math.pow(base, exp)
        m = MATH_POW.matcher(expr);
        if (m.find()) {
            float base = evaluateArithmetic(m.group(1));
            float exp = evaluateArithmetic(m.group(2));
            float val = (float) Math.pow(base, exp);
            return m.replaceFirst(String.valueOf(val));
        }

        // math.mod(a, b)
        m = MATH_MOD.matcher(expr);
        if (m.find()) {
            float a = evaluateArithmetic(m.group(1));
            float b = evaluateArithmetic(m.group(2));
            // A zero divisor gives 0 instead of NaN. Java's % keeps the sign of the dividend, so
            // mod(-7, 3) is -1.
            float val = (b != 0) ? (a % b) : 0;
            return m.replaceFirst(String.valueOf(val));
        }

        // math.min(a, b)
        m = MATH_MIN.matcher(expr);
        if (m.find()) {
            float a = evaluateArithmetic(m.group(1));
            float b = evaluateArithmetic(m.group(2));
            float val = Math.min(a, b);
            return m.replaceFirst(String.valueOf(val));
        }

        // math.max(a, b)
        m = MATH_MAX.matcher(expr);
        if (m.find()) {
            float a = evaluateArithmetic(m.group(1));
            float b = evaluateArithmetic(m.group(2));
            float val = Math.max(a, b);
            return m.replaceFirst(String.valueOf(val));
        }

        // math.die_roll(num, low) - returns float
        m = MATH_DIE_ROLL.matcher(expr);
        if (m.find()) {
            // Casting truncates toward zero, so a count of 2.9 rolls twice and a count of 0 or
            // below gives 0.
            int num = (int) evaluateArithmetic(m.group(1));
            float low = evaluateArithmetic(m.group(2));
            float val = 0;
            for (int i = 0; i < num; i++) {
                val += random.nextFloat() * low; // Simplified implementation
            }
            return m.replaceFirst(String.valueOf(val));
        }

        // math.die_roll_integer(num, sides) - returns integer
        m = MATH_DIE_ROLL_INT.matcher(expr);
        if (m.find()) {
            int num = (int) evaluateArithmetic(m.group(1));
            // The result lies from num to num * sides. nextInt throws when sides is 0 or below,
            // and that is caught by evaluate's handler, which returns 0 for the whole expression.
            int sides = (int) evaluateArithmetic(m.group(2));
            int val = 0;
            for (int i = 0; i < num; i++) {
                val += random.nextInt(sides) + 1;
            }
            return m.replaceFirst(String.valueOf(val));
        }

        // math.sin(degrees)
        m = MATH_SIN.matcher(expr);
        if (m.find()) {
            // Trig inputs are in degrees, so sin(90) is 1.
            float val = (float) Math.sin(Math.toRadians(evaluateArithmetic(m.group(1))));
            return m.replaceFirst(String.valueOf(val));
        }

        // math.cos(degrees)
        m = MATH_COS.matcher(expr);
        if (m.find()) {
            float val = (float) Math.cos(Math.toRadians(evaluateArithmetic(m.group(1))));
            return m.replaceFirst(String.valueOf(val));
        }

        // math.tan(degrees)
        m = MATH_TAN.matcher(expr);
        if (m.find()) {
            float val = (float) Math.tan(Math.toRadians(evaluateArithmetic(m.group(1))));
            return m.replaceFirst(String.valueOf(val));
        }

        // math.asin(x) - result in degrees
        m = MATH_ASIN.matcher(expr);
        if (m.find()) {
            // Inputs outside -1..1 give NaN, which is then written into the expression text as
            // "NaN".
            float val = (float) Math.toDegrees(Math.asin(evaluateArithmetic(m.group(1))));
            return m.replaceFirst(String.valueOf(val));
        }

        // math.acos(x) - result in degrees
        m = MATH_ACOS.matcher(expr);
        if (m.find()) {
            float val = (float) Math.toDegrees(Math.acos(evaluateArithmetic(m.group(1))));
            return m.replaceFirst(String.valueOf(val));
        }

        // math.atan(x) - result in degrees
        m = MATH_ATAN.matcher(expr);
        if (m.find()) {
            float val = (float) Math.toDegrees(Math.atan(evaluateArithmetic(m.group(1))));
            return m.replaceFirst(String.valueOf(val));
        }

        // math.floor(x)
        m = MATH_FLOOR.matcher(expr);
        if (m.find()) {
            float val = (float) Math.floor(evaluateArithmetic(m.group(1)));
            return m.replaceFirst(String.valueOf(val));
        }

        // math.ceil(x)
        m = MATH_CEIL.matcher(expr);
        if (m.find()) {
            float val = (float) Math.ceil(evaluateArithmetic(m.group(1)));
            return m.replaceFirst(String.valueOf(val));
        }

        // math.round(x)
        m = MATH_ROUND.matcher(expr);
        if (m.find()) {
            // Math.round(float) rounds half up, so -2.5 becomes -2.
            float val = Math.round(evaluateArithmetic(m.group(1)));
            return m.replaceFirst(String.valueOf(val));
        }

        // math.trunc(x)
        m = MATH_TRUNC.matcher(expr);
        if (m.find()) {
            // The int cast truncates toward zero, and values beyond the int range saturate.
            float val = (int) evaluateArithmetic(m.group(1));
            return m.replaceFirst(String.valueOf(val));
        }

        // math.abs(x)
        m = MATH_ABS.matcher(expr);
        if (m.find()) {
            float val = Math.abs(evaluateArithmetic(m.group(1)));
            return m.replaceFirst(String.valueOf(val));
        }

        // math.sqrt(x)
        m = MATH_SQRT.matcher(expr);
        if (m.find()) {
            // Negative inputs are clamped to 0, so the result is 0 instead of NaN.
            float val = (float) Math.sqrt(Math.max(0, evaluateArithmetic(m.group(1))));
            return m.replaceFirst(String.valueOf(val));
        }

        // math.exp(x)
        m = MATH_EXP.matcher(expr);
        if (m.find()) {
            float val = (float) Math.exp(evaluateArithmetic(m.group(1)));
            return m.replaceFirst(String.valueOf(val));
        }

        // math.ln(x)
        m = MATH_LN.matcher(expr);
        if (m.find()) {
            // Inputs at or below 0.0001 are clamped, so ln(0) returns about -9.21 instead of
            // -Infinity.
            float val = (float) Math.log(Math.max(0.0001f, evaluateArithmetic(m.group(1))));
            return m.replaceFirst(String.valueOf(val));
        }

        // math.hermite_blend(t) - Hermite interpolation: 3*t^2 - 2*t^3
        m = MATH_HERMITE_BLEND.matcher(expr);
        if (m.find()) {
            float t = evaluateArithmetic(m.group(1));
            // Clamping keeps the curve in 0..1; for example t 0.5 gives 0.75 - 0.25 = 0.5.
            t = Math.max(0, Math.min(1, t)); // Clamp to 0-1
            float val = 3 * t * t - 2 * t * t * t;
            return m.replaceFirst(String.valueOf(val));
        }

        // No more functions found
        return expr;
    }

    /**
     * Evaluate comparison operators (==, !=, >, <, >=, <=), logical operators and arithmetic.
     */
    private static float evaluateWithComparison(String expr) {
        // The checks run in a fixed order: ||, then &&, then equality, then ordering.
        // Because the first operator found becomes the root, comparisons bind tighter than
        // && and || here; "a < b && c" splits at '&&'.
        expr = expr.trim();

        // Check for comparison operators
        int idx;

        // Check || (logical OR)
        idx = findOperatorOutsideParens(expr, "||");
        if (idx > 0) {
            float left = evaluateWithComparison(expr.substring(0, idx));
            float right = evaluateWithComparison(expr.substring(idx + 2));
            return (left != 0 || right != 0) ? 1 : 0;
        }

        // Check && (logical AND)
        idx = findOperatorOutsideParens(expr, "&&");
        if (idx > 0) {
            float left = evaluateWithComparison(expr.substring(0, idx));
            float right = evaluateWithComparison(expr.substring(idx + 2));
            return (left != 0 && right != 0) ? 1 : 0;
        }

        // Check ==
        idx = findOperatorOutsideParens(expr, "==");
        // idx > 0 requires a left operand, so an operator at position 0 is ignored. Each operator
        // splits at its last occurrence, which makes chains group left to right.
        if (idx > 0) {
            float left = evaluateWithComparison(expr.substring(0, idx));
            float right = evaluateWithComparison(expr.substring(idx + 2));
            // Equality uses a tolerance of 0.0001, so 0.99995 == 1 is true.
            return (Math.abs(left - right) < 0.0001f) ? 1 : 0;
        }

        // Check !=
        idx = findOperatorOutsideParens(expr, "!=");
        if (idx > 0) {
            float left = evaluateWithComparison(expr.substring(0, idx));
            float right = evaluateWithComparison(expr.substring(idx + 2));
            return (Math.abs(left - right) >= 0.0001f) ? 1 : 0;
        }

        // Check >=
        idx = findOperatorOutsideParens(expr, ">=");
        if (idx > 0) {
            float left = evaluateWithComparison(expr.substring(0, idx));
            float right = evaluateWithComparison(expr.substring(idx + 2));
            return (left >= right) ? 1 : 0;
        }

        // Check <=
        idx = findOperatorOutsideParens(expr, "<=");
        if (idx > 0) {
            float left = evaluateWithComparison(expr.substring(0, idx));
            float right = evaluateWithComparison(expr.substring(idx + 2));
            return (left <= right) ? 1 : 0;
        }

        // Check > (must be after >=)
        idx = findOperatorOutsideParens(expr, ">");
        // A '>' directly followed by '=' is skipped, but a bare '>' further left in the same
        // string is still not searched for, so the whole expression falls through to later checks.
        if (idx > 0 && (idx + 1 >= expr.length() || expr.charAt(idx + 1) != '=')) {
            float left = evaluateWithComparison(expr.substring(0, idx));
            float right = evaluateWithComparison(expr.substring(idx + 1));
            return (left > right) ? 1 : 0;
        }

        // Check < (must be after <=)
        idx = findOperatorOutsideParens(expr, "<");
        if (idx > 0 && (idx + 1 >= expr.length() || expr.charAt(idx + 1) != '=')) {
            float left = evaluateWithComparison(expr.substring(0, idx));
            float right = evaluateWithComparison(expr.substring(idx + 1));
            return (left < right) ? 1 : 0;
        }

        // No comparison operators, evaluate as arithmetic
        return evaluateArithmetic(expr);
    }

    /**
     * Find the last occurrence of an operator outside of parentheses.
     */
    private static int findOperatorOutsideParens(String expr, String op) {
        int depth = 0;
        // The scan runs from the right so the last match is returned. Parentheses are counted in
        // reverse, so ')' opens a group and '(' closes it.
        for (int i = expr.length() - 1; i >= 0; i--) {
            char c = expr.charAt(i);
            if (c == ')') depth++;
            else if (c == '(') depth--;
            else if (depth == 0 && expr.startsWith(op, i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Simple arithmetic evaluator for + - * / and parentheses.
     */
    private static float evaluateArithmetic(String expr) {
        expr = expr.trim();

        // Simple case: just a number
        try {
            // The fast path returns plain numbers, including "NaN", "Infinity" and exponent forms,
            // without further parsing.
            return Float.parseFloat(expr);
        } catch (NumberFormatException e) {
            // Not a simple number
        }

        // Handle parentheses (innermost first)
        while (expr.contains("(")) {
            // The first ')' paired with the nearest '(' before it is always an innermost group, so
            // it can be replaced by its value directly. An unmatched parenthesis stops the loop
            // and the leftover text parses as 0.
            int close = expr.indexOf(')');
            if (close == -1) break;
            int open = expr.lastIndexOf('(', close);
            if (open == -1) break;

            String inner = expr.substring(open + 1, close);
            // The inner text has no parentheses, so no random-using function remains in it.
            float innerVal = evaluateWithComparison(evaluateTernary(inner, null));
            // The value is spliced back as Float text; a negative result such as "-2.0" then
            // relies on findOperatorSubtract to treat its '-' as a sign.
            expr = expr.substring(0, open) + innerVal + expr.substring(close + 1);
        }

        // Handle + and - (lowest precedence, split at the last occurrence)
        int addIdx = findOperator(expr, '+');
        int subIdx = findOperatorSubtract(expr);
        if (addIdx > 0 || subIdx > 0) {
            // The rightmost + or - is taken so that left-associative chains work: in "5 - 2 + 1"
            // the split falls at '+', giving (5 - 2) + 1 = 4.
            int opIdx = (addIdx > subIdx) ? addIdx : subIdx;
            char op = expr.charAt(opIdx);
            float left = evaluateArithmetic(expr.substring(0, opIdx));
            float right = evaluateArithmetic(expr.substring(opIdx + 1));
            return (op == '+') ? left + right : left - right;
        }

        // Handle * and / (higher precedence)
        int mulIdx = findOperator(expr, '*');
        int divIdx = findOperator(expr, '/');
        if (mulIdx > 0 || divIdx > 0) {
            int opIdx = (mulIdx > divIdx) ? mulIdx : divIdx;
            char op = expr.charAt(opIdx);
            float left = evaluateArithmetic(expr.substring(0, opIdx));
            float right = evaluateArithmetic(expr.substring(opIdx + 1));
            // Division by zero gives 0 rather than Infinity.
            return (op == '*') ? left * right : (right != 0 ? left / right : 0);
        }

        // Fallback - try to parse as number (e.g. after parentheses were resolved)
        try {
            return Float.parseFloat(expr);
        } catch (NumberFormatException e) {
            // Text that is still unparseable, such as an unknown name, counts as 0.
            return 0;
        }
    }

    /**
     * Find last occurrence of operator outside parentheses.
     */
    private static int findOperator(String expr, char op) {
        int depth = 0;
        for (int i = expr.length() - 1; i >= 0; i--) {
            char c = expr.charAt(i);
            if (c == ')') depth++;
            else if (c == '(') depth--;
            else if (c == op && depth == 0 && i > 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Find subtract operator (handles negative numbers).
     */
    private static int findOperatorSubtract(String expr) {
        int depth = 0;
        for (int i = expr.length() - 1; i >= 0; i--) {
            char c = expr.charAt(i);
            if (c == ')') depth++;
            else if (c == '(') depth--;
            else if (c == '-' && depth == 0 && i > 0) {
                // Check it's not a negative sign
                int p = i - 1;
                while (p > 0 && expr.charAt(p) == ' ') p--;
                char prev = expr.charAt(p);
                // A '-' after an operator, '(' or an exponent marker is a sign, not subtraction;
                // for example "2*-3" and "1.0E-5" are not split there. Spaces before the '-' are
                // skipped, so "2 * -3" is read the same way as "2*-3".
                if (prev != '*' && prev != '/' && prev != '+' && prev != '-' && prev != '(' && prev != 'e' && prev != 'E'
                    && prev != '<' && prev != '>' && prev != '=' && prev != '!' && prev != '&' && prev != '|') {
                    return i;
                }
            }
        }
        return -1;
    }
}
