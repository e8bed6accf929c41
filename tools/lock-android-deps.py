#!/usr/bin/env python3
"""Dev-time helper, not run by the build: turn a few Android dependency roots into the flat,
fully resolved list of <dependency> entries that pom.xml needs (between the BEGIN/END
android-deps markers).

Why: Maven cannot walk androidx graphs itself. androidx/coil poms reference AARs without
<type>aar</type> (Maven then asks for a .jar that doesn't exist), use strict [x] ranges that
conflict under Maven's nearest-wins, and KMP "root" artifacts (e.g. androidx.compose.ui:ui-text)
are metadata-only jars that point at the real -android/-jvm artifact.

What it does (Gradle-like): highest version wins; a BOM and each androidx pom's
<dependencyManagement> (its "atomic group") act as constraints; KMP roots are walked but not
emitted; AAR vs jar comes from the artifact's own <packaging>. Poms are read from the local repo;
missing ones are downloaded by running `mvn dependency:resolve` on a throw-away pom.

usage: python3 tools/lock-android-deps.py tools/android-deps.args
args file, one per line (# comments): [--bom=g:a:v] [--write=pom.xml] g:a:v ... -- g:a:v ...
(roots after "--" are test scope; without --write the entries are printed)
"""
import os, re, sys, subprocess, tempfile, xml.etree.ElementTree as ET

REPO = os.path.expanduser(os.environ.get("M2_REPO", "~/.m2/repository"))
NS = {"m": "http://maven.apache.org/POM/4.0.0"}
SKIP = {"org.jetbrains.kotlin:kotlin-stdlib-common", "org.jetbrains.kotlin:kotlin-test-common",
        "org.jetbrains.kotlin:kotlin-test-annotations-common",
        # empty jars since Kotlin 1.8 (merged into kotlin-stdlib)
        "org.jetbrains.kotlin:kotlin-stdlib-jdk7", "org.jetbrains.kotlin:kotlin-stdlib-jdk8"}
EXCL = "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>"


def vkey(v):
    pre = ("alpha", "beta", "rc", "RC", "Beta", "M1", "M2")
    return [(2, int(p), "") if p.isdigit() else (0, 0, p) if p in pre else (1, 0, p)
            for p in re.split(r"[.\-]", v)]


def fetch(coords):
    deps = "".join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                   f"<type>pom</type>{EXCL}</dependency>" for g, a, v in coords)
    d = tempfile.mkdtemp()
    with open(os.path.join(d, "pom.xml"), "w") as f:
        f.write('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
                f'<groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>{deps}</dependencies></project>')
    subprocess.run(["mvn", "-B", "-q", "-fae", "dependency:resolve"], cwd=d,
                   stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)


_cache = {}
def read_pom(g, a, v):
    """-> {packaging, deps: [(g, a, v)], mgmt: {g:a: v}} or None if the pom isn't in the local repo."""
    if (g, a, v) in _cache:
        return _cache[(g, a, v)]
    path = os.path.join(REPO, *g.split("."), a, v, f"{a}-{v}.pom")
    if not os.path.exists(path):
        return None
    root = ET.parse(path).getroot()
    props = {"project.version": v, "project.groupId": g, "version": v, "pom.version": v}
    parent, pp = root.find("m:parent", NS), None
    if parent is not None:
        pg, pa, pv = (parent.find(f"m:{x}", NS).text for x in ("groupId", "artifactId", "version"))
        pp = read_pom(pg, pa, pv)
        if pp:
            props.update(pp["props"])
    for e in root.findall("m:properties/*", NS):
        props[e.tag.split("}")[1]] = (e.text or "").strip()

    def txt(node, tag):
        e = node.find(f"m:{tag}", NS)
        s = e.text if e is not None else None
        for _ in range(5):
            s = s and re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s)
        return s

    mgmt = {f"{txt(d, 'groupId')}:{txt(d, 'artifactId')}": txt(d, "version").strip("[]")
            for d in root.findall("m:dependencyManagement/m:dependencies/m:dependency", NS)
            if txt(d, "version") and txt(d, "scope") != "import"}
    deps = []
    for d in root.findall("m:dependencies/m:dependency", NS):
        if txt(d, "scope") in ("test", "provided", "system") or txt(d, "optional") == "true":
            continue
        ga = f"{txt(d, 'groupId')}:{txt(d, 'artifactId')}"
        dv = txt(d, "version") or mgmt.get(ga) or (pp and pp["mgmt"].get(ga))
        if dv is None:
            raise SystemExit(f"no version for {ga} in {g}:{a}:{v}")
        deps.append((*ga.split(":"), dv.strip("[]").split(",")[0]))
    res = {"packaging": txt(root, "packaging") or "jar", "deps": deps, "props": props, "mgmt": mgmt}
    _cache[(g, a, v)] = res
    return res


