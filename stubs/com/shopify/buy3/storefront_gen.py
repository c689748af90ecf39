# Stand-in generator for the Mobile Buy SDK's Storefront class: writes Storefront.java from storefront.spec.
"""Reads storefront.spec (the Storefront types, fields, arguments, inputs and enums the app's code
uses) and writes Storefront.java beside it, built on graphql-support 0.2.1.

Spec lines (indentation marks the fields of the block above):
  object Name [: Interface ...]      a response type; its fields follow
  interface Name = Type ...          an interface with its possible types; its common fields follow
  union Name = Type ...              a union with its possible types
  input Name                         an input object; fields `name Type`, `!` after the type when required,
                                     `~` after the field name when its Input<..> accessors are used
  enum Name = VALUE ...              an enum
  field[(arg Type, ...)] Type        a field; `!` after an argument's type makes it required (a method
                                     parameter); optional arguments go through <Field>Arguments.
                                     A `*` after the field name also writes the form without arguments.
Run: python3 storefront_gen.py
"""
import os
import re

HERE = os.path.dirname(os.path.abspath(__file__))

SCALARS = {"ID": "ID", "String": "String", "URL": "String", "HTML": "String", "Decimal": "String",
           "JSON": "String", "UnsignedInt64": "String", "Color": "String", "Int": "Integer",
           "Float": "Double", "Boolean": "Boolean", "DateTime": "DateTime"}


class Field:
    def __init__(self, name, type_, args, plain):
        self.name, self.type, self.args, self.plain = name, type_, args, plain


class Type:
    def __init__(self, kind, name):
        self.kind, self.name = kind, name
        self.fields, self.ifaces, self.members, self.values = [], [], [], []


def parse_type(text):
    text = text.strip()
    required = text.endswith("!")
    text = text.rstrip("!")
    return text, required


def read_spec():
    types, cur = {}, None
    with open(os.path.join(HERE, "storefront.spec")) as f:
        for raw in f:
            line = raw.split("#", 1)[0].rstrip()
            if not line.strip():
                continue
            if not line.startswith(" "):
                words = line.replace(":", " ").replace("=", " ").split()
                kind, name = words[0], words[1]
                cur = types.setdefault(name, Type(kind, name))
                cur.kind = kind
                if kind == "object":
                    cur.ifaces = words[2:]
                elif kind in ("interface", "union"):
                    cur.members = words[2:]
                elif kind == "enum":
                    cur.values = words[2:]
                continue
            if cur.kind == "enum":
                cur.values += line.split()
                continue
            m = re.match(r"\s+(\w+)([*~]?)(?:\((.*)\))?\s+(\S+)$", line)
            if not m:
                raise SystemExit("bad spec line: " + line)
            args = []
            if m.group(3):
                for a in m.group(3).split(","):
                    an, at = a.split()
                    args.append((an, at))
            cur.fields.append(Field(m.group(1), m.group(4), args, m.group(2)))
    # the possible types of an interface or union implement it and carry its fields
    for t in list(types.values()):
        if t.kind in ("interface", "union"):
            for mname in t.members:
                m = types[mname]
                if t.name not in m.ifaces:
                    m.ifaces.append(t.name)
                have = {f.name for f in m.fields}
                for f in t.fields:
                    if f.name not in have:
                        m.fields.append(f)
    return types


def base(t):
    return t.strip("[]!").rstrip("!")


def is_list(t):
    return t.rstrip("!").startswith("[")


def java_type(types, t):
    t = t.rstrip("!")
    if t.startswith("["):
        return "List<%s>" % java_type(types, t[1:-1])
    if t in SCALARS:
        return SCALARS[t]
    return t


def composite(types, t):
    b = base(t)
    return b in types and types[b].kind in ("object", "interface", "union")


def cap(s):
    return s[0].upper() + s[1:]


