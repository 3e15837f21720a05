/*
 * Stand-in for the wtbs base module: evaluates rule conditions against data rows. Each condition compares the
 * row's value of its param (full name, else the part after the last '.') with its value by its operator
 * (=, !=, in, not in, >, >=, <, <=, like, not like, is null, is not null; word forms accepted). Values may be a
 * JSON array or a comma list; referenced rows compare by id, collections match when any element matches. The
 * condition results are joined by the expression string (names, and/or/not, parentheses); without one, all
 * conditions must hold.
 */
package kd.wtc.wtbs.business.personfilter.utils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;

public class JudgeConditionService {

    private JudgeConditionService() {
    }

    public static JudgeResult judge(Map<Long, Map<String, Object>> dataMap, RuleConditionInfo condition) {
        return judgeRows(dataMap, condition);
    }

    public static JudgeResult judgeOriginalParam(Map<Long, Map<String, Object>> dataMap, RuleConditionInfo condition) {
        return judgeRows(dataMap, condition);
    }

    private static JudgeResult judgeRows(Map<Long, Map<String, Object>> dataMap, RuleConditionInfo condition) {
        JudgeResult result = new JudgeResult();
        if (dataMap == null) {
            return result;
        }
        for (Map.Entry<Long, Map<String, Object>> row : dataMap.entrySet()) {
            Map<String, Object> values = row.getValue();
            if (matchRow(condition, param -> lookup(values, param))) {
                result.getAllMatched().add(row.getKey());
            } else {
                result.getNotMatched().add(row.getKey());
            }
        }
        return result;
    }

    /** Whether the row (read through the accessor) satisfies the condition; no condition matches all rows. */
    public static boolean matchRow(RuleConditionInfo condition, Function<String, Object> accessor) {
        if (condition == null || condition.getConditionList() == null || condition.getConditionList().isEmpty()) {
            return true;
        }
        Map<String, Boolean> results = new HashMap<>(8);
        List<String> names = new ArrayList<>(4);
        for (ConditionInfo info : condition.getConditionList()) {
            boolean matched = match(info.getOperators(), info.getValue(), accessor.apply(info.getParam()));
            String name = info.getName() != null ? info.getName() : info.getIndex();
            names.add(name);
            results.put(name, matched);
            if (info.getIndex() != null) {
                results.putIfAbsent(info.getIndex(), matched);
            }
        }
        return evaluate(condition.getConditionExpressStr(), results, names);
    }

    public static Object lookup(Map<String, Object> values, String param) {
        if (values == null || param == null) {
            return null;
        }
        if (values.containsKey(param)) {
            return values.get(param);
        }
        int dot = param.lastIndexOf('.');
        return dot >= 0 ? values.get(param.substring(dot + 1)) : null;
    }

    /** The expression over the named results; an empty expression means all of them. */
    public static boolean evaluate(String expression, Map<String, Boolean> results, Collection<String> names) {
        if (expression == null || expression.trim().isEmpty()) {
            for (String name : names) {
                if (!Boolean.TRUE.equals(results.get(name))) {
                    return false;
                }
            }
            return true;
        }
        return new ExpressionParser(expression, results).parse();
    }

    /** Compares the actual value with the condition value by the operator. */
    public static boolean match(String operator, String value, Object actual) {
        String op = operator == null ? "=" : operator.trim().toLowerCase().replace("_", "").replace(" ", "");
        if (actual instanceof Collection) {
            boolean negative = op.startsWith("not") || op.equals("!=") || op.equals("<>") || op.equals("ne");
            boolean any = false;
            for (Object element : (Collection<?>) actual) {
                boolean m = match(operator, value, element);
                if (negative && !m) {
                    return false;
                }
                any = any || m;
            }
            return negative || any || (((Collection<?>) actual).isEmpty() && isNullOp(op));
        }
        Object left = normalize(actual);
        List<String> expected = parseValues(value);
        switch (op) {
            case "isnull":
            case "empty":
            case "isempty":
                return left == null || left.toString().isEmpty();
            case "isnotnull":
            case "notnull":
            case "notempty":
            case "isnotempty":
                return left != null && !left.toString().isEmpty();
            case "in":
                return containsValue(expected, left);
            case "notin":
                return !containsValue(expected, left);
            case "!=":
            case "<>":
            case "ne":
            case "notequal":
            case "notequals":
                return !containsValue(expected, left);
            case "like":
            case "contains":
                return left != null && !expected.isEmpty() && left.toString().contains(expected.get(0));
            case "notlike":
            case "notcontains":
                return left == null || expected.isEmpty() || !left.toString().contains(expected.get(0));
            case ">":
            case "gt":
            case "greater":
            case "greaterthan":
                return compare(left, expected) > 0;
            case ">=":
            case "ge":
            case "greaterequal":
                return compare(left, expected) >= 0 && left != null;
            case "<":
            case "lt":
            case "less":
            case "lessthan":
                return left != null && compare(left, expected) < 0;
            case "<=":
            case "le":
            case "lessequal":
                return left != null && compare(left, expected) <= 0;
            default:
                return containsValue(expected, left);
        }
    }