def resolve(roots, boms):
    """Gradle-like resolution -> {g:a: version} for everything reachable from roots."""
    sel = {}
    for r in roots:
        g, a, v = r.split(":")[:3]
        sel[f"{g}:{a}"] = v
    root_keys = list(sel)
    tried = set()
    while True:
        before = dict(sel)
        seen, missing, constraints = set(), set(), {}

        def constrain(mgmt):
            for k, mv in mgmt.items():
                for suffix in ("", "-android", "-jvm"):  # a constraint on a KMP root covers its platform artifacts
                    constraints.setdefault(k + suffix, []).append(mv)

        for bom in boms:  # like Gradle's platform(): BOM versions are constraints
            constrain(read_pom(*bom.split(":")[:3])["mgmt"])
        stack = list(root_keys)
        while stack:
            ga = stack.pop()
            if ga in seen:
                continue
            seen.add(ga)
            pom = read_pom(*ga.split(":"), sel[ga])
            if pom is None:
                missing.add((*ga.split(":"), sel[ga]))
                continue
            constrain(pom["mgmt"])  # androidx atomic groups
            for dg, da, dv in pom["deps"]:
                k = f"{dg}:{da}"
                if k in SKIP:
                    continue
                if k not in sel or vkey(dv) > vkey(sel[k]):
                    sel[k] = dv
                stack.append(k)
        for k in seen:
            for cv in constraints.get(k, []):
                if vkey(cv) > vkey(sel[k]):
                    sel[k] = cv
        if missing - tried:
            fetch(sorted(missing - tried))
            tried |= missing
            continue
        if sel == before:
            if missing:
                raise SystemExit(f"poms not in the registry: {sorted(missing)}")
            return {k: sel[k] for k in seen}


def reachable(roots, sel):
    seen, stack = set(), [":".join(r.split(":")[:2]) for r in roots]
    while stack:
        ga = stack.pop()
        if ga in seen or ga in SKIP:
            continue
        seen.add(ga)
        stack += [f"{dg}:{da}" for dg, da, _ in read_pom(*ga.split(":"), sel[ga])["deps"]]
    return seen


def main():
    argv = sys.argv[1:]
    if len(argv) == 1 and os.path.isfile(argv[0]):
        argv = [l.split("#")[0].strip() for l in open(argv[0])]
        argv = [l for l in argv if l]
    boms = [x[6:] for x in argv if x.startswith("--bom=")]
    write = next((x[8:] for x in argv if x.startswith("--write=")), None)
    args = [x for x in argv if not x.startswith("--") or x == "--"]
    main_roots = args[:args.index("--")] if "--" in args else args
    all_roots = [x for x in args if x != "--"]

    sel = resolve(all_roots, boms)            # one version per artifact for main and test
    main_keys = reachable(main_roots, sel)
    lines = []
    for k in sorted(sel, key=lambda k: (k not in main_keys, k)):
        g, a = k.split(":")
        pom = read_pom(g, a, sel[k])
        if any(dg == g and da in (a + "-android", a + "-jvm") for dg, da, _ in pom["deps"]):
            continue  # KMP root: metadata-only jar
        t = "<type>aar</type>" if pom["packaging"] == "aar" else ""
        s = "" if k in main_keys else "<scope>test</scope>"
        lines.append(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId>"
                     f"<version>{sel[k]}</version>{t}{s}{EXCL}</dependency>")
    block = "\n".join(lines)
    if not write:
        print(block)
        return
    pom = open(write).read()
    i = pom.index("<!-- BEGIN android-deps -->") + len("<!-- BEGIN android-deps -->")
    j = pom.index("    <!-- END android-deps -->")
    open(write, "w").write(pom[:i] + "\n" + block + "\n" + pom[j:])
    print(f"{write}: {len(lines)} dependencies written", file=sys.stderr)


main()