def literal(types, t, value, out, depth=0):
    """Java statements that append the GraphQL literal of `value` (of type t) to `out`."""
    t = t.rstrip("!")
    if t.startswith("["):
        item = "item%d" % depth
        return ("%s.append('[');\n{\nString listSeparator%d = \"\";\nfor (%s %s : %s) {\n%s.append(listSeparator%d);\n"
                "listSeparator%d = \",\";\n%s}\n}\n%s.append(']');\n") % (
            out, depth, java_type(types, t[1:-1]), item, value, out, depth, depth,
            literal(types, t[1:-1], item, out, depth + 1), out)
    if t in ("Int", "Float", "Boolean"):
        return "%s.append(%s);\n" % (out, value)
    if t in SCALARS:
        return "Query.appendQuotedString(%s, %s.toString());\n" % (out, value)
    if types[t].kind == "enum":
        return "%s.append(%s.toString());\n" % (out, value)
    return "%s.appendTo(%s);\n" % (value, out)


def parse_expr(types, t, value, key):
    """A Java expression that reads the JSON element `value` as type t."""
    t = t.rstrip("!")
    if t.startswith("["):
        return "readList(%s, %s, (element) -> %s)" % (value, key, parse_expr(types, t[1:-1], "element", key))
    if t == "ID":
        return "new ID(jsonAsString(%s, %s))" % (value, key)
    if t in ("Int",):
        return "jsonAsInteger(%s, %s)" % (value, key)
    if t == "Float":
        return "jsonAsDouble(%s, %s)" % (value, key)
    if t == "Boolean":
        return "jsonAsBoolean(%s, %s)" % (value, key)
    if t == "DateTime":
        return "DateTime.parse(jsonAsString(%s, %s), ISODateTimeFormat.dateTimeParser().withOffsetParsed())" % (value, key)
    if t in SCALARS:
        return "jsonAsString(%s, %s)" % (value, key)
    k = types[t].kind
    if k == "enum":
        return "%s.fromGraphQl(jsonAsString(%s, %s))" % (t, value, key)
    if k in ("interface", "union"):
        return "Unknown%s.create(jsonAsObject(%s, %s))" % (t, value, key)
    return "new %s(jsonAsObject(%s, %s))" % (t, value, key)


def indent(text, n):
    out, level = [], n
    for line in text.split("\n"):
        s = line.strip()
        if not s:
            # one blank line between members, none right after an opening brace
            if out and out[-1] and not out[-1].endswith("{"):
                out.append("")
            continue
        if s.startswith("}") and out and not out[-1]:
            out.pop()
        if s.startswith("}"):
            level -= 1
        out.append("    " * level + s)
        if s.endswith("{"):
            level += 1
    return "\n".join(out) + "\n"


