/*
 * Evaluates a space-separated boolean expression against a JSON string: `calculate` splits the
 * pattern into tokens, `generateReversePolish` reorders them into postfix order using
 * `operatorMap` priorities, and the postfix list is then reduced on a stack. Operands are resolved
 * lazily by `getValueFromContext`, where `$` means the whole JSON text and `$.path` is read with
 * fastjson `JSONPath`. Each operator pair is evaluated by `operate`, whose "true"/"false" result
 * is pushed back as text so that `and`/`or` can consume it. Instances hold no state, so one object
 * can evaluate any number of patterns.
 */
package kd.wtc.wtes.business.model.util;

import com.alibaba.fastjson.JSONPath;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Map;
import java.util.Stack;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;

public class ParserUtil {

    /**
     * Priority table used both to tell operators from operands (lookup is on the lower-cased
     * token) and to order them; a smaller number binds tighter, so comparisons (6, 7) are emitted
     * before `and` (11) and `or` (12). A token not found here, such as a number, a quoted word or
     * a `$.x` path, is treated as an operand.
     */
    private static final Map<String, Integer> operatorMap = ImmutableMapUtil.ofEntries(
            new AbstractMap.SimpleEntry("(", 1),
            new AbstractMap.SimpleEntry(")", 1),
            new AbstractMap.SimpleEntry(Op.AND.getOperator(), 11),//逻辑与
            new AbstractMap.SimpleEntry(Op.OR.getOperator(), 12),//逻辑或
            new AbstractMap.SimpleEntry(Op.EQ.getOperator(), 7),//等于
            new AbstractMap.SimpleEntry(Op.NE.getOperator(), 7),//不等于
            new AbstractMap.SimpleEntry(Op.GT.getOperator(), 6),//大于
            new AbstractMap.SimpleEntry(Op.GE.getOperator(), 6),//大于等于
            new AbstractMap.SimpleEntry(Op.LT.getOperator(), 6),//小于
            new AbstractMap.SimpleEntry(Op.LE.getOperator(), 6),//小于等于
            new AbstractMap.SimpleEntry(Op.CONTAINS.getOperator(), 7),//包含
            new AbstractMap.SimpleEntry(Op.CONTAINS_NOT.getOperator(), 7));//不包含


    enum Op {

        GT(">"),
        GE(">="),
        LT("<"),
        LE("<="),
        EQ("=="),
        NE("!="),
        AND("and"),
        OR("or"),
        CONTAINS("contains"),
        CONTAINS_NOT("containsnot");

        private String operator;

        Op(String operator) {
            this.operator = operator;
        }

        public String getOperator() {
            return operator;
        }

        /**
         * Matching ignores case, so "AND" and "ContainsNot" resolve too; a null, empty or unknown
         * text yields null, which `operate` turns into false.
         */
        public static Op getByOperator(String operator) {

            if (operator == null || operator.length() == 0) {
                return null;
            }

            for (Op op : Op.values()) {
                if (op.getOperator().equalsIgnoreCase(operator)) {
                    return op;
                }
            }
            return null;
        }
    }

    /**
     * Splitting on single spaces leaves empty pieces for runs of spaces, which are dropped here;
     * operators, operands and parentheses must therefore be separated by spaces, as "( $.a > 5 )".
     */
    private ArrayList<String> getTokens(String pattern) {
        String[] splitArr = pattern.split(" ");
        ArrayList<String> tokens = Lists.newArrayListWithExpectedSize(splitArr.length);
        for (String split : splitArr) {
            String trim = split.trim();
            if (trim == null || trim.length() == 0) {
                continue;
            }
            tokens.add(trim);
        }
        return tokens;
    }

    /**
     * 计算表达式
     * @param pattern 表达式
     * @param log 计算条件（Json串）
     */
    public boolean calculate(String pattern, String log) throws KDBizException {

        Stack<String> stack = new Stack<>();

        ArrayList<String> tokens = generateReversePolish(getTokens(pattern));

        // Example: "$.a > 5 and $.b == x" becomes [$.a, 5, >, $.b, x, ==, and]; with log
        // {"a":7,"b":"x"} the `>` step pushes "true", `==` pushes "true", and `and` pushes "true".
        for (String token : tokens) {
            if (!operatorMap.containsKey(token.toLowerCase())) {
                stack.push(token);
            } else {
                // The right operand is popped first because postfix order puts it on top of the
                // stack.
                String right = getValueFromContext(stack.pop(), log);
                String left = getValueFromContext(stack.pop(), log);
                //此处只考虑比较、判断式，两个数出栈运算后结果再入栈即可
                if (left == null || right == null) {
                    throw new KDBizException(ResManager.loadKDString("计算表达式解析判断出现异常。","ParserUtil_1","wtc-wtes-business", new Object[0]));
                }
                // The boolean is pushed as "true"/"false"; when a later operator pops it,
                // `getValueFromContext` returns it unchanged because it holds no `$`.
                String result = String.valueOf(operate(left, right, token));
                stack.push(result);
            }
        }

        // An empty pattern leaves the stack empty, so the result is false; any result other than a
        // single "true" (case ignored) is also false.
        return stack.size() == 1 && stack.pop().equalsIgnoreCase("true");
    }

