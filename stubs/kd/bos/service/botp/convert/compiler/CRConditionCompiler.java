/*
 * Host stand-in: a rule's run condition compiled into QFilters on the source bill. The expression
 * takes comparisons "field op value" (=, ==, !=, <>, >, >=, <, <=, like, not like, in (...),
 * not in (...), is null, is not null) joined by and / or, with brackets; values are quoted texts,
 * numbers, true or false. The rows of a filter-grid condition are joined with and. A field the
 * source bill does not have, or a form outside these, is an error.
 */
package kd.bos.service.botp.convert.compiler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.filter.FilterRow;
import kd.bos.orm.query.QFilter;

public class CRConditionCompiler {
    private static final Pattern TOKEN = Pattern.compile("\\s*('[^']*'|\"[^\"]*\"|-?\\d+(?:\\.\\d+)?|[A-Za-z_][\\w.]*|==|!=|<>|>=|<=|=|>|<|\\(|\\)|,)");
    private final DynamicObjectType sourceType;
    private final List<QFilter> gridQFilters = new ArrayList<>();
    private List<String> tokens;
    private int at;

    public CRConditionCompiler(DynamicObjectType sourceType, CRCondition condition) {
        this.sourceType = sourceType;
        if (condition == null) {
            return;
        }
        String expression = condition.getExpression();
        if (expression != null && !expression.trim().isEmpty()) {
            tokens = tokenize(expression);
            at = 0;
            QFilter filter = or();
            if (at < tokens.size()) {
                throw new IllegalArgumentException("条件表达式无法解析：" + expression);
            }
            gridQFilters.add(filter);
        }
        if (condition.getFilterCondition() != null) {
            for (FilterRow row : condition.getFilterCondition().getFilterRow()) {
                gridQFilters.add(new QFilter(field(row.getFieldName()), row.getCompareType(), row.getValue()));
            }
        }
    }

    public List<QFilter> getGridQFilters() {
        return gridQFilters;
    }

    private static List<String> tokenize(String expression) {
        List<String> out = new ArrayList<>();
        Matcher m = TOKEN.matcher(expression);
        int pos = 0;
        while (pos < expression.length() && !expression.substring(pos).trim().isEmpty()) {
            if (!m.find(pos) || m.start() != pos) {
                throw new IllegalArgumentException("条件表达式无法解析：" + expression);
            }
            out.add(m.group(1));
            pos = m.end();
        }
        return out;
    }

    private QFilter or() {
        QFilter left = and();
        while (word("or")) {
            left.or(and());
        }
        return left;
    }

    private QFilter and() {
        QFilter left = unary();
        while (word("and")) {
            left.and(unary());
        }
        return left;
    }

    private QFilter unary() {
        if (next("(")) {
            QFilter inner = or();
            expect(")");
            return inner;
        }
        String field = field(take());
        if (word("is")) {
            boolean not = word("not");
            expect("null");
            return new QFilter(field, not ? "is not null" : "is null", null);
        }
        boolean not = word("not");
        if (word("in")) {
            expect("(");
            List<Object> values = new ArrayList<>();
            do {
                values.add(value(take()));
            } while (next(","));
            expect(")");
            return new QFilter(field, not ? "not in" : "in", values);
        }
        if (word("like")) {
            return new QFilter(field, not ? "not like" : "like", value(take()));
        }
        String op = take();
        if (not || !op.matches("==|!=|<>|>=|<=|=|>|<")) {
            throw new IllegalArgumentException("条件表达式无法解析：" + op);
        }
        return new QFilter(field, "==".equals(op) ? "=" : op, value(take()));
    }

    /** A field of the source bill, by its key or a dotted path through a reference. */
    private String field(String name) {
        if (name == null || sourceType == null || sourceType.getProperty(name.split("\\.")[0]) == null) {
            throw new IllegalArgumentException("字段“" + name + "”不存在");
        }
        return name;
    }

    private static Object value(String token) {
        if (token == null) {
            throw new IllegalArgumentException("条件表达式缺少值");
        }
        if (token.startsWith("'") || token.startsWith("\"")) {
            return token.substring(1, token.length() - 1);
        }
        if (token.matches("-?\\d+")) {
            return Long.valueOf(token);
        }
        if (token.matches("-?\\d+\\.\\d+")) {
            return new BigDecimal(token);
        }
        if (token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false")) {
            return Boolean.valueOf(token.toLowerCase());
        }
        throw new IllegalArgumentException("条件表达式的值无法解析：" + token);
    }

    private String take() {
        return at < tokens.size() ? tokens.get(at++) : null;
    }

    private boolean next(String token) {
        if (at < tokens.size() && tokens.get(at).equals(token)) {
            at++;
            return true;
        }
        return false;
    }

    private boolean word(String word) {
        if (at < tokens.size() && tokens.get(at).equalsIgnoreCase(word)) {
            at++;
            return true;
        }
        return false;
    }

    private void expect(String token) {
        if (!word(token)) {
            throw new IllegalArgumentException("条件表达式缺少“" + token + "”");
        }
    }
}