def gen_query(types, t):
    q = t.name + "Query"
    body = "public interface %sDefinition {\nvoid define(%s _queryBuilder);\n}\n\n" % (q, q)
    body += "public static class %s extends Query<%s> {\n" % (q, q)
    body += "%s(StringBuilder _queryBuilder) {\nsuper(_queryBuilder);\n" % q
    if t.kind in ("interface", "union"):
        if t.name == "Node":
            body += "startField(\"id\");\n"
        body += "startField(\"__typename\");\n"
    elif "Node" in types and t.name in types["Node"].members:
        # as the SDK's generated queries do, an object that is a Node always asks for its id
        body += "startField(\"id\");\n"
    body += "}\n"
    for f in t.fields:
        req = [(n, a) for n, a in f.args if a.endswith("!")]
        opt = [(n, a) for n, a in f.args if not a.endswith("!")]
        params = ["%s %s" % (java_type(types, a), n) for n, a in req]
        comp = composite(types, f.type)
        argcls = cap(f.name) + "Arguments"
        if opt:
            body += "\npublic class %s extends Arguments {\n" % argcls
            body += "%s(StringBuilder _queryBuilder) {\nsuper(_queryBuilder, %s);\n}\n" % (argcls, "false" if req else "true")
            for n, a in opt:
                body += "\npublic %s %s(%s value) {\nif (value != null) {\nstartArgument(\"%s\");\n%s}\nreturn this;\n}\n" % (
                    argcls, n, java_type(types, a), n, literal(types, a, "value", "_queryBuilder"))
            body += "}\n\npublic interface %sDefinition {\nvoid define(%s args);\n}\n" % (argcls, argcls)
        sig = list(params)
        if opt:
            sig.append("%sDefinition argsDef" % argcls)
        if comp:
            sig.append("%sQueryDefinition queryDef" % base(f.type))
        if opt and f.plain == "*":
            short = [s for s in sig if not s.endswith(" argsDef")]
            call = [s.split()[-1] for s in sig]
            call = ["args -> {}" if c == "argsDef" else c for c in call]
            body += "\npublic %s %s(%s) {\nreturn %s(%s);\n}\n" % (q, f.name, ", ".join(short), f.name, ", ".join(call))
        body += "\npublic %s %s(%s) {\nstartField(\"%s\");\n" % (q, f.name, ", ".join(sig), f.name)
        if req:
            sep = "("
            for n, a in req:
                body += "_queryBuilder.append(\"%s%s:\");\n" % (sep, n)
                body += literal(types, a, n, "_queryBuilder")
                sep = ","
            if not opt:
                body += "_queryBuilder.append(')');\n"
        if opt:
            body += "%s optionalArguments = new %s(_queryBuilder);\nargsDef.define(optionalArguments);\n" % (argcls, argcls)
            body += "%s.end(optionalArguments);\n" % argcls
        if comp:
            body += "_queryBuilder.append('{');\nqueryDef.define(new %sQuery(_queryBuilder));\n_queryBuilder.append('}');\n" % base(f.type)
        body += "return this;\n}\n"
    for m in t.members:
        body += ("\npublic %s on%s(%sQueryDefinition queryDef) {\nstartInlineFragment(\"%s\");\n"
                 "queryDef.define(new %sQuery(_queryBuilder));\n_queryBuilder.append('}');\nreturn this;\n}\n") % (q, m, m, m, m)
    if t.name in ("QueryRoot", "Mutation"):
        body += "\npublic String toString() {\nreturn _queryBuilder.toString();\n}\n"
    body += "}\n"
    return body


def gen_parse_cases(types, fields):
    body = ""
    for f in fields:
        body += "case \"%s\": {\n" % f.name
        body += "responseData.put(key, value.isJsonNull() ? null : %s);\nbreak;\n}\n" % parse_expr(types, f.type, "value", "key")
    body += "case \"__typename\": {\nresponseData.put(key, jsonAsString(value, key));\nbreak;\n}\n"
    body += "default: {\nthrow new SchemaViolationError(this, key, value);\n}\n"
    return body


def gen_getters(types, fields, abstract=False):
    body = ""
    for f in fields:
        jt = java_type(types, f.type)
        if abstract:
            body += "\n%s get%s();\n" % (jt, cap(f.name))
        else:
            body += "\npublic %s get%s() {\nreturn (%s) get(\"%s\");\n}\n" % (jt, cap(f.name), jt, f.name)
    return body


def gen_unwraps(types, fields):
    names = [f.name for f in fields if composite(types, f.type)]
    if not names:
        return "\npublic boolean unwrapsToObject(String key) {\nreturn false;\n}\n"
    body = "\npublic boolean unwrapsToObject(String key) {\nswitch (fieldName(key)) {\n"
    for n in names:
        body += "case \"%s\": return true;\n" % n
    body += "default: return false;\n}\n}\n"
    return body


def gen_response(types, t):
    name = t.name
    impl = ""
    if t.ifaces:
        impl = " implements " + ", ".join(t.ifaces)
    body = "public static class %s extends AbstractResponse<%s>%s {\n" % (name, name, impl)
    body += "public %s(JsonObject fields) throws SchemaViolationError {\n" % name
    body += "for (Map.Entry<String, JsonElement> field : fields.entrySet()) {\nString key = field.getKey();\n"
    body += "JsonElement value = field.getValue();\nswitch (fieldName(key)) {\n"
    body += gen_parse_cases(types, t.fields)
    body += "}\n}\n}\n"
    body += "\npublic String getGraphQlTypeName() {\nreturn \"%s\";\n}\n" % name
    body += gen_getters(types, t.fields)
    body += gen_unwraps(types, t.fields)
    body += "}\n"
    return body