    private static boolean isNullOp(String op) {
        return op.equals("isnull") || op.equals("empty") || op.equals("isempty");
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        return value;
    }

    static List<String> parseValues(String value) {
        List<String> list = new ArrayList<>(4);
        if (value == null) {
            return list;
        }
        String text = value.trim();
        if (text.startsWith("[")) {
            for (Object o : JSON.parseArray(text)) {
                if (o instanceof Map && ((Map<?, ?>) o).containsKey("id")) {
                    list.add(String.valueOf(((Map<?, ?>) o).get("id")));
                } else if (o != null) {
                    list.add(o.toString());
                }
            }
            return list;
        }
        for (String part : text.split(",")) {
            if (!part.trim().isEmpty()) {
                list.add(part.trim());
            }
        }
        if (list.isEmpty()) {
            list.add(text);
        }
        return list;
    }

    private static boolean containsValue(List<String> expected, Object actual) {
        for (String e : expected) {
            if (equalsValue(actual, e)) {
                return true;
            }
        }
        return expected.isEmpty() && (actual == null || actual.toString().isEmpty());
    }

    private static boolean equalsValue(Object actual, String expected) {
        if (actual == null) {
            return expected == null || expected.isEmpty() || "null".equals(expected);
        }
        if (actual instanceof Boolean) {
            return Boolean.parseBoolean(expected) == (Boolean) actual || ("1".equals(expected) && (Boolean) actual)
                    || ("0".equals(expected) && !(Boolean) actual);
        }
        BigDecimal a = number(actual);
        BigDecimal b = number(expected);
        if (a != null && b != null) {
            return a.compareTo(b) == 0;
        }
        if (actual instanceof Date) {
            Date d = date(expected);
            return d != null && d.getTime() == ((Date) actual).getTime();
        }
        return actual.toString().equals(expected);
    }

    private static int compare(Object actual, List<String> expected) {
        if (actual == null || expected.isEmpty()) {
            return actual == null ? -1 : 1;
        }
        String e = expected.get(0);
        if (actual instanceof Date) {
            Date d = date(e);
            return d == null ? 1 : ((Date) actual).compareTo(d);
        }
        BigDecimal a = number(actual);
        BigDecimal b = number(e);
        if (a != null && b != null) {
            return a.compareTo(b);
        }
        return actual.toString().compareTo(e);
    }

    private static BigDecimal number(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof String && ((String) value).matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal((String) value);
        }
        return null;
    }

    private static Date date(String text) {
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern).parse(text);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    /** Recursive-descent parser of "a and (b or not c)" style expressions (also &&, ||, !). */
    private static final class ExpressionParser {
        private final String text;
        private final Map<String, Boolean> results;
        private int pos;

        ExpressionParser(String text, Map<String, Boolean> results) {
            this.text = text;
            this.results = results;
        }

        boolean parse() {
            boolean value = or();
            skip();
            if (pos < text.length()) {
                throw new IllegalArgumentException("bad condition expression: " + text);
            }
            return value;
        }

        private boolean or() {
            boolean value = and();
            while (accept("||") || acceptWord("or")) {
                boolean right = and();
                value = value || right;
            }
            return value;
        }

        private boolean and() {
            boolean value = unary();
            while (accept("&&") || acceptWord("and")) {
                boolean right = unary();
                value = value && right;
            }
            return value;
        }

        private boolean unary() {
            if (accept("!") || acceptWord("not")) {
                return !unary();
            }
            if (accept("(")) {
                boolean value = or();
                if (!accept(")")) {
                    throw new IllegalArgumentException("missing ) in condition expression: " + text);
                }
                return value;
            }
            skip();
            int start = pos;
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "_$.".indexOf(text.charAt(pos)) >= 0)) {
                pos++;
            }
            if (start == pos) {
                throw new IllegalArgumentException("bad condition expression: " + text);
            }
            return Boolean.TRUE.equals(results.get(text.substring(start, pos)));
        }

        private void skip() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        private boolean accept(String token) {
            skip();
            if (text.startsWith(token, pos)) {
                pos += token.length();
                return true;
            }
            return false;
        }

        private boolean acceptWord(String word) {
            skip();
            int end = pos + word.length();
            if (end <= text.length() && text.substring(pos, end).equalsIgnoreCase(word)
                    && (end == text.length() || !Character.isLetterOrDigit(text.charAt(end)))) {
                pos = end;
                return true;
            }
            return false;
        }
    }
}
