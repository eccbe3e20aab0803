/*
 * Part of the Oracle stand-in: Oracle's SQL dialect, turned into SQL that H2 runs the same way. (+) outer joins
 * become LEFT OUTER JOINs, DATE - DATE becomes its number of days, and the anonymous block
 * BEGIN INSERT/UPDATE ... RETURNING ... INTO ?; END; is taken apart into its statement and its returned columns.
 */
package oraclestandin;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OracleDialect
{
    private static final Pattern TOKEN = Pattern.compile("\\s+|'(?:[^']|'')*'|\"[^\"]*\"|--[^\\n]*|/\\*.*?\\*/"
            + "|\\(\\s*\\+\\s*\\)|[A-Za-z0-9_$#.]+|\\|\\||<=|>=|<>|!=|.", Pattern.DOTALL);
    private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_$#.]*");
    private static final Pattern OUTER = Pattern.compile("\\(\\s*\\+\\s*\\)");
    private static final Pattern RETURNING = Pattern.compile("\\s*BEGIN\\s+((?:INSERT|UPDATE)\\b.*?)\\s+RETURNING\\s+(.+?)"
            + "\\s+INTO\\s+[?\\s,]+;\\s*END\\s*;?\\s*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Set<String> DATES = new HashSet<String>(Arrays.asList("sysdate", "systimestamp", "current_date",
            "current_timestamp"));
    private static final Set<String> DATE_FUNCTIONS = new HashSet<String>(Arrays.asList("nvl", "coalesce", "greatest",
            "least", "max", "min", "trunc"));

    /** Names of the DATE and TIMESTAMP columns of the schema. */
    static volatile Set<String> dateColumns = Collections.emptySet();

    private OracleDialect()
    {
    }

    /** A statement for H2, and where the statement's parameters went: params[i] is the new place of parameter i + 1. */
    static final class Translation
    {
        final String sql;
        final int[] params;

        Translation(String sql, int[] params)
        {
            this.sql = sql;
            this.params = params;
        }
    }

    /** The INSERT or UPDATE of a RETURNING block and the columns it returns into its out parameters. */
    static final class Returning
    {
        final Translation statement;
        final String[] columns;

        Returning(Translation statement, String[] columns)
        {
            this.statement = statement;
            this.columns = columns;
        }
    }

    private static final class Param
    {
        final int index;

        Param(int index)
        {
            this.index = index;
        }
    }

    /** The block taken apart, or null when the SQL is no RETURNING block. */
    static Returning returning(String sql)
    {
        Matcher m = RETURNING.matcher(sql);
        return m.matches() ? new Returning(translate(m.group(1)), m.group(2).trim().split("\\s*,\\s*")) : null;
    }

    static Translation translate(String sql)
    {
        List<Object> root = new ArrayList<Object>();
        Deque<List<Object>> open = new ArrayDeque<List<Object>>();
        open.push(root);
        int count = 0;
        Matcher m = TOKEN.matcher(sql);
        while (m.find())
        {
            String token = m.group();
            if (token.equals("("))
            {
                List<Object> group = new ArrayList<Object>();
                open.peek().add(group);
                open.push(group);
            }
            else if (token.equals(")") && open.size() > 1)
            {
                open.pop();
            }
            else
            {
                open.peek().add(token.equals("?") ? new Param(++count) : OUTER.matcher(token).matches() ? "(+)" : token);
            }
        }
        int[] params = new int[count];
        if (!OUTER.matcher(sql).find() && sql.indexOf('-') < 0)
        {
            for (int i = 0; i < count; i++)
            {
                params[i] = i + 1;
            }
            return new Translation(sql, params);
        }
        StringBuilder out = new StringBuilder();
        write(rewrite(root), out, params, new int[1]);
        return new Translation(out.toString(), params);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> rewrite(List<Object> nodes)
    {
        for (int i = 0; i < nodes.size(); i++)
        {
            if (nodes.get(i) instanceof List)
            {
                nodes.set(i, rewrite((List<Object>) nodes.get(i)));
            }
        }
        dateDifferences(nodes);
        if (!nodes.contains("(+)"))
        {
            return nodes;
        }
        List<Object> out = new ArrayList<Object>();
        int start = 0;
        for (int i = 0; i <= nodes.size(); i++)
        {
            if (i == nodes.size() || isWord(nodes.get(i), "union", "intersect", "minus", "except"))
            {
                out.addAll(outerJoins(new ArrayList<Object>(nodes.subList(start, i))));
                if (i < nodes.size())
                {
                    out.add(nodes.get(i));
                }
                start = i + 1;
            }
        }
        return out;
    }

    private static void write(List<?> nodes, StringBuilder out, int[] params, int[] count)
    {
        for (Object node : nodes)
        {
            if (node instanceof List)
            {
                out.append('(');
                write((List<?>) node, out, params, count);
                out.append(')');
            }
            else if (node instanceof Param)
            {
                out.append('?');
                params[((Param) node).index - 1] = ++count[0];
            }
            else
            {
                out.append(node);
            }
        }
    }

    /** A - B of two dates becomes date_minus_date(A, B), their difference in days. */
    private static void dateDifferences(List<Object> nodes)
    {
        for (int i = 0; i < nodes.size(); i++)
        {
            if (!"-".equals(nodes.get(i)))
            {
                continue;
            }
            int first = skip(nodes, i, -1);
            if (at(nodes, first) instanceof List && isName(at(nodes, skip(nodes, first, -1))))
            {
                first = skip(nodes, first, -1);
            }
            int last = skip(nodes, i, 1);
            if (isName(at(nodes, last)) && at(nodes, skip(nodes, last, 1)) instanceof List)
            {
                last = skip(nodes, last, 1);
            }
            if (first < 0 || last >= nodes.size() || !isDate(nodes.subList(first, i)) || !isDate(nodes.subList(i + 1, last + 1)))
            {
                continue;
            }
            List<Object> args = new ArrayList<Object>(nodes.subList(first, i));
            args.add(",");
            args.addAll(nodes.subList(i + 1, last + 1));
            nodes.subList(first, last + 1).clear();
            nodes.add(first, args);
            nodes.add(first, "date_minus_date");
            i = first;
        }
    }

    private static boolean isDate(List<Object> operand)
    {
        List<Object> nodes = solid(operand);
        if (nodes.size() == 1 && isName(nodes.get(0)))
        {
            String name = ((String) nodes.get(0)).toLowerCase();
            name = name.substring(name.lastIndexOf('.') + 1);
            return DATES.contains(name) || dateColumns.contains(name);
        }
        if (nodes.size() == 1 && nodes.get(0) instanceof List)
        {
            return isDate(list(nodes.get(0)));
        }
        return nodes.size() == 2 && isName(nodes.get(0)) && DATE_FUNCTIONS.contains(((String) nodes.get(0)).toLowerCase())
                && isDate(split(list(nodes.get(1)), ",").get(0));
    }

    /** A SELECT's (+) conditions move into LEFT OUTER JOINs of their optional tables. */
    private static List<Object> outerJoins(List<Object> select)
    {
        int from = find(select, 0, "from");
        int where = find(select, from + 1, "where");
        if (from < 0 || where < 0)
        {
            return select;
        }
        int end = where + 1;
        while (end < select.size() && !isWord(select.get(end), "group", "order", "having", "connect", "start", "for"))
        {
            end++;
        }
        List<List<Object>> tables = split(select.subList(from + 1, where), ",");
        List<String> aliases = new ArrayList<String>();
        for (List<Object> table : tables)
        {
            List<Object> words = solid(table);
            for (Object word : words)
            {
                if (isWord(word, "join"))
                {
                    return select;
                }
            }
            Object name = words.isEmpty() ? null : words.get(words.size() - 1);
            String tableName = isName(name) ? ((String) name).toLowerCase() : null;
            aliases.add(tableName == null || words.size() > 1 ? tableName : tableName.substring(tableName.lastIndexOf('.') + 1));
        }

        List<List<Object>> conditions = new ArrayList<List<Object>>();
        List<Object> condition = new ArrayList<Object>();
        boolean between = false;
        for (Object node : select.subList(where + 1, end))
        {
            if (isWord(node, "or"))
            {
                return select;
            }
            between |= isWord(node, "between");
            if (isWord(node, "and") && !between)
            {
                conditions.add(condition);
                condition = new ArrayList<Object>();
                continue;
            }
            between &= !isWord(node, "and");
            condition.add(node);
        }
        conditions.add(condition);

        Map<String, List<Object>> joins = new LinkedHashMap<String, List<Object>>();
        Map<String, Set<String>> needs = new HashMap<String, Set<String>>();
        List<Object> rest = new ArrayList<Object>();
        for (List<Object> c : conditions)
        {
            String optional = null;
            for (int i = 0; i < c.size(); i++)
            {
                if ("(+)".equals(c.get(i)))
                {
                    String alias = qualifier(String.valueOf(at(c, skip(c, i, -1))));
                    if (optional != null && !optional.equals(alias) || !aliases.contains(alias))
                    {
                        return select;
                    }
                    optional = alias;
                }
            }
            List<Object> target = optional == null ? rest : joins.computeIfAbsent(optional, k -> new ArrayList<Object>());
            if (!target.isEmpty())
            {
                target.add(" and ");
            }
            c.removeIf("(+)"::equals);
            target.addAll(trim(c));
            if (optional != null)
            {
                Set<String> used = needs.computeIfAbsent(optional, k -> new HashSet<String>());
                qualifiers(c, used);
                used.retainAll(aliases);
                used.remove(optional);
            }
        }

        List<Object> joined = new ArrayList<Object>();
        Set<String> placed = new HashSet<String>();
        for (int i = 0; i < tables.size(); i++)
        {
            if (!joins.containsKey(aliases.get(i)))
            {
                joined.add(joined.isEmpty() ? " " : " cross join ");
                joined.addAll(trim(tables.get(i)));
                placed.add(aliases.get(i));
            }
        }
        for (int left = joins.size(); left > 0 && !joined.isEmpty(); left--)
        {
            int next = -1;
            for (int i = 0; i < tables.size() && next < 0; i++)
            {
                next = !placed.contains(aliases.get(i)) && placed.containsAll(needs.get(aliases.get(i))) ? i : -1;
            }
            if (next < 0)
            {
                return select;
            }
            joined.add(" left outer join ");
            joined.addAll(trim(tables.get(next)));
            joined.add(" on ");
            joined.addAll(joins.get(aliases.get(next)));
            placed.add(aliases.get(next));
        }
        if (joined.isEmpty())
        {
            return select;
        }

        List<Object> out = new ArrayList<Object>(select.subList(0, from + 1));
        out.addAll(joined);
        if (!rest.isEmpty())
        {
            out.add(" where ");
            out.addAll(rest);
        }
        out.add(" ");
        out.addAll(select.subList(end, select.size()));
        return out;
    }

    private static void qualifiers(List<?> nodes, Set<String> into)
    {
        for (Object node : nodes)
        {
            if (node instanceof List)
            {
                qualifiers((List<?>) node, into);
            }
            else if (isName(node) && ((String) node).indexOf('.') > 0)
            {
                into.add(qualifier((String) node));
            }
        }
    }

    private static String qualifier(String column)
    {
        String name = column.toLowerCase();
        name = name.substring(0, Math.max(name.lastIndexOf('.'), 0));
        return name.substring(name.lastIndexOf('.') + 1);
    }

    private static List<List<Object>> split(List<Object> nodes, String separator)
    {
        List<List<Object>> parts = new ArrayList<List<Object>>();
        parts.add(new ArrayList<Object>());
        for (Object node : nodes)
        {
            if (separator.equals(node))
            {
                parts.add(new ArrayList<Object>());
            }
            else
            {
                parts.get(parts.size() - 1).add(node);
            }
        }
        return parts;
    }

    private static List<Object> trim(List<Object> nodes)
    {
        int from = skip(nodes, -1, 1);
        int to = skip(nodes, nodes.size(), -1);
        return from > to ? new ArrayList<Object>() : new ArrayList<Object>(nodes.subList(from, to + 1));
    }

    private static List<Object> solid(List<Object> nodes)
    {
        List<Object> solid = new ArrayList<Object>();
        for (Object node : nodes)
        {
            if (!isSpace(node))
            {
                solid.add(node);
            }
        }
        return solid;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object group)
    {
        return (List<Object>) group;
    }

    private static Object at(List<?> nodes, int i)
    {
        return i >= 0 && i < nodes.size() ? nodes.get(i) : null;
    }

    /** The index of the next node from i in the direction step that is no space or comment. */
    private static int skip(List<?> nodes, int i, int step)
    {
        do
        {
            i += step;
        }
        while (i >= 0 && i < nodes.size() && isSpace(nodes.get(i)));
        return i;
    }

    private static int find(List<Object> nodes, int from, String word)
    {
        for (int i = Math.max(from, 0); i < nodes.size(); i++)
        {
            if (isWord(nodes.get(i), word))
            {
                return i;
            }
        }
        return -1;
    }

    private static boolean isSpace(Object node)
    {
        return node instanceof String && (((String) node).trim().isEmpty() || ((String) node).startsWith("--")
                || ((String) node).startsWith("/*"));
    }

    private static boolean isName(Object node)
    {
        return node instanceof String && NAME.matcher((String) node).matches();
    }

    private static boolean isWord(Object node, String... words)
    {
        for (String word : words)
        {
            if (node instanceof String && word.equalsIgnoreCase((String) node))
            {
                return true;
            }
        }
        return false;
    }
}