def gen_interface(types, t):
    name = t.name
    ext = " extends com.shopify.graphql.support.Node" if name == "Node" else ""
    body = "public interface %s%s {\nString getGraphQlTypeName();\n" % (name, ext)
    body += gen_getters(types, [f for f in t.fields if not (name == "Node" and f.name == "id")], abstract=True)
    body += "}\n\n"
    u = "Unknown" + name
    body += "public static class %s extends AbstractResponse<%s> implements %s {\n" % (u, u, name)
    body += "public %s(JsonObject fields) throws SchemaViolationError {\n" % u
    body += "for (Map.Entry<String, JsonElement> field : fields.entrySet()) {\nString key = field.getKey();\n"
    body += "JsonElement value = field.getValue();\nswitch (fieldName(key)) {\n"
    body += gen_parse_cases(types, t.fields)
    body += "}\n}\n}\n"
    body += "\npublic static %s create(JsonObject fields) throws SchemaViolationError {\n" % name
    body += "String typeName = fields.has(\"__typename\") ? fields.get(\"__typename\").getAsString() : \"\";\nswitch (typeName) {\n"
    for m in t.members:
        body += "case \"%s\": return new %s(fields);\n" % (m, m)
    body += "default: return new %s(fields);\n}\n}\n" % u
    body += "\npublic String getGraphQlTypeName() {\nreturn (String) get(\"__typename\");\n}\n"
    body += gen_getters(types, t.fields)
    body += gen_unwraps(types, t.fields)
    body += "}\n"
    return body


def gen_input(types, t):
    name = t.name
    body = "public static class %s implements Serializable {\n" % name
    req = [f for f in t.fields if f.type.endswith("!")]
    opt = [f for f in t.fields if not f.type.endswith("!")]
    for f in req:
        body += "private %s %s;\n" % (java_type(types, f.type), f.name)
    for f in opt:
        body += "private Input<%s> %s = Input.undefined();\n" % (java_type(types, f.type), f.name)
    body += "\npublic %s(%s) {\n" % (name, ", ".join("%s %s" % (java_type(types, f.type), f.name) for f in req))
    for f in req:
        body += "this.%s = %s;\n" % (f.name, f.name)
    body += "}\n"
    for f in req:
        jt = java_type(types, f.type)
        body += "\npublic %s get%s() {\nreturn %s;\n}\n" % (jt, cap(f.name), f.name)
        body += "\npublic %s set%s(%s %s) {\nthis.%s = %s;\nreturn this;\n}\n" % (name, cap(f.name), jt, f.name, f.name, f.name)
    for f in opt:
        jt = java_type(types, f.type)
        body += "\npublic %s get%s() {\nreturn %s.getValue();\n}\n" % (jt, cap(f.name), f.name)
        body += "\npublic %s set%s(%s %s) {\nthis.%s = Input.optional(%s);\nreturn this;\n}\n" % (
            name, cap(f.name), jt, f.name, f.name, f.name)
        if f.plain == "~":
            body += "\npublic Input<%s> get%sInput() {\nreturn %s;\n}\n" % (jt, cap(f.name), f.name)
            body += "\npublic %s set%sInput(Input<%s> %s) {\nthis.%s = %s == null ? Input.undefined() : %s;\nreturn this;\n}\n" % (
                name, cap(f.name), jt, f.name, f.name, f.name, f.name)
    body += "\npublic void appendTo(StringBuilder _queryBuilder) {\nString separator = \"\";\n_queryBuilder.append('{');\n"
    for f in t.fields:
        optional = not f.type.endswith("!")
        value = "%s.getValue()" % f.name if optional else f.name
        if optional:
            body += "if (%s.isDefined()) {\n" % f.name
        body += "_queryBuilder.append(separator);\nseparator = \",\";\n_queryBuilder.append(\"%s:\");\n" % f.name
        body += "if (%s != null) {\n%s} else {\n_queryBuilder.append(\"null\");\n}\n" % (value, literal(types, f.type, value, "_queryBuilder"))
        if optional:
            body += "}\n"
    body += "_queryBuilder.append('}');\n}\n}\n"
    return body


