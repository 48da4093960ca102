#!/usr/bin/env python3
"""Gradle-like resolution of Android (AAR/KMP) dependencies for a plain-Maven build.

Why: Maven cannot resolve AndroidX graphs by itself: Android-only POMs name KMP
root modules (metadata jars) or AARs without <type>aar</type>, use exact ranges
like [1.13.0] that conflict, and Maven picks the nearest, not the highest,
version. Gradle uses the .module (Gradle module metadata) files instead.

This script reads .module files (falling back to .pom), follows "available-at"
redirects of KMP roots to their androidJvm/jvm variant, takes the highest
requested version of each group:artifact, applies dependencyConstraints, and
prints a flat, non-transitive <dependency> list for pom.xml.
All downloads go through `mvn` (the local repository ~/.m2 is the cache).

usage: resolve_deps.py main.txt test.txt > deps.xml
  each file: one group:artifact:version per line (# comments allowed)
"""
import json, os, re, subprocess, sys, tempfile
import xml.etree.ElementTree as ET

M2 = os.path.expanduser('~/.m2/repository')
NS = '{http://maven.apache.org/POM/4.0.0}'


def path(g, a, v, ext):
    return os.path.join(M2, g.replace('.', '/'), a, v, f'{a}-{v}.{ext}')


def fetch(coords):
    """Download the .pom and .module of each (g,a,v) with one mvn call (a missing .module is fine)."""
    need = [c for c in coords if not os.path.exists(path(*c, 'pom'))
            or not (os.path.exists(path(*c, 'module')) or os.path.exists(path(*c, 'module') + '.none'))]
    if not need:
        return
    deps = ''.join(
        f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>{t}</type>'
        f'<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
        for g, a, v in need for t in ('pom', 'module'))
    d = tempfile.mkdtemp()
    with open(os.path.join(d, 'pom.xml'), 'w') as f:
        f.write('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
                '<groupId>x</groupId><artifactId>fetch</artifactId><version>1</version>'
                f'<dependencies>{deps}</dependencies></project>')
    r = subprocess.run(['mvn', '-B', '-q', '-f', os.path.join(d, 'pom.xml'), 'dependency:resolve'],
                       capture_output=True, text=True)
    for c in need:
        if not os.path.exists(path(*c, 'pom')):
            sys.stderr.write(f'!! no pom for {":".join(c)}\n{r.stdout[-2000:]}\n')
        elif not os.path.exists(path(*c, 'module')):
            open(path(*c, 'module') + '.none', 'w').close()   # remember: published without .module


def vkey(v):
    parts = re.split(r'[.\-]', v)
    out = []
    for p in parts:
        if p.isdigit():
            out.append((2, int(p), ''))
        else:
            # alpha/beta/rc sort below release
            out.append((1 if re.match(r'(alpha|beta|rc|dev)', p) else 3, 0, p))
    return out


def clean_version(v):
    if v is None:
        return None
    v = v.strip()
    m = re.match(r'^\[([^,\]]+)(,[^\]]*)?[\])]$', v)
    if m:
        return m.group(1)
    return v


def pom_props(root):
    props = {}
    p = root.find(NS + 'properties')
    if p is not None:
        for c in p:
            props[c.tag.replace(NS, '')] = (c.text or '').strip()
    return props


_pom_cache = {}