    /**
     * Resolves one operand: text without `$` is a literal, exactly `$` is the whole log, and text
     * containing `$.` is a JSONPath evaluated against the log.
     */
    private String getValueFromContext(String variable, String log) {

        // 不包含 $ 变量，为常量字符串或者常量数值
        if (!variable.contains("$")) {
            return variable;
        }

        // $ 表示值本身，直接返回
        if (variable.equalsIgnoreCase("$")) {
            return log;
        }

        // $.xxx 表示 jsonPath 表达式，解析返回出
        if (variable.contains("$.")) {
            // String.valueOf turns a null read into the text "null", so an absent path compares as
            // that word rather than failing here.
            return String.valueOf(JSONPath.read(log, variable));
        }

        // Text that has `$` but fits neither form gives null, which makes `calculate` throw its
        // business exception.
        return null;
    }

    /**
     * Shunting-yard style conversion: operands go straight to `numberStack`, operators wait on
     * `operatorStack`, and `numberStack` ends up holding the postfix sequence. In the `$.a > 5 and
     * ...` example, `and` (11) meets `>` (6) on top, so `>` is moved out before `and` is stacked.
     */
    private ArrayList<String> generateReversePolish(ArrayList<String> tokens) throws KDBizException {

        // 操作符栈
        Stack<String> operatorStack = new Stack<>();

        // 变量栈
        Stack<String> numberStack = new Stack<>();

        for (String token : tokens) {

            // 操作数，直接进栈
            if (!operatorMap.containsKey(token.toLowerCase())) {
                numberStack.push(token);
            } else {

                // 操作符栈为空，当前操作符进栈
                if (operatorStack.empty()) {
                    operatorStack.push(token);
                } else {
                    // 当前操作符为右括号，循环出符号栈，左括号之前的所有符号进变量栈
                    if (")".equals(token)) {

                        String popToken = null;
                        try {
                            // Pops operators into the output until the matching "(" is found; that
                            // "(" is discarded, and running out of stack means no "(" preceded
                            // this ")".
                            while (!"(".equals(popToken = operatorStack.pop())) {
                                numberStack.push(popToken);
                            }
                        } catch (EmptyStackException e) {
                            throw new KDBizException(ResManager.loadKDString("表达式解析异常：括号不匹配，请检查表达式。","ParserUtil_2","wtc-wtes-business", new Object[0]));
                        }

                    } else {
                        // 当前符号不为左括号
                        String preOperator = operatorStack.peek();
                        // 栈顶为左括号，当前符号进符号栈
                        if ("(".equals(preOperator)) {
                            operatorStack.push(token);
                        } else {
                            // 与栈顶符号比较优先级
                            while (!operatorStack.empty() && !"(".equals(operatorStack.peek())
                                    && operatorMap.get(token.toLowerCase()) > operatorMap.get(operatorStack.peek().toLowerCase())) {
                                numberStack.push(operatorStack.pop());
                            }
                            operatorStack.push(token);
                        }
                    }
                }
            }
        }

        // Operators still waiting are appended from top to bottom, so the last pushed is emitted
        // first.
        while (!operatorStack.empty()) {
            numberStack.push(operatorStack.pop());
        }

        // 遍历完毕，将变量栈数据保存到列表，供后续逻辑使用
        ArrayList<String> resArrayList = new ArrayList<>();
        // Stack.toArray lists elements from bottom to top, which is the order they were pushed and
        // the order `calculate` must read them.
        String[] array = numberStack.toArray(new String[0]);
        for (int i = 0; i < array.length; i++) {
            resArrayList.add(array[i]);
        }
        return resArrayList;
    }

    /**
     * Applies one operator to two resolved operand strings; an operator text that `Op` does not
     * know gives false.
     */
    private boolean operate(String left, String right, String op) {

        Op operator = Op.getByOperator(op);
        if (operator == null) {
            return false;
        }
        Double leftNum = null, rightNum = null;

        switch (operator) {
            case GT:
                // Ordering operators parse both sides as Double, so "7" > "5.5" is true and a
                // non-numeric side throws NumberFormatException.
                leftNum = Double.valueOf(left);
                rightNum = Double.valueOf(right);
                return leftNum > rightNum;

            case GE:
                leftNum = Double.valueOf(left);
                rightNum = Double.valueOf(right);
                return leftNum >= rightNum;

            case LT:
                leftNum = Double.valueOf(left);
                rightNum = Double.valueOf(right);
                return leftNum < rightNum;

            case LE:
                leftNum = Double.valueOf(left);
                rightNum = Double.valueOf(right);
                return leftNum <= rightNum;

            case EQ:
                // Equality is exact string comparison, so "5" == "5.0" is false while "5" > "4.9"
                // works numerically.
                return left.equals(right);

            case NE:
                return !left.equals(right);

            case AND:
                // Only the literal lower-case "true" counts here, so sub-results from comparisons
                // combine as expected.
                return "true".equals(left) && "true".equals(right);
            case OR:
                return "true".equals(left) || "true".equals(right);
            case CONTAINS:
                if (left == null || right == null) {
                    return false;
                }
                // `contains` is a substring test on the left text, e.g. "abc" contains "bc" is
                // true.
                return left.contains(right);
            case CONTAINS_NOT:
                if (left == null || right == null) {
                    return false;
                }
                return !left.contains(right);
            default:
                return false;
        }
    }


}