def gen_enum(t):
    body = "public enum %s {\n%s;\n" % (t.name, ",\n".join(t.values))
    body += ("\n/** The value of a GraphQL name, or null for null or a name this build does not know. */\n"
             "public static %s fromGraphQl(String value) {\nif (value == null) {\nreturn null;\n}\ntry {\n"
             "return valueOf(value);\n} catch (IllegalArgumentException e) {\nreturn null;\n}\n}\n}\n") % t.name
    return body


HEADER = """// Stand-in for the Mobile Buy SDK's Storefront class: the Storefront API types the app's code uses. Written by storefront_gen.py from storefront.spec.
package com.shopify.buy3;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.shopify.graphql.support.AbstractResponse;
import com.shopify.graphql.support.Arguments;
import com.shopify.graphql.support.Directive;
import com.shopify.graphql.support.ID;
import com.shopify.graphql.support.Input;
import com.shopify.graphql.support.Query;
import com.shopify.graphql.support.SchemaViolationError;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Storefront {
    public static QueryRootQuery query(QueryRootQueryDefinition queryDef) {
        return query(Collections.<Directive>emptyList(), queryDef);
    }

    /** The query text is "query @directive ... {fields}", or "{fields}" when there are no directives. */
    public static QueryRootQuery query(List<? extends Directive> directives, QueryRootQueryDefinition queryDef) {
        StringBuilder queryString = new StringBuilder();
        if (!directives.isEmpty()) {
            queryString.append("query");
            for (Directive directive : directives) {
                queryString.append(' ').append(directive);
            }
        }
        queryString.append('{');
        QueryRootQuery query = new QueryRootQuery(queryString);
        queryDef.define(query);
        queryString.append('}');
        return query;
    }

    public static MutationQuery mutation(MutationQueryDefinition queryDef) {
        return mutation(Collections.<Directive>emptyList(), queryDef);
    }

    public static MutationQuery mutation(List<? extends Directive> directives, MutationQueryDefinition queryDef) {
        StringBuilder queryString = new StringBuilder("mutation");
        for (Directive directive : directives) {
            queryString.append(' ').append(directive);
        }
        queryString.append('{');
        MutationQuery query = new MutationQuery(queryString);
        queryDef.define(query);
        queryString.append('}');
        return query;
    }

    /** @inContext(country: ...): prices and availability as seen from that country. */
    public static class InContextDirective extends Directive {
        private CountryCode country;

        public InContextDirective() {
            super("inContext");
        }

        public CountryCode getCountry() {
            return country;
        }

        public InContextDirective setCountry(CountryCode country) {
            this.country = country;
            return this;
        }

        protected void appendArguments(StringBuilder builder) {
            if (country != null) {
                builder.append("country:").append(country);
            }
        }
    }

    /** The field a reply key stands for: "price__sale" (aliased with withAlias("sale")) stands for "price". */
    static String fieldName(String key) {
        int alias = key.indexOf(Query.ALIAS_SUFFIX_SEPARATOR, 1);
        return alias > 0 ? key.substring(0, alias) : key;
    }

    interface ElementReader<T> {
        T read(JsonElement element) throws SchemaViolationError;
    }

    static <T> List<T> readList(JsonElement value, String key, ElementReader<T> reader) throws SchemaViolationError {
        if (!value.isJsonArray()) {
            throw new SchemaViolationError(null, key, value);
        }
        JsonArray array = value.getAsJsonArray();
        List<T> list = new ArrayList<>();
        for (JsonElement element : array) {
            list.add(element.isJsonNull() ? null : reader.read(element));
        }
        return list;
    }
"""


def main():
    types = read_spec()
    parts = []
    for name in sorted(types):
        t = types[name]
        if t.kind in ("object", "interface", "union"):
            parts.append(gen_query(types, t))
            parts.append(gen_interface(types, t) if t.kind != "object" else gen_response(types, t))
        elif t.kind == "input":
            parts.append(gen_input(types, t))
        elif t.kind == "enum":
            parts.append(gen_enum(t))
    text = HEADER + "".join("\n" + indent(p, 1) for p in parts) + "}\n"
    with open(os.path.join(HERE, "Storefront.java"), "w") as f:
        f.write(text)


if __name__ == "__main__":
    main()