def read_pom(g, a, v):
    """Return (packaging, deps[(g,a,v,scope,optional)], managed{(g,a):v}) with parent inheritance (shallow)."""
    key = (g, a, v)
    if key in _pom_cache:
        return _pom_cache[key]
    f = path(g, a, v, 'pom')
    if not os.path.exists(f):
        fetch([key])
    root = ET.parse(f).getroot()
    props = pom_props(root)
    props.update({'project.version': v, 'pom.version': v, 'version': v, 'project.groupId': g})
    managed = {}
    parent = root.find(NS + 'parent')
    if parent is not None:
        pg, pa, pv = (parent.find(NS + t).text.strip() for t in ('groupId', 'artifactId', 'version'))
        pp = read_pom(pg, pa, pv)
        managed.update(pp[2])
        for k, val in pp[3].items():
            props.setdefault(k, val)

    def sub(s):
        if s is None:
            return None
        for _ in range(5):
            s2 = re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), s)
            if s2 == s:
                break
            s = s2
        return s.strip()

    dm = root.find(NS + 'dependencyManagement')
    if dm is not None:
        for d in dm.iter(NS + 'dependency'):
            dg, da, dv = (sub((d.find(NS + t).text if d.find(NS + t) is not None else None)) for t in ('groupId', 'artifactId', 'version'))
            managed[(dg, da)] = dv
    pk = root.find(NS + 'packaging')
    packaging = pk.text.strip() if pk is not None else 'jar'
    deps = []
    ds = root.find(NS + 'dependencies')
    if ds is not None:
        for d in ds.findall(NS + 'dependency'):
            get = lambda t: sub(d.find(NS + t).text) if d.find(NS + t) is not None and d.find(NS + t).text else None
            dg, da, dv, sc, op, ty = get('groupId'), get('artifactId'), get('version'), get('scope') or 'compile', get('optional'), get('type')
            if dv is None:
                dv = managed.get((dg, da))
            if sc in ('test', 'provided', 'system') or op == 'true' or dv is None:
                continue
            deps.append((dg, da, clean_version(dv)))
    res = (packaging, deps, managed, props)
    _pom_cache[key] = res
    return res


def read_module(g, a, v):
    f = path(g, a, v, 'module')
    if not os.path.exists(f):
        return None
    with open(f) as fh:
        return json.load(fh)


def pick_variant(mod):
    """Pick the runtime variant for an Android app: androidJvm > jvm > plain java."""
    best, score_best = None, -1
    for var in mod.get('variants', []):
        at = var.get('attributes', {})
        if at.get('org.gradle.usage') not in ('java-runtime', 'java-api'):
            continue
        if at.get('org.gradle.category', 'library') != 'library':
            continue
        if at.get('org.gradle.docstype') or at.get('com.android.build.api.attributes.BuildTypeAttr') == 'debug':
            continue
        plat = at.get('org.jetbrains.kotlin.platform.type')
        env = at.get('org.gradle.jvm.environment')
        s = 0
        if plat == 'androidJvm' or env == 'android':
            s = 30
        elif plat == 'jvm' or plat is None:
            s = 20 if env != 'standard-jvm' else 19
        else:
            continue  # js, native, wasm, common metadata
        if at.get('org.gradle.usage') == 'java-runtime':
            s += 5
        if s > score_best:
            best, score_best = var, s
    return best


def node_info(g, a, v):
    """-> ('redirect', (g,a,v)) or ('node', ext or None, deps[(g,a,v)], constraints[(g,a,v)])"""
    mod = read_module(g, a, v)
    if mod is not None:
        var = pick_variant(mod)
        if var is not None:
            if 'available-at' in var:
                at = var['available-at']
                return ('redirect', (at['group'], at['module'], at['version']))
            deps, cons, boms = [], [], {}
            for d in var.get('dependencies', []):
                if d.get('attributes', {}).get('org.gradle.category') in ('platform', 'enforced-platform'):
                    ver = d.get('version', {})
                    bv = ver.get('strictly') or ver.get('requires')
                    if bv:  # a BOM: its <dependencyManagement> gives versions to version-less deps
                        fetch([(d['group'], d['module'], bv)])
                        boms.update(read_pom(d['group'], d['module'], bv)[2])
            for d in var.get('dependencies', []):
                if d.get('attributes', {}).get('org.gradle.category') in ('platform', 'enforced-platform'):
                    continue
                ver = d.get('version', {})
                dv = ver.get('strictly') or ver.get('requires') or ver.get('prefers') or boms.get((d['group'], d['module']))
                if dv:
                    deps.append((d['group'], d['module'], clean_version(dv)))
                elif not d['module'].startswith('kotlin-stdlib'):
                    sys.stderr.write(f"warning: no version for {d['group']}:{d['module']} (from {g}:{a}:{v})\n")
            for d in var.get('dependencyConstraints', []):
                ver = d.get('version', {})
                dv = ver.get('strictly') or ver.get('requires') or ver.get('prefers')
                if dv:
                    cons.append((d['group'], d['module'], clean_version(dv)))
            files = var.get('files', [])
            ext = None
            for fl in files:
                if fl['name'].endswith('.aar'):
                    ext = 'aar'
                elif fl['name'].endswith('.jar') and ext is None:
                    ext = 'jar'
            return ('node', ext, deps, cons)
    packaging, deps, _, _ = read_pom(g, a, v)
    ext = {'aar': 'aar', 'pom': None, 'bundle': 'jar'}.get(packaging, 'jar')
    return ('node', ext, deps, [])


