# Stand-in schema for the Storefront GraphQL endpoint: writes data/storefront.graphqls (SDL) from the buy3 stand-in's storefront.spec.
"""Reads ../com/shopify/buy3/storefront.spec (format in storefront_gen.py beside it) and data/extra.spec (the fields the
server answers beyond it; the spec's own lines win) and writes the same types as GraphQL SDL for the stand-in server (stubs/server/StorefrontSchema.java). Interfaces without fields of their own
become unions, since SDL needs a field on every interface. Run: python3 stubs/server/schema_gen.py
"""
import os
import re

HERE = os.path.dirname(os.path.abspath(__file__))
SPEC = os.path.join(HERE, "..", "com", "shopify", "buy3", "storefront.spec")
EXTRA = os.path.join(HERE, "data", "extra.spec")
OUT = os.path.join(HERE, "data", "storefront.graphqls")
BUILTIN = {"ID", "String", "Int", "Float", "Boolean"}


def read_spec():
    types, order, cur = {}, [], None
    lines = []
    for path in (SPEC, EXTRA):
        with open(path) as f:
            lines += f.readlines()
    for raw in lines:
        line = raw.split("#", 1)[0].rstrip()
        if not line.strip():
            continue
        if not line.startswith(" "):
            words = line.replace(":", " ").replace("=", " ").split()
            kind, name = words[0], words[1]
            if name not in types:
                types[name] = {"kind": kind, "fields": [], "members": [], "values": [], "ifaces": []}
                order.append(name)
            cur = types[name]
            cur["kind"] = kind
            if kind == "object":
                cur["ifaces"] = cur["ifaces"] or words[2:]
            elif kind in ("interface", "union"):
                cur["members"] = cur["members"] or words[2:]
            elif kind == "enum":
                cur["values"] = cur["values"] or words[2:]
            continue
        if cur["kind"] == "enum":
            cur["values"] += line.split()
            continue
        m = re.match(r"\s+(\w+)[*~]?(?:\((.*)\))?\s+(\S+)$", line)
        if not m:
            raise SystemExit("bad spec line: " + line)
        args = [tuple(a.split()) for a in m.group(2).split(",")] if m.group(2) else []
        if m.group(1) not in {f[0] for f in cur["fields"]}:
            cur["fields"].append((m.group(1), args, m.group(3)))
    return types, order


def main():
    types, order = read_spec()
    # an interface with no fields of its own is written as a union
    for t in types.values():
        if t["kind"] == "interface" and not t["fields"]:
            t["kind"] = "union"
    # the possible types of an interface implement it and carry its fields
    for name in order:
        t = types[name]
        if t["kind"] != "interface":
            continue
        for member in t["members"]:
            m = types[member]
            if name not in m["ifaces"]:
                m["ifaces"].append(name)
            have = {f[0] for f in m["fields"]}
            m["fields"] += [f for f in t["fields"] if f[0] not in have]
    used = set()
    for t in types.values():
        for _, args, ftype in t["fields"]:
            used.add(ftype.strip("[]!").rstrip("!]"))
            for _, atype in args:
                used.add(atype.strip("[]!").rstrip("!]"))
    out = ["# Written by schema_gen.py from storefront.spec: do not edit.", "",
           "schema {", "  query: QueryRoot", "  mutation: Mutation", "}", "",
           "directive @inContext(country: CountryCode) on QUERY | MUTATION", ""]
    for s in sorted(n for n in used if n not in types and n not in BUILTIN):
        out.append("scalar " + s)
    out.append("")
    for name in order:
        t = types[name]
        kind = t["kind"]
        if kind == "enum":
            out.append("enum %s {\n%s\n}\n" % (name, "\n".join("  " + v for v in t["values"])))
            continue
        if kind == "union":
            members = [m for m in t["members"] if t["members"]]
            out.append("union %s = %s\n" % (name, " | ".join(members)))
            continue
        head = {"object": "type", "interface": "interface", "input": "input"}[kind] + " " + name
        ifaces = [i for i in t["ifaces"] if types.get(i, {}).get("kind") == "interface"]
        if ifaces:
            head += " implements " + " & ".join(ifaces)
        lines = []
        for fname, args, ftype in t["fields"]:
            arg_text = "(" + ", ".join("%s: %s" % a for a in args) + ")" if args else ""
            lines.append("  %s%s: %s" % (fname, arg_text, ftype))
        out.append(head + " {\n" + "\n".join(lines) + "\n}\n")
    with open(OUT, "w") as f:
        f.write("\n".join(out))


if __name__ == "__main__":
    main()
