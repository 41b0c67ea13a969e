#!/usr/bin/env python3
"""Writes aapt2's --stable-ids file from the kept R.java files, so that the linked
resources get exactly the ids that those R classes give them (styleable arrays are no ids)."""
import re, sys

out, seen = [], {}
for path in sys.argv[2:]:
    kind = None
    for line in open(path, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public static final int (\w+) = (0x[0-9a-fA-F]+|\d+);", line)
        if not m or kind in (None, "styleable"):
            continue
        name = m.group(1).replace("_", ".") if kind == "style" else m.group(1)
        value = int(m.group(2), 0)
        key = f"{kind}/{name}"
        if seen.get(key, value) != value:
            sys.exit(f"{key} has two ids")
        if key not in seen:
            seen[key] = value
            out.append(f"com.p.motion:{key} = 0x{value:08x}")
open(sys.argv[1], "w").write("\n".join(out) + "\n")