def resolve(roots):
    """roots: list of (g,a,v). Returns {(g,a): (v, ext)}: highest requested version wins."""
    requested = {}
    for g, a, v in roots:
        requested.setdefault((g, a), set()).add(v)
    for it in range(30):
        best = lambda ga: max(requested[ga], key=vkey)
        seen, infos, cons, redirects = set(), {}, [], {}
        frontier = [(g, a) for g, a, _ in roots]
        while frontier:
            frontier = [ga for ga in dict.fromkeys(frontier) if ga not in seen]
            fetch([(ga[0], ga[1], best(ga)) for ga in frontier])
            nxt = []
            for ga in frontier:
                seen.add(ga)
                v = best(ga)
                info = node_info(ga[0], ga[1], v)
                if info[0] == 'redirect':
                    tg = info[1]
                    redirects[ga] = (tg[0], tg[1])
                    requested.setdefault((tg[0], tg[1]), set()).add(tg[2])
                    nxt.append((tg[0], tg[1]))
                    continue
                _, ext, deps, cs = info
                infos[ga] = (v, ext)
                for dg, da, dv in deps:
                    if (dg, da) in SKIPPED:
                        continue
                    requested.setdefault((dg, da), set()).add(dv)
                    nxt.append((dg, da))
                cons.extend(cs)
            frontier = nxt
        for cg, ca, cv in cons:
            if (cg, ca) in seen:
                requested[(cg, ca)].add(cv)
        stale = [ga for ga in infos if best(ga) != infos[ga][0]]
        sys.stderr.write(f'pass {it}: {len(infos)} modules, {len(stale)} to upgrade\n')
        if not stale:
            return infos, redirects
    raise SystemExit('did not converge')


def read_roots(fn):
    out = []
    for line in open(fn):
        line = line.split('#')[0].strip()
        if line:
            g, a, v = line.split(':')
            out.append((g, a, v))
    return out


# lint-only artifacts that are not published for every version (dagger-lint-aar 2.60)
SKIPPED = {('com.google.dagger', 'dagger-lint-aar')}


# group:artifact pinned in <dependencyManagement> (e.g. nativeruntime-dist-compat): no version here
PINNED = {tuple(x.split(':')[:2]) for x in os.environ.get('PINNED', 'org.robolectric:nativeruntime-dist-compat').split(',') if x}


def dep_xml(g, a, v, ext, scope):
    ver = '' if (g, a) in PINNED else f'<version>{v}</version>'
    t = f'<type>{ext}</type>' if ext != 'jar' else ''
    s = f'<scope>{scope}</scope>' if scope != 'compile' else ''
    return (f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId>{ver}{t}{s}'
            f'<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>')


if __name__ == '__main__':
    main_roots = read_roots(sys.argv[1])
    test_roots = read_roots(sys.argv[2]) if len(sys.argv) > 2 else []
    main, _ = resolve(main_roots)
    both, _ = resolve(main_roots + test_roots)
    lines = ['    <!-- generated by tools/resolve_deps.py: main -->']
    for (g, a), (v, ext) in sorted(both.items()):
        if (g, a) in main and ext:
            lines.append(dep_xml(g, a, v, ext, 'compile'))
    lines.append('    <!-- generated by tools/resolve_deps.py: test only -->')
    for (g, a), (v, ext) in sorted(both.items()):
        if (g, a) not in main and ext:
            lines.append(dep_xml(g, a, v, ext, 'test'))
    for (g, a), (v, ext) in sorted(both.items()):
        if (g, a) in main and main[(g, a)][0] != v:
            sys.stderr.write(f'note: {g}:{a} main {main[(g, a)][0]} -> {v} because of test deps\n')
    print('\n'.join(lines))
